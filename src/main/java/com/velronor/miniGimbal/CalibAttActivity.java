/*
 * Guides the user through a gimbal sensor calibration in four stages: a gyro check, six held
 * poses, a save, and then a shutdown of the device. onCreate resets the shared static state and
 * starts two loops. One loop refreshes the connection header. The other posts to a main-thread
 * handler about every 3 s, and that handler sends the device command for whichever stage the flags
 * show as unfinished. Replies reach the static uIViewHandler, which sets those flags, advances the
 * pose index and the pager, and shows the result dialog. Once all poses pass, timer tasks repeat
 * the save and then the shutdown request until the device confirms or a retry count runs out.
 */
package com.velronor.miniGimbal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velronor.GimbalSetting.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * The activity is its own page-change listener, so each swipe updates newPageNum and the row of
 * dots.
 */
public class CalibAttActivity extends Activity implements Constants,
		ViewPager.OnPageChangeListener {
	/**
	 * These are the activity's own message codes for uIViewHandler, posted by the worker thread
	 * and the timers. They share one switch with the codes that carry device results.
	 */
	private static final int CALIB_SUCESS = 100;
	private static final int CALIB_FAILED = 101;
	private static final int POWER_OFF = 102;

	/**
	 * This is the pose index sent with each poll and checked against message 65. It is static, so
	 * onCreate sets it back to 0 for each visit.
	 */
	public static int attNumPage = 0;
	/**
	 * These are only read in this class, by case 64 of uIViewHandler, so they must hold fresh
	 * readings before that message is posted.
	 */
	public static int gyroCalib1, gyroCalib2, gyroCalib3;
	/**
	 * These are read by case 65, where the axis under test must be near -1000 or +1000 and the
	 * other two near 0.
	 */
	public static int attCalib1, attCalib2, attCalib3;
	static boolean isGyroCalibOk = false;
	static boolean isAttCalibOk = false;
	static boolean isCalibOk = false;
	static boolean isThread = false;
	static boolean isPowerOff = false;
	static int accCalibNum = 1;
	private static  int  SaveDatatime = 5 ; //统计保存次数
	private static  int  PowerOfftime =2;   //统计关机次数
	Window window, windowExit;
	/**
	 * The dialogs and their views are static because the static handlers and timer tasks reach
	 * them without an activity reference.
	 */
	static Dialog dialogSure, dialogExit;
	static TextView dlgMinorTxt, dlgMinorTxtExit, txtCalibAttMain,
			txtCalibAttMainExit, dlgMainTxtExit, dlgMainTxt;
	static ImageView dlgImg, dlgImgExit;
	static Button btnSureYes, btnSureNo, btnSureNoExit;
	/**
	 * tips holds the dot indicators and mImageViews holds one page view per pose image. Both have
	 * one entry per image.
	 */
	private ImageView[] mImageViews, tips;
	private int[] imgIdArray;
	/**
	 * The pager is static so that the static uIViewHandler can turn pages when a pose passes.
	 */
	private static ViewPager viewPager;
	/**
	 * This is the page currently shown. It is used as the base for moving one page forward.
	 */
	private static int newPageNum;
	private static Timer SaveDataTimer;
	private static Timer PowerOffTimer;
	public static CalibAttActivity context = null;

	/**
	 * The static flags and the retry counts 5 and 2 keep their values from an earlier visit, so
	 * they are reset here. isThread must be true before the threads start, or both loops leave on
	 * their first pass.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calibration_attitude);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		context = this;
		initDlg();
		initDlgExit();
		initView();
		isCalibOk = false;
		isAttCalibOk = false;
		isGyroCalibOk = false;
		attNumPage = 0;
		newPageNum = 0;
		isPowerOff = false;
		PowerOfftime = 2;
		SaveDatatime = 5;
		isThread = true;
		titleRunnable();
		new Thread(new Thread_Title()).start();
		new Thread(new Thread_CalibAtt()).start();
	}

	@Override
	protected void onResume() {
		// Setting isThread here does not restart a loop that has already ended, because only
		// onCreate starts the threads.
		Log.v("ll---miniGimbal----", "onResume");
		// the result dialog is released in onPause
		if (dialogExit == null) {
			initDlgExit();
		}
		isThread = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The result dialog is hidden here but kept, so a result that arrives while paused still
		// has a dialog to show.
		if (dialogExit != null) {
			dialogExit.dismiss();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The activity registers with SysApplication again when an existing instance is brought
		// back by a new intent.
		SysApplication.getInstance().addActivity(this);
		super.onNewIntent(intent);
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation instead of leaving at once. The logo button shares this
		// dialog, so the texts and both listeners are set again each time it is shown.
		dialogSure.show();
		dlgMainTxt.setText(R.string.calib_att_exit);
		dlgMinorTxt.setText(R.string.calib_att_exit_txt);
		btnSureYes.setText(R.string.sure);
		btnSureNo.setText(R.string.cancel);
		btnSureNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialogSure.dismiss();
			}
		});
		btnSureYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialogSure.dismiss();
				// Clearing isThread ends both polling loops on their next pass, so no further poll
				// commands are sent after leaving.
				isThread = false;
				isCalibOk = false;
				isAttCalibOk = false;
				Intent in = new Intent(CalibAttActivity.this, MainActivity.class);
				in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(in);
				finish();

			}
		});

	}

	/**
	 * Builds the two-button confirm dialog. Each caller sets its texts and listeners before
	 * showing it.
	 */
	private void initDlg() {
		dialogSure = new Dialog(CalibAttActivity.this, R.style.calib_dialog);
		dialogSure.setContentView(R.layout.activity_dialog);
		dialogSure.setCanceledOnTouchOutside(false);
		Window window = dialogSure.getWindow();
		dlgImg = (ImageView) window.findViewById(R.id.dlgImg);
		btnSureYes = (Button) window.findViewById(R.id.btnDlgYes);
		btnSureNo = (Button) window.findViewById(R.id.btnDlgNo);
		dlgMainTxt = (TextView) window.findViewById(R.id.dlgMainTxt);
		dlgMinorTxt = (TextView) window.findViewById(R.id.dlgMinorTxt);

	}

	/**
	 * Builds the result dialog with the Yes button hidden, so its one button leads back to
	 * MainActivity. The save texts are only defaults, and uIViewHandler replaces the main text for
	 * each outcome.
	 */
	private void initDlgExit() {
		dialogExit = new Dialog(CalibAttActivity.this, R.style.calib_dialog);
		dialogExit.setContentView(R.layout.activity_dialog);
		dialogExit.setCanceledOnTouchOutside(false);
		windowExit = dialogExit.getWindow();
		dlgImgExit = (ImageView) windowExit.findViewById(R.id.dlgImg);
		btnSureNoExit = (Button) windowExit.findViewById(R.id.btnDlgNo);
		windowExit.findViewById(R.id.btnDlgYes).setVisibility(View.GONE);
		dlgMainTxtExit = (TextView) windowExit.findViewById(R.id.dlgMainTxt);
		dlgMinorTxtExit = (TextView) windowExit.findViewById(R.id.dlgMinorTxt);
		dlgImgExit.setImageResource(R.drawable.img_succese);
		dlgMainTxtExit.setText(R.string.calib_att_save);
		dlgMinorTxtExit.setText(R.string.calib_att_save_txt);
		btnSureNoExit.setText(R.string.sure);
		dlgMainTxtExit.setTextColor(android.graphics.Color.GREEN);
		btnSureNoExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(CalibAttActivity.this, MainActivity.class);
				in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(in);
				finish();

			}
		});

	}

	private void initView() {
		txtCalibAttMain = (TextView) this.findViewById(R.id.txtCalibAttMain);
		ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		/**
		 * 载入图片资源ID
		 */

		if (DataUtils.getProduct().equals("HGS")) {
			// Each product code picks its own set of six pose images, one image per calibration
			// page.
			imgIdArray = new int[] { R.drawable.calibtate00_hgs,
					R.drawable.calibtate01_hgs, R.drawable.calibtate02_hgs,
					R.drawable.calibtate03_hgs, R.drawable.calibtate04_hgs,
					R.drawable.calibtate05_hgs };
		} else if (DataUtils.getProduct().equals("HG5")) {
			imgIdArray = new int[] { R.drawable.calibtate00_hg5,
					R.drawable.calibtate01_hg5, R.drawable.calibtate02_hg5,
					R.drawable.calibtate03_hg5, R.drawable.calibtate04_hg5,
					R.drawable.calibtate05_hg5 };
		} else if (DataUtils.getProduct().equals("DGS")) {
			imgIdArray = new int[] { R.drawable.calibtate00_dgs,
					R.drawable.calibtate01_dgs, R.drawable.calibtate02_dgs,
					R.drawable.calibtate03_dgs, R.drawable.calibtate04_dgs,
					R.drawable.calibtate05_dgs };

		}

		/**
		 * 将点点加入到ViewGroup中
		 */
		tips = new ImageView[imgIdArray.length];
		// Adds one 30x30 dot per image to the row. Only the first dot starts lit, to match page 0.
		for (int i = 0; i < tips.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(30, 30));
			tips[i] = imageView;
			if (i == 0) {
				tips[i].setBackgroundResource(R.drawable.state_ok);
			} else {
				tips[i].setBackgroundResource(R.drawable.state_fail);
			}
			group.addView(imageView);
		}
		/**
		 * 将图片装载到数组中
		 */
		mImageViews = new ImageView[imgIdArray.length];
		for (int i = 0; i < mImageViews.length; i++) {
			ImageView imageView = new ImageView(this);
			mImageViews[i] = imageView;
			imageView.setBackgroundResource(imgIdArray[i]);
		}

		/**
		 * 设置Adapter
		 */
		viewPager.setAdapter(new MyAdapter());

		/**
		 * 设置监听，主要是设置点点的背景
		 */
		viewPager.setOnPageChangeListener(this);
		// 初始页数
		viewPager.setCurrentItem(0);
		ImageButton imgLogo = (ImageButton) findViewById(R.id.imgLogo);
		// The logo behaves like Back: it shows the same confirmation dialog and takes the same
		// exit steps.
		imgLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				dialogSure.show();
				dlgMainTxt.setText(R.string.calib_att_exit);
				dlgMinorTxt.setText(R.string.calib_att_exit_txt);
				btnSureYes.setText(R.string.sure);
				btnSureNo.setText(R.string.cancel);
				btnSureNo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialogSure.dismiss();
					}
				});
				btnSureYes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialogSure.dismiss();
						isThread = false;
						isCalibOk = false;
						isAttCalibOk = false;
						Intent in = new Intent(CalibAttActivity.this,
								MainActivity.class);
						in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(in);
						finish();

					}
				});

			}
		});

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		Log.v("ll---miniGimbal----", "onPageScrollStateChanged  " + arg0);

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Because the adapter reports Integer.MAX_VALUE pages, position can run far past 5. The
		// modulo maps it onto a dot, so position 7 lights dot 1 of 6.
		newPageNum = position;
		Log.v("ll---miniGimbal----", "onPageSelected " + position);
		setImageBackground(position % mImageViews.length);
	}

	private void setImageBackground(int selectItems) {

		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.drawable.state_ok);
			} else {
				tips[i].setBackgroundResource(R.drawable.state_fail);
			}
		}
		Log.v("ll---miniGimbal----", "setImageBackground" + tips);
	}

	/**
	 * This touches views, so it must run on the UI thread. Thread_Title reaches it through its own
	 * Handler.
	 */
	public void titleRunnable() {
		if (DataUtils.getmState() == UART_PROFILE_DISCONNECTED) {
			((TextView) findViewById(R.id.devName))
					.setText(getText(R.string.disconnect));
			((TextView) findViewById(R.id.devName)).setTextColor(getResources()
					.getColor(R.color.redColor));
			((ImageButton) findViewById(R.id.imgState))
					.setBackgroundResource(R.drawable.ble_noconnect);
		} else {
			((TextView) findViewById(R.id.devName)).setText(DataUtils
					.getDevName());
			((TextView) findViewById(R.id.devName)).setTextColor(getResources()
					.getColor(R.color.logoColor));
			((ImageButton) findViewById(R.id.imgState))
					.setBackgroundResource(R.drawable.ble_connect);
		}

	}

	/**
	 * Loops until isThread is false or the link drops. While the link is up, it waits 3 s and then
	 * posts to its handler, so roughly one command goes out every 3 s. On a drop, the result
	 * depends on isCalibOk: before the save is confirmed it reports failure, and after that it
	 * treats the drop as the shutdown and reports power-off. An InterruptedException is ignored
	 * and the loop carries on.
	 */
	static class Thread_CalibAtt implements Runnable {
		@Override
		public void run() {
			while (true)
				try {
					if (isThread) {
						if (DataUtils.getmState() != UART_PROFILE_DISCONNECTED) {
							TimeUnit.MILLISECONDS.sleep(3000);
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						} else {
							if (!isCalibOk) {
								Message msg = new Message();
								msg.what = CALIB_FAILED;
								uIViewHandler.sendMessage(msg);
								System.out
										.println("cali time UART_PROFILE_DISCONNECTED ");
								break;
							} else {
								Message msg = new Message();
								msg.what = POWER_OFF;
								uIViewHandler.sendMessage(msg);
								if (PowerOffTimer != null) {
									PowerOffTimer.cancel();
									PowerOffTimer = null;
								}
								System.out
										.println("cali finish UART_PROFILE_DISCONNECTED ");

								break;
							}
						}
					} else {
						break;
					}
				} catch (InterruptedException e) {
					System.out.println("handler");
				}
		}

		/**
		 * This handler is created along with the Runnable, which onCreate builds on the main
		 * thread, so handleMessage runs there. The three checks follow the stages in order. First
		 * it sends the gyro command until the gyro passes, then it requests readings for the
		 * current pose. Once all six poses pass, it starts a save attempt on every tick until 0xf3
		 * arrives.
		 */
		Handler handler = new Handler() {

			public void handleMessage(Message msg) {

				if (!isGyroCalibOk)
					DataUtils.setSendData_0(1, INIT_GYRO_CALIB_HG, INIT_GYRO_CALIB_GW);
				if (isGyroCalibOk && (!isAttCalibOk)) {
					DataUtils.setSendData_1(1, READ_GYRO_CALIB_HG,
							attNumPage, READ_GYRO_CALIB_HG);
				}
				if (isAttCalibOk && (!isCalibOk)) {
					SaveDataTimerTask();
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Posts a header refresh every second, or every two seconds once the save is confirmed. It
	 * stops only when isThread is false.
	 */
	class Thread_Title implements Runnable {
		@Override
		public void run() {
			while (true)
				try {
					if (isThread) {
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
						TimeUnit.MILLISECONDS.sleep(1000);
						if (isCalibOk) {
							TimeUnit.MILLISECONDS.sleep(1000);
						}
					} else {
						break;
					}
				} catch (InterruptedException e) {
					System.out.println("handler");
				}
		}

		Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				titleRunnable();
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Reports Integer.MAX_VALUE pages and maps each position onto the six views by modulo, so
	 * paging forward never reaches an end. For example, position 13 shows image 13 % 6 = 1.
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			Log.v("ll---miniGimbal----", arg1 + "isViewFromObject  " + arg0);
			return arg0 == arg1;

		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mImageViews[position
					% mImageViews.length]);
			Log.v("ll---miniGimbal----", "destroyItem  " + position);
		}

		/**
		 * 载入图片进去，用当前的position 除以图片数组长度取余数是关键
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			Log.v("ll---miniGimbal----", "instantiateItem  " + position);
			((ViewPager) container).addView(
					mImageViews[position % mImageViews.length], 0);
			return mImageViews[position % mImageViews.length];
		}
	}

	/**
	 * The timer fires once, 500 ms after scheduling. It sends the save request, waits 3 s, then
	 * checks isCalibOk, and ends its own timer.
	 */
	static void SaveDataTimerTask() {
		// Each call makes a new timer and stores it in SaveDataTimer. The task also keeps its own
		// reference, so it can always cancel the timer it runs on.
		final Timer timer = new Timer();
		SaveDataTimer = timer;
		SaveDataTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				DataUtils.setSendData_0(1, SAVE_GYRO_ACC_CALIB_HG, SAVE_GYRO_ACC_CALIB_GW);
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				System.out.println("isCalibOk :" + isCalibOk + "  SaveDatatime =" +SaveDatatime);
				// SaveDatatime starts at 5 on each visit and carries across calls. Four
				// runs without confirmation take it down to 1, and the fifth reports failure.
				if(isCalibOk || SaveDatatime ==1){
					if (isCalibOk) {
						PowerOffTimerTask();
						SaveDataTimer.cancel();
						SaveDataTimer = null;
					} else {
						Message msg = new Message();
						msg.what = CALIB_FAILED;
						uIViewHandler.sendMessage(msg);
						SaveDataTimer.cancel();
						SaveDataTimer = null;
					
					}
				}
				else{
					SaveDatatime  = SaveDatatime - 1 ; 
				}		
				timer.cancel();
			}
		}, 500);
	}

	/**
	 * Reads the device values from the static fields at the moment each message is handled. Codes
	 * 100 to 102 come from this class's own thread and timers.
	 */
	static Handler uIViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0x01:
				break;
			case 64: // 0x40
				// The gyro passes only while still on pose 0 and with all three readings within
				// ±6. Readings of 3, -6 and 0 pass. A 7 on any axis fails, and the check is sent
				// again on the next tick.
				if (attNumPage == 0
						&& (Math.abs(gyroCalib1) <= 6
								&& Math.abs(gyroCalib2) <= 6 && Math
									.abs(gyroCalib3) <= 6)) {
					isGyroCalibOk = true;
				}
				break;
			case 65: // 0x41
				// The six poses come in a fixed order: axis 1 at -1000 then +1000, axis 2 at -1000
				// then +1000, and axis 3 at -1000 then +1000. The axis under test must be within 2
				// of its target and the other two axes within 200. For pose 0, readings of -1000,
				// 150 and -30 pass and move on to pose 1, while -995 on axis 1 does not.
				switch (attNumPage) {
				case 0:
					if ((attCalib1 >= -1002 && attCalib1 <= -998)
							&& (Math.abs(attCalib2) <= 200 && Math
									.abs(attCalib3) <= 200)) {
						attNumPage = 1;
						// Moves one page on from the page now shown (newPageNum), not to page
						// number attNumPage.
						viewPager.setCurrentItem(newPageNum + 1);
					}
					break;
				case 1:
					if ((attCalib1 >= 998 && attCalib1 <= 1002)
							&& (Math.abs(attCalib2) <= 200 && Math
									.abs(attCalib3) <= 200)) {
						attNumPage = 2;
						viewPager.setCurrentItem(newPageNum + 1);
					}
					break;
				case 2:
					if ((attCalib2 >= -1002 && attCalib2 <= -998)
							&& (Math.abs(attCalib1) <= 200 && Math
									.abs(attCalib3) <= 200)) {
						attNumPage = 3;
						viewPager.setCurrentItem(newPageNum + 1);
					}
					break;
				case 3:
					if ((attCalib2 >= 998 && attCalib2 <= 1002)
							&& (Math.abs(attCalib1) <= 200 && Math
									.abs(attCalib3) <= 200)) {
						attNumPage = 4;
						viewPager.setCurrentItem(newPageNum + 1);

					}
					break;
				case 4:
					if ((attCalib3 >= -1002 && attCalib3 <= -998)
							&& (Math.abs(attCalib1) <= 200 && Math
									.abs(attCalib2) <= 200)) {
						attNumPage = 5;
						viewPager.setCurrentItem(newPageNum + 1);

					}
					break;
				case 5:
					if ((attCalib3 >= 998 && attCalib3 <= 1002)
							&& (Math.abs(attCalib1) <= 200 && Math
									.abs(attCalib2) <= 200)) {
						 // The last pose turns no page. The next 3 s tick starts the save instead.
						 isAttCalibOk = true;
					}
					break;
				default:
					break;
				}
				break;
			case 243: // 0xf3
				// This confirms the save. The running save task sees it after its 3 s wait and
				// moves on to power-off, and the polling handler stops starting new saves.
				isCalibOk = true;
				break;	
			case CALIB_SUCESS: // 100
				// Each outcome clears isThread, so both polling loops end.
				isThread = false;
				dialogExit.show();
				dlgMainTxtExit.setText(R.string.calib_att_sucess);
				break;
			case CALIB_FAILED: // 101
				isThread = false;
				dialogExit.show();
				// Only the failure case hides the success image.
				dlgImgExit.setVisibility(View.GONE);
				dlgMainTxtExit.setText(R.string.calib_att_failed);
				break;
			case 0x02:
				// This lets the power-off task finish on its next check without waiting for the
				// link to drop.
				isPowerOff = true;
				System.out.println("isPowerOff is true");
				break;
			case POWER_OFF: // 102
				isThread = false;
				dialogExit.show();
				dlgMainTxtExit.setText(R.string.calib_att_finished);
				break;
			}
		}
	};

	/**
	 * This runs 500 ms after scheduling and every 500 ms after that, until it cancels itself.
	 * Power-off counts as done when the link state is 21 or a 0x02 message set isPowerOff.
	 */
	private static void PowerOffTimerTask() {
		PowerOffTimer = new Timer();
		PowerOffTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				DataUtils.setSendData_0(128, SHUTDOWN_HG, SHUTDOWN_WG);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				// Either sign of shutdown, a dropped link or a 0x02 message, ends the timer with
				// the power-off result.
				if(DataUtils.getmState()==UART_PROFILE_DISCONNECTED || isPowerOff){
					isThread = false;
					System.out.println("power off and UART_PROFILE_DISCONNECTED");
					Message msg = new Message();
					msg.what = POWER_OFF;
					uIViewHandler.sendMessage(msg);
					PowerOffTimer.cancel();
					PowerOffTimer = null;
				}
				else {
					System.out.println("isPowerOff :" + isPowerOff + "  PowerOfftime =" +PowerOfftime);
					// PowerOfftime starts at 2 on each visit. The first run without confirmation
					// drops it to 1, and the second run reports success without power-off
					// confirmation. Each run sends the shutdown command before it checks.
					if(PowerOfftime ==1){
						Message msg = new Message();
						msg.what = CALIB_SUCESS;
						uIViewHandler.sendMessage(msg);
						PowerOffTimer.cancel();
						PowerOffTimer = null;
					}
					else{
						PowerOfftime  = PowerOfftime - 1 ;
					}
				}
				
			}
		}, 500, 500);
	}
}
