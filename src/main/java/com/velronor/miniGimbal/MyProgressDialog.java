/*
 * A dialog in the calib_dialog style whose view, message and animation are set once in the
 * constructor, with the frame animation running from onStart.
 */
package com.velronor.miniGimbal;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.velronor.GimbalSetting.R;

/** A waiting dialog showing a message and a running frame animation. */
public class MyProgressDialog extends Dialog {

	private final AnimationDrawable animation;

	public MyProgressDialog(Context context, String message, int animId) {
		super(context, R.style.calib_dialog);
		setContentView(R.layout.progress_dialog);
		((TextView) findViewById(R.id.txt_progress)).setText(message);
		ImageView image = (ImageView) findViewById(R.id.img_progress);
		image.setImageResource(animId);
		// The cast needs animId to name an animation-list drawable, and any other resource throws
		// ClassCastException here.
		animation = (AnimationDrawable) image.getDrawable();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The animation is started here rather than in the constructor because an
		// AnimationDrawable does not run before its view is attached to a window.
		animation.start();
	}
}
