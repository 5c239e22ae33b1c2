/*
 * Button that calls a listener again and again while it is held down. ACTION_DOWN sets clickdown
 * and starts an AsyncTask that publishes progress and then sleeps for the interval, looping while
 * clickdown stays true. Each progress update calls onLongTouch on the UI thread. For example, with
 * a 100 ms interval a 350 ms hold gives about four calls, at 0, 100, 200 and 300 ms. ACTION_UP or
 * ACTION_CANCEL ends the loop after the current sleep.
 */
package com.velronor.miniGimbal;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * 文件功能描述:自定义按钮 长按事件
 */
public class MyAddSubBtn extends Button {

	private LongTouchListener mListener;

	public MyAddSubBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; the task reads it on its worker
	 * thread to decide whether to repeat.
	 */
	private boolean clickdown = false;
	private boolean isLongTime = false;
	private int mtime;
	private int longtime;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			clickdown = true;
			isLongTime = true;
			// Each press starts a new task, and the first onLongTouch comes at once, before any
			// sleep.
			new LongTouchTask().execute();// 执行异步
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			clickdown = false;
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			clickdown = false;
		}

		// The event still goes to Button, so ordinary click handling is kept.
		return super.onTouchEvent(event);
	}

	class LongTouchTask extends AsyncTask<Void, Integer, Void> {
		// 按下期间按间隔重复触发
		@Override
		protected Void doInBackground(Void... params) {
			while (clickdown) {
				publishProgress(0);

				sleep(mtime);
			}

			return null;
		}

		// 当doInBackGround()完成之后，系统会自动调用该方法，并把结果作为参数传递过来。
		@Override
		protected void onPostExecute(Void result) {

		}

		// 在doInBackground中调用publishProgress()时该方法被执行。
		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Runs on the UI thread; mListener must be set through setOnLongTouchListener before
			// the first press.
			mListener.onLongTouch();
		}
	}

	private void sleep(int time){
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置长按监听器及重复间隔
	 */
	public void setOnLongTouchListener(LongTouchListener listener,
			int interval) {
		this.mListener = listener;
		// Interval in milliseconds between repeats; at the default of 0 the loop does not pause
		// between calls.
		mtime = interval;

	}

	// 定义一个长按接口，提供给外部调用
	public interface LongTouchListener {
		void onLongTouch();// 执行长按事件
	}

	public void setOnLongTouchListener(SettingActivity settingActivity) {
	}


}
