/*
 * Lets the user view and set one speed value per axis (pitch, roll, yaw) and, for one product, a
 * Weak/Middle/Strong coefficient per axis, sending requests through DataUtils. On start it shows a
 * wait dialog and sends a read request. A background loop posts a tick every second to a
 * main-thread handler, which repeats the request until the static uIViewHandler has received all
 * three axis messages (831–833). It then dismisses the dialog, sets InMotorSetting and attaches
 * the coefficient listeners. After that, each slider change restarts a per-axis countdown timer
 * that sends the final value once, and a coefficient change rescales the slider and sends at once;
 * leaving the screen returns whether anything was sent or marked changed.
 */
package com.velronor.miniGimbal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velronor.GimbalSetting.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class SettingMotorActivity extends Activity implements Constants,
		SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	Window window;
	public final static String TAG = "LL---SettingMotorActivity";

	private TextView txtTosionPitch, txtTosionRoll, txtTosionYaw;
	private RadioGroup rgroupPitch, rgroupRoll, rgroupYaw;
	/**
	 * uIViewHandler is static and reaches the bars through these static fields; each bar's
	 * progress holds the axis value minus sBarmin.
	 */
	public static SeekBar sbarTosionPitch, sbarTosionRoll, sbarTosionYaw;
	public static ImageView imgTosionPitch, imgTosionRoll, imgTosionYaw,
			img_help;

	private static MyAddSubBtn imgTosionPitchAdd, imgTosionPitchSub,
			imgTosionRollAdd, imgTosionRollSub, imgTosionYawSub,
			imgTosionYawAdd;

	private static RelativeLayout layoutCoefficient;
	private static LinearLayout layoutMotorInstruction;
	public static RadioButton rbtn_pitchMiddle, rbtn_pitchStrong,
			rbtn_pitchWeak, rbtn_RollMiddle, rbtn_RollStrong, rbtn_RollWeak,
			rbtn_YawMiddle, rbtn_YawStrong, rbtn_YawWeak;
	/**
	 * One timer, task and countdown per axis. Each slider change replaces that axis's timer, and
	 * the countdown is the number of ticks left before its value is sent.
	 */
	private Timer timerTosionPitch, timerTosionRoll, timerTosionYaw;
	private TimerTask taskTosionPitch, taskTosionRoll, taskTosionYaw;
	private int countTosionPitch, countTosionRoll, countTosionYaw;
	static String autoDialogTitle;
	Button btnSureYes, btnSureNo;
	boolean isExit = false;
	static Dialog dialogSure;
	TextView dlgMainTxt, dlgMinorTxt;
	static MyProgressDialog dlgWait;
	/**
	 * Set by every send and by messages 811–813, and returned to the caller as the "change" extra.
	 */
	private static boolean isSettingChance = false;// 是否进行设置
	private static boolean isSettingSave = false;// 是否进行了设置保存
	private static boolean theadFlag = false;
	private Thread thread_Title;
	private static boolean isRockerpitchYes = false;
	private static boolean isRockerYawYes = false;
	private static boolean openChargingFunction = false;

	/**
	 * True once the current countdown has sent its value, so the still-running timer sends nothing
	 * more until another change resets the count.
	 */
	boolean isTosionPitchSend, isTosionRollSend, isTosionYawSend;

	/**
	 * Offset between slider progress and the value shown and sent: progress 0 is 20°/s, progress
	 * 25 is 45°/s. setArrage uses the same 20 as its floor.
	 */
	private static int sBarmin = 20;// 进度条起始值
	/**
	 * Coefficient levels as bytes; they are widened when compared with the int coefficient fields,
	 * so 0, 1 and 2 match directly.
	 */
	static byte Weak = 0x00, Middle = 0x01, Strong = 0x02;
	/**
	 * True only after all three axis values have arrived. Until then, slider changes update labels
	 * without starting send timers, and titleRunnable keeps requesting values.
	 */
	private static boolean InMotorSetting = false;// 是否进入电机设置
	private static int Min = 10;

	private boolean isPitchChange = false;
	private boolean isRollChange = false;
	private boolean isYawChange = false;
	/**
	 * Absolute axis values that uIViewHandler applies; a value of 45 puts the slider at progress
	 * 25.
	 */
	public static int motorPitch, motorRoll, motorYaw;// 电机参数
	/**
	 * Set per axis by uIViewHandler and cleared together by titleRunnable once all three are true,
	 * so a complete read is acted on only once.
	 */
	private static boolean getPitchData = false, getRollData = false,
			getYawData = false;// 是否接收到所有参数
	/**
	 * Current level per axis. The radio listeners read it as the level before a change and then
	 * overwrite it.
	 */
	public static int coefficientPitch, coefficientRoll, coefficientYaw;// 电机系数
	public static SettingMotorActivity context = null;
	private boolean isShowInstructions = false;// 显示教程
	public static boolean hasCoeffients = false;// 是否有系数
	public static boolean hasHelp = false;// 是否有引导

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_setting_motor);
		// Only this product shows the coefficient panel and the help button. It starts every axis
		// at Weak until the device reports otherwise. Each visit starts with no change.
		isSettingChance = false;
		hasCoeffients = false;
		hasHelp = false;
		if (DataUtils.getProduct().equals("DGS")) {
			hasCoeffients = true;
			hasHelp = true;
			coefficientPitch = Weak;
			coefficientRoll = Weak;
			coefficientYaw = Weak;
		}
		context = this;
		findView();
		initView();
		initAddSub();
		initDlg();

		// Stays on screen until titleRunnable sees all three axis values.
		dlgWait = new MyProgressDialog(SettingMotorActivity.this,
				getResources().getString(R.string.loading), R.anim.frame);
		dlgWait.show();
		// Runs before theadFlag is set true; the explicit request below starts the read whatever
		// that flag held.
		titleRunnable();
		theadFlag = true;
		System.out.println("SettingMotorActivity  onCreate");
		// 请求获取值
		DataUtils.setSendData_0(0, MOTOR_READ_HG, MOTOR_READ_HG);

		// The poll object's handler is built here on the main thread, so the titleRunnable calls
		// it triggers run there.
		thread_Title = new Thread(new Thread_Title());
		thread_Title.start();
	}

	/**
	 * Must run after the product check in onCreate, because hasHelp decides whether the help
	 * button shows. Registers this activity as listener for the three sliders, the logo and help
	 * buttons and the six add/sub buttons.
	 */
	private void findView() {
		imgTosionPitch = (ImageView) findViewById(R.id.imgTosionPitch);
		imgTosionRoll = (ImageView) findViewById(R.id.imgTosionRoll);
		imgTosionYaw = (ImageView) findViewById(R.id.imgTosionYaw);
		txt_back = (ImageButton) findViewById(R.id.imgLogo);
		img_help= (ImageView) findViewById(R.id.motor_help);
		if(hasHelp){
			img_help.setVisibility(View.VISIBLE);
		}
		txtTosionPitch = (TextView) findViewById(R.id.txtTosionPitch);
		txtTosionRoll = (TextView) findViewById(R.id.txtTosionRoll);
		txtTosionYaw = (TextView) findViewById(R.id.txtTosionYaw);
	
		sbarTosionPitch = (SeekBar) findViewById(R.id.sbarTosionPitch);
		sbarTosionRoll = (SeekBar) findViewById(R.id.sbarTosionRoll);
		sbarTosionYaw = (SeekBar) findViewById(R.id.sbarTosionYaw);

		imgTosionPitchAdd = (MyAddSubBtn) findViewById(R.id.imgTosionPitchAdd);
		imgTosionRollAdd = (MyAddSubBtn) findViewById(R.id.imgTosionRollAdd);
		imgTosionYawAdd = (MyAddSubBtn) findViewById(R.id.imgTosionYawAdd);

		imgTosionPitchSub = (MyAddSubBtn) findViewById(R.id.imgTosionPitchSub);
		imgTosionRollSub = (MyAddSubBtn) findViewById(R.id.imgTosionRollSub);
		imgTosionYawSub = (MyAddSubBtn) findViewById(R.id.imgTosionYawSub);

		rgroupPitch = (RadioGroup) findViewById(R.id.coefficient_Pitch);

		rgroupRoll = (RadioGroup) findViewById(R.id.coefficient_Roll);

		rgroupYaw = (RadioGroup) findViewById(R.id.coefficient_Yaw);

		rbtn_pitchWeak = (RadioButton) findViewById(R.id.pitchWeak);
		rbtn_pitchMiddle = (RadioButton) findViewById(R.id.pitchMiddle);
		rbtn_pitchStrong = (RadioButton) findViewById(R.id.pitchStrong);

		rbtn_RollWeak = (RadioButton) findViewById(R.id.rollWeak);
		rbtn_RollMiddle = (RadioButton) findViewById(R.id.rollMiddle);
		rbtn_RollStrong = (RadioButton) findViewById(R.id.rollStrong);

		rbtn_YawWeak = (RadioButton) findViewById(R.id.YawWeak);
		rbtn_YawMiddle = (RadioButton) findViewById(R.id.YawMiddle);
		rbtn_YawStrong = (RadioButton) findViewById(R.id.YawStrong);
		layoutMotorInstruction=(LinearLayout) findViewById(R.id.motor_instructions);
		sbarTosionPitch.setOnSeekBarChangeListener(this);
		sbarTosionRoll.setOnSeekBarChangeListener(this);
		sbarTosionYaw.setOnSeekBarChangeListener(this);

		txt_back.setOnClickListener(this);
		img_help.setOnClickListener(this);

		imgTosionPitchSub.setOnClickListener(this);
		imgTosionRollSub.setOnClickListener(this);
		imgTosionYawSub.setOnClickListener(this);
		imgTosionPitchAdd.setOnClickListener(this);
		imgTosionRollAdd.setOnClickListener(this);
		imgTosionYawAdd.setOnClickListener(this);
	}

	/**
	 * Shows the coefficient panel only when the product check set hasCoeffients.
	 */
	private void initView() {
		layoutCoefficient = (RelativeLayout) findViewById(R.id.rLayout2_motor);
		if (hasCoeffients) {
			layoutCoefficient.setVisibility(View.VISIBLE);
		} else {
			layoutCoefficient.setVisibility(View.GONE);
		}

	}

	/**
	 * A held add or sub button moves its slider one step per repeat, with ADD_SUB_TIMER passed to
	 * MyAddSubBtn. Each step goes through onProgressChanged, which restarts the axis countdown
	 * once values are loaded. A held button therefore leads to one send after the steps stop, not
	 * one send per step.
	 */
	private void initAddSub() {
		// sub add长按设置
		imgTosionPitchSub
				.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {
					@Override
					public void onLongTouch() {

						sbarTosionPitch.setProgress(sbarTosionPitch
								.getProgress() - 1);

					}
				}, ADD_SUB_TIMER);
		imgTosionPitchAdd
				.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {
					@Override
					public void onLongTouch() {
						sbarTosionPitch.setProgress(sbarTosionPitch
								.getProgress() + 1);

					}
				}, ADD_SUB_TIMER);
		imgTosionRollSub
				.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {
					@Override
					public void onLongTouch() {
						sbarTosionRoll.setProgress(sbarTosionRoll
								.getProgress() - 1);
					}
				}, ADD_SUB_TIMER);

		imgTosionRollAdd
				.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {
					@Override
					public void onLongTouch() {
						sbarTosionRoll
								.setProgress(sbarTosionRoll.getProgress() + 1);

					}
				}, ADD_SUB_TIMER);
		imgTosionYawSub
				.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {
					@Override
					public void onLongTouch() {
						sbarTosionYaw.setProgress(sbarTosionYaw.getProgress()
								- 1);

					}
				}, ADD_SUB_TIMER);
		imgTosionYawAdd
				.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {
					@Override
					public void onLongTouch() {
						sbarTosionYaw.setProgress(sbarTosionYaw.getProgress()
								+ 1);

					}
				}, ADD_SUB_TIMER);
	}

	/**
	 * Builds the confirmation dialog once. Touching outside it does not dismiss it, and its
	 * buttons and texts are kept in fields.
	 */
	private void initDlg() {
		dialogSure = new Dialog(SettingMotorActivity.this,
				R.style.calib_dialog);
		dialogSure.setContentView(R.layout.activity_dialog);
		dialogSure.setCanceledOnTouchOutside(false);
		Window window = dialogSure.getWindow();
		btnSureYes = (Button) window.findViewById(R.id.btnDlgYes);
		btnSureNo = (Button) window.findViewById(R.id.btnDlgNo);
		dlgMainTxt = (TextView) window.findViewById(R.id.dlgMainTxt);
		dlgMinorTxt = (TextView) window.findViewById(R.id.dlgMinorTxt);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		SysApplication.getInstance().addActivity(this);
		super.onNewIntent(intent);
	};

	@Override
	protected void onResume() {
		// Clearing these makes titleRunnable request all three values again on each tick. It also
		// keeps slider moves from starting send timers until the new values arrive.
		InMotorSetting = false;
		getPitchData = false;
		getRollData = false;
		getYawData = false;
		theadFlag = true;
		// A pause longer than a tick ends the poll thread, so it is started again.
		if (!thread_Title.isAlive()) {
			thread_Title = new Thread(new Thread_Title());
			thread_Title.start();
		}
		System.out.println("onResume");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The send timers run until cancelled, so they end with the screen.
		for (Timer timer : new Timer[] {timerTosionPitch, timerTosionRoll, timerTosionYaw}) {
			if (timer != null) {
				timer.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Stops the poll loop at its next check. The result carries isSettingChance as "change",
		// which is true once any value was sent or marked changed on this visit.
		theadFlag = false;
		Intent mIntent = new Intent();
		mIntent.putExtra("change", isSettingChance);
		System.out.println("isSettingChance " + isSettingChance);
		// 设置结果，并进行传送
		this.setResult(RESULT_OK, mIntent);
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		// Clearing theadFlag ends Thread_Title at its next check and stops titleRunnable from
		// sending read requests. Clearing InMotorSetting stops slider changes from starting send
		// timers.
		theadFlag = false;
		InMotorSetting = false;
		System.out.println("onPause");
		super.onPause();
	}

	/**
	 * Called on the main thread once per poll tick. With all three axis flags set, it clears them,
	 * marks the values loaded, dismisses the wait dialog and attaches the coefficient listeners.
	 * Otherwise, while polling and not yet loaded, it resends the read request, so an unanswered
	 * request is repeated every second.
	 */
	public void titleRunnable() {
		if (getPitchData && getRollData && getYawData) {
			getPitchData = false;
			getRollData = false;
			getYawData = false;
			InMotorSetting = true;
			System.out.println("read all the motor data");
			if (dlgWait != null) {
				dlgWait.dismiss();
				System.out.println(" set dlg dismiss ");
			}

			// On the first load the listeners are attached only now, so radio buttons that
			// uIViewHandler checked while loading did not send anything.
			initProgressChanged();
		}
		if (!InMotorSetting && theadFlag) {
			System.out.println("need to read  data");
			DataUtils.setSendData_0(0, MOTOR_READ_HG, MOTOR_READ_HG);
		}
	}

	/**
	 * Each group rescales its slider when the level changes, keeping the value times the level
	 * factor (Weak 1, Middle 2, Strong 4) about the same, then sends the new value and level at
	 * once. Example: pitch at progress 30 (50°/s) on Weak, choosing Middle gives (20 + 30) / 2 =
	 * 25, so the slider moves to 5 and 25 is sent with Middle.
	 */
	private void initProgressChanged() {
		rgroupPitch
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int pitchprogress = sbarTosionPitch.getProgress();
						// Starts at 20, the lowest value setArrage returns.
						int now = 20;
						switch (group.getCheckedRadioButtonId()) {
						case R.id.pitchWeak:
							if (coefficientPitch == Middle) {
								now = getChangeValue(1, 0, pitchprogress);
							} else if (coefficientPitch == Strong) {
								now = getChangeValue(2, 0, pitchprogress);
							}
							// setProgress runs onProgressChanged, which with values loaded also
							// restarts the pitch countdown. That countdown later sends again with
							// whatever level is stored at that time.
							sbarTosionPitch.setProgress(now - sBarmin);
							coefficientPitch = Weak;
							// 129 addresses pitch here and in timerTosionPitch; roll uses 130 and
							// yaw 131.
							funSendSettingSeekbar(129,
									MOTOR_WRITE_HG, MOTOR_WRITE_HG, now,
									coefficientPitch);
							break;
						case R.id.pitchMiddle:
							if (coefficientPitch == Weak) {
								now = getChangeValue(0, 1, pitchprogress);
							}
							if (coefficientPitch == Strong) {
								now = getChangeValue(2, 1, pitchprogress);
							} 
								coefficientPitch = Middle;
							sbarTosionPitch.setProgress(now - sBarmin);
							funSendSettingSeekbar(129,
									MOTOR_WRITE_HG, MOTOR_WRITE_HG, now,
									coefficientPitch);
							break;
						case R.id.pitchStrong:
							if (coefficientPitch == Weak) {
								now = getChangeValue(0, 2, pitchprogress);
								
							} 
							if (coefficientPitch == Middle) {
								now = getChangeValue(1, 2, pitchprogress);
							}
							coefficientPitch = Strong;
							sbarTosionPitch.setProgress(now - sBarmin);
							
							funSendSettingSeekbar(129,
									MOTOR_WRITE_HG, MOTOR_WRITE_HG, now,
									coefficientPitch);
							break;
						default:
							break;
						}
					}
				});
		// Same rescale and immediate send as pitch, addressed with 130.
		rgroupRoll
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int rollprogress = sbarTosionRoll.getProgress();
						int now = 20;
						
						switch (group.getCheckedRadioButtonId()) {
						case R.id.rollWeak:
							if (coefficientRoll == Middle) {
								now = getChangeValue(1, 0, rollprogress);
							} else if (coefficientRoll == Strong) {
								now = getChangeValue(2, 0, rollprogress);
							}
							sbarTosionRoll.setProgress(now - sBarmin);
							coefficientRoll = Weak;
							funSendSettingSeekbar(130,
									MOTOR_WRITE_HG, MOTOR_WRITE_HG, now,
									coefficientRoll);
							break;
						case R.id.rollMiddle:
							if (coefficientRoll == Weak) {
								now = getChangeValue(0, 1, rollprogress);
							}
							if (coefficientRoll == Strong) {
								now = getChangeValue(2, 1, rollprogress);
							}
							coefficientRoll = Middle;
							sbarTosionRoll.setProgress(now - sBarmin);
							funSendSettingSeekbar(130,
									MOTOR_WRITE_HG, MOTOR_WRITE_HG, now,
									coefficientRoll);
							break;
						case R.id.rollStrong:
							if (coefficientRoll == Weak) {
								now = getChangeValue(0, 2, rollprogress);
							}
							if (coefficientRoll == Middle) {
								now = getChangeValue(1, 2, rollprogress);
							}
							coefficientRoll = Strong;
							sbarTosionRoll.setProgress(now - sBarmin);
							funSendSettingSeekbar(130,
									MOTOR_WRITE_HG, MOTOR_WRITE_HG, now,
									coefficientRoll);
							break;
						default:
							break;
						}
					}

				});
		// Same rescale and immediate send as pitch, addressed with 131.
		rgroupYaw
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int yawprogress = sbarTosionYaw.getProgress();
						int now = 20;
						switch (group.getCheckedRadioButtonId()) {
						case R.id.YawWeak:
							if (coefficientYaw == Middle) {
								now = getChangeValue(1, 0, yawprogress);
							} else if (coefficientYaw == Strong) {
								now = getChangeValue(2, 0, yawprogress);
							}
							sbarTosionYaw.setProgress(now - sBarmin);
							coefficientYaw = Weak;
							funSendSettingSeekbar(131,
									MOTOR_WRITE_HG, MOTOR_WRITE_HG, now,
									coefficientYaw);
							break;
						case R.id.YawMiddle:
							if (coefficientYaw == Weak) {
								now = getChangeValue(0, 1, yawprogress);
							}
							if (coefficientYaw == Strong) {
								now = getChangeValue(2, 1, yawprogress);
							}
							sbarTosionYaw.setProgress(now - sBarmin);
							coefficientYaw = Middle;
							funSendSettingSeekbar(131,
									MOTOR_WRITE_HG, MOTOR_WRITE_HG, now,
									coefficientYaw);
							break;
						case R.id.YawStrong:
							if (coefficientYaw == Weak) {
								now = getChangeValue(0, 2, yawprogress);
							}
							if (coefficientYaw == Middle) {
								now = getChangeValue(1, 2, yawprogress);
							}
							sbarTosionYaw.setProgress(now - sBarmin);
							coefficientYaw = Strong;
							funSendSettingSeekbar(131,
									MOTOR_WRITE_HG, MOTOR_WRITE_HG, now,
									coefficientYaw);
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * Gets the value for the new level from the slider progress, clamped to 20..100 by setArrage.
	 * Each step toward Strong divides sBarmin + progress by 2, and each step toward Weak
	 * multiplies it by 2. Examples: Middle at progress 60 (80) going to Weak gives 160, clamped to
	 * 100; Weak at progress 30 (50) going to Strong gives 50 / 4 = 12, raised to 20. Callers pass
	 * only levels that differ.
	 */
	private int getChangeValue(int before, int now, int progress) {
		int setArrage;
		// 未匹配的组合会继续判断下一个分支
		switch (now) {
		case 0:
			if (before == 1) {
				setArrage = setArrage((sBarmin + progress) * 2);
				break;
			}
			if (before == 2) {
				setArrage = setArrage((sBarmin + progress) * 4);
				break;
			}
		case 1:
			if (before == 0) {
				setArrage = setArrage((sBarmin + progress) / 2);
				break;
			}
			if (before == 2) {
				setArrage = setArrage((sBarmin + progress) * 2);
				break;
			}
		case 2:
			if (before == 0) {
				setArrage = setArrage((sBarmin + progress) / 4);
				break;
			}
			if (before == 1) {
				setArrage = setArrage((sBarmin + progress) / 2);
				break;
			}
		default:
			setArrage = 0;
			break;
		}
		return setArrage;
	}

	/**
	 * Clamps to the range 20..100: 160 becomes 100, 12 becomes 20, and 45 stays 45.
	 */
	private int setArrage(int x) {
		if (x > 100) {
			x = 100;
		}
		if (x < 20) {
			x = 20;
		}
		return x;
	}

	private ImageButton txt_back;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgLogo:
			// Same exit path as onBackPressed, and it also clears InMotorSetting so later slider
			// updates start no timers.
			theadFlag = false;
			InMotorSetting = false;
			Intent mIntent = new Intent();
			mIntent.putExtra("change", isSettingChance);
			System.out.println("isSettingChance " + isSettingChance);
			// 设置结果，并进行传送
			this.setResult(RESULT_OK, mIntent);
			finish();
			break;
		case R.id.motor_help:
			// isShowInstructions starts false, so the first tap takes the else branch and hides
			// the panel. The flag is true while the panel is hidden.
			if(isShowInstructions){
				isShowInstructions=false;
				layoutMotorInstruction.setVisibility(View.VISIBLE);
			}else{
				isShowInstructions=true;
				layoutMotorInstruction.setVisibility(View.GONE);
			}
			break;

		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Changes that Utils.isFastDoubleClick rejects for this bar's id are dropped entirely: the
		// label is not updated and no timer starts. onStopTrackingTouch redraws the label when a
		// drag ends.
		if (!Utils.isFastDoubleClick(seekBar.getId())) {
			switch (seekBar.getId()) {
			case R.id.sbarTosionPitch:
				// The wait icon stays until message 811 switches it to the success icon.
				imgTosionPitch.setBackgroundResource(R.drawable.state_wait);
				txtTosionPitch.setText((progress + sBarmin) + "°/s");
				// Runs only after all values are loaded, so bars moved by incoming values do not
				// send those values back.
				if (InMotorSetting) {
					timerTosionPitch();
				}
				break;
			case R.id.sbarTosionRoll:
				imgTosionRoll.setBackgroundResource(R.drawable.state_wait);
				txtTosionRoll.setText((progress + sBarmin) + "°/s");
				if (InMotorSetting) {
					timerTosionRoll();
				}
				break;
			case R.id.sbarTosionYaw:
				imgTosionYaw.setBackgroundResource(R.drawable.state_wait);
				txtTosionYaw.setText((progress + sBarmin) + "°/s");
				if (InMotorSetting) {
					timerTosionYaw();
				}
				break;
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		switch (seekBar.getId()) {
		case R.id.sbarTosionPitch:
			txtTosionPitch.setText((seekBar.getProgress() + sBarmin) + "°/s");
			break;
		case R.id.sbarTosionRoll:
			txtTosionRoll.setText((seekBar.getProgress() + sBarmin) + "°/s");
			break;
		case R.id.sbarTosionYaw:
			txtTosionYaw.setText((seekBar.getProgress() + sBarmin) + "°/s");
			break;
		}
	}

	/**
	 * Debounces pitch sends. Each call resets the count to ADD_SUB_COUNT and replaces the timer.
	 * The task runs every ADD_SUB_PERIOD after ADD_SUB_DELAY, counts down, and sends sBarmin +
	 * progress with coefficientPitch once when the count reaches zero. With a positive count n and
	 * no further change, the send comes on the n-th tick, at ADD_SUB_DELAY + (n − 1) ×
	 * ADD_SUB_PERIOD; later ticks find isTosionPitchSend set and do nothing until the timer is
	 * cancelled.
	 */
	public void timerTosionPitch() {
		countTosionPitch = ADD_SUB_COUNT;
		if (timerTosionPitch != null) {
			// Cancelling the previous timer leaves a single pitch timer running.
			timerTosionPitch.cancel();
		}
		if (taskTosionPitch != null) {
			taskTosionPitch.cancel();
		}
		timerTosionPitch = new Timer();
		taskTosionPitch = new TimerTask() {
			@Override
			public void run() {
				if (countTosionPitch > 0) {
					isTosionPitchSend = false;
					countTosionPitch--;
				}
				if (countTosionPitch == 0) {
					if (!isTosionPitchSend) {
						// Read on the timer thread at send time, so the latest slider position is
						// sent rather than the one that started the countdown.
						int progress = sbarTosionPitch.getProgress();
						funSendSettingSeekbar(129, MOTOR_WRITE_HG,
								MOTOR_WRITE_HG, (sBarmin + progress),
								coefficientPitch);
						isTosionPitchSend = true;
					}
				}
			}
		};

		timerTosionPitch.schedule(taskTosionPitch, ADD_SUB_DELAY, ADD_SUB_PERIOD);
	}

	/**
	 * Same countdown as timerTosionPitch for roll, addressed with 130.
	 */
	public void timerTosionRoll() {
		countTosionRoll = ADD_SUB_COUNT;
		if (timerTosionRoll != null) {
			timerTosionRoll.cancel();
		}
		if (taskTosionRoll != null) {
			taskTosionRoll.cancel();
		}
		timerTosionRoll = new Timer();
		taskTosionRoll = new TimerTask() {
			@Override
			public void run() {
				if (countTosionRoll > 0) {
					isTosionRollSend = false;
					countTosionRoll--;
				}
				if (countTosionRoll == 0) {
					if (!isTosionRollSend) {
						int progress = sbarTosionRoll.getProgress();
						funSendSettingSeekbar(130, MOTOR_WRITE_HG,
								MOTOR_WRITE_HG, (sBarmin + progress),
								coefficientRoll);
						isTosionRollSend = true;
					}
				}
			}
		};

		timerTosionRoll.schedule(taskTosionRoll, ADD_SUB_DELAY, ADD_SUB_PERIOD);
	}

	/**
	 * Same countdown as timerTosionPitch for yaw, addressed with 131.
	 */
	public void timerTosionYaw() {
		countTosionYaw = ADD_SUB_COUNT;
		if (timerTosionYaw != null) {
			timerTosionYaw.cancel();
		}
		if (taskTosionYaw != null) {
			taskTosionYaw.cancel();
		}
		timerTosionYaw = new Timer();
		taskTosionYaw = new TimerTask() {
			@Override
			public void run() {
				if (countTosionYaw > 0) {
					isTosionYawSend = false;
					countTosionYaw--;
				}
				if (countTosionYaw == 0) {
					if (!isTosionYawSend) {
						int progress = sbarTosionYaw.getProgress();
						funSendSettingSeekbar(131, MOTOR_WRITE_HG,
								MOTOR_WRITE_HG, (sBarmin + progress),
								coefficientYaw);
						isTosionYawSend = true;
					}
				}
			}
		};

		timerTosionYaw.schedule(taskTosionYaw, ADD_SUB_DELAY, ADD_SUB_PERIOD);
	}

	/**
	 * Messages 811–813 mark pitch, roll or yaw as changed and show that axis's success icon.
	 * Messages 831–833 apply a read axis value: the slider moves to value minus sBarmin, the ok
	 * icon shows, the radio button for the stored level is checked, and the axis flag that
	 * titleRunnable waits on is set.
	 */
	static Handler uIViewHandler = new Handler() {
		public void handleMessage(Message msg) {
			System.out.println("msg.what = " + msg.what);
			switch (msg.what) {
			case 811:
				isSettingChance = true;
				imgTosionPitch.setBackgroundResource(R.drawable.state_succse);
				break;
			case 812:
				isSettingChance = true;
				imgTosionRoll.setBackgroundResource(R.drawable.state_succse);
				break;
			case 813:
				isSettingChance = true;
				imgTosionYaw.setBackgroundResource(R.drawable.state_succse);
				break;

			case 831:
				// While values are not yet loaded, the resulting onProgressChanged only updates
				// the label and sets the wait icon, which the ok icon on the next line replaces.
				sbarTosionPitch.setProgress(motorPitch - sBarmin);
				imgTosionPitch.setBackgroundResource(R.drawable.state_ok);
				if(coefficientPitch==Weak){
					rbtn_pitchWeak.setChecked(true);
				}else if (coefficientPitch==Middle) {
					rbtn_pitchMiddle.setChecked(true);
				}else if (coefficientPitch==Strong) {
					rbtn_pitchStrong.setChecked(true);
				}
				getPitchData = true;
				break;
			case 832:
				sbarTosionRoll.setProgress(motorRoll - sBarmin);
				imgTosionRoll.setBackgroundResource(R.drawable.state_ok);
				if(coefficientRoll==Weak){
					rbtn_RollWeak.setChecked(true);
				}else if (coefficientRoll==Middle) {
					rbtn_RollMiddle.setChecked(true);
				}else if (coefficientRoll==Strong) {
					rbtn_RollStrong.setChecked(true);
				}
				getRollData = true;

				break;
			case 833:
				sbarTosionYaw.setProgress(motorYaw - sBarmin);
				imgTosionYaw.setBackgroundResource(R.drawable.state_ok);
				if(coefficientYaw==Weak){
					rbtn_YawWeak.setChecked(true);
				}else if (coefficientYaw==Middle) {
					rbtn_YawMiddle.setChecked(true);
				}else if (coefficientYaw==Strong) {
					rbtn_YawStrong.setChecked(true);
				}
				getYawData = true;
				break;
			default:
				break;
			}
		};
	};

	static Handler uIAddSubHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			default:
				break;
			}

		};
	};

	/**
	 * Marks the visit as changed before sending, so the "change" result is true even if no message
	 * 811–813 follows. Every caller passes the same write command as both cmd and bcmd, and
	 * progress is the absolute value, always 20 or more.
	 */
	public void funSendSettingSeekbar(int id, byte cmd, byte bcmd,
			int progress, int coeffients) {
		isSettingChance = true;
		System.out.println("id = " + id + "---cmd = " + cmd + "---progress ="
				+ progress + "----coeffients =" + coeffients);
		DataUtils.setSendData_2(id, cmd, progress, coeffients, bcmd);
	}

	/**
	 * Polls once per second while theadFlag is true, and exits once pause, back or the logo button
	 * clear it. onResume starts it again after a pause.
	 */
	class Thread_Title implements Runnable {

		@Override
		public void run() {
			// Each pass sleeps one second and then posts a tick, so a flag cleared during the
			// sleep still lets one more tick through; titleRunnable checks theadFlag itself before
			// sending. An interrupt is only logged, and the loop goes on.
			while (true) {
				try {
					System.out.println("theadFlag:" + theadFlag);
					if (theadFlag) {
						TimeUnit.MILLISECONDS.sleep(1000);
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					} else {
						break;
					}
					if (isSettingSave) {
						TimeUnit.MILLISECONDS.sleep(1000);
					}
				} catch (InterruptedException e) {
					System.out.println("handler");
				}
			}
		}

		/**
		 * Created along with the Thread_Title instance on the main thread, so ticks run
		 * titleRunnable there rather than on the loop thread.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				titleRunnable();
				super.handleMessage(msg);
			}
		};
	}
}
