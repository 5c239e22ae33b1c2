/*
 * Main screen shown after a product is chosen: it shows the product picture, a connection header
 * and a grid that opens the control, calibration, settings and more screens, but only while the
 * link reports connected. Two worker threads post messages every 500 ms to Handlers on the UI
 * thread. One refreshes the header through titleRunnable. The other sends a device-mode query
 * until getDevNameMode turns non-zero. Static fields are shared with the static uIViewHandler: its
 * message 1 closes the dialog and sets isPowerCloseToAtt, and the next header refresh turns that
 * flag into a jump to CalibAttActivity. Leaving, by the logo or by a double back press, returns to
 * ProductActivity.
 */
package com.velronor.miniGimbal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velronor.GimbalSetting.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class MainActivity extends Activity implements Constants {
	
	// 主显示控制界面

	public static TextView devNameTxt;//设备的名称文本框
	private long firstExitTime = 0;// 第一次按退出键的时间
	/**
	 * Static flag that triggers the jump to the calibration screen: uIViewHandler message 1 sets
	 * it, and the next titleRunnable tick consumes it; onResume, the logo, back and grid entry 1
	 * clear it, so a stale value cannot start the jump.
	 */
	static boolean isPowerCloseToAtt = false;
	
	/**
	 * Static fields, so each onCreate overwrites them with the newest screen's views in initView.
	 */
	public static ImageView imgState, imgMainProduct;
	
	Spinner spnDevice;
	GridView gridViewMode;
	/**
	 * Static because the static uIViewHandler must dismiss it; it is rebuilt by initDlg on every
	 * onCreate.
	 */
	static Dialog dialogSure;
	Button btnSureYes, btnSureNo;
	Window window;
	
	/**
	 * Holds the most recently created instance, overwritten by each onCreate.
	 */
	public static MainActivity context = null;

	String[] vastControlState = {
			"控制", "校准", "升级", "设置", "帮助"
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		context = this;

		// Both run before the product check, so the views and the dialog exist even when the
		// screen finishes straight away.
		initView();
		initDlg();

		// Without a chosen product the screen closes and neither thread is started.
		if (null == ProductActivity.product) {
			finish();
		} else {
			// 切换产品时显示产品图片
			if (ProductActivity.product.equals("HGS")) { 
				// Only "HGS" and "DGS" change the picture; any other product keeps the image from
				// the layout.
				imgMainProduct.setImageResource(R.drawable.hgs);
			} else if (ProductActivity.product.equals("DGS")) { 
				imgMainProduct.setImageResource(R.drawable.dgs);
			}

			// 开线程
			new Thread(new Thread_Title()).start();
			// Both Runnables are constructed here on the UI thread, so their Handler fields attach
			// to the main looper: handleMessage runs on the UI thread while run() sleeps on the
			// worker thread.
			new Thread(new Thread_ReadDevMode()).start();
		}//else

	}// onCreate

	@Override
	protected void onResume() {
		Log.v("ll---miniGimbal----", "onResume");
		// Cleared on each resume, so a flag left over from before does not send the next header
		// refresh straight to the calibration screen.
		isPowerCloseToAtt = false;// 电源关闭校准标志清零
		super.onResume();
	}

	private void initView() {
		devNameTxt = (TextView) findViewById(R.id.devName);
		imgState = (ImageView) findViewById(R.id.imgState);
		imgMainProduct = (ImageView) findViewById(R.id.imgMainProduct);
		
		// 返回产品列表
		ImageButton imgLogo = (ImageButton) findViewById(R.id.imgLogo);
		imgLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 如果通信正常的话
				if (DataUtils.getmState() == UART_PROFILE_CONNECTED) {
					isPowerCloseToAtt = false;
					UartService.bleAdss = null;
					if (ProductActivity.mService != null) {
						ProductActivity.mService.close();
					}
					Intent intent2 = new Intent(MainActivity.this,
							ProductActivity.class);
					intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent2);
					MainActivity.this.finish();
				} else {
					Intent intent2 = new Intent(MainActivity.this,
							ProductActivity.class);
					intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent2);
					MainActivity.this.finish();
					UartService.bleAdss = null;
				}
			}
		});
		
		// 设备下拉列表
		String[] spnDeviceItems = getResources().getStringArray(
				R.array.gimbalDevice);
		spnDevice = (Spinner) findViewById(R.id.spnDevice);
		ArrayAdapter<String> adapterDevice = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, spnDeviceItems);
		adapterDevice
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnDevice.setAdapter(adapterDevice);
		spnDevice.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		gridViewMode = (GridView) findViewById(R.id.gridViewMode);
		// Entries are added in this order, and onItemClick maps each position to it: 0 control, 1
		// calibration, 2 settings, 3 more.
		ArrayList<MyGridDTO> list = new ArrayList<MyGridDTO>();		
		list.add(new MyGridDTO(getResources().getString(R.string.control), R.drawable.control));
		list.add(new MyGridDTO(getResources().getString(R.string.calibration), R.drawable.calibration));
		list.add(new MyGridDTO(getResources().getString(R.string.setting), R.drawable.setting));
		list.add(new MyGridDTO(getResources().getString(R.string.more), R.drawable.more));
		
		MyGridAdapter adapterGrid = new MyGridAdapter(getApplicationContext(),R.layout.item_gridview, list);
		gridViewMode.setAdapter(adapterGrid);

		gridViewMode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				int bleConnSt=DataUtils.getmState();
				// Every entry is blocked with a toast unless the link reports connected.
				if( bleConnSt != UART_PROFILE_CONNECTED){
					Utils.showToast(MainActivity.this.getApplicationContext(),
							 MainActivity.this.getResources().getString(R.string.disconnect), Toast.LENGTH_LONG);
				} else{
					switch (position) {
					case 0:// 控制
						Intent intent0 = new Intent(MainActivity.this,ControlActivity.class);
						intent0.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent0);
						
						break;
					case 1:// 校准
						// Calibration shows the confirmation dialog. Yes sends the power-close
						// command and leaves the dialog open; the screen only moves on when
						// uIViewHandler message 1 sets isPowerCloseToAtt and titleRunnable then
						// opens CalibAttActivity.
						isPowerCloseToAtt = false;
						dialogSure.show(); // 显示对话框
						dlgMainTxt.setText(R.string.calib_in_att);
						dlgMinorTxt.setText(R.string.calib_in_att_txt);
						
						btnSureYes.setText(R.string.sure);
						btnSureNo.setText(R.string.cancel);
						
						// 取消
						btnSureNo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogSure.dismiss();
							}
						});

						btnSureYes.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DataUtils.setSendData_1(0, COLOSE_POWER_HG, 0x01, COLOSE_POWER_GW);
							}
						});
						
						break;
					case 2:// 设置
						Intent intent2 = new Intent(MainActivity.this,SettingActivity.class);
						intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent2);

						break;
					case 3:// 更多
						Intent intent3 = new Intent(MainActivity.this,MoreActivity.class);
						intent3.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent3);

						break;
					// The grid holds four entries, so only positions 0 to 3 arise; cases 4 to 10
					// and default run only if more entries are added to the list.
					case 4:// 帮助
						Toast.makeText(MainActivity.this.getApplicationContext(), "Not open yet",Toast.LENGTH_SHORT).show();
						Intent intent4 = new Intent(MainActivity.this,HelpActivity.class);
						startActivity(intent4);
						break;
					case 5:
						Intent intent6 = new Intent(MainActivity.this,MoreActivity.class);
						intent6.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent6);
						break;
					case 6:
						Toast.makeText(MainActivity.this.getApplicationContext(),
								new StringBuilder().append(id).toString(),
								Toast.LENGTH_SHORT).show();
						break;
					case 7:
						Toast.makeText(MainActivity.this.getApplicationContext(),
								new StringBuilder().append(id).toString(),
								Toast.LENGTH_SHORT).show();
						break;
					case 8:
						Toast.makeText(MainActivity.this.getApplicationContext(),
								new StringBuilder().append(id).toString(),
								Toast.LENGTH_SHORT).show();
						break;
					case 9:
						Toast.makeText(MainActivity.this.getApplicationContext(),
								new StringBuilder().append(id).toString(),
								Toast.LENGTH_SHORT).show();
						break;
					case 10:
						Toast.makeText(MainActivity.this.getApplicationContext(),
								new StringBuilder().append(id).toString(),
								Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(MainActivity.this.getApplicationContext(),
								"",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

	}// initView
	

	/**
	 * Builds the dialog once per onCreate. Its buttons and texts are looked up through the
	 * dialog's window, because they belong to the dialog's layout and not to the activity's.
	 */
	private void initDlg() {
        // ------------mDialog------------
		dialogSure = new Dialog(this, R.style.calib_dialog);
		dialogSure.setContentView(R.layout.activity_dialog);
		dialogSure.setCanceledOnTouchOutside(false);// 点击外部不关闭
		Window window = dialogSure.getWindow();

        // ------------btn------------
		btnSureYes = (Button) window.findViewById(R.id.btnDlgYes);
		btnSureNo = (Button) window.findViewById(R.id.btnDlgNo);

		// ------------TextView------------
		dlgMainTxt = (TextView) window.findViewById(R.id.dlgMainTxt);
		dlgMinorTxt = (TextView) window.findViewById(R.id.dlgMinorTxt);

	}
	
	TextView dlgMainTxt, dlgMinorTxt;

	/**
	 * Static handler keyed only on msg.what. Message 1 closes the dialog and arms the calibration
	 * jump. Message 44 names the device from getDevNameMode: mode 1 becomes "HGS" and mode 2
	 * becomes "HG5", and each also sets DataSendBase.ID_HG_VALUE to -128. Other modes and other
	 * what values change nothing.
	 */
	static Handler uIViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dialogSure.dismiss();
				isPowerCloseToAtt = true;
				break;

			case 44:
				if (DataUtils.getDevNameMode() == 1) { // 设备名称
					DataUtils.setDevName("HGS");
					DataSendBase.ID_HG_VALUE = -128;
				}
				if (DataUtils.getDevNameMode() == 2) { // 设备名称
					DataUtils.setDevName("HG5");
					DataSendBase.ID_HG_VALUE = -128;
				}
				break;

			default:
				break;
			}
		}
	};

	// =============================================================================================================
	public void titleRunnable() {
		// 显示连接状态
		if (DataUtils.getmState() == UART_PROFILE_DISCONNECTED) {
			((TextView) findViewById(R.id.devName)).setText(getText(R.string.disconnect));
			((TextView) findViewById(R.id.devName)).setTextColor(getResources().getColor(R.color.redColor));
			((ImageButton) findViewById(R.id.imgState)).setBackgroundResource(R.drawable.ble_noconnect);
		} else { 
			((TextView) findViewById(R.id.devName)).setText(DataUtils.getDevName());
			((TextView) findViewById(R.id.devName)).setTextColor(getResources().getColor(R.color.logoColor));
			((ImageButton) findViewById(R.id.imgState)).setBackgroundResource(R.drawable.ble_connect);
		}
		
		// 监控体感校准
		if(isPowerCloseToAtt == true){
			// Runs on the UI thread every 500 ms through Thread_Title. The flag is cleared first,
			// so the dialog is closed, CalibAttActivity is started and this screen finishes only
			// once per arming.
			isPowerCloseToAtt = false;
			dialogSure.dismiss();
			Intent intent = new Intent(MainActivity.this,CalibAttActivity.class);
			startActivity(intent);
			finish();
		}
		// ----------------------------------------------

	}
	
	//========横竖屏切换，不销毁=================================================================================================
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}	
	
	// =========================================================================================================================
	class Thread_Title implements Runnable {
		/**
		 * Each message, whatever its what value, causes one titleRunnable call on the UI thread.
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
			// Posts a refresh every 500 ms, with the first message sent before the first sleep, until
			// the screen is destroyed. An interrupt is only printed and the loop goes on.
			while (!isDestroyed()) {
				try {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);       
					TimeUnit.MILLISECONDS.sleep(500);		// 安卓线程休眠
				} catch (InterruptedException e) {
					System.out.println("handler");
				} // try
			}// while
		}// run

	}// Thread_Title=====================================================================================

	// 查询设备类型=========================================================================================================================
	class Thread_ReadDevMode implements Runnable {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Each message sends one mode query, and once getDevNameMode is non-zero it writes
				// the device name into the header.
				DataUtils.setSendData_0(1, READ_MODE_HG, READ_MODE_GW);
				if (DataUtils.getDevNameMode() != 0) {
					((TextView) findViewById(R.id.devName)).setText(DataUtils.getDevName());
				}

				super.handleMessage(msg);
			}
		};

		@Override
		public void run() {
			while (!isDestroyed()) {
				try {
					// The loop ends as soon as getDevNameMode is non-zero or the screen is destroyed;
					// until then it queries every 500 ms.
					if (DataUtils.getDevNameMode() != 0) {
						break;
					}
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);       
					TimeUnit.MILLISECONDS.sleep(500);		// 安卓线程休眠
				} catch (InterruptedException e) {
					System.out.println("handler");
				} // try
			}// while
		}// run
	}// Thread_ReadDevMode

	// 按键返回=====================================================================================

	@Override
	public void onBackPressed() {
		long curTime = System.currentTimeMillis();
		// Leaving takes two presses within 2000 ms. The first press finds firstExitTime at 0, so
		// the difference is large: it only shows a toast and stores its time. A press at +1500 ms
		// then leaves, while one at +2500 ms shows the toast again and restarts the window.
		if (curTime - firstExitTime < 2000) {
			// 如果通信正常的话
			if (DataUtils.getmState() == UART_PROFILE_CONNECTED) {
				// Same exit steps as the logo button: closing the service and clearing state only
				// when connected.
				isPowerCloseToAtt = false;
				UartService.bleAdss = null;
				if (ProductActivity.mService != null) {
					ProductActivity.mService.close();
				}
				Intent intent2 = new Intent(MainActivity.this,ProductActivity.class);
				intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent2);
				MainActivity.this.finish();
			} else {
				Intent intent2 = new Intent(MainActivity.this,ProductActivity.class);
				intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent2);
				MainActivity.this.finish();
				UartService.bleAdss = null;
			}
		} else {
			Toast.makeText(this, R.string.double_quit, Toast.LENGTH_SHORT).show();
			firstExitTime = curTime;
		}
	}// =====================================================================================

}// Class
