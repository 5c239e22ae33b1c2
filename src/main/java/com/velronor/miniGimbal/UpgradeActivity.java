/*
 * Loads a firmware package from external storage, copying it from the app assets the first time,
 * checks its 32-byte trailer, splits it into three images and streams them to the gimbal in frames
 * of up to 1056 bytes as the gimbal asks for them. onResume reads the package and asks the gimbal
 * for its serial number and version. Confirming the upgrade dialog runs doUpdate, which repeats an
 * upgrade request every 2 s until the static handler sees the accepted reply. Each frame request
 * that reaches uIViewHandler goes to sendData, which slices the matching image into the shared
 * sendFileData buffer and starts a SendVastFileThread to send it, while the handler moves the
 * progress dialog. Most state is static so that the static handler and the sender threads can
 * reach it without an activity reference.
 */
package com.velronor.miniGimbal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velronor.GimbalSetting.R;
import com.hoho.android.usbserial.util.HexDump;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class UpgradeActivity extends Activity implements Constants {

	public static final String ENCODING = "UTF-8";

	private TextView update_info;
	private TextView lastest_version;
	private TextView btnSure;
	private TextView btnCancel;
	public static Dialog updateDialog;
	public static Dialog sendFileDialog;
	public static Dialog finishDialog;

	private ImageButton imgLogo;
	private Button btnUpgrade;
	private Button btnFresh;
	/**
	 * Starting value only; getFromAssets overwrites it with the absolute path of the package it
	 * reads.
	 */
	public static String mPath = "/storage/emulated/0/Gimbal/";

	private String vast = "Gimbal.3vast";
	public static InputStream fileIns = null;

	public static int mTotalCount = 0;
	public static float mTotalCapacityKB = 0;

	/**
	 * The last 32 bytes of the package, filled by readOriginal2Hex. Bytes 0 to 4 hold the
	 * signature, 8 to 19 hold three little-endian image sizes, and 28 to 31 hold the version.
	 */
	public static byte[] byteEnd = new byte[32];
	public static byte[] byteF1, byteF2, byteF3;
	/**
	 * Byte sizes of the three images, which lie back to back from offset 0 in the package.
	 */
	public static int firmware_No1, firmware_No2, firmware_No3;
	public static byte FM_VERSION_1 = 0x00, FM_VERSION_2 = 0x00, FM_VERSION_3 = 0x00, FM_VERSION_4 = 0x00;
	public static byte[] FM_VERSION;
	/**
	 * Frame counts per image, derived from the sizes in readOriginal2Hex, used both to slice
	 * frames and to measure progress.
	 */
	public static int FM_NUM_1 = 0x00, FM_NUM_2 = 0x00, FM_NUM_3 = 0x00;
	public static byte[] FM_NUM;

	/**
	 * doUpdate schedules its resend task here; the accepted reply cancels it and sets it to null
	 * so the next doUpdate builds a new Timer, because a cancelled Timer cannot take new tasks.
	 */
	public static Timer requestTimer = new Timer();
	/**
	 * Set in onCreate before initView, which builds the three dialogs on it.
	 */
	public static Context mContext;
	static Handler uIViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case 52:// 固件版本
					// Joins the whole part in arg2 with a thousandths part in arg1, e.g. arg2 = 1
					// and arg1 = 3 give 1.003.
					double version = msg.arg2 + msg.arg1 / 1000.0;
					img_version.setText(version + "");
					break;

				case -100:// 序列号
					Bundle sn_bundle = msg.getData();
					String stringMainBoard = sn_bundle.getString("sn");
					img_code.setText(stringMainBoard);
					break;

				case -32:// 云台已接受升级请求
					// Stopping the timer here ends the every-2-second repeat of the upgrade
					// request started by doUpdate.
					beginSendData = true;
					if (requestTimer != null) {
						requestTimer.cancel();
						requestTimer = null;
					}
					if (updateDialog.isShowing()) {
						updateDialog.dismiss();
					}
					break;

				case 11:// progress of the file streamed by SendFileThread
					mProgress.setProgress(((Number) msg.obj).intValue());
					mProgressPercent.setText(((Number) msg.obj).intValue() + "%");
					break;

				case -29:// 云台请求升级包数据帧
					if (updateDialog.isShowing()) {
						updateDialog.dismiss();
					}
					if (!sendFileDialog.isShowing()) {
						sendFileDialog.show();
					}
					if (beginSendData == true) {
						beginSendData = false;
					}
					// arg1 picks the image (1 to 3) and arg2 the frame index inside it; sendData
					// turns these into a packet on a new thread.
					int id = msg.arg1;
					int frame = msg.arg2;
					System.out.println("ll--云台升级包请求帧 电机 " + id + " 帧数  " + frame);
					sendData(id, frame);
					// hasSendCapacityKB is a running frame count across all three images, not a
					// byte count. With 5 frames per image, a request for image 2 frame 3 gives 5 +
					// 3 = 8 of 15, so 53%.
					if (hasSendCapacityKB <= (FM_NUM_1 + FM_NUM_2 + FM_NUM_3) ) {
						float pressent = hasSendCapacityKB / (float)(FM_NUM_1 + FM_NUM_2 + FM_NUM_3) * 100;
						System.out.println("ll--get data " + (int)pressent);
					mProgress.setProgress(	(int)pressent);
					mProgressPercent.setText(String.valueOf((int)pressent) + "%");
						// Only the end request for image 3 (frame == FM_NUM_3) can move the bar to
						// 100%.
						if (	(int)pressent > 99 && frame == FM_NUM_3) {
							sendFileDialog.setTitle(R.string.update_sucess);
							mProgress.setProgress(100);
							mProgressPercent.setText(String.valueOf((int)pressent) + "%");
						}
					}
					// Image 3 frame FM_NUM_3 is the zero-length end frame, so it closes the
					// sending dialog and shows the finish dialog. The 1 s sleep blocks the thread
					// this handler runs on.
					if (id == 3 && frame == FM_NUM_3) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						sendFileDialog.dismiss();
						finishDialog.show();
					}
					break;

				default:
					break;
			}
		}
	};

	private boolean disConnected;
	private int mProgressStatus = 0;
	private static ProgressBar mProgress;
	private static TextView mProgressPercent;
	public static File vastFile;
	private Handler mSendHandler = new Handler();
	private static final int REC_REQUESTCODE = 0;
	public String firmwareName;
	private static TextView img_version;
	private static TextView img_code;
	public static float firmwareSize;
	public String firmware_VelronorFlag;
	public int firmwareVersion;
	private static TextView btnfinish;
	private static boolean beginSendData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade);
		// Keeps the screen on so the display does not turn off while the transfer runs.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mContext = this;
		initView();
		// Starts the loop that refreshes the connection title every 500 ms until the activity is
		// destroyed.
		Thread thread = new Thread(new Thread_Title());
		thread.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the package is read again and the gimbal is asked again for its
		// serial number and version.
		getFromAssets(filestr);
		readFirmVersion();
	}

	private void initView() {
		btnUpgrade = (Button) findViewById(R.id.btnUpgrade);
		// Stays disabled unless readOriginal2Hex finds the expected signature in the package
		// trailer.
		btnUpgrade.setEnabled(false);
		img_version = (TextView) findViewById(R.id.img_version);
		img_code = (TextView) findViewById(R.id.img_code);
		btnFresh = (Button) findViewById(R.id.btnFresh);
		lastest_version = (TextView) findViewById(R.id.lastest_version);
		updateDialog = new Dialog(mContext);
		updateDialog.setContentView(R.layout.dialog_upgrade);
		updateDialog.setCanceledOnTouchOutside(false);
		btnSure = (TextView) updateDialog.findViewById(R.id.btnSure);
		btnCancel = (TextView) updateDialog.findViewById(R.id.btnCancel);
		btnSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateDialog.dismiss();
				doUpdate();
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateDialog.dismiss();
			}
		});
		sendFileDialog = new Dialog(mContext);
		sendFileDialog.setContentView(R.layout.dialog_downing);
		sendFileDialog.setCanceledOnTouchOutside(false);
		mProgress = (ProgressBar) sendFileDialog.findViewById(R.id.mProgress);
		mProgress.setProgress(0);
		mProgressPercent = (TextView) sendFileDialog.findViewById(R.id.mProgressPercent);
		finishDialog = new Dialog(mContext);
		finishDialog.setContentView(R.layout.dialog_finish);
		btnfinish = (TextView) finishDialog.findViewById(R.id.btnfinish);
		btnfinish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves the activity once the finish dialog is acknowledged.
				onBackPressed();
				finishDialog.dismiss();
			}
		});
	}

	/**
	 * Dispatches clicks by view id: the upgrade button only opens the confirm dialog, and refresh
	 * asks the gimbal again for its version and serial number.
	 */
	public void onBtnClick(View view) {
		int id = view.getId();
		switch (id) {

			case R.id.btnUpgrade:// 升级
				updateDialog.show();
				break;

			case R.id.btnFresh:// 刷新
				readFirmVersion();
				break;

			default:
				break;
		}
	}

	/**
	 * Builds the 10-byte upgrade request: 0x80 and two command bytes, four version bytes at 3 to
	 * 6, then the three frame counts at 7 to 9, each cut to its low 8 bits. It expects
	 * readOriginal2Hex to have set FM_VERSION.
	 */
	void doUpdate() {
		mProgressStatus = 0;
		requestData[0] = (byte) 0x80;
		requestData[1] = UPGRADE_REQUEST_HG;
		requestData[2] = UPGRADE_RANGE_HG;

		System.arraycopy(FM_VERSION, 0, requestData, 3, FM_VERSION.length);
		requestData[7] = (byte) FM_NUM_1;
		requestData[8] = (byte) FM_NUM_2;
		requestData[9] = (byte) FM_NUM_3;
		System.out.println("ll---miniGimbal----" + HexDump.toHexString(requestData));
		if (requestTimer == null) {
			requestTimer = new Timer();
		}
		// First send is immediate (delay 0), then it repeats every 2000 ms until the accepted
		// reply in uIViewHandler cancels the timer.
		requestTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				DataSendBase.dataHGS_Command(requestData);
			}
		}, 0, 2000);
	}

	/**
	 * Filled by doUpdate; the timer task reads it on the timer thread.
	 */
	byte[] requestData = new byte[10];
	static int bLength = 0;
	public static long hasSendCapacityKB = 0;
	public static byte[] sendFileData;
	int sendtime = 1;
	private String filestr = "HGS_V1.003_t3_20180610.3vast";

	/**
	 * Uses the file on external storage if it already exists and copies it from assets only when
	 * it is missing, so an existing file is never replaced. Size, name and parsed images all come
	 * from the file at that path.
	 */
	public void getFromAssets(String filestr){
		mPath = "/mnt/sdcard/" + filestr;
		vastFile = new File(mPath);
		if(!vastFile.exists()){
			copyFilesFromAssets(getApplicationContext(), filestr, mPath);
		}
		mPath = vastFile.getAbsolutePath();
		firmwareName = vastFile.getName();
		firmwareSize = vastFile.length();
		// Kilobytes as a float, e.g. 10240 bytes give 10.0.
		mTotalCapacityKB = firmwareSize / 1024;
		readOriginal2Hex(mPath);
	}


	/**
	 * AssetManager.list returns entries for a directory and an empty array for a plain file, which
	 * decides between recursing into the directory and copying a single file. Any exception is
	 * printed, and the copy stops at that point.
	 */
	public static void copyFilesFromAssets(Context context, String assetsPath, String savePath) {
		try {
			String fileNames[] = context.getAssets().list(assetsPath);// 获取assets目录下的所有文件及目录名
			if (fileNames.length > 0) {// 如果是目录
				System.out.println("ll---miniGimbal---- file 1  = " + assetsPath);
				File file = new File(savePath);
				file.mkdirs();// 如果文件夹不存在，则递归
				for (String fileName : fileNames) {
					copyFilesFromAssets(context, assetsPath + "/" + fileName, savePath + "/" + fileName);
				}
			} else {// 如果是文件
				System.out.println("ll---miniGimbal---- file 2  = " + assetsPath);
				InputStream is = context.getAssets().open(assetsPath);
				FileOutputStream fos = new FileOutputStream(new File(savePath));
				byte[] buffer = new byte[1024];
				int byteCount = 0;
				while ((byteCount = is.read(buffer)) != -1) {// 循环从输入流读取
																												 // buffer字节
					fos.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
				}
				fos.flush();// 刷新缓冲区
				is.close();
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * 从指定url中下载文本内容，并以字符串的形式返回
	 *
	 * @param urlStr
	 */
	public String downLoadText(String urlStr) {
		// Lines are joined with no separator, and on a network error the text read so far (often
		// empty) is returned.
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	/**
	 * Gives the size reported by FileInputStream.available. A missing file is created empty and 0
	 * is returned.
	 */
	public static  long getFileSize(File f) throws Exception {
		long size = 0;
		if(f.exists()){
			FileInputStream fis = new FileInputStream(f);
			size = fis.available();
			fis.close();
		}else{
			f.createNewFile();
			Log.e("获取文件大小","文件不存在!");
		}
		return size;

	}
	/**
	 * Returns null unless the path is a directory; otherwise returns its direct entries.
	 */
	private static File[] getAllFilesInPath(String path){
		File[] files = null;
		File file = new File(path);
		if(!file.isDirectory())
			Log.v("trans", "传入的不是文件路径");
		else if(!file.exists())
			Log.v("trans", "文件夹不存在");
		else{
			files = file.listFiles();
			Log.v("trans", "files:"+files);
		}
		return files;
	}

	/**
	 * Returns the name of the last plain file among the given entries; names found inside
	 * subdirectories do not set the result.
	 */
	private String getFileName(File[] files) {
		String fileNametxt = null;
		if (files != null) {// 先遍历文件夹
			for (File f : files) {
				if (f.isDirectory()) {
					Log.i("trace", "若是文件目录。继续读1" + f.getName().toString() + f.getPath().toString());
					getFileName(f.listFiles());
					Log.i("trace", "若是文件目录。继续读2" + f.getName().toString() + f.getPath().toString());
				} else {
					fileNametxt = f.getName();
				}
			}
		}
		return fileNametxt;
	}
	/**
	 * Joins the text of every .3vast file in the tree, read as GBK with a newline after each line.
	 * Files that fail to open or read are logged and skipped.
	 */
	protected String getFileContent(File[] files) {
		String content = "";// 文件内容字符串
		if (files != null) {// 先遍历文件夹
			for (File f : files) {
				if (f.isDirectory()) {
					Log.i("trace", "若是文件目录。继续读1" + f.getName().toString() + f.getPath().toString());
					content += getFileContent(f.listFiles());
					Log.i("trace", "若是文件目录。继续读2" + f.getName().toString() + f.getPath().toString());
				} else {
					if (f.getName().endsWith(".3vast")) {// 读取扩展名.3vast
						try {
							InputStream instream = new FileInputStream(f);
							if (instream != null) {
								InputStreamReader inputreader = new InputStreamReader(instream, "GBK");// GBK编码
								BufferedReader buffreader = new BufferedReader(inputreader);
								String line = "";
								// 分行读取
								while ((line = buffreader.readLine()) != null) {
									content += line + "\n";
								}
								instream.close();// 关闭输入流
							}
						} catch (java.io.FileNotFoundException e) {
							Log.d("TestFile", "The File doesn't not exist.");
						} catch (IOException e) {
							Log.d("TestFile", e.getMessage());
						}
					}
				}
			}
			return content;
		}
		return content;
	}
	public void readOriginal2Hex(String file) {
		try (RandomAccessFile fileSource = new RandomAccessFile(file, "r")) {
			System.out.println("ll---miniGimbal---- file = " + file);
			System.out.println("ll---miniGimbal---- filesize = " + fileSource.length());
			// The trailer is always the last 32 bytes, so a file shorter than 32 bytes fails this
			// seek and the IOException is printed.
			fileSource.seek(fileSource.length() - 32);
			for (int i = 0; i < byteEnd.length; i++) {
				byteEnd[i] = fileSource.readByte();
			}
			System.out.println(
					"ll---miniGimbal----bytesLen:" + byteEnd.length + "  bytes:" + HexDump.toHexString(byteEnd));

			firmware_No1 = recvToGimbal(8, byteEnd);
			firmware_No2 = recvToGimbal(12, byteEnd);
			firmware_No3 = recvToGimbal(16, byteEnd);

			// Integer division runs before ceil, so this is size / 1056 + 1. For 5000 bytes: 5000
			// / 1056 = 4, giving 5 frames, 0 to 3 full and frame 4 holding 5000 % 1056 = 776
			// bytes.
			FM_NUM_1 = (int) (Math.ceil(firmware_No1 / 1056) + 1);
			FM_NUM_2 = (int) (Math.ceil(firmware_No2 / 1056) + 1);
			FM_NUM_3 = (int) (Math.ceil(firmware_No3 / 1056) + 1);

			// The four version bytes as hex digits read as a decimal number, e.g. 00 01 00 03
			// gives "00010003" and then 10003. A hex letter throws NumberFormatException, which is
			// caught, so the rest of the parse is skipped.
			firmwareVersion = Integer.parseInt(HexDump.toHexString(byteEnd, 28, 4));
			System.out.println("ll---miniGimbal----firmwareVersion:" + firmwareVersion);
			String versionHex = HexDump.toHexString(byteEnd, 28, 4);
			FM_VERSION = hexString2Bytes(versionHex);
			// Only a matching 5-byte signature enables the upgrade button and sizes the image
			// buffers; any other trailer returns before the images are read.
			if (HexDump.toHexString(byteEnd, 0, 5).equals("686F68656D")) {
				firmware_VelronorFlag = "velronor";
				btnUpgrade.setEnabled(true);
				byteF1 = new byte[firmware_No1];
				byteF2 = new byte[firmware_No2];
				byteF3 = new byte[firmware_No3];
			} else {
				return;
			}
			System.out.println("ll---miniGimbal----==" + HexDump.toHexString(byteEnd, 0, 5));

			fileSource.seek(0);
			for (int i = 0; i < byteF1.length; i++) {
				byteF1[i] = fileSource.readByte();
			}
			System.out
					.println("ll---miniGimbal----bytesLen:" + byteF1.length + "  bytes:" + HexDump.toHexString(byteF1));

			// The second image starts right after the first, and the third after both, as the
			// seeks below show.
			fileSource.seek(firmware_No1);
			for (int i = 0; i < byteF2.length; i++) {
				byteF2[i] = fileSource.readByte();
			}
			System.out
					.println("ll---miniGimbal----bytesLen:" + byteF2.length + "  bytes:" + HexDump.toHexString(byteF2));
			fileSource.seek(firmware_No1 + firmware_No2);
			for (int i = 0; i < byteF3.length; i++) {
				byteF3[i] = fileSource.readByte();
			}
			System.out
					.println("ll---miniGimbal----bytesLen:" + byteF3.length + "  bytes:" + HexDump.toHexString(byteF3));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException | NumberFormatException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same little-endian sum as the byte[] overload, read from a list and returned as a float.
	 */
	public static float recvToGimbal(int x, List<Byte> recvList) {
		int ix = Integer.parseInt(HexDump.toHexString(recvList.get(x)), 16);
		int ix1 = Integer.parseInt(HexDump.toHexString(recvList.get(x + 1)), 16) * 256;
		int ix2 = Integer.parseInt(HexDump.toHexString(recvList.get(x + 2)), 16) * 256 * 256;
		int ix3 = Integer.parseInt(HexDump.toHexString(recvList.get(x + 3)), 16) * 16777216;
		Log.i("ll---miniGimbal----", "ix:" + ix + " ix:" + ix1 + " ix:" + ix2 + " ix:" + ix3);
		float recvxy = ix + ix1 + ix2 + ix3;
		return recvxy;
	}

	/**
	 * Reads 4 bytes from x as an unsigned little-endian value: bytes 10 27 00 00 give 16 + 39 *
	 * 256 = 10000.
	 */
	public static int recvToGimbal(int x, byte[] data) {
		int ix = Integer.parseInt(HexDump.toHexString(data[x]), 16);
		int ix1 = Integer.parseInt(HexDump.toHexString(data[x + 1]), 16) * 256;
		int ix2 = Integer.parseInt(HexDump.toHexString(data[x + 2]), 16) * 256 * 256;
		int ix3 = Integer.parseInt(HexDump.toHexString(data[x + 3]), 16) * 16777216;
		int recv = ix + ix1 + ix2 + ix3;
		return recv;
	}

	/**
	 * Maps image 1 to 3 onto ids 0x81 to 0x83 and fills the static sendFileData: frames below
	 * FM_NUM - 1 take 1056 bytes, the last data frame takes size % 1056, and frame == FM_NUM sends
	 * an empty end frame. Negative frames send nothing.
	 */
	static void sendData(int id, int frame) {
		if (frame < 0) {
			return;
		}
		if (id == 1) {
			id = 0x81;
			if (frame < FM_NUM_1 - 1) {
				bLength = 1056;
				sendFileData = new byte[bLength];
				System.arraycopy(byteF1, frame * 1056, sendFileData, 0, bLength);
			} else if (frame == FM_NUM_1 - 1) {
				bLength = byteF1.length % 1056;
				sendFileData = new byte[bLength];
				System.arraycopy(byteF1, frame * 1056, sendFileData, 0, bLength);
			} else if (frame == FM_NUM_1) {
				bLength = 0;
			}
			// Records overall progress as frames of the earlier images plus this frame, which
			// uIViewHandler reads after this returns.
			hasSendCapacityKB = frame ;
		}

		if (id == 2) {
			id = 0x82;
			if (frame < FM_NUM_2 - 1) {
				bLength = 1056;
				sendFileData = new byte[bLength];
				System.arraycopy(byteF2, frame * 1056, sendFileData, 0, bLength);
			} else if (frame == FM_NUM_2 - 1) {
				bLength = byteF2.length % 1056;
				sendFileData = new byte[bLength];
				System.arraycopy(byteF2, frame * 1056, sendFileData, 0, bLength);
			} else if (frame == FM_NUM_2) {
				bLength = 0;
			}
			hasSendCapacityKB = FM_NUM_1 + frame ;

		}

		if (id == 3) {
			id = 0x83;
			if (frame < FM_NUM_3 - 1) {
				bLength = 1056;
				sendFileData = new byte[bLength];
				System.arraycopy(byteF3, frame * 1056, sendFileData, 0, bLength);
			} else if (frame == FM_NUM_3 - 1) {
				bLength = byteF3.length % 1056;
				sendFileData = new byte[bLength];
				System.arraycopy(byteF3, frame * 1056, sendFileData, 0, bLength);
			} else if (frame == FM_NUM_3) {
				bLength = 0;
			}
			hasSendCapacityKB = FM_NUM_1 + FM_NUM_2 + frame ;

		}

		System.out.println("ll---miniGimbal----ID = " + id + " frame = " + (byte) frame);
		// The thread copies from the static sendFileData when it runs, so it depends on that field
		// still holding this frame's data and not one set by a later call.
		SendVastFileThread run = new SendVastFileThread(id, frame, bLength);
		new Thread(run).start();

		}
	/**
	 * Sends the serial-number query, waits 100 ms, then the version query, on a background thread
	 * so the UI thread does not block on the sleep.
	 */
	void readFirmVersion() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] data = new byte[2];
				data[0] = (byte) 0x80;
				data[1] = GET_IMG_SN;
				DataSendBase.dataHGS_Command(data);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				data = new byte[2];
				data[0] = (byte) 0x80;
				data[1] = GET_IMG_VERSION;
				DataSendBase.dataHGS_Command(data);
			}
		});
		thread.start();
	}
	/**
	 * Masks each byte to 0 to 255 and pads to two uppercase digits, e.g. {0x0A, 0xFF} gives
	 * "0AFF".
	 */
	public static String bytes2HexString(byte[] b) {
		StringBuffer result = new StringBuffer();
		String hex;
		for (int i = 0; i < b.length; i++) {
			hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			result.append(hex.toUpperCase());
		}      
		return result.toString();
	}
	/**
	 * Reads two hex characters per byte, so "0AFF" gives {0x0A, 0xFF}; a trailing odd character is
	 * dropped.
	 */
	public static byte[] hexString2Bytes(String src)
	{
		int l = src.length() / 2;
		byte[] ret = new byte[l];
		for (int i = 0; i < l; i++)
		{
			ret[i] = Integer
					.valueOf(src.substring(i * 2, i * 2 + 2), 16).byteValue();
		}
		return ret;
	}
	/**
	 * Keeps the low 8 bits of the character code, e.g. 'A' gives 65.
	 */
	public static Byte char2Byte(Character src){
		return Integer.valueOf(src).byteValue();
	}

	/**
	* 将字节数组转换成16进制字符串
	* @param b
	* @return String
	 */ 
	public static String byte2hex(byte[] b) {
	// Same output as bytes2HexString, built by joining strings.
	String hs = "";
	for (int n = 0; n < b.length; n++) {
	String stmp = (Integer.toHexString(b[n] & 0XFF));
	if (stmp.length() == 1){ 
									hs += ("0" + stmp);
								}else{ 
									hs += (stmp);
								}
	}
				 //转大写
				 return hs.toUpperCase();
			}
	/**
	 * Sends one frame packet: id, data command, frame index cut to 8 bits, length low and high
	 * bytes, then the payload. A 776-byte frame gets length bytes 0x08, 0x03. Exceptions are
	 * swallowed.
	 */
	static class SendVastFileThread implements Constants, Runnable
	{
		int id, frame, bLength;
		SendVastFileThread(int id1, int frame1, int bLength1)
		{
			id = id1;
			frame = frame1;
			bLength = bLength1;
		}
		public void run()
		{
			try
			{
				if (bLength > 0) {
					byte[] sendData = new byte[bLength + 5];
					sendData[0] = (byte) id;
					sendData[1] = SEND_DATA_HG;
					sendData[2] = (byte) frame;

					sendData[3] = (byte) (bLength & 0xff);
					sendData[4] = (byte) (bLength >> 8);

					System.arraycopy(sendFileData, 0, sendData, 5, bLength);

					DataSendBase.dataHGS_Command(sendData);
				} else {
					byte[] sendData = new byte[5];
					sendData[0] = (byte) id;
					sendData[1] = SEND_DATA_HG;
					sendData[2] = (byte) frame;
					sendData[3] = 0x00;
					sendData[4] = 0x00;
					DataSendBase.dataHGS_Command(sendData);
				}
			}
			catch (Exception e)
			{
			}
		}
	}
	class Thread_Title implements Runnable
	{
		/**
		 * Made when Thread_Title is built in onCreate, so its messages are handled on the main
		 * thread, where titleRunnable may touch views.
		 */
		Handler handler = new Handler(){  
			@Override  
			public void handleMessage(Message msg) {  
				titleRunnable();
				super.handleMessage(msg);  
			}  
		};  

		@Override
		public void run()
		{

			// Posts one message every 500 ms and stops once the activity reports it is destroyed.
			while(!isDestroyed())
			{
				try
				{
					TimeUnit.MILLISECONDS.sleep(500);//睡眠
					Message message = new Message();  
					message.what = 1;
					handler.sendMessage(message);  
				}
				catch (InterruptedException e)
				{
					System.out.println("handler");
				}         
			}
		}
	}
	/**
	 * Shows the disconnected text, red colour and waiting icon when the link is down; otherwise it
	 * shows the device name and the connected icon.
	 */
	public void titleRunnable() {
		if (DataUtils.getmState() == UART_PROFILE_DISCONNECTED) {// 未连接
			((TextView) findViewById(R.id.devName)).setText(getText(R.string.disconnect));
			((TextView) findViewById(R.id.devName)).setTextColor(getResources().getColor(R.color.redColor));
			((ImageButton) findViewById(R.id.imgState)).setBackgroundResource(R.drawable.state_wait);
		} else {
			((TextView) findViewById(R.id.devName)).setText(DataUtils.getDevName());
			((TextView) findViewById(R.id.devName)).setTextColor(getResources().getColor(R.color.logoColor));
			((ImageButton) findViewById(R.id.imgState)).setBackgroundResource(R.drawable.state_succse);
		}
	}
}
