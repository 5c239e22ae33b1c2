/*
 * Secondary screen with a connection header and a two-entry list. The header is filled once in
 * onCreate and then refreshed every 1000 ms by a worker thread that posts to a UI-thread Handler.
 * The first entry and the layoutMore area open a web page in a browser, with a toast if no browser
 * is found. The second entry opens UpgradeActivity. Back and the logo both bring MainActivity to
 * the front and close this screen.
 */
package com.velronor.miniGimbal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velronor.GimbalSetting.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class MoreActivity extends Activity implements Constants {
	private ListView listMore;
	/**
	 * Read only by the timer in doUpgrade, which keeps sending while this is false.
	 */
	private boolean hasReciveData = false;// 标志，是否接收到升级应答

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);

		initView();
		// Called once directly so that the header is filled before the thread's first message,
		// which only arrives after a 1000 ms sleep.
		titleRunnable();

		new Thread(new Thread_Title()).start();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Runs when an intent reaches the existing instance, such as a start with
		// REORDER_TO_FRONT, and registers the screen with SysApplication on each such delivery.
		SysApplication.getInstance().addActivity(this);
		
		super.onNewIntent(intent);
	}

	// 重载按钮事件
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(MoreActivity.this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		// super.onBackPressed finishes this screen after MainActivity has been brought forward.
		super.onBackPressed();
	}
	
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
	}

	private void initView() {
		// 返回首页
		ImageButton imgLogo = (ImageButton) findViewById(R.id.imgLogo);
		imgLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				MoreActivity.this.finish();
			}
		});
		// 更多列表
		LinearLayout layoutMore = (LinearLayout) findViewById(R.id.layoutMore);
		layoutMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// startActivity throws ActivityNotFoundException when no app handles ACTION_VIEW;
				// the catch turns that into a toast.
				try {
					Intent intent = new Intent();
					intent.setData(Uri.parse("http://www.baidu.com"));
					intent.setAction(Intent.ACTION_VIEW);
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(MoreActivity.this, "No browser",Toast.LENGTH_SHORT).show();
				}
			}
		});

		String[] mListIcon = new String[] { 
				getResources().getString(R.string.about_us), 
				getResources().getString(R.string.device_version)};

		listMore = (ListView) findViewById(R.id.listMore);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(MoreActivity.this,R.layout.item_list, mListIcon);
		listMore.setAdapter(adapter);
		listMore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int pos, long id) {

				// Position 0 opens the same web page as layoutMore and position 1 opens
				// UpgradeActivity; the list holds only these two entries.
				switch (pos) {
				case 0:// 关于我们
					try {
						Intent intent = new Intent();
						intent.setData(Uri.parse("http://www.baidu.com"));
						intent.setAction(Intent.ACTION_VIEW);
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(MoreActivity.this, "No browser",Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:// 设备版本
					Intent intent = new Intent(MoreActivity.this, UpgradeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					break;
				}
			}

			// Schedules a Timer with no delay and a 2000 ms period that calls sendUpdateData on
			// every tick while hasReciveData is false; nothing here cancels the timer.
			private void doUpgrade() {
				Timer mTimer = new Timer();
				mTimer.schedule(new TimerTask() {
					public void run() {
						if (!hasReciveData) {
							sendUpdateData();// 发送升级数据
						}
					}
				}, 0, 2000);
			}
		});
	}

	private void sendUpdateData() {
	}

	//title=========================================================================================================================
	class Thread_Title implements Runnable {		
		/**
		 * Built on the UI thread when onCreate constructs Thread_Title, so titleRunnable runs
		 * there.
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
			// Sleeps before sending, so refreshes start 1000 ms after launch and come 1000 ms
			// apart, until the screen is destroyed. Interrupts are printed and ignored.
			while (!isDestroyed()) {
				try {
					// 安卓线程休眠
					TimeUnit.MILLISECONDS.sleep(1000);

					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} catch (InterruptedException e) {
					System.out.println("handler");
				} // try
			}// while
		}// run
	}// Thread_Title=====================================================================================
}
