/*
 * Runs the gimbal control screen: it shows the attitude angles and battery level, offers the
 * work-mode, reverse and trim buttons, and drives an on-screen joystick drawn by DrawView. Three
 * background loops post messages to handlers that run on the main thread: they refresh the
 * connection title every 500 ms, send a state-read request every 500 ms, and send the smoothed
 * joystick offset every 100 ms while a drag is active. uIViewHandler applies values stored in the
 * static fields (angles, battery, gimbalState, trims) when it receives message codes 132, 145 or
 * 146. The static flags theadFlag and theadFlagReadState keep the rocker and state loops alive, so
 * clearing them stops those loops.
 */
package com.velronor.miniGimbal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velronor.GimbalSetting.R;

import java.util.concurrent.TimeUnit;

public class ControlActivity extends Activity implements Constants,
    NumberPicker.OnValueChangeListener {

  /**
   * This is the number of what-132 messages that uIViewHandler lets pass after a mode button press
   * before it applies the reported gimbal state again.
   */
  public static final int SLEEPTIME = 20;
  /**
   * rockerX and rockerY hold the joystick offset after the dead zone is applied, roughly in the
   * range -100..100. rockerXSend and rockerYSend hold the smoothed values that Thread_Rocker
   * sends.
   */
  public static double rockerX = 0, rockerY = 0, rockerXSend, rockerYSend;
  public static byte workMode = 1;
  public static boolean rockerFlag = false;
  public static TextView txtPitch, txtRoll, txtYaw;
  public static ImageView imgBattery;
  public static int batteryPercent;
  public static int batteryPercentNew = -1;

  /**
   * These flags are the loop conditions of Thread_Rocker and Thread_ReadState. The loops are only
   * started in onCreate, so setting the flags to true again keeps loops that are still running
   * alive, but it does not start new ones.
   */
  public static boolean theadFlag = false;
  public static boolean theadFlagReadState = false;
  public static RelativeLayout rLayoutRocker, rLayoutReset;

  public static DrawView rockerView;
  public static int gimbalState;
  public static Button btnAllLock, btnPitchFollow, btnYawFollow,
      btnAllFollow, btnReverse, btnInRetrun, btnSony;
  private static Button btnPitchTrim, btnRollTrim, btnTrimSave, btnTrimCancel;
  public static Button btnTrim;
  public static ControlActivity context = null;
  public static double yaw, pitch, roll;
  /**
   * Trims are kept in tenths of a degree, so a stored value of -15 is shown as -1.5°. The picker
   * index for a trim is the trim plus 99.
   */
  public static int pitchTrim, rollTrim, yawTrim;
  SurfaceView sView;
  int screenWidth, screenHeight;
  boolean isPreview = false;

  SurfaceHolder surfaceHolder;
  private TextView txtTrim;
  private static NumberPicker npTrim;
  private static final String LOG_TAG = "ll---miniGimbal----";
  static String[] npNum;
  private int rockerWidth, rockerHeight;
  /**
   * Field initializers run while rockerWidth and rockerHeight are still 0, so both fields start at
   * 0. ACTION_DOWN sets the real touch origin before any move is handled.
   */
  private float downX = rockerWidth / 2, downY = rockerHeight / 2;
  private float rockerRange;
  private boolean isPitchTrim = true, isRollTrim = false;
  private int npPitchNum, npYawNum;
  /**
   * This holds the trim value last chosen on the picker. It is set only in onValueChange, and Save
   * becomes enabled only after such a change.
   */
  double npNumAdd;
  public static LinearLayout lLayoutSony;
  /**
   * This is true while the sony mode was the last mode chosen. While it is set, pitch follow is
   * ignored on click, kept disabled by setWorkStatus(3), and not re-enabled by setViewEnabled.
   */
  static boolean sonyStatus = false;
  boolean hasSony = false, hasAllFollow = false;
  static String trim_pitch;

  static String trim_roll;

  static int sleepCount = SLEEPTIME, NumAdd;
  static boolean needSleep = false;

  /**
   * This static handler updates the shared static views, so it must only receive messages after
   * initView has assigned them.
   */
  static Handler uIViewHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      Log.d(LOG_TAG, "msg.what = " + msg.what);
      switch (msg.what) {
        case 132:
          txtPitch.setText(String.format("%.1f", pitch) + "°");
          txtRoll.setText(String.format("%.1f", roll) + "°");
          txtYaw.setText(String.format("%.1f", yaw) + "°");
          if (batteryPercentNew == -1) {
            batteryPercentNew = batteryPercent;
          }
          // smooth the battery reading, rounding towards the reading so it is reached either way
          batteryPercentNew = (batteryPercentNew * 15 + batteryPercent
              + (batteryPercent > batteryPercentNew ? 15 : 0)) / 16;
          // The branches cover every value, so exactly one of the five battery images is chosen.
          // For example, a smoothed value of 61 shows battery_04.
          if (batteryPercentNew > 80) {
            imgBattery.setBackgroundResource(R.drawable.battery_05);
          } else if (batteryPercentNew > 60 && batteryPercentNew <= 80) {
            imgBattery.setBackgroundResource(R.drawable.battery_04);
          } else if (batteryPercentNew > 40 && batteryPercentNew <= 60) {
            imgBattery.setBackgroundResource(R.drawable.battery_03);
          } else if (batteryPercentNew > 20 && batteryPercentNew <= 40) {
            imgBattery.setBackgroundResource(R.drawable.battery_02);
          } else if (batteryPercentNew <= 20) {
            imgBattery.setBackgroundResource(R.drawable.battery_01);
          }
          if (imgBattery.getVisibility() == View.INVISIBLE) {
            imgBattery.setVisibility(View.VISIBLE);
          }
          // After a mode button press, each what-132 message counts sleepCount down from SLEEPTIME.
          // The state is polled every 500 ms, so until it reaches 0 (about 10 s) the reported state
          // is not applied, and the highlight chosen on click is not overwritten by an older state.
          if (needSleep) {
            sleepCount--;
            if (sleepCount > 0) {
              break;
            }
          }
          // The countdown restarts here even when gimbalState matches none of the codes below. In
          // that case needSleep stays true and another 20 messages are skipped.
          sleepCount = SLEEPTIME;
          // the reported state selects the work mode button, with or without bit 0x80
          if (gimbalState == 128 || gimbalState == 0) {
            needSleep = false;
            setWorkStatus(0);
          } else if (gimbalState == 130 || gimbalState == 2) {
            needSleep = false;
            setWorkStatus(2);
          } else if (gimbalState == 129 || gimbalState == 1) {
            needSleep = false;
            setWorkStatus(1);
          } else if (gimbalState == 131 || gimbalState == 3) {
            needSleep = false;
            setWorkStatus(3);
          } else if (gimbalState == 132 || gimbalState == 4) {
            needSleep = false;
            setWorkStatus(4);
          }
          break;
        case 145:
          // Shows the stored pitch and roll trims and moves the picker to the pitch trim. For
          // example, a pitchTrim of 0 puts the picker at the middle index 99. Save stays disabled
          // until the user changes the value.
          btnPitchTrim.setText(trim_pitch + " " + pitchTrim / 10.0 + "°");
          btnRollTrim.setText(trim_roll + " " + rollTrim / 10.0 + "°");
          npTrim.setValue(pitchTrim + 99);
          btnPitchTrim.setSelected(true);
          btnTrimSave.setEnabled(false);
          break;
        case 146:
          btnTrimSave.setEnabled(false);
          break;
        default:
          break;
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Log.v(LOG_TAG, "onCreate");
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_control);
    context = this;
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // Only these three product names change the flags, and any other product keeps both of them
    // false. The flags must be set before initView, which reads them to show or hide the
    // all-follow button and the sony row.
    if (DataUtils.getProduct().equals("HG5")) {
      hasSony = false;
      hasAllFollow = false;
    }
    if (DataUtils.getProduct().equals("HGS")) {
      hasSony = false;
      hasAllFollow = true;
    }
    if (DataUtils.getProduct().equals("DGS")) {
      hasSony = false;
      hasAllFollow = true;
    }
    // Views are looked up before the loops start, because the loop handlers write to them.
    initView();
    theadFlag = true;
    theadFlagReadState = true;
    // Each Runnable creates its Handler while it is being constructed here on the main thread. The
    // handlers are therefore bound to the main looper, and their handleMessage code runs on the UI
    // thread even though the posting loops run on new threads.
    new Thread(new Thread_Title()).start();
    new Thread(new Thread_Rocker()).start();
    new Thread(new Thread_ReadState()).start();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    Log.v(LOG_TAG, "onNewIntent");
    SysApplication.getInstance().addActivity(this);
    super.onNewIntent(intent);

  }

  @Override
  protected void onResume() {
    Log.v(LOG_TAG, "onResume");
    // Clearing needSleep lets the next state reply overwrite the mode highlight at once after the
    // screen returns.
    needSleep = false;
    theadFlag = true;
    theadFlagReadState = true;
    super.onResume();
  }

  @Override
  protected void onStart() {
    Log.v(LOG_TAG, "onStart");
    theadFlag = true;
    theadFlagReadState = true;
    super.onStart();
  }

  @Override
  protected void onRestart() {
    Log.v(LOG_TAG, "onRestart");
    theadFlag = true;
    theadFlagReadState = true;
    super.onRestart();
  }

  @Override
  public void onBackPressed() {
    Log.v(LOG_TAG, "onBackPressed");
    // Clearing the flags ends the rocker and state loops within one sleep period. The title loop
    // keeps running until the activity is destroyed.
    theadFlag = false;
    theadFlagReadState = false;
    Intent intent = new Intent(ControlActivity.this, MainActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    startActivity(intent);
    super.onBackPressed();
  }

  class Thread_Rocker implements Runnable {
    @Override
    public void run() {
      // The loop posts one message every 100 ms. The handler decides whether anything is sent.
      while (theadFlag) {
        try {
          Message message = new Message();
          message.what = 1;
          handler.sendMessage(message);
          TimeUnit.MILLISECONDS.sleep(100);
        } catch (InterruptedException e) {
          System.out.println("handler");
        }
      }
    }

    Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        // Data is sent only while a drag is active, that is, between ACTION_MOVE and the lift. The
        // y offset goes first, and x goes with its sign flipped, so a drag to the right is sent as
        // a positive value.
        if (rockerFlag) {
          DataUtils.setSendData_2(0, ROCKER_HG,
              (int) rockerYSend, (int) -rockerXSend,
              ROCKER_GW);
          super.handleMessage(msg);
        }
      }
    };
  }

  /**
   * Refreshes the connection title every 500 ms until the screen is destroyed.
   */
  class Thread_Title implements Runnable {
    @Override
    public void run() {
      // This loop depends only on the activity's lifecycle, not on theadFlag, so the title keeps
      // updating while the other loops are stopped.
      while (!isDestroyed()) {
        try {
          Message message = new Message();
          message.what = 1;
          handler.sendMessage(message);
          TimeUnit.MILLISECONDS.sleep(500);
        } catch (InterruptedException e) {
          System.out.println("handler");
        }
      }
    }

    Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        titleRunnable();
        super.handleMessage(msg);
      }
    };
  }

  /**
   * This class is static because it needs no activity state: its handler only asks the gimbal for
   * its state every 500 ms. The replies are handled by uIViewHandler.
   */
  static class Thread_ReadState implements Runnable {
    @Override
    public void run() {
      while (theadFlagReadState) {
        try {
          Message message = new Message();
          message.what = 1;
          handler.sendMessage(message);
          TimeUnit.MILLISECONDS.sleep(500);
        } catch (InterruptedException e) {
          System.out.println("handler");
        }
      }

    }

    Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        DataUtils.setSendData_0(3, READ_STATE_HG, READ_STATE_GW);
        super.handleMessage(msg);
      }
    };
  }

  public void titleRunnable() {
    // Connection states other than these two leave the title and icon unchanged.
    if (DataUtils.getmState() == UART_PROFILE_DISCONNECTED) {
      ((TextView) findViewById(R.id.devName)).setText(getText(R.string.disconnect));
      ((TextView) findViewById(R.id.devName)).setTextColor(getResources()
          .getColor(R.color.redColor));
      ((ImageButton) findViewById(R.id.imgState))
          .setBackgroundResource(R.drawable.ble_noconnect);
    } else if (DataUtils.getmState() == UART_PROFILE_CONNECTED) {
      ((TextView) findViewById(R.id.devName)).setText(DataUtils.getDevName());
      ((TextView) findViewById(R.id.devName)).setTextColor(getResources()
          .getColor(R.color.logoColor));
      ((ImageButton) findViewById(R.id.imgState))
          .setBackgroundResource(R.drawable.ble_connect);
    }
  }

  /**
   * 根据参数 i 设置button背景
   * <p/>
   * Sets the work status.
   *
   * @param i the new work status
   */
  private static void setWorkStatus(int i) {
    // Exactly one mode button gets the btn_bg_100_click background. Modes 0, 1 and 2 also
    // re-enable pitch follow. Mode 4 always disables it, and mode 3 disables it only while
    // sonyStatus is set.
    switch (i) {
      case 0:
        btnPitchFollow.setEnabled(true);
        btnYawFollow.setBackgroundResource(R.drawable.btn_bg_100_click);
        btnPitchFollow.setBackgroundResource(R.drawable.btn_bg_100);
        btnAllLock.setBackgroundResource(R.drawable.btn_bg_100);
        btnAllFollow.setBackgroundResource(R.drawable.btn_bg_100);
        break;
      case 1:
        btnPitchFollow.setEnabled(true);
        btnAllLock.setBackgroundResource(R.drawable.btn_bg_100_click);
        btnYawFollow.setBackgroundResource(R.drawable.btn_bg_100);
        btnAllFollow.setBackgroundResource(R.drawable.btn_bg_100);
        btnPitchFollow.setBackgroundResource(R.drawable.btn_bg_100);
        break;
      case 2:
        btnPitchFollow.setEnabled(true);
        btnPitchFollow.setBackgroundResource(R.drawable.btn_bg_100_click);
        btnYawFollow.setBackgroundResource(R.drawable.btn_bg_100);
        btnAllFollow.setBackgroundResource(R.drawable.btn_bg_100);
        btnAllLock.setBackgroundResource(R.drawable.btn_bg_100);
        break;
      case 3:
        btnAllFollow.setBackgroundResource(R.drawable.btn_bg_100_click);
        btnYawFollow.setBackgroundResource(R.drawable.btn_bg_100);
        btnAllLock.setBackgroundResource(R.drawable.btn_bg_100);
        // After the all-follow button is clicked, sonyStatus has already been cleared, so pitch
        // follow is enabled here. It stays disabled only when a reported state 3 arrives while the
        // sony mode is still recorded.
        if (sonyStatus) {
          btnPitchFollow.setEnabled(false);
          btnPitchFollow.setBackgroundResource(R.drawable.btn_bg_disable);
        } else {
          btnPitchFollow.setBackgroundResource(R.drawable.btn_bg_100);
          btnPitchFollow.setEnabled(true);
        }
        break;
      case 4:
        btnAllFollow.setBackgroundResource(R.drawable.btn_bg_100_click);
        btnYawFollow.setBackgroundResource(R.drawable.btn_bg_100);
        btnPitchFollow.setBackgroundResource(R.drawable.btn_bg_disable);
        btnPitchFollow.setEnabled(false);
        btnAllLock.setBackgroundResource(R.drawable.btn_bg_100);
        break;
      default:
        break;
    }
  }

  /**
   * 初始化控件.
   * <p/>
   * Inits the view.
   */
  private void initView() {
    // The trim labels are cached in static fields, because the static handler builds button text
    // from them.
    trim_pitch = getResources().getString(R.string.pitch);
    trim_roll = getResources().getString(R.string.roll);
    btnAllLock = (Button) findViewById(R.id.btnAllLock);
    btnAllFollow = (Button) findViewById(R.id.btnAllFollow);
    if (hasAllFollow) {
      btnAllFollow.setVisibility(View.VISIBLE);
    }
    btnPitchFollow = (Button) findViewById(R.id.btnPitchFollow);
    btnYawFollow = (Button) findViewById(R.id.btnYawFollow);
    btnReverse = (Button) findViewById(R.id.btnReverse);
    btnSony = (Button) findViewById(R.id.btnSony);

    btnInRetrun = (Button) findViewById(R.id.btnInRetrun);
    btnTrim = (Button) findViewById(R.id.btnTrim);

    imgBattery = (ImageView) findViewById(R.id.imgBattery);
    txtPitch = (TextView) findViewById(R.id.txtPitch);
    txtRoll = (TextView) findViewById(R.id.txtRoll);
    txtYaw = (TextView) findViewById(R.id.txtYaw);

    rLayoutRocker = (RelativeLayout) findViewById(R.id.rLayoutRocker);
    rLayoutReset = (RelativeLayout) findViewById(R.id.rLayoutReset);
    lLayoutSony = (LinearLayout) findViewById(R.id.llSony);
    if (hasSony) {
      lLayoutSony.setVisibility(View.VISIBLE);
    }

    btnPitchTrim = (Button) findViewById(R.id.btnPitchTrim);
    btnRollTrim = (Button) findViewById(R.id.btnRollTrim);
    btnPitchTrim.setSelected(true);

    btnTrimSave = (Button) findViewById(R.id.btnTrimSave);
    btnTrimCancel = (Button) findViewById(R.id.btnTrimCancel);

    txtTrim = (TextView) findViewById(R.id.txtTrim);
    npTrim = (NumberPicker) findViewById(R.id.npTrim);

    // npNum must be filled before initNp reads it. The picker index is later used directly as an
    // index into npNum.
    npNum = Utils.npStringMake();
    initNp();
    npTrim.setOnValueChangedListener(this);

    ((ImageButton) findViewById(R.id.imgLogo))
        .setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            // The logo stops both loops, brings MainActivity to the front and closes this screen.
            theadFlag = false;
            theadFlagReadState = false;
            Intent intent = new Intent(ControlActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
          }
        });

    // The joystick is added last, because its size is taken from rLayoutRocker, which was looked
    // up above.
    addDrawView();
  }

  /**
   * 添加手柄控件
   * <p/>
   * Adds the draw view.
   */
  private void addDrawView() {

    WindowManager wm = this.getWindowManager();

    // The height is snapped up to a standard size. For example, 1080 becomes 1280, 1600 becomes
    // 1920 and 900 becomes 960. The ranges are checked from high to low, so a snapped value never
    // falls into a later range. Heights below 700 or from 4500 up are kept as they are.
    int winHeight = wm.getDefaultDisplay().getHeight();
    if (winHeight >= 3000 && winHeight < 4500) {
      winHeight = 3840;
    }
    if (winHeight >= 2000 && winHeight < 3000) {
      winHeight = 2560;
    }
    if (winHeight >= 1500 && winHeight < 2000) {
      winHeight = 1920;
      Log.v(LOG_TAG, winHeight + "");

    }
    if (winHeight >= 1000 && winHeight < 1500) {
      winHeight = 1280;
      Log.v(LOG_TAG, winHeight + "");

    }
    if (winHeight >= 700 && winHeight < 1000) {
      winHeight = 960;
      Log.v(LOG_TAG, winHeight + "");

    }
    // For example, a snapped height of 1280 gives a square rocker area of 426 pixels. A height of
    // 960 falls to the else branch and gives (960 - 200) / 2 = 380.
    if (winHeight > 1000) {
      int layoutHeight = winHeight / 3;
      rLayoutRocker.getLayoutParams().height = layoutHeight;// rocker
      rLayoutRocker.getLayoutParams().width = layoutHeight;
      Log.v("winwidth", "layoutWidth： " + layoutHeight);

    } else {
      int layoutWidth = (winHeight - 200) / 2;
      rLayoutRocker.getLayoutParams().height = layoutWidth;// rocker
      rLayoutRocker.getLayoutParams().width = layoutWidth;
    }

    int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    Log.v("winwidth", "w：" + w + "h：" + h);
    rLayoutRocker.measure(w, h);
    // The touch math uses the measured size: the knob can travel up to half the width minus a
    // tenth of the width from the center.
    rockerWidth = rLayoutRocker.getMeasuredWidth();
    rockerHeight = rLayoutRocker.getMeasuredHeight();
    Log.v("winwidth", "rockerWidth：" + rockerWidth + "  rockerHeight："
        + rockerHeight);

    rockerView = new DrawView(this);
    rockerView.setOnTouchListener(new rockerViewTouch());
    // The knob starts at the center of the area with a radius of a tenth of its width.
    rockerView.currentX = rockerWidth / 2;
    rockerView.currentY = rockerHeight / 2;
    rockerView.currentL = rockerWidth / 10;
    rockerView.paintStyle = Paint.Style.FILL;
    rockerView.strokeWidth = 3;
    rLayoutRocker.addView(rockerView);
  }

  /**
   * Inits the npTrim.
   */
  private void initNp() {
    // The array has a fixed size of 199, so the picker covers indexes 0 to 198. npNum must not
    // have more entries than this.
    String[] arry = new String[199];
    for (int i = 0; i < npNum.length; i++) {
      arry[i] = String.valueOf(Utils.reDouble(Integer.parseInt(npNum[i]), 1));
    }

    npTrim.setDisplayedValues(arry);
    npTrim.setMinValue(0);
    npTrim.setMaxValue(arry.length - 1);
    // Index 99 is the middle of the range and stands for a trim of 0.
    npTrim.setValue(99);
    npTrim.setFocusable(false);
    npTrim.setFocusableInTouchMode(true);
  }

  /**
   * Action of view according to the click of the control button .
   *
   * @param view the new click listener of the control button
   */
  public void onControlClick(View view) {
    int id = view.getId();

    // While the joystick is being dragged, any button pressed is disabled. setViewEnabled turns
    // them back on when the finger lifts.
    if (rockerFlag) {
      view.setEnabled(false);
    }

    // A second click on the same button within 500, as judged by Utils.isFastDoubleClick, is
    // dropped.
    if (Utils.isFastDoubleClick(id, 500)) {
      return;
    } else {
      switch (id) {
        case R.id.btnYawFollow:
          sonyStatus = false;
          // needSleep starts the countdown in uIViewHandler, so the highlight set below is not
          // replaced by a state reply that was sent before the mode change.
          needSleep = true;

          DataUtils.setSendData_1(0, MODE_SETTING_HG,
              -128, MODE_SETTING_GW);
          setWorkStatus(0);
          break;
        case R.id.btnPitchFollow:
          // In the sony mode the pitch-follow click does nothing: no data is sent and the
          // highlight does not change.
          if (!sonyStatus) {
            needSleep = true;
            DataUtils.setSendData_1(0, MODE_SETTING_HG,
                -126, MODE_SETTING_GW);
            setWorkStatus(2);
          }
          break;
        case R.id.btnAllLock:
          sonyStatus = false;
          needSleep = true;

          DataUtils.setSendData_1(0, MODE_SETTING_HG,
              -127, MODE_SETTING_GW);
          setWorkStatus(1);

          break;
        case R.id.btnAllFollow:
          needSleep = true;
          sonyStatus = false;
          DataUtils.setSendData_1(0, MODE_SETTING_HG,
              -125, MODE_SETTING_GW);
          setWorkStatus(3);
          break;
        case R.id.btnTrim:
          // Trim mode is entered while the joystick is visible. The joystick is then hidden, the
          // trim panel is shown, pitch is chosen as the axis, Save and Cancel are disabled, and
          // the trims are requested from the gimbal. A second press returns to the joystick.
          if (rLayoutRocker.getVisibility() == View.VISIBLE) {
            // trim
            isPitchTrim = true;
            isRollTrim = false;
            btnPitchTrim.setSelected(false);
            btnRollTrim.setSelected(false);
            btnTrimSave.setEnabled(false);
            btnTrimCancel.setEnabled(false);
            btnPitchTrim.setText(trim_pitch + " " + pitchTrim / 10.0 + "°");
            btnRollTrim.setText(trim_roll + " " + rollTrim / 10.0 + "°");
            npTrim.setValue(pitchTrim + 99);
            DataUtils.setSendData_0(129, TRIM_READ_HG,
                TRIG_READ_GW);
            btnTrim.setBackgroundResource(R.drawable.remote_green);
            txtTrim.setText(getResources().getString(R.string.remote));
            rLayoutRocker.setVisibility(View.INVISIBLE);
            rLayoutReset.setVisibility(View.VISIBLE);
          } else {
            btnTrim.setBackgroundResource(R.drawable.trim_green);
            txtTrim.setText(getResources().getString(R.string.finetune));
            rLayoutRocker.setVisibility(View.VISIBLE);
            rLayoutReset.setVisibility(View.INVISIBLE);

          }
          break;
        case R.id.btnReverse:
          DataUtils.setSendData_0(0, REVERSE_HG,
              REVERSE_GW);
          break;
        case R.id.btnInRetrun:
          DataUtils.setSendData_0(0, INRETRUN_HG,
              INRETRUN_GW);
          break;
        case R.id.btnSony:
          needSleep = true;
          sonyStatus = true;
          DataUtils.setSendData_1(0, MODE_SETTING_HG,
              -124, MODE_SETTING_GW);
          setWorkStatus(4);
          break;
        case R.id.btnPitchTrim:
          btnPitchTrim.setText(trim_pitch + " " + pitchTrim / 10.0 + "°");
          btnRollTrim.setText(trim_roll + " " + rollTrim / 10.0 + "°");
          npTrim.setValue(pitchTrim + 99);
          isPitchTrim = true;
          isRollTrim = false;
          btnPitchTrim.setSelected(true);
          btnRollTrim.setSelected(false);
          btnTrimSave.setEnabled(false);
          btnTrimCancel.setEnabled(false);
          break;
        case R.id.btnRollTrim:
          btnPitchTrim.setText(trim_pitch + " " + pitchTrim / 10.0 + "°");
          btnRollTrim.setText(trim_roll + " " + rollTrim / 10.0 + "°");
          npTrim.setValue(rollTrim + 99);
          isRollTrim = true;
          isPitchTrim = false;
          btnPitchTrim.setSelected(false);
          btnRollTrim.setSelected(true);
          btnTrimSave.setEnabled(false);
          btnTrimCancel.setEnabled(false);
          break;
        case R.id.btnTrimSave:

          // Only one axis flag is true at a time, so exactly one trim is written: index 1 for
          // pitch or 2 for roll. Storing the value locally makes Cancel and later labels show the
          // saved trim.
          if (isPitchTrim) {

            DataUtils.setSendData_1(1, TRIM_WRITE_HG,
                (int) npNumAdd, TRIG_WRITE_GW);
            pitchTrim = (int) npNumAdd;

          }
          if (isRollTrim) {
            DataUtils.setSendData_1(2, TRIM_WRITE_HG,
                (int) npNumAdd, TRIG_WRITE_GW);
            rollTrim = (int) npNumAdd;
          }

          btnTrimSave.setEnabled(false);
          btnTrimCancel.setEnabled(false);
          break;
        case R.id.btnTrimCancel:
          // Cancel puts the picker and label of the selected axis back to the last stored trim,
          // which drops any change that was not saved.
          if (isPitchTrim) {
            btnPitchTrim.setText(trim_pitch + " " + pitchTrim / 10.0 + "°");
            npTrim.setValue(pitchTrim + 99);
          }
          if (isRollTrim) {
            btnRollTrim.setText(trim_roll + " " + rollTrim / 10.0 + "°");
            npTrim.setValue(rollTrim + 99);
          }

          btnTrimSave.setEnabled(false);
          btnTrimCancel.setEnabled(false);
          break;
        default:
          break;
      }
    }

  }

  private void saveTrimData() {

    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {

      @Override
      public void run() {
        DataUtils.setSendData_0(0, SETTING_SAVE_HG,
            SETTING_SAVE_GW);

      }
    }, 200);
  }

  public class rockerViewTouch implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {

      // The distance is measured from the point where the finger went down, not from the center.
      // This makes the knob move relative to where the drag began.
      double rangex = (event.getX() - downX);
      double rangey = (event.getY() - downY);
      rockerRange = (float) Math.sqrt(rangex * rangex + rangey * rangey);
      // newX and newY scale the offset onto the edge circle of radius width/2 - width/10. When
      // rockerRange is 0 they are NaN, but they are only used when the range reaches that radius.
      double newX = (rockerWidth / 2 - rockerWidth / 10) * rangex / rockerRange;
      double newY = (rockerHeight / 2 - rockerWidth / 10) * rangey
          / rockerRange;
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          downX = event.getX();
          downY = event.getY();
          break;
        case MotionEvent.ACTION_MOVE:
          // rockerFlag lets Thread_Rocker start sending and makes any button clicked during the
          // drag disabled.
          rockerFlag = true;
          int rockerXOffset = (int) -(100 * (rockerView.currentX - rockerHeight / 10)
              / (rockerHeight * 0.4) - 100);
          int rockerYOffset = (int) -(100 * (rockerView.currentY - rockerHeight / 10)
              / (rockerHeight * 0.4) - 100);
          // Inside the circle the knob follows the finger exactly. Outside it, the knob is held on
          // the edge in the direction of the finger.
          if (rockerRange < rockerWidth / 2 - rockerWidth / 10) {
            rockerView.currentX = rockerWidth / 2
                + (event.getX() - downX);
            rockerView.currentY = rockerHeight / 2
                + (event.getY() - downY);
            rockerView.invalidate();
          } else {
            rockerView.currentX = rockerWidth / 2 + (float) newX;
            rockerView.currentY = rockerHeight / 2 + (float) newY;
            rockerView.invalidate();
          }

          // The knob position is mapped to about -100..100, with the area being square. At the
          // center, h/2 - h/10 = 0.4h gives 0. At the left edge (h/10) the value is 100, and at
          // the right edge (0.9h) it is -100. The cast then truncates the result.
          rockerX = (int) -(100 * (rockerView.currentX - rockerHeight / 10)
              / (rockerHeight * 0.4) - 100);
          rockerY = (int) -(100 * (rockerView.currentY - rockerHeight / 10)
              / (rockerHeight * 0.4) - 100);

          // Both offsets under 10 count as the dead zone and send nothing.
          if (Math.abs(rockerX) < 10 && Math.abs(rockerY) < 10) {
            rockerX = 0;
            rockerY = 0;

          } else if (Math.abs(rockerX) < 50 && Math.abs(rockerY) < 50) {
            // In this band only the stronger axis is kept, and a tie goes to x. It is rescaled
            // past the dead zone: for example, an x of 40 gives (40 - 10) / 90 * 100 = 33.3, and y
            // becomes 0.
            if (Math.abs(rockerX) >= Math.abs(rockerY)) {
              if (rockerX > 0) {
                rockerX = (rockerX - 10) / 90 * 100;
                rockerY = 0;
              } else {
                rockerX = (rockerX + 10) / 90 * 100;
                rockerY = 0;
              }
            } else {
              if (rockerY > 0) {
                rockerY = (rockerY - 10) / 90 * 100;
                rockerX = 0;

              } else {
                rockerY = (rockerY + 10) / 90 * 100;
                rockerX = 0;

              }
            }
          } else {
            // Outside the band, each axis is rescaled on its own, so 10 gives 0 and 100 gives 100.
            // For example, x = 55 and y = 5 give x = 50 and y = 0.
            if (rockerX >= 10) {
              rockerX = (rockerX - 10) / 90 * 100;
            } else if (rockerX <= -10) {
              rockerX = (rockerX + 10) / 90 * 100;
            } else {
              rockerX = 0;
            }

            if (rockerY >= 10) {
              rockerY = (rockerY - 10) / 90 * 100;
            } else if (rockerY <= -10) {
              rockerY = (rockerY + 10) / 90 * 100;
            } else {
              rockerY = 0;
            }
          }
          // Each move event blends one third of the new value into the sent value. A steady 90
          // starting from 0 gives 30, then 50, then 63.3. These values are not reset on release,
          // so the next drag starts from the last smoothed value.
          rockerXSend = (rockerXSend * 2 + rockerX) / 3;
          rockerYSend = (rockerYSend * 2 + rockerY) / 3;

          break;
        case MotionEvent.ACTION_CANCEL:
          Toast.makeText(ControlActivity.this, "writting..", Toast.LENGTH_SHORT)
              .show();
          // a cancelled drag is released as a lift is
        case MotionEvent.ACTION_UP:
          // Releasing the finger re-enables the buttons and puts the knob and the touch origin
          // back at the center.
          setViewEnabled();
          downX = rockerWidth / 2;
          downY = rockerHeight / 2;
          rockerView.currentX = rockerWidth / 2;
          rockerView.currentY = rockerHeight / 2;
          rockerView.invalidate();

          rockerX = ((int) (125 - rockerView.currentX / 2.55));
          rockerY = ((int) (125 - rockerView.currentY / 2.55));
          // A zero offset is sent at once. rockerFlag is then cleared, so the 100 ms loop stops
          // sending.
          DataUtils.setSendData_2(0, ROCKER_HG,
              0, 0, ROCKER_GW);
          rockerFlag = false;

          break;
      }
      // Returning true consumes the whole gesture, so MOVE and UP events keep arriving after DOWN.
      return true;
    }
  }

  /**
   * 条件监听器，用于对NumberPicker控件的值变化进行监听.
   *
   * @param view     需要监听的NumberPicker控件
   * @param oldValue the old value
   * @param newValue the new value
   */
  @Override
  public void onValueChange(NumberPicker view, int oldValue, int newValue) {

    switch (view.getId()) {
      case R.id.npTrim:
        // The picker index selects the trim value from npNum. It is held in npNumAdd until Save
        // writes it, and only the label of the selected axis shows it.
        npNumAdd = Integer.parseInt(npNum[newValue]);

        if (isPitchTrim)
          btnPitchTrim.setText(trim_pitch + " "
              + String.valueOf(Utils.reDouble(
              Integer.parseInt(npNum[newValue]), 1)) + "°");
        if (isRollTrim)
          btnRollTrim.setText(trim_roll
              + " "
              + String.valueOf(Utils.reDouble(
              Integer.parseInt(npNum[newValue]), 1)) + "°");
        // A change on the picker is the only thing that enables Save and Cancel. Each of them
        // disables both again.
        btnTrimSave.setEnabled(true);
        btnTrimCancel.setEnabled(true);

        break;

      default:
        break;
    }

  }

  /**
   * 控件不可被点击，延时后可被点击.
   */
  public void setViewEnabled() {
    // This runs on the UI thread from the touch listener, after Utils.timeWaiting(100), and then
    // re-enables every button that a click during the drag may have disabled.
    Utils.timeWaiting(100);
    btnAllLock.setEnabled(true);
    // pitch follow stays disabled in the sony mode, as setWorkStatus leaves it
    btnPitchFollow.setEnabled(!sonyStatus);
    btnYawFollow.setEnabled(true);
    btnReverse.setEnabled(true);
    btnInRetrun.setEnabled(true);
    btnAllFollow.setEnabled(true);
    btnTrim.setEnabled(true);
    btnSony.setEnabled(true);
  }

}
