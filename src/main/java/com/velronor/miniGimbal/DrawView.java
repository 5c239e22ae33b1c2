/*
 * Draws one circle from public fields that callers set directly. The style and stroke width are
 * copied into the reused Paint on every draw, so a change shows only once the view is invalidated.
 */
package com.velronor.miniGimbal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/** The joystick knob: a circle of radius currentL at (currentX, currentY). */
public class DrawView extends View {

	public float currentX;
	public float currentY;
	public float currentL;
	public Paint.Style paintStyle = Paint.Style.FILL;
	public float strokeWidth;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DrawView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setStyle(paintStyle);
		paint.setStrokeWidth(strokeWidth);
		canvas.drawCircle(currentX, currentY, currentL, paint);
	}
}
