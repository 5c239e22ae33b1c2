/*
 * Shows the help screen: a list of tutorial entries that each open WebViewActivity with a page
 * address in the "url" extra. onCreate builds the list, draws the connection status once, then
 * starts a loop. Each second that loop posts to a Handler, which redraws the status from DataUtils
 * on the main thread until isDestroyed is true. Back returns to MainActivity and finishes this
 * screen.
 */
package com.velronor.miniGimbal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velronor.GimbalSetting.R;

import java.util.concurrent.TimeUnit;

public class HelpActivity extends Activity implements Constants{
	private ListView listHelp;
	/**
	 * Its switch has no cases, so any message it receives has no effect.
	 */
	static Handler	uIViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}
		}

	};

	public HelpActivity() {

	}

	/**
	 * 生命周期
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initView();
		titleRunnable();
		new Thread(new Thread_Title()).start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Registers with SysApplication each time an existing instance receives a new intent.
		SysApplication.getInstance().addActivity(this);
		super.onNewIntent(intent);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, MainActivity.class);
		// Brings an existing MainActivity forward rather than stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}

	public void titleRunnable() {
		// Touches views, so it must run on the main thread. The Thread_Title handler makes sure of
		// that.
		if (DataUtils.getmState() == UART_PROFILE_DISCONNECTED) {
			((TextView) findViewById(R.id.devName)).setText(getText(R.string.disconnect));
			((TextView) findViewById(R.id.devName)).setTextColor(getResources().getColor(R.color.redColor));
			((ImageButton) findViewById(R.id.imgState)).setBackgroundResource(R.drawable.state_wait);
		} else {
			((TextView) findViewById(R.id.devName)).setText(DataUtils.getDevName());
			((TextView) findViewById(R.id.devName)).setTextColor(getResources().getColor(R.color.logoColor));
			((ImageButton) findViewById(R.id.imgState)).setBackgroundResource(R.drawable.state_succse);
		}

	}

	class Thread_Title implements Runnable {
		/**
		 * Created in a field initializer that runs when onCreate constructs Thread_Title on the
		 * main thread, so this Handler is bound to the main looper.
		 */
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// 接收消息并且去更新UI线程上的控件内容
				titleRunnable();
				super.handleMessage(msg);
			}

		};

		@Override
		public void run() {
			// ends once the screen is destroyed
			while (!isDestroyed()) {
				try {
					// Sleeps before posting, so the first periodic redraw comes one second after
					// onCreate. An interrupt only prints a line and the loop continues.
					TimeUnit.MILLISECONDS.sleep(1000);
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} catch (InterruptedException e) {
					System.out.println("handler");
				}
			}
		}
	}

	/**
	 * 页面初始化
	 */
	private void initView() {
		// Positions 0 to 5 match the switch cases. Position 5 falls to default, which opens the
		// same page as position 4.
		String[] mListIcon = { "APP使用说明", "校准教程", "升级教程", "云台使用教程", getResources().getString(R.string.feedback),
				getResources().getString(R.string.version_information)};
		listHelp = (ListView) findViewById(R.id.listHelp);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_list, mListIcon);
		listHelp.setAdapter(adapter);
		listHelp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					// Each entry builds a fresh Intent whose Bundle carries the page under the key
					// "url".
					Intent intent = new Intent(HelpActivity.this, WebViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("url", "http://docs.example:8080/index.php/download/");
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case 1:
					intent = new Intent(HelpActivity.this, WebViewActivity.class);
					bundle = new Bundle();
					bundle.putString("url", "http://docs.example:8080/index.php/explorer");
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case 2:
					intent = new Intent(HelpActivity.this, WebViewActivity.class);
					bundle = new Bundle();
					bundle.putString("url", "http://www.vendor.example/aboutus.shtml");
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case 3:
					intent = new Intent(HelpActivity.this, WebViewActivity.class);
					bundle = new Bundle();
					bundle.putString("url", "http://docs.example:8080/index.php/studio");
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case 4:
					intent = new Intent(HelpActivity.this, WebViewActivity.class);
					bundle = new Bundle();
					bundle.putString("url", "http://docs.example:8080/index.php/gimset");
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				
				default:
					intent = new Intent(HelpActivity.this, WebViewActivity.class);
					bundle = new Bundle();
					bundle.putString("url", "http://docs.example:8080/index.php/gimset");
					intent.putExtras(bundle);
					startActivity(intent);
					break;

				}
			}
		});
	}

	/**
	 * 使用教程的按钮点击事件
	 */
	public void onBtnClick(View view) {
		// Only btn_cancel does anything. Its frame format depends on DataSendBase.ID, and it is
		// written directly with writeRXCharacteristic rather than queued through
		// DataUtils.sendData.
		int id = view.getId();
		switch (id) {
		case R.id.btn_cancel:
			ProductActivity.mService.writeRXCharacteristic(DataSendBase.dataWorkMode());
			Toast.makeText(HelpActivity.this, "btnHelp\n 然并卵", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	
}
