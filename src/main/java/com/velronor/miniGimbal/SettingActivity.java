/*
 * Screen for tuning a gimbal axis by axis: follow speed, lock speed, joystick speed, dead band,
 * joystick direction and a charging switch. On create it sends a read request and shows a wait
 * dialog. Thread_Title then ticks once a second onto the main thread through titleRunnable, which
 * re-sends the read until values for all three axes have arrived through the static uIViewHandler,
 * and only then lets changes reach the device. Each seek bar move restarts a per-bar timer that
 * sends the value once the bar has stayed still. Static flags set by the handler, the charging
 * switch and the motor screen decide whether leaving goes straight back to MainActivity or first
 * asks to save or discard.
 */
package com.velronor.miniGimbal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TableRow;
import android.widget.TextView;

import com.velronor.GimbalSetting.R;
import com.velronor.miniGimbal.MyAddSubBtn.LongTouchListener;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Implements Constants so its command bytes, timer settings and connection state can be used
 * unqualified. It serves as its own listener for every seek bar and for the clickable views wired
 * in findView.
 */
public class SettingActivity extends Activity implements Constants,
		OnSeekBarChangeListener, OnClickListener {
	/**
	 * Static so the static uIViewHandler can reach them. dialogSure is shared by the exit prompt
	 * and the restore prompt, so its texts and both button listeners are set again each time it is
	 * shown. dialogCharging keeps the texts and listeners set once in initDlg.
	 */
	static Dialog dialogSure, DialogSene, dialogCharging;
	/**
	 * Wait dialog shown while settings are being read. onCreate shows it, uIViewHandler shows it
	 * again on message 76, and titleRunnable dismisses it once all three axes have reported.
	 */
	static MyProgressDialog dlgWait;
	/**
	 * Set by each change-confirmation case in uIViewHandler. While it is true and no save has been
	 * confirmed, both exit paths show the save-or-exit prompt instead of leaving.
	 */
	public static boolean isSettingChance = false;
	/**
	 * Static, so this state outlives one activity instance and is shared with the static handler.
	 * onResume and every exit path reset it. isSettingRestore and isSettingChance are reset in
	 * onCreate, once a visit.
	 */
	private static boolean isSettingSave = false, theadFlag = false,
			pitchBoo, rollBoo, yawBoo, isInSetting, isSettingRestore = false,
			isRockerpitchRever = false, isRockerYawRever = false,
			openCharging = false, chargingStatus = false;
	/**
	 * Each wraps one AlertDialog built in initView, and every caller here passes 1000 to show.
	 */
	static AutoCloseDialog autoDialogPitchYes, autoDialogPitchNo, autoDialogRollYes,
			autoDialogRollNo, autoDialogYawYes, autoDialogYawNo, autoDialogSave,
			autoDialogRocker, autoDialogRestore,autoDialogCharge;
	static String autoDialogTitle;
	/**
	 * Static so uIViewHandler can fill them when axis values arrive. Follow, lock and joystick
	 * bars hold the value minus Min, and dead-band bars hold the raw value.
	 */
	public static SeekBar sbarFollowPitch, sbarFollowRoll, sbarFollowYaw,
			sbarLockPitch, sbarLockRoll, sbarLockYaw, sbarRockerPitch,
			sbarRockerRoll, sbarRockerYaw, sbarDeadPitch, sbarDeadRoll,
			sbarDeadYaw;
	/**
	 * Joystick reversal toggles. Their on or off image is kept in step with isRockerpitchRever and
	 * isRockerYawRever by onClick and by case 853.
	 */
	private static ImageView btnRockerpitch, btnRockerYaw;
	/**
	 * Status icon per setting row: onProgressChanged sets state_wait when a bar moves, cases 851
	 * to 853 set state_ok after a read, and the change-confirmation cases set state_succse.
	 */
	public static ImageView imgFollowPitch, imgFollowRoll, imgFollowYaw,
			imgLockPitch, imgLockRoll, imgLockYaw, imgRockerPitch,
			imgRockerRoll, imgRockerYaw, imgDeadPitch, imgDeadRoll, imgDeadYaw;
	private static ImageView btnChargingFunction;
	/**
	 * Step buttons beside the bars. initAddSub gives the follow, joystick and dead-band ones a
	 * long-touch listener that moves their bar by one.
	 */
	private static MyAddSubBtn
			imgFollowRollAdd, imgFollowRollSub, imgFollowYawAdd, imgFollowYawSub,
			imgDeadPitchAdd, imgDeadPitchSub, imgDeadRollAdd, imgDeadRollSub,
			imgDeadYawAdd, imgDeadYawSub, imgRockerPitchAdd, imgRockerPitchSub,
			imgRockerRollAdd, imgRockerRollSub, imgRockerYawAdd, imgRockerYawSub,
			imgLockPitchSub, imgLockRollSub, imgLockYawSub;
	MyAddSubBtn imgFollowPitchAdd, imgFollowPitchSub;
	private RadioGroup rgroupRockerPitch, rgroupRockerRoll, rgroupRockerYaw;
	public static RadioButton rbtnRockerPitchYes, rbtnRockerPitchNo,
			rbtnRockerRollYes, rbtnRockerRollNo, rbtnRockerYawYes, rbtnRockerYawNo;
	/**
	 * Last values for each axis. This class only reads them, and uIViewHandler copies them into
	 * the bars in cases 851 to 853.
	 */
	public static int followPitch,  followRoll,  followYaw, rockerPitch,
			rockerRoll, rockerYaw, deadPitch,  deadRoll,  deadYaw;
	/**
	 * Direction code read in case 853. Only 0x15, 0x16, 0x25 and 0x26 change the toggles, and any
	 * other value leaves them as they were.
	 */
	public static int joysDire = 0;
	/**
	 * Gates two things: whether findView shows the charging row, and whether case 853 applies
	 * chargingFun.
	 */
	public static boolean hasCharging = false;
	/**
	 * Read in case 853, where 1 turns the switch image on and 0 turns it off. The default of -1
	 * matches neither, so the switch keeps its state.
	 */
	public static int chargingFun = -1;
	Button btnSureYes, btnSureNo, btnChargingYes,
			btnChargingNo;
	/**
	 * Restore button. The layout routes its click to onBtnClick, which shows the restore prompt.
	 */
	private Button btnSettingRestore;
	TextView dlgMainTxt, dlgMainTxt1, dlgMinorTxt, dlgMinorTxt1;
	EditText dlgEditor;
	Button btnCancel, btnSave;
	private static TableRow TRChangingFunction;
	/**
	 * Scene position passed to SceneModeActivity and replaced from its result, so each later
	 * launch passes the last value returned.
	 */
	private int positon = 0;

	private static TableRow TRMonitorSettings;
	/**
	 * Offset between a speed bar's progress and the value shown and sent. Progress 0 stands for
	 * 10, and progress 20 stands for 30.
	 */
	private static int Min = 10;
	/**
	 * One Timer per bar that sends. Each call of the matching timer method cancels the old one and
	 * makes a new one, so only the latest move can send. Lock roll and lock yaw have no timer.
	 */
	private Timer timerFollowPitch, timerFollowRoll, timerFollowYaw,
			timerRockerPitch, timerRockerRoll, timerRockerYaw, timerDeadPitch,
			timerDeadRoll, timerDeadYaw, timerLockPitch;
	private TimerTask taskFollowPitch, taskFollowRoll, taskFollowYaw,
			taskRockerPitch, taskRockerRoll, taskRockerYaw, taskDeadPitch,
			taskDeadRoll, taskDeadYaw, taskLockPitch;
	/**
	 * Ticks left before the matching bar's value is sent. Each change resets it to ADD_SUB_COUNT,
	 * and the timer task counts it down.
	 */
	private int countFollowPitch, countFollowRoll, countFollowYaw,
			countRockerPitch, countRockerRoll, countRockerYaw, countDeadPitch,
			countDeadRoll, countDeadYaw, countLockPitch;
	private TextView txtFollowPitch, txtFollowRoll, txtFollowYaw, txtLockPitch,
			txtLockRoll, txtLockYaw, txtRockerPitch, txtRockerRoll, txtRockerYaw,
			txtDeadPitch, txtDeadRoll, txtDeadYaw;
	/**
	 * Set in onCreate to the current instance.
	 */
	public static SettingActivity context = null;
	/**
	 * Request code used when starting SceneModeActivity. onActivityResult matches the same value,
	 * but as a result code.
	 */
	private static final int FROM_SCENE = 2;
	/**
	 * Preferences file scene_mode. The only key written is mode, from the scene-name dialog in
	 * initDlg.
	 */
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	/**
	 * Per-bar flags. The timer task clears its flag while counting down and sets it after sending,
	 * so a timer that keeps ticking after the send does not send a second time.
	 */
	boolean isFollowPitchSend, isFollowRollSend, isFollowYawSend, isRockerPitchSend,
			isRockerRollSend, isRockerYawSend, isDeadPitchSend, isDeadRollSend,
			isDeadYawSend, isLockPitchSend;


	boolean isExit = false;
	Window window;
	/**
	 * Taken from the motor screen's result. While it is true, leaving asks whether to save.
	 */
	boolean motorDataChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_setting);
		// The editor is kept in a field and used later by the scene-name Save button.
		preferences = getSharedPreferences("scene_mode", MODE_PRIVATE);
		editor = preferences.edit();
		context = this;
		isSettingRestore = false;
		isSettingChance = false;
		// Must run first, because initAddSub, initDlg's listeners and the handler all use the
		// views it stores.
		findView();
		initView();
		initAddSub();
		// Creates dlgWait, so it has to come before the show call below.
		initDlg();
		// One direct tick, so the device name and connection colour appear without waiting for the
		// loop's first tick a second later.
		titleRunnable();
		
		dlgWait.show();
		// Set before the loop thread starts. If it were false, the thread's while test would fail
		// at once and the thread would end.
		theadFlag = true;
		System.out.println("onCreate");
		// First read request. titleRunnable repeats it every tick until all three axes have
		// answered.
		DataUtils.setSendData_0(0, READ_SETTING_HG, READ_SETTING_GW);

		// Constructing Thread_Title here on the main thread builds its handler with this thread's
		// looper, so the titleRunnable calls it posts run on the main thread.
		new Thread(new Thread_Title()).start();
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		SysApplication.getInstance().addActivity(this);
		super.onNewIntent(intent);
	}

	/**
	 * Clears axis-report flags and the save state each time the screen comes to the front. It keeps
	 * isSettingChance, so a change made before the motor or scene screen opened still asks on leaving.
	 */
	@Override
	protected void onResume() {
		isSettingSave = false;
		pitchBoo = false;
		rollBoo = false;
		yawBoo = false;
		// The loop thread started in onCreate keeps running only while this flag stays true.
		theadFlag = true;
		System.out.println("onResume");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The send timers run until cancelled, so they end with the screen.
		for (Timer timer : new Timer[] {timerFollowPitch, timerFollowRoll, timerFollowYaw, timerLockPitch,
				timerRockerPitch, timerRockerRoll, timerRockerYaw, timerDeadPitch, timerDeadRoll, timerDeadYaw}) {
			// A bar that was never moved has a null timer.
			if (timer != null) {
				timer.cancel();
			}
		}
		super.onDestroy();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on resultCode, not requestCode. RESULT_OK carries "change" from the motor
		// screen, and 2 carries "positon" from the scene screen. Other codes are ignored.
		switch (resultCode) {
			case RESULT_OK:
				// data is read directly here, so this case expects the returned Intent to be
				// present.
				motorDataChanged = data.getBooleanExtra("change", false);
				Log.d("ll---miniGimbal----", " onActivityResult motorDataChanged " + motorDataChanged + "\n");
				break;
			case FROM_SCENE:
				// Falls back to 0 when the extra is absent.
				positon = data.getIntExtra("positon", 0);
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Leaves at once only if all four hold: the charging switch matches what the device last
		// reported, the motor screen changed nothing, a save was confirmed or no change was made,
		// and no restore was sent. For example, switching charging on sets openCharging true while
		// chargingStatus stays false, so the XOR is true and the prompt appears.
		if (!(chargingStatus ^ openCharging) && !motorDataChanged
				&& (isSettingSave || !isSettingChance) && !isSettingRestore) {
			// Clearing the flag ends the loop thread after its current sleep, and clearing the
			// marks keeps the next visit from starting with stale state.
			theadFlag = false;
			isSettingChance = false;
			isSettingSave = false;
			pitchBoo = false;
			rollBoo = false;
			yawBoo = false;
			isInSetting = false;
			Intent intent = new Intent(SettingActivity.this,
					MainActivity.class);
			// REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new
			// copy on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
			super.onBackPressed();
		} else {
			// The shared dialog gets fresh texts and listeners here, replacing any set by the
			// restore prompt or the logo button.
			dialogSure.show();
			dlgMainTxt.setText(R.string.setting_no_save_exit);
			dlgMinorTxt.setText(R.string.setting_no_save_exit_txt);
			btnSureYes.setText(R.string.save);
			btnSureNo.setText(R.string.exit);
			btnSureNo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Exit: clears every mark and returns without sending anything, so unsaved
					// changes are not stored.
					motorDataChanged = false;
					theadFlag = false;
					isSettingChance = false;
					isInSetting = false;
					isSettingSave = false;
					pitchBoo = false;
					rollBoo = false;
					yawBoo = false;
					dialogSure.dismiss();
					Intent intent = new Intent(SettingActivity.this,
							MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					SettingActivity.this.startActivity(intent);
					finish();
				}
			});
			btnSureYes.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Save: sends the save command and leaves at once, without waiting for message
					// 151.
					motorDataChanged = false;
					theadFlag = false;
					isInSetting = false;
					isSettingChance = false;
					pitchBoo = false;
					rollBoo = false;
					yawBoo = false;
					isSettingChance = false;
					DataUtils.setSendData_0(0, SETTING_SAVE_HG, SETTING_SAVE_GW);
					Intent intent = new Intent(SettingActivity.this,
							MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					SettingActivity.this.startActivity(intent);
					finish();
				}
			});
		}
	}

	/**
	 * Static, so it outlives any single instance and reaches the screen only through static
	 * fields. It handles read results, change confirmations and save confirmation.
	 */
	static Handler uIViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			System.out.println("msg.what = "+msg.what);
			switch (msg.what) {
			// 76 drops back to loading. With isInSetting false, moving a bar no longer starts a
			// send, and titleRunnable re-reads every tick until all three axes report again.
			case 76:
				isInSetting = false;
				DataUtils.setSendData_0(0, READ_SETTING_HG, READ_SETTING_GW);
				dlgWait.show();
				break;
			// Cases 301 to 823 each confirm one setting: they mark the settings as changed and
			// switch that row's icon to state_succse.
			case 301:
				isSettingChance = true;
				imgFollowPitch.setBackgroundResource(R.drawable.state_succse);
				break;
			case 302:
				isSettingChance = true;
				imgFollowRoll.setBackgroundResource(R.drawable.state_succse);
				break;
			case 303:
				isSettingChance = true;
				imgFollowYaw.setBackgroundResource(R.drawable.state_succse);
				break;
			case 491:
				isSettingChance = true;
				imgLockPitch.setBackgroundResource(R.drawable.state_succse);
				break;
			case 492:
				isSettingChance = true;
				imgLockRoll.setBackgroundResource(R.drawable.state_succse);
				break;
			case 493:
				isSettingChance = true;
				imgLockYaw.setBackgroundResource(R.drawable.state_succse);
				break;
			case 801:
				isSettingChance = true;
				imgRockerPitch.setBackgroundResource(R.drawable.state_succse);
				break;
			case 802:
				isSettingChance = true;
				imgRockerRoll.setBackgroundResource(R.drawable.state_succse);
				break;
			case 803:
				isSettingChance = true;
				imgRockerYaw.setBackgroundResource(R.drawable.state_succse);
				break;
			case 821:
				isSettingChance = true;
				imgDeadPitch.setBackgroundResource(R.drawable.state_succse);
				break;
			case 822:
				isSettingChance = true;
				imgDeadRoll.setBackgroundResource(R.drawable.state_succse);
				break;
			case 823:
				isSettingChance = true;
				imgDeadYaw.setBackgroundResource(R.drawable.state_succse);
				break;

			// These cases confirm a direction change by showing one of the auto-closing notices,
			// and they also mark the settings as changed.
			case 451:
				isSettingChance = true;
				autoDialogPitchYes.show(1000);
				break;
			case 452:
				isSettingChance = true;
				autoDialogPitchNo.show(1000);
				break;
			case 454:
				isSettingChance = true;
				autoDialogRollYes.show(1000);
				break;
			case 458:
				isSettingChance = true;
				autoDialogRollNo.show(1000);
				break;
			case 4510:
				isSettingChance = true;
				autoDialogYawYes.show(1000);
				break;
			case 4520:
				isSettingChance = true;
				autoDialogYawNo.show(1000);
				break;
			case 4500:
				isSettingChance = true;
				 autoDialogRocker.show(1000);
				break;
			case 151:

				// 151 confirms a save. It closes the prompt if one is still open, and setting
				// isSettingSave lets titleRunnable return to MainActivity on its next tick and
				// lets the exit check pass.
				if (dialogSure.isShowing()) {
					dialogSure.dismiss();
				}
				isSettingSave = true;
				break;
			// 851, 852, 853: current values of the pitch, roll and yaw axes received
			case 851:
				// Bars hold value minus Min, so followPitch 30 gives progress 20. setProgress can
				// fire onProgressChanged, which sets the wait icon, so the ok icons are set
				// afterwards. During the read isInSetting is false, so no send timer starts and
				// nothing is echoed back.
				sbarFollowPitch.setProgress(followPitch - Min);
				sbarRockerPitch.setProgress(rockerPitch - Min);
				// Dead-band bars have no offset, so deadPitch 25 gives progress 25.
				sbarDeadPitch.setProgress(deadPitch);
				imgFollowPitch.setBackgroundResource(R.drawable.state_ok);
				imgLockPitch.setBackgroundResource(R.drawable.state_ok);
				imgRockerPitch.setBackgroundResource(R.drawable.state_ok);
				imgDeadPitch.setBackgroundResource(R.drawable.state_ok);
				// One of the three flags titleRunnable waits for before it ends the read.
				pitchBoo = true;
				break;
			case 852:
				sbarFollowRoll.setProgress(followRoll - Min);
				sbarRockerRoll.setProgress(rockerRoll - Min);
				sbarDeadRoll.setProgress(deadRoll);
				imgFollowRoll.setBackgroundResource(R.drawable.state_ok);
				imgLockRoll.setBackgroundResource(R.drawable.state_ok);
				imgRockerRoll.setBackgroundResource(R.drawable.state_ok);
				imgDeadRoll.setBackgroundResource(R.drawable.state_ok);
				rollBoo = true;
				break;
			case 853:
				sbarFollowYaw.setProgress(followYaw - Min);
				sbarRockerYaw.setProgress(rockerYaw - Min);
				sbarDeadYaw.setProgress(deadYaw);
				imgFollowYaw.setBackgroundResource(R.drawable.state_ok);
				imgLockYaw.setBackgroundResource(R.drawable.state_ok);
				imgRockerYaw.setBackgroundResource(R.drawable.state_ok);
				imgDeadYaw.setBackgroundResource(R.drawable.state_ok);
				// Only the yaw report applies the joystick toggles and the charging switch. The
				// four codes set the two flags in every combination.
				if (joysDire == 0x15) {
					isRockerpitchRever = false;
					btnRockerpitch.setImageResource(R.drawable.btn_off);
					isRockerYawRever = false;
					btnRockerYaw.setImageResource(R.drawable.btn_off);
				} else if (joysDire == 0x16) {
					isRockerpitchRever = true;
					btnRockerpitch.setImageResource(R.drawable.btn_on);
					isRockerYawRever = false;
					btnRockerYaw.setImageResource(R.drawable.btn_off);
				} else if (joysDire == 0x25) {
					isRockerpitchRever = false;
					btnRockerpitch.setImageResource(R.drawable.btn_off);
					isRockerYawRever = true;
					btnRockerYaw.setImageResource(R.drawable.btn_on);
				} else if (joysDire == 0x26) {
					isRockerpitchRever = true;
					btnRockerpitch.setImageResource(R.drawable.btn_on);
					isRockerYawRever = true;
					btnRockerYaw.setImageResource(R.drawable.btn_on);

				}
				// Both charging flags take the device's state, so the exit check's XOR sees no
				// pending change until the user flips the switch.
				if (hasCharging) {
					if (chargingFun == 1) {
						btnChargingFunction.setImageResource(R.drawable.btn_on);
						chargingStatus = true;
						openCharging = true;
					} else if (chargingFun == 0) {
						btnChargingFunction.setImageResource(R.drawable.btn_off);
						chargingStatus = false;
						openCharging = false;
					}
				}
				yawBoo = true;


				break;
			default:
				break;
			}
		}
	};

	static Handler uIAddSubHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Handles no message: every what falls through to default.
			switch (msg.what) {
			default:
				break;
			}
		}
	};

	/**
	 * Builds the three custom dialogs and dlgWait. It must run before anything shows them, and
	 * that includes uIViewHandler, which shows dlgWait on message 76.
	 */
	private void initDlg() {
		dialogSure = new Dialog(this, R.style.calib_dialog);
		dialogSure.setContentView(R.layout.activity_dialog);
		// Touches outside the dialog do not close it, so it ends through its buttons or through
		// case 151.
		dialogSure.setCanceledOnTouchOutside(false);
		Window window = dialogSure.getWindow();
		btnSureYes = (Button) window.findViewById(R.id.btnDlgYes);
		btnSureNo = (Button) window.findViewById(R.id.btnDlgNo);
		dlgMainTxt = (TextView) window.findViewById(R.id.dlgMainTxt);
		dlgMinorTxt = (TextView) window.findViewById(R.id.dlgMinorTxt);
		// Scene-name dialog. Save writes whatever was typed, including an empty string, to
		// preferences under mode.
		DialogSene = new Dialog(this, R.style.calib_dialog);
		DialogSene.setContentView(R.layout.dialog_scene);
		DialogSene.setCanceledOnTouchOutside(false);
		Window window0 = DialogSene.getWindow();
		dlgEditor = (EditText) window0.findViewById(R.id.scene_editor);
		btnCancel = (Button) window0.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				DialogSene.dismiss();
			}
		});
		btnSave = (Button) window0.findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				String mode = dlgEditor.getText().toString();
				editor.putString("mode", mode);
				// commit writes synchronously, so the value is stored before the dialog closes.
				editor.commit();
				DialogSene.dismiss();
			}
		});
		dlgWait = new MyProgressDialog(SettingActivity.this, getResources()
				.getString(R.string.loading), R.anim.frame);

		// Reuses dialogSure's layout but keeps the fixed texts and listeners set just below.
		dialogCharging = new Dialog(this, R.style.calib_dialog);
		dialogCharging.setContentView(R.layout.activity_dialog);
		Window window1 = dialogCharging.getWindow();
		btnChargingYes = (Button) window1.findViewById(R.id.btnDlgYes);
		btnChargingNo = (Button) window1.findViewById(R.id.btnDlgNo);
		dlgMainTxt1 = (TextView) window1.findViewById(R.id.dlgMainTxt);
		dlgMinorTxt1 = (TextView) window1.findViewById(R.id.dlgMinorTxt);
		btnChargingYes.setText(R.string.sure);
		btnChargingNo.setText(R.string.cancel);
		dlgMainTxt1.setText(R.string.charging_main);
		dlgMinorTxt1.setText(R.string.charging_reminder);
		btnChargingYes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends 1 to switch charging on, then sets openCharging. chargingStatus keeps the
				// device's last value until the next 853, so leaving now asks to save.
				DataUtils.setSendData_1(-127, SETTING_CHARGING_HG, 1, SETTING_CHARGING_HG);
				openCharging = true;
				btnChargingFunction.setImageResource(R.drawable.btn_on);
				dialogCharging.dismiss();
				autoDialogCharge.show(1000);
			}
		});
		btnChargingNo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogCharging.dismiss();
			}
		});
	}

	/**
	 * Runs once from onCreate, then once a second on the main thread through Thread_Title's
	 * handler. When disconnected, it only shows the disconnected name in red.
	 */
	public void titleRunnable() {
		if (DataUtils.getmState() == UART_PROFILE_CONNECTED) {
			((TextView) findViewById(R.id.devName)).setText(DataUtils.getDevName());
			((TextView) findViewById(R.id.devName)).setTextColor(getResources().getColor(R.color.logoColor));
			// After case 151 sets isSettingSave, the next tick pauses 1 s, then returns to
			// MainActivity and stops the poll thread.
			if (isSettingSave) {
				// This pause runs on the calling thread, which is the main thread when the tick
				// comes through the handler.
				try {
					TimeUnit.MILLISECONDS.sleep(1000);
				} catch (InterruptedException e) {
				}
				Intent intent = new Intent(SettingActivity.this,
						MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				SettingActivity.this.startActivity(intent);
				finish();
				isSettingSave = false;
				theadFlag = false;
			}
			// All three axes have reported, so the read ends. The flags are cleared so this branch
			// runs once per read. After message 76 it can run again, and initProgressChanged then
			// replaces the radio listeners rather than adding to them.
			if (pitchBoo && rollBoo && yawBoo) {
				pitchBoo = false;
				rollBoo = false;
				yawBoo = false;
				isInSetting = true;
				System.out.println("get all setting data");
				if (dlgWait != null) {
					dlgWait.dismiss();
					System.out.println("dialog dismiss");
				}
				initProgressChanged();
			}
			// While still reading, resend the read request each tick. theadFlag stops the resend
			// once leaving has begun.
			if (!isInSetting) {
				if (!isInSetting) {
					if (theadFlag) {
						DataUtils.setSendData_0(0, READ_SETTING_HG,
								READ_SETTING_GW);
					}
				}
			}
		}
		else {
			((TextView) findViewById(R.id.devName)).setText(getText(R.string.disconnect));
			((TextView) findViewById(R.id.devName)).setTextColor(getResources().getColor(R.color.redColor));
		}
	}

	private void initView() {
		// One builder is reused throughout. Each create() takes the message set just before it, so
		// every notice gets its own text.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog dialogPitchYes = builder.setMessage(R.string.pitch_forward_ok).create();
		autoDialogPitchYes = new AutoCloseDialog(dialogPitchYes);
		AlertDialog dialogPitchNo = builder.setMessage(R.string.pitch_reverse_ok).create();
		autoDialogPitchNo = new AutoCloseDialog(dialogPitchNo);
		AlertDialog dialogRollYes = builder.setMessage(R.string.roll_forward_ok).create();
		autoDialogRollYes = new AutoCloseDialog(dialogRollYes);
		AlertDialog dialogRollNo = builder.setMessage(R.string.roll_reverse_ok).create();
		autoDialogRollNo = new AutoCloseDialog(dialogRollNo);
		AlertDialog dialogYawYes = builder.setMessage(R.string.yaw_forward_ok).create();
		autoDialogYawYes = new AutoCloseDialog(dialogYawYes);
		AlertDialog dialogYawNo = builder.setMessage(R.string.yaw_reverse_ok).create();
		autoDialogYawNo= new AutoCloseDialog(dialogYawNo);
		AlertDialog dialogRocker = builder.setMessage(R.string.joystick_direction_ok).create();
		autoDialogRocker= new AutoCloseDialog(dialogRocker);
		AlertDialog dialogSave = builder.setMessage(R.string.save_success).create();
		autoDialogSave= new AutoCloseDialog(dialogSave);
		AlertDialog dialogRestore = builder.setMessage(R.string.restore_ok).create();
		autoDialogRestore= new AutoCloseDialog(dialogRestore);
		AlertDialog dialogCharge = builder.setMessage(R.string.charging_change_ok).create();
		autoDialogCharge= new AutoCloseDialog(dialogCharge);
		
		// Opens the scene-name dialog built in initDlg.
		Button save = (Button) findViewById(R.id.settings_save);
		save.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				DialogSene.show();
			}
		});
		TextView sceneModetv = (TextView) findViewById(R.id.scene_mode);
		sceneModetv.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(SettingActivity.this,
						SceneModeActivity.class);
				intent.putExtra("positon", positon);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// The scene screen's answer arrives in onActivityResult.
				startActivityForResult(intent, FROM_SCENE);
			}
		});
		ImageButton imgLogo = (ImageButton) findViewById(R.id.imgLogo);
		imgLogo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same exit test as onBackPressed. It leaves at once only when nothing is
				// pending.
				if (!(chargingStatus ^ openCharging) && !motorDataChanged
						&& (isSettingSave || !isSettingChance || !isSettingChance)
						&& !isSettingRestore) {
					theadFlag = false;
					isSettingSave = false;
					isSettingChance = false;
					isInSetting = false;
					pitchBoo = false;
					rollBoo = false;
					yawBoo = false;
					Intent intent = new Intent(SettingActivity.this,
							MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					SettingActivity.this.startActivity(intent);
					finish();
				} else {
					dialogSure.show();
					dlgMainTxt.setText(R.string.setting_no_save_exit);
					dlgMinorTxt.setText(R.string.setting_no_save_exit_txt);
					btnSureYes.setText(R.string.save);
					btnSureNo.setText(R.string.exit);
					// Exit: clears every mark and returns to MainActivity without sending.
					btnSureNo.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							motorDataChanged = false;
							theadFlag = false;
							isSettingSave = false;
							isSettingChance = false;
							isInSetting = false;
							pitchBoo = false;
							rollBoo = false;
							yawBoo = false;
							isSettingChance = false;
							dialogSure.dismiss();
							Intent intent = new Intent(SettingActivity.this,
									MainActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							SettingActivity.this.startActivity(intent);
							finish();
						}
					});
					// Save here sends the command but stays on the screen. dialogSure stays open
					// until case 151 dismisses it, and titleRunnable then leaves once it sees
					// isSettingSave.
					btnSureYes.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							motorDataChanged = false;
							isSettingSave = false;
							isSettingChance = false;
							isInSetting = false;
							pitchBoo = false;
							rollBoo = false;
							yawBoo = false;
							isSettingChance = false;
							DataUtils.setSendData_0(0, SETTING_SAVE_HG, SETTING_SAVE_GW);
						}
					});
				}
			}
		});
	}

	/**
	 * Called only from titleRunnable after all three axes have reported, so the direction radios
	 * cannot send while values are still loading.
	 */
	private void initProgressChanged() {
		rgroupRockerPitch
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Pitch listener picks its code from both groups. Pitch yes with yaw yes
						// sends 0x15, pitch no with yaw yes sends 0x16, pitch yes with yaw no
						// sends 37, and pitch no with yaw no sends 38. 37 and 38 are 0x25 and 0x26
						// written in decimal.
						if (isInSetting) {
							switch (group.getCheckedRadioButtonId()) {
							case R.id.rbtnRockerPitchYes:
								if (rbtnRockerYawYes.isChecked() == true) {
									DataUtils.setSendData_1(3, Rocker_DIR_SET_HG, 0x15, Rocker_DIR_SET_GW);
								} else {
									DataUtils.setSendData_1(3, Rocker_DIR_SET_HG, 37, Rocker_DIR_SET_GW);
								}
								break;
							case R.id.rbtnRockerPitchNo:
								if (rbtnRockerYawYes.isChecked() == true) {
									DataUtils.setSendData_1(3, Rocker_DIR_SET_HG, 0x16, Rocker_DIR_SET_GW);
								} else {
									DataUtils.setSendData_1(3, Rocker_DIR_SET_HG, 38, Rocker_DIR_SET_GW);
								}
								break;
							default:
								break;
							}
						}
					}
				});

		rgroupRockerRoll
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// The roll group sends through funSendSettingRadioButton, where pos 2
						// gives content 4 and pos 3 gives content 8. This listener does not check
						// isInSetting.
						switch (group.getCheckedRadioButtonId()) {
						case R.id.rbtnRockerRollYes:
							funSendSettingRadioButton(Rocker_DIR_SET_GW, 2);
							break;
						case R.id.rbtnRockerRollNo:
							funSendSettingRadioButton(Rocker_DIR_SET_GW, 3);
							break;
						default:
							break;
						}
					}
				});

		rgroupRockerYaw.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Yaw listener uses the same four codes as the pitch listener, keyed on the state
				// of the pitch group.
				if (isInSetting) {
					switch (group.getCheckedRadioButtonId()) {
					case R.id.rbtnRockerYawYes:
						if (rbtnRockerPitchYes.isChecked() == true) {
							DataUtils.setSendData_1(3, Rocker_DIR_SET_HG, 0x15, Rocker_DIR_SET_GW);
						} else {
							DataUtils.setSendData_1(3, Rocker_DIR_SET_HG, 0x16, Rocker_DIR_SET_GW);
						}
						break;
					case R.id.rbtnRockerYawNo:
						if (rbtnRockerPitchYes.isChecked() == true) {
							DataUtils.setSendData_1(3, Rocker_DIR_SET_HG, 0x25, Rocker_DIR_SET_GW);
						} else {
							DataUtils.setSendData_1(3, Rocker_DIR_SET_HG, 0x26, Rocker_DIR_SET_GW);
						}
						break;
					default:
						break;
					}
				}
			}
		});
	}

	private void findView() {

		btnSettingRestore = (Button) findViewById(R.id.btnSettingRestore);
		imgFollowPitch = (ImageView) findViewById(R.id.imgFollowPitch);
		imgFollowRoll = (ImageView) findViewById(R.id.imgFollowRoll);
		imgFollowYaw = (ImageView) findViewById(R.id.imgFollowYaw);
		imgLockPitch = (ImageView) findViewById(R.id.imgLockPitch);
		imgLockRoll = (ImageView) findViewById(R.id.imgLockRoll);
		imgLockYaw = (ImageView) findViewById(R.id.imgLockYaw);
		imgRockerPitch = (ImageView) findViewById(R.id.imgRockerPitch);
		imgRockerRoll = (ImageView) findViewById(R.id.imgRockerRoll);
		imgRockerYaw = (ImageView) findViewById(R.id.imgRockerYaw);
		imgDeadPitch = (ImageView) findViewById(R.id.imgDeadPitch);
		imgDeadRoll = (ImageView) findViewById(R.id.imgDeadRoll);
		imgDeadYaw = (ImageView) findViewById(R.id.imgDeadYaw);
		btnRockerpitch = (ImageView) findViewById(R.id.btnRockerpitch);
		btnRockerYaw = (ImageView) findViewById(R.id.btnRockerYaw);
		btnChargingFunction = (ImageView) findViewById(R.id.btn_charging_function);
		TRChangingFunction = (TableRow) findViewById(R.id.tr_charging);
		// The row is made visible only if hasCharging is already true when the screen is created.
		// Otherwise it keeps its layout visibility.
		if (hasCharging) {
			TRChangingFunction.setVisibility(View.VISIBLE);
		}
		TRMonitorSettings = (TableRow) findViewById(R.id.tr_monitor);
		rgroupRockerPitch = (RadioGroup) findViewById(R.id.rgroupRockerPitch);
		rgroupRockerRoll = (RadioGroup) findViewById(R.id.rgroupRockerRoll);
		rgroupRockerYaw = (RadioGroup) findViewById(R.id.rgroupRockerYaw);
		rbtnRockerPitchYes = (RadioButton) findViewById(R.id.rbtnRockerPitchYes);
		rbtnRockerPitchNo = (RadioButton) findViewById(R.id.rbtnRockerPitchNo);
		rbtnRockerRollYes = (RadioButton) findViewById(R.id.rbtnRockerRollYes);
		rbtnRockerRollNo = (RadioButton) findViewById(R.id.rbtnRockerRollNo);
		rbtnRockerYawYes = (RadioButton) findViewById(R.id.rbtnRockerYawYes);
		rbtnRockerYawNo = (RadioButton) findViewById(R.id.rbtnRockerYawNo);
		txtFollowPitch = (TextView) findViewById(R.id.txtFollowPitch);
		txtFollowRoll = (TextView) findViewById(R.id.txtFollowRoll);
		txtFollowYaw = (TextView) findViewById(R.id.txtFollowYaw);
		txtLockPitch = (TextView) findViewById(R.id.txtLockPitch);
		txtLockRoll = (TextView) findViewById(R.id.txtLockRoll);
		txtLockYaw = (TextView) findViewById(R.id.txtLockYaw);
		txtRockerPitch = (TextView) findViewById(R.id.txtRockerPitch);
		txtRockerRoll = (TextView) findViewById(R.id.txtRockerRoll);
		txtRockerYaw = (TextView) findViewById(R.id.txtRockerYaw);
		txtDeadPitch = (TextView) findViewById(R.id.txtDeadPitch);
		txtDeadRoll = (TextView) findViewById(R.id.txtDeadRoll);
		txtDeadYaw = (TextView) findViewById(R.id.txtDeadYaw);
		sbarFollowPitch = (SeekBar) findViewById(R.id.sbarFollowPitch);
		sbarFollowRoll = (SeekBar) findViewById(R.id.sbarFollowRoll);
		sbarFollowYaw = (SeekBar) findViewById(R.id.sbarFollowYaw);
		sbarLockPitch = (SeekBar) findViewById(R.id.sbarLockPitch);
		sbarLockRoll = (SeekBar) findViewById(R.id.sbarLockRoll);
		sbarLockYaw = (SeekBar) findViewById(R.id.sbarLockYaw);
		sbarRockerPitch = (SeekBar) findViewById(R.id.sbarRockerPitch);
		sbarRockerRoll = (SeekBar) findViewById(R.id.sbarRockerRoll);
		sbarRockerYaw = (SeekBar) findViewById(R.id.sbarRockerYaw);
		sbarDeadPitch = (SeekBar) findViewById(R.id.sbarDeadPitch);
		sbarDeadRoll = (SeekBar) findViewById(R.id.sbarDeadRoll);
		sbarDeadYaw = (SeekBar) findViewById(R.id.sbarDeadYaw);
		imgFollowPitchAdd = (MyAddSubBtn) findViewById(R.id.imgFollowPitchAdd);
		imgFollowRollAdd = (MyAddSubBtn) findViewById(R.id.imgFollowRollAdd);
		imgFollowYawAdd = (MyAddSubBtn) findViewById(R.id.imgFollowYawAdd);
		imgRockerPitchAdd = (MyAddSubBtn) findViewById(R.id.imgRockerPitchAdd);
		imgRockerRollAdd = (MyAddSubBtn) findViewById(R.id.imgRockerRollAdd);
		imgRockerYawAdd = (MyAddSubBtn) findViewById(R.id.imgRockerYawAdd);
		imgDeadPitchAdd = (MyAddSubBtn) findViewById(R.id.imgDeadPitchAdd);
		imgDeadRollAdd = (MyAddSubBtn) findViewById(R.id.imgDeadRollAdd);
		imgDeadYawAdd = (MyAddSubBtn) findViewById(R.id.imgDeadYawAdd);
		imgFollowPitchSub = (MyAddSubBtn) findViewById(R.id.imgFollowPitchSub);
		imgFollowRollSub = (MyAddSubBtn) findViewById(R.id.imgFollowRollSub);
		imgFollowYawSub = (MyAddSubBtn) findViewById(R.id.imgFollowYawSub);
		imgRockerPitchSub = (MyAddSubBtn) findViewById(R.id.imgRockerPitchSub);
		imgRockerRollSub = (MyAddSubBtn) findViewById(R.id.imgRockerRollSub);
		imgRockerYawSub = (MyAddSubBtn) findViewById(R.id.imgRockerYawSub);
		imgDeadPitchSub = (MyAddSubBtn) findViewById(R.id.imgDeadPitchSub);
		imgDeadRollSub = (MyAddSubBtn) findViewById(R.id.imgDeadRollSub);
		imgDeadYawSub = (MyAddSubBtn) findViewById(R.id.imgDeadYawSub);
		rgroupRockerPitch = (RadioGroup) findViewById(R.id.rgroupRockerPitch);
		rgroupRockerRoll = (RadioGroup) findViewById(R.id.rgroupRockerRoll);
		rgroupRockerYaw = (RadioGroup) findViewById(R.id.rgroupRockerYaw);
		rbtnRockerPitchYes = (RadioButton) findViewById(R.id.rbtnRockerPitchYes);
		rbtnRockerPitchNo = (RadioButton) findViewById(R.id.rbtnRockerPitchNo);
		rbtnRockerRollYes = (RadioButton) findViewById(R.id.rbtnRockerRollYes);
		rbtnRockerRollNo = (RadioButton) findViewById(R.id.rbtnRockerRollNo);
		rbtnRockerYawYes = (RadioButton) findViewById(R.id.rbtnRockerYawYes);
		rbtnRockerYawNo = (RadioButton) findViewById(R.id.rbtnRockerYawNo);
		// Every bar reports to this activity's onProgressChanged and onStopTrackingTouch.
		sbarFollowPitch.setOnSeekBarChangeListener(this);
		sbarFollowRoll.setOnSeekBarChangeListener(this);
		sbarFollowYaw.setOnSeekBarChangeListener(this);
		sbarLockPitch.setOnSeekBarChangeListener(this);
		sbarLockRoll.setOnSeekBarChangeListener(this);
		sbarLockYaw.setOnSeekBarChangeListener(this);
		sbarRockerPitch.setOnSeekBarChangeListener(this);
		sbarRockerRoll.setOnSeekBarChangeListener(this);
		sbarRockerYaw.setOnSeekBarChangeListener(this);
		sbarDeadPitch.setOnSeekBarChangeListener(this);
		sbarDeadRoll.setOnSeekBarChangeListener(this);
		sbarDeadYaw.setOnSeekBarChangeListener(this);
		// The step buttons also send plain clicks here. onClick has no case for them, so a click
		// does nothing, and their bar stepping is set up as long-touch listeners in initAddSub.
		imgFollowPitchSub.setOnClickListener(this);
		imgFollowRollSub.setOnClickListener(this);
		imgFollowYawSub.setOnClickListener(this);
		imgFollowPitchAdd.setOnClickListener(this);
		imgFollowRollAdd.setOnClickListener(this);
		imgFollowYawAdd.setOnClickListener(this);
		imgRockerPitchSub.setOnClickListener(this);
		imgRockerRollSub.setOnClickListener(this);
		imgRockerYawSub.setOnClickListener(this);
		imgRockerPitchAdd.setOnClickListener(this);
		imgRockerRollAdd.setOnClickListener(this);
		imgRockerYawAdd.setOnClickListener(this);
		imgDeadPitchSub.setOnClickListener(this);
		imgDeadRollSub.setOnClickListener(this);
		imgDeadYawSub.setOnClickListener(this);
		imgDeadPitchAdd.setOnClickListener(this);
		imgDeadRollAdd.setOnClickListener(this);
		imgDeadYawAdd.setOnClickListener(this);
		// The reversal toggles, the charging switch and the motor row are the views onClick acts
		// on.
		btnRockerpitch.setOnClickListener(this);
		btnRockerYaw.setOnClickListener(this);
		btnChargingFunction.setOnClickListener(this);
		TRMonitorSettings.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Log.d("ll---miniGimbal----", "onClick");
		switch (v.getId()) {

		case R.id.btnRockerpitch:
			// Flips the pitch reversal flag and its image, then sends one code that covers both
			// flags together.
			if (!isRockerpitchRever) {
				isRockerpitchRever = true;
				btnRockerpitch.setImageResource(R.drawable.btn_on);
			} else {
				isRockerpitchRever = false;
				btnRockerpitch.setImageResource(R.drawable.btn_off);
			}
			setRockerData(isRockerpitchRever, isRockerYawRever);
			break;
		case R.id.btnRockerYaw:
			// The yaw toggle works the same way. Sending both flags keeps pitch reversal as it
			// was.
			if (!isRockerYawRever) {
				isRockerYawRever = true;
				btnRockerYaw.setImageResource(R.drawable.btn_on);
			} else {
				isRockerYawRever = false;
				btnRockerYaw.setImageResource(R.drawable.btn_off);
			}
			setRockerData(isRockerpitchRever, isRockerYawRever);
			break;
		case R.id.tr_monitor:
			// Starts the motor screen for a result. Its change extra comes back in
			// onActivityResult under RESULT_OK.
			Intent intent = new Intent(this, SettingMotorActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivityForResult(intent, 0);
			break;
		case R.id.btn_charging_function:
			// Turning charging on asks first through dialogCharging. Turning it off sends 0 at
			// once, and this makes the switch differ from chargingStatus until the next read.
			if (!openCharging) {
				dialogCharging.show();
			} else {
				DataUtils.setSendData_1(-127, SETTING_CHARGING_HG, 0, SETTING_CHARGING_HG);
				openCharging = false;
				btnChargingFunction.setImageResource(R.drawable.btn_off);
				autoDialogCharge.show(1000);
			}
			break;
		default:
			break;
		}
	}

	// joystick direction: 0x15 normal, 0x16 pitch reversed, 0x25 yaw reversed, 0x26 both reversed
	private void setRockerData(boolean isRockerpitchRever,
			boolean isRockerYawRever) {
		// The parameters shadow the static fields of the same names, and callers pass those
		// fields. The four branches cover every pair, so exactly one code is sent per call.
		if (!isRockerpitchRever && !isRockerYawRever) {
			DataUtils.setSendData_1(-128, Rocker_DIR_SET_HG, 0x15,
					Rocker_DIR_SET_GW);
		} else if (isRockerpitchRever && !isRockerYawRever) {
			DataUtils.setSendData_1(-128, Rocker_DIR_SET_HG, 0x16,
					Rocker_DIR_SET_GW);
		} else if (!isRockerpitchRever && isRockerYawRever) {
			DataUtils.setSendData_1(-128, Rocker_DIR_SET_HG, 0x25,
					Rocker_DIR_SET_GW);
		} else if (isRockerpitchRever && isRockerYawRever) {
			DataUtils.setSendData_1(-128, Rocker_DIR_SET_HG, 0x26,
					Rocker_DIR_SET_GW);
		}

	}

	/**
	 * Each listener moves its bar by one step. SeekBar clamps progress to its range, so holding at
	 * either end changes nothing. Each step fires onProgressChanged, which restarts that bar's
	 * timer, so a held button sends only once, after the steps stop. The lock bars get no step
	 * listeners here.
	 */
	private void initAddSub() {
		imgFollowPitchSub.setOnLongTouchListener(
				new LongTouchListener() {
					@Override
					public void onLongTouch() {
						sbarFollowPitch.setProgress(sbarFollowPitch
								.getProgress() - 1);
					}
				}, ADD_SUB_TIMER);
		imgFollowPitchAdd.setOnLongTouchListener(
				new LongTouchListener() {
					@Override
					public void onLongTouch() {
						sbarFollowPitch.setProgress(sbarFollowPitch
								.getProgress() + 1);
					}
				}, ADD_SUB_TIMER);
		imgFollowRollSub.setOnLongTouchListener(
				new LongTouchListener() {
					@Override
					public void onLongTouch() {
						sbarFollowRoll.setProgress(sbarFollowRoll
								.getProgress() - 1);
					}
				}, ADD_SUB_TIMER);
		imgFollowRollAdd.setOnLongTouchListener(
				new LongTouchListener() {
					@Override
					public void onLongTouch() {
						sbarFollowRoll.setProgress(sbarFollowRoll
								.getProgress() + 1);
					}
				}, ADD_SUB_TIMER);
		imgFollowYawSub.setOnLongTouchListener(
				new LongTouchListener() {
					@Override
					public void onLongTouch() {
						sbarFollowYaw
								.setProgress(sbarFollowYaw.getProgress()
										- 1);
					}
				}, ADD_SUB_TIMER);
		imgFollowYawAdd.setOnLongTouchListener(
				new LongTouchListener() {
					@Override
					public void onLongTouch() {
						sbarFollowYaw
								.setProgress(sbarFollowYaw.getProgress()
										+ 1);
					}
				}, ADD_SUB_TIMER);
		// Joystick speed steps are in the same units as the follow bars, with progress p meaning p
		// plus Min.
		imgRockerPitchSub.setOnLongTouchListener(
				new LongTouchListener() {
					@Override
					public void onLongTouch() {
						sbarRockerPitch.setProgress(sbarRockerPitch
								.getProgress() - 1);
					}
				}, ADD_SUB_TIMER);
		imgRockerPitchAdd.setOnLongTouchListener(
				new LongTouchListener() {
					@Override
					public void onLongTouch() {
						sbarRockerPitch.setProgress(sbarRockerPitch
								.getProgress() + 1);
					}
				}, ADD_SUB_TIMER);
		imgRockerRollSub.setOnLongTouchListener(
				new LongTouchListener() {
					@Override
					public void onLongTouch() {
						sbarRockerRoll.setProgress(sbarRockerRoll
								.getProgress() - 1);
					}
				}, ADD_SUB_TIMER);
		imgRockerRollAdd.setOnLongTouchListener(
				new LongTouchListener() {
					@Override
					public void onLongTouch() {
						sbarRockerRoll.setProgress(sbarRockerRoll
								.getProgress() + 1);
					}
				}, ADD_SUB_TIMER);
		imgRockerYawSub.setOnLongTouchListener(
				new LongTouchListener() {
					@Override
					public void onLongTouch() {
						sbarRockerYaw
								.setProgress(sbarRockerYaw.getProgress()
										- 1);
					}
				}, ADD_SUB_TIMER);
		imgRockerYawAdd.setOnLongTouchListener(
				new LongTouchListener() {
					@Override
					public void onLongTouch() {
						sbarRockerYaw
								.setProgress(sbarRockerYaw.getProgress()
										+ 1);
					}
				}, ADD_SUB_TIMER);
		// Dead-band steps move by one tenth of a degree, because setDegreeFor0 divides by ten.
		imgDeadPitchSub.setOnLongTouchListener(
				new LongTouchListener() {
					@Override
					public void onLongTouch() {
						sbarDeadPitch
								.setProgress(sbarDeadPitch.getProgress()
										- 1);
					}
				}, ADD_SUB_TIMER);
		imgDeadPitchAdd.setOnLongTouchListener(
				new LongTouchListener() {
					@Override
					public void onLongTouch() {
						sbarDeadPitch
								.setProgress(sbarDeadPitch.getProgress()
										+ 1);
					}
				}, ADD_SUB_TIMER);
		imgDeadRollSub.setOnLongTouchListener(
				new LongTouchListener() {
					@Override
					public void onLongTouch() {
						sbarDeadRoll.setProgress(sbarDeadRoll
								.getProgress() - 1);
					}
				}, ADD_SUB_TIMER);
		imgDeadRollAdd.setOnLongTouchListener(
				new LongTouchListener() {
					@Override
					public void onLongTouch() {
						sbarDeadRoll.setProgress(sbarDeadRoll
								.getProgress() + 1);
					}
				}, ADD_SUB_TIMER);
		imgDeadYawSub.setOnLongTouchListener(
				new LongTouchListener() {
					@Override
					public void onLongTouch() {
						sbarDeadYaw.setProgress(sbarDeadYaw
								.getProgress() - 1);
					}
				}, ADD_SUB_TIMER);
		imgDeadYawAdd.setOnLongTouchListener(
				new LongTouchListener() {
					@Override
					public void onLongTouch() {
						sbarDeadYaw.setProgress(sbarDeadYaw
								.getProgress() + 1);
					}
				}, ADD_SUB_TIMER);

	}

	public void onBtnClick(View view) {
		int id = view.getId();
		switch (id) {
		// Restore prompt on the shared dialogSure. It replaces the listeners left by any earlier
		// exit prompt.
		case R.id.btnSettingRestore:
			dialogSure.show();
			dlgMainTxt.setText(R.string.restore_main);
			dlgMinorTxt.setText(R.string.restore_txt);
			btnSureYes.setText(R.string.restore);
			btnSureNo.setText(R.string.cancel);
			btnSureNo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogSure.dismiss();
				}
			});
			btnSureYes.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Marks a restore before sending it. isSettingRestore is cleared only in
					// onCreate, so every later exit during this visit asks first.
					isSettingRestore = true;
					DataUtils.setSendData_0(0, SETTING_RESTORE_HG, SETTING_RESTORE_GW);
					dialogSure.dismiss();
				}
			});

			break;

		default:
			break;
		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The whole update is skipped when Utils.isFastDoubleClick returns true for this bar's id.
		// onStopTrackingTouch refreshes the label afterwards, so a drag's final value is still
		// shown.
		if (!Utils.isFastDoubleClick(seekBar.getId())) {
			switch (seekBar.getId()) {
			case R.id.sbarFollowPitch:
				imgFollowPitch.setBackgroundResource(R.drawable.state_wait);
				setDegreeForS(txtFollowPitch, progress);
				// Sends only after the read is complete. Values set by uIViewHandler during
				// loading update the label and icon but start no timer.
				if (isInSetting) {

					timerFollowPitch();
				}
				break;

			case R.id.sbarFollowRoll:
				imgFollowRoll.setBackgroundResource(R.drawable.state_wait);
				setDegreeForS(txtFollowRoll, progress);
				if (isInSetting) {
					timerFollowRoll();
				}
				break;
			case R.id.sbarFollowYaw:
				imgFollowYaw.setBackgroundResource(R.drawable.state_wait);
				setDegreeForS(txtFollowYaw, progress);
				if (isInSetting) {
					timerFollowYaw();
				}
				break;
			case R.id.sbarLockPitch:
				imgLockPitch.setBackgroundResource(R.drawable.state_wait);
				setDegreeForS(txtLockPitch, progress);
				if (isInSetting) {
					timerLockPitch();
				}
				break;
			// Lock roll and lock yaw only update their label and icon; they have no timer and send
			// nothing.
			case R.id.sbarLockRoll:
				imgLockRoll.setBackgroundResource(R.drawable.state_wait);
				setDegreeForS(txtLockRoll, progress);
				break;
			case R.id.sbarLockYaw:
				imgLockYaw.setBackgroundResource(R.drawable.state_wait);
				setDegreeForS(txtLockYaw, progress);
				break;
			case R.id.sbarRockerPitch:
				imgRockerPitch.setBackgroundResource(R.drawable.state_wait);
				setDegreeForS(txtRockerPitch, progress);
				if (isInSetting) {
					timerRockerPitch();
				}
				break;
			case R.id.sbarRockerRoll:
				imgRockerRoll.setBackgroundResource(R.drawable.state_wait);
				setDegreeForS(txtRockerRoll, progress);
				if (isInSetting) {
					timerRockerRoll();
				}
				break;
			case R.id.sbarRockerYaw:
				imgRockerYaw.setBackgroundResource(R.drawable.state_wait);
				setDegreeForS(txtRockerYaw, progress);
				if (isInSetting) {
					timerRockerYaw();
				}
				break;
			case R.id.sbarDeadPitch:
				imgDeadPitch.setBackgroundResource(R.drawable.state_wait);
				// The dead-band label shows tenths, so progress 25 shows 2.5°.
				setDegreeFor0(txtDeadPitch, progress);
				if (isInSetting) {
					timerDeadPitch();
				}
				break;
			case R.id.sbarDeadRoll:
				imgDeadRoll.setBackgroundResource(R.drawable.state_wait);
				setDegreeFor0(txtDeadRoll, progress);
				if (isInSetting) {
					timerDeadRoll();
				}
				break;
			case R.id.sbarDeadYaw:
				imgDeadYaw.setBackgroundResource(R.drawable.state_wait);
				setDegreeFor0(txtDeadYaw, progress);
				if (isInSetting) {
					timerDeadYaw();
				}
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Only labels are set here. Sending stays with the timers that onProgressChanged started.
		int progress = seekBar.getProgress();
		switch (seekBar.getId()) {
		case R.id.sbarFollowPitch:
			setDegreeForS(txtFollowPitch, progress);
			break;
		case R.id.sbarFollowRoll:
			setDegreeForS(txtFollowRoll, progress);
			break;
		case R.id.sbarFollowYaw:
			setDegreeForS(txtFollowYaw, progress);
			break;
		case R.id.sbarLockPitch:
			setDegreeForS(txtLockPitch, progress);
			break;
		case R.id.sbarLockRoll:
			setDegreeForS(txtLockRoll, progress);
			break;
		case R.id.sbarLockYaw:
			setDegreeForS(txtLockYaw, progress);
			break;
		case R.id.sbarRockerPitch:
			setDegreeForS(txtRockerPitch, progress);
			break;
		case R.id.sbarRockerRoll:
			setDegreeForS(txtRockerRoll, progress);
			break;
		case R.id.sbarRockerYaw:
			setDegreeForS(txtRockerYaw, progress);
			break;
		case R.id.sbarDeadPitch:
			setDegreeFor0(txtDeadPitch, progress);
			break;
		case R.id.sbarDeadRoll:
			setDegreeFor0(txtDeadRoll, progress);
			break;
		case R.id.sbarDeadYaw:
			setDegreeFor0(txtDeadYaw, progress);
			break;
		default:
			break;
		}
	}

	// Each timer sends the value once the seek bar has been still for 10 ticks of 200 ms.
	public void timerFollowPitch() {
		// Restarts the countdown, so each further change during the countdown pushes the send
		// back.
		countFollowPitch = ADD_SUB_COUNT;
		// The old timer must go, or both timers would count down and send.
		if (timerFollowPitch != null) {
			timerFollowPitch.cancel();
		}
		if (taskFollowPitch != null) {
			taskFollowPitch.cancel();
		}
		// A new Timer is needed each time, because a cancelled java.util.Timer cannot schedule
		// again.
		timerFollowPitch = new Timer();
		taskFollowPitch = new TimerTask() {
			@Override
			public void run() {

				// Trace with the 10 ticks: ticks 1 to 9 count down to 1, and tick 10 reaches 0 and
				// sends in the same run. Later ticks see 0 with the flag set and do nothing until
				// the next change or onDestroy cancels the timer.
				if (countFollowPitch > 0) {
					isFollowPitchSend = false;
					countFollowPitch--;
				}
				if (countFollowPitch == 0 && !isFollowPitchSend) {
					// Sends progress plus Min, the value the label shows, so progress 20 sends 30.
					// The bar is read on the timer's own thread.
					funSendSettingSeekbar(1, FOLLOW_SPEED_SET_HG,
							FOLLOW_SPEED_SET_GW, sbarFollowPitch.getProgress()
									+ Min);
					isFollowPitchSend = true;
				}
			}
		};
		timerFollowPitch.schedule(taskFollowPitch, ADD_SUB_DELAY, ADD_SUB_PERIOD);
	}

	/**
	 * Same pattern as timerFollowPitch, but with id 2 and the roll follow bar.
	 */
	public void timerFollowRoll() {
		countFollowRoll = ADD_SUB_COUNT;
		if (timerFollowRoll != null) {
			timerFollowRoll.cancel();
		}
		if (taskFollowRoll != null) {
			taskFollowRoll.cancel();
		}
		timerFollowRoll = new Timer();
		taskFollowRoll = new TimerTask() {
			@Override
			public void run() {

				if (countFollowRoll > 0) {
					isFollowRollSend = false;
					countFollowRoll--;
				}
				if (countFollowRoll == 0 && !isFollowRollSend) {
					funSendSettingSeekbar(2, FOLLOW_SPEED_SET_HG,
							FOLLOW_SPEED_SET_GW, sbarFollowRoll.getProgress() + Min);
					isFollowRollSend = true;
				}
			}
		};
		timerFollowRoll.schedule(taskFollowRoll, ADD_SUB_DELAY, ADD_SUB_PERIOD);
	}

	/**
	 * Same pattern with id 3 and the yaw follow bar.
	 */
	public void timerFollowYaw() {
		countFollowYaw = ADD_SUB_COUNT;
		if (timerFollowYaw != null) {
			timerFollowYaw.cancel();
		}
		if (taskFollowYaw != null) {
			taskFollowYaw.cancel();
		}
		timerFollowYaw = new Timer();
		taskFollowYaw = new TimerTask() {
			@Override
			public void run() {

				if (countFollowYaw > 0) {
					isFollowYawSend = false;
					countFollowYaw--;
				}
				if (countFollowYaw == 0 && !isFollowYawSend) {
					funSendSettingSeekbar(3, FOLLOW_SPEED_SET_HG,
							FOLLOW_SPEED_SET_GW, sbarFollowYaw.getProgress() + Min);
					isFollowYawSend = true;
				}
			}
		};
		timerFollowYaw.schedule(taskFollowYaw, ADD_SUB_DELAY, ADD_SUB_PERIOD);
	}

	/**
	 * The only lock bar with a timer. It sends id 1 with the lock speed command.
	 */
	public void timerLockPitch() {
		countLockPitch = ADD_SUB_COUNT;
		if (timerLockPitch != null) {
			timerLockPitch.cancel();
		}
		if (taskLockPitch != null) {
			taskLockPitch.cancel();
		}
		timerLockPitch = new Timer();
		taskLockPitch = new TimerTask() {
			@Override
			public void run() {
				if (countLockPitch > 0) {
					isLockPitchSend = false;
					countLockPitch--;
				}
				if (countLockPitch == 0 && !isLockPitchSend) {
					funSendSettingSeekbar(1, Lock_SPEED_SET_HG,
							Lock_SPEED_SET_GW, sbarLockPitch.getProgress() + Min);
					isLockPitchSend = true;
				}
			}
		};
		timerLockPitch.schedule(taskLockPitch, ADD_SUB_DELAY, ADD_SUB_PERIOD);
	}

	/**
	 * Joystick speed for id 1. It sends progress plus Min, like the follow bars.
	 */
	public void timerRockerPitch() {
		countRockerPitch = ADD_SUB_COUNT;
		if (timerRockerPitch != null) {
			timerRockerPitch.cancel();
		}
		if (taskRockerPitch != null) {
			taskRockerPitch.cancel();
		}
		timerRockerPitch = new Timer();
		taskRockerPitch = new TimerTask() {
			@Override
			public void run() {
				if (countRockerPitch > 0) {
					isRockerPitchSend = false;
					countRockerPitch--;
				}
				if (countRockerPitch == 0 && !isRockerPitchSend) {
					funSendSettingSeekbar(1, Rocker_SPEED_SET_HG,
							Rocker_SPEED_SET_GW,
							sbarRockerPitch.getProgress() + Min);
					isRockerPitchSend = true;
				}
			}
		};
		timerRockerPitch.schedule(taskRockerPitch, ADD_SUB_DELAY, ADD_SUB_PERIOD);
	}

	/**
	 * Joystick speed for id 2.
	 */
	public void timerRockerRoll() {
		countRockerRoll = ADD_SUB_COUNT;
		if (timerRockerRoll != null) {
			timerRockerRoll.cancel();
		}
		if (taskRockerRoll != null) {
			taskRockerRoll.cancel();
		}
		timerRockerRoll = new Timer();
		taskRockerRoll = new TimerTask() {
			@Override
			public void run() {

				if (countRockerRoll > 0) {
					isRockerRollSend = false;
					countRockerRoll--;
				}
				if (countRockerRoll == 0 && !isRockerRollSend) {
					funSendSettingSeekbar(2, Rocker_SPEED_SET_HG,
							Rocker_SPEED_SET_GW,
							sbarRockerRoll.getProgress() + Min);
					isRockerRollSend = true;
				}
			}
		};
		timerRockerRoll.schedule(taskRockerRoll, ADD_SUB_DELAY, ADD_SUB_PERIOD);
	}

	/**
	 * Joystick speed for id 3.
	 */
	public void timerRockerYaw() {
		countRockerYaw = ADD_SUB_COUNT;
		if (timerRockerYaw != null) {
			timerRockerYaw.cancel();
		}
		if (taskRockerYaw != null) {
			taskRockerYaw.cancel();
		}
		timerRockerYaw = new Timer();
		taskRockerYaw = new TimerTask() {
			@Override
			public void run() {
				if (countRockerYaw > 0) {
					isRockerYawSend = false;
					countRockerYaw--;
				}
				if (countRockerYaw == 0 && !isRockerYawSend) {
					funSendSettingSeekbar(3, Rocker_SPEED_SET_HG,
							Rocker_SPEED_SET_GW,
							sbarRockerYaw.getProgress() + Min);
					isRockerYawSend = true;
				}
			}
		};
		timerRockerYaw.schedule(taskRockerYaw, ADD_SUB_DELAY, ADD_SUB_PERIOD);
	}

	/**
	 * Dead-band timers send the raw progress with no Min, so progress 25 sends 25, which the label
	 * shows as 2.5°.
	 */
	public void timerDeadPitch() {
		countDeadPitch = ADD_SUB_COUNT;
		if (timerDeadPitch != null) {
			timerDeadPitch.cancel();
		}
		if (taskDeadPitch != null) {
			taskDeadPitch.cancel();
		}
		timerDeadPitch = new Timer();
		taskDeadPitch = new TimerTask() {
			@Override
			public void run() {
				if (countDeadPitch > 0) {
					isDeadPitchSend = false;
					countDeadPitch--;
				}
				if (countDeadPitch == 0 && !isDeadPitchSend) {
					funSendSettingSeekbar(1, Dead_VALUE_SET_HG,
							Dead_VALUE_SET_GW,
							sbarDeadPitch.getProgress());
					isDeadPitchSend = true;
				}
			}
		};
		timerDeadPitch.schedule(taskDeadPitch, ADD_SUB_DELAY, ADD_SUB_PERIOD);
	}

	/**
	 * Dead band for id 2.
	 */
	public void timerDeadRoll() {
		countDeadRoll = ADD_SUB_COUNT;
		if (timerDeadRoll != null) {
			timerDeadRoll.cancel();
		}
		if (taskDeadRoll != null) {
			taskDeadRoll.cancel();
		}
		timerDeadRoll = new Timer();
		taskDeadRoll = new TimerTask() {
			@Override
			public void run() {

				if (countDeadRoll > 0) {
					isDeadRollSend = false;
					countDeadRoll--;
				}
				if (countDeadRoll == 0 && !isDeadRollSend) {
					funSendSettingSeekbar(2, Dead_VALUE_SET_HG,
							Dead_VALUE_SET_GW,
							sbarDeadRoll.getProgress());
					isDeadRollSend = true;
				}
			}
		};
		timerDeadRoll.schedule(taskDeadRoll, ADD_SUB_DELAY, ADD_SUB_PERIOD);
	}

	/**
	 * Dead band for id 3.
	 */
	public void timerDeadYaw() {
		countDeadYaw = ADD_SUB_COUNT;
		if (timerDeadYaw != null) {
			timerDeadYaw.cancel();
		}
		if (taskDeadYaw != null) {
			taskDeadYaw.cancel();
		}
		timerDeadYaw = new Timer();
		taskDeadYaw = new TimerTask() {
			@Override
			public void run() {
				if (countDeadYaw > 0) {
					isDeadYawSend = false;
					countDeadYaw--;
				}
				if (countDeadYaw == 0 && !isDeadYawSend) {
					funSendSettingSeekbar(3, Dead_VALUE_SET_HG,
							Dead_VALUE_SET_GW, sbarDeadYaw.getProgress());
					isDeadYawSend = true;
				}
			}
		};
		timerDeadYaw.schedule(taskDeadYaw, ADD_SUB_DELAY, ADD_SUB_PERIOD);
	}

	/**
	 * bcmd is accepted but not used. Only id, cmd and the value reach the device. Synchronized, so
	 * two timers that fire together send one after the other.
	 */
	public synchronized void funSendSettingSeekbar(int id, byte cmd, int bcmd, int progress) {
		// For product "HGS" the command is the three bytes [id, cmd, value]. Every other product
		// sets the static DataSendBase fields and sends dataHG_1(). Those fields are shared, so the
		// timer threads take turns here.
		if ("HGS".equals(DataUtils.getProduct())) {
			byte[] sendData = new byte[3];
			sendData[0] = (byte) id;
			sendData[1] = cmd;
			// The cast keeps the low eight bits, so a value of 200 goes out as the byte 0xC8,
			// which is -56 as a Java byte.
			sendData[2] = (byte) progress;
			DataSendBase.dataHGS_Command(sendData);
		} else {
			// The fields are static, so they must be set and sent without another sender running
			// in between.
			DataSendBase.ID_HG = (byte) id;
			DataSendBase.CMD_HG = cmd;
			DataSendBase.CONTENT1_HG = (byte) progress;
			DataUtils.sendData(DataSendBase.dataHG_1());
		}
	}

	/**
	 * Uses the same two send paths as funSendSettingSeekbar, with id 3 and Rocker_DIR_SET_HG
	 * fixed. bcmd is not read.
	 */
	public void funSendSettingRadioButton(int bcmd, int pos) {
		if ("HGS".equals(DataUtils.getProduct())) {
			byte[] sendData = new byte[3];
			sendData[0] = 3;
			sendData[1] = Rocker_DIR_SET_HG;
			// The content is a single bit: pos 2 gives 4, and pos 3 gives 8.
			sendData[2] = (byte) (1 << pos);
			DataSendBase.dataHGS_Command(sendData);
		} else {
			DataSendBase.ID_HG = 3;
			DataSendBase.CMD_HG = Rocker_DIR_SET_HG;
			DataSendBase.CONTENT1_HG = (byte) (1 << pos);
			DataUtils.sendData(DataSendBase.dataHG_1());
		}
	}

	public void setDegreeForS(TextView textView, int progress) {
		// Min + progress is added as ints before it is joined to the text, because the leftmost
		// operands are both int. With progress 20 the label shows 30°/s.
		textView.setText(Min + progress + "°/s");
	}

	public void setDegreeFor0(TextView textView, int progress) {
		// Tenths to degrees: 25 shows 2.5° and 0 shows 0.0°.
		textView.setText(progress / 10.0 + "°");
	}

	/**
	 * Tick source: a plain loop thread posts to a main-thread handler, so all of titleRunnable's
	 * view work happens on the main thread.
	 */
	class Thread_Title implements Runnable {

		/**
		 * Built when onCreate constructs Thread_Title, so it binds to the main thread's looper.
		 */
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
								titleRunnable();
				super.handleMessage(msg);
			}
		};

		@Override
		public void run() {
			// The flag is read once per pass, so clearing it ends the loop after the current sleep
			// and post.
			while (theadFlag) {
				try {

					TimeUnit.MILLISECONDS.sleep(1000);
					Message message = new Message();
					// The value of what is never checked; any message triggers one tick.
					message.what = 1;
					handler.sendMessage(message);
					// After a save is confirmed, adds an extra second between ticks while
					// titleRunnable leaves the screen.
					if (isSettingSave) {
						TimeUnit.MILLISECONDS.sleep(1000);
					}
				} catch (InterruptedException e) {
					// An interrupt is only logged; the loop keeps going while theadFlag holds.
					System.out.println("handler");
				}
			}
		}
	}



}
