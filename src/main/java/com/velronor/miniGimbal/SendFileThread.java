/*
 * Streams a firmware file out through DataUtils.sendData in small framed chunks and reports
 * progress to UpgradeActivity. SendVastThread.run reads from UpgradeActivity.fileIns when it is
 * set, and otherwise opens UpgradeActivity.vastFile. It sends one frame per read with a 30 ms
 * pause, adds each payload length to hasSendCapacityKB, and posts a what=11 message carrying the
 * progress ratio to uIViewHandler. After the file it sends one fixed 4-byte frame. The two static
 * helpers set DataSendBase's static fields and choose one of two frame forms based on
 * DataSendBase.ID.
 */
package com.velronor.miniGimbal;

import android.os.Message;
import android.util.Log;

import com.hoho.android.usbserial.util.HexDump;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.Semaphore;

public class SendFileThread {

	private Semaphore semFileSendReceive;

	public SendFileThread() {
		semFileSendReceive = new Semaphore(1, true);
	}

	/**
	 * This is a static running count of payload bytes that persists across runs; run() adds to it
	 * and stops reading once it reaches UpgradeActivity.firmwareSize.
	 */
	public static long hasSendCapacityKB = 0;// The file has been sent
												// capacity
	private int index = 0;

	static class SendVastThread implements Constants, Runnable {

		@Override
		public void run() {
			try {
				// Nothing is sent unless mPath is set. The closing 4-byte frame is sent only after
				// the file loop ends without an IOException.
				if (UpgradeActivity.mPath != null) {
					for (int i = 0; i < UpgradeActivity.mPath.length(); i++) {
						InputStream fileRead;
						if (UpgradeActivity.fileIns != null) {
							fileRead = UpgradeActivity.fileIns;
							Log.v("ll---miniGimbal----", "fileRead:" + fileRead);
						} else {
							File file = UpgradeActivity.vastFile.getAbsoluteFile();
							fileRead = new BufferedInputStream(
									new FileInputStream(file));
						}
						for (int k = 0; k < 4; k++) {
							int len, j = 0;
							// Each frame is a fixed 4-byte header followed by up to 6 bytes from
							// the file. A short read sends only the bytes it read, behind the
							// header.
							byte[] filedata = new byte[10];
							// The header bytes come from the Constants interface that this class
							// implements.
							filedata[0] = HEAD_NO1_HG_B;
							filedata[1] = HEAD_NO2_HG_B;
							filedata[2] = (byte) 0x80;
							filedata[3] = 0x4F;
							// The read happens before the size check. With firmwareSize 10 and a
							// longer file, two 6-byte payloads go out, the count ends at 12, and a
							// third 6-byte read is made and then dropped.
							while ((len = fileRead.read(filedata, 4, 6)) != -1
									&& hasSendCapacityKB < UpgradeActivity.firmwareSize) {
								{
									DataUtils.sendData(Arrays.copyOf(filedata, 4 + len));
									Log.v("ll---miniGimbal----", HexDump.toHexString(filedata));
								}
								try {
									Thread.sleep(30);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								j = 0;
								hasSendCapacityKB += len;
								Message msg = new Message();
								msg.what = 11;
								// The progress ratio is worked out like this: with 512 bytes
								// counted and mTotalCapacityKB at 100, it is 512 / 10.24 / 100 =
								// 0.5.
								msg.obj = (hasSendCapacityKB / 10.24)
										/ UpgradeActivity.mTotalCapacityKB;
								UpgradeActivity.uIViewHandler.sendMessage(msg);
								if (j < 10) {

								} else {
									break;
								}
							}
							// The stream is closed here whether it came from fileIns or was opened
							// above.
							fileRead.close();
							break;
						}
						// The file is read once, so the outer loop ends after its first pass too.
						break;

					}
					byte[] filedata = new byte[4];
					filedata[0] = (byte) 0xB5;
					filedata[1] = 0x62;
					filedata[2] = (byte) 0x99;
					filedata[3] = 0x14;
					DataUtils.sendData(filedata);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * When DataSendBase.ID is 0, only id and cmd are used and dataHG_0() is sent. Otherwise
		 * only bcmd is used, both content bytes are zeroed, and dataGW() is sent.
		 */
		public static void setSendData_0(int id, byte cmd, byte bcmd) {
			if (DataSendBase.ID == 0) {
				DataSendBase.ID_HG = (byte) id;
				DataSendBase.CMD_HG = cmd;
				DataUtils.sendData(DataSendBase.dataHG_0());
			} else {
				DataSendBase.BCMD = bcmd;
				DataSendBase.CONTENT1_GW = 0;
				DataSendBase.CONTENT2_GW = 0;
				DataUtils.sendData(DataSendBase.dataGW());
			}
		}

		/**
		 * Performs the same steps as setSendData_0 with the same three arguments.
		 */
		public static void setSendData_Upgrade_Request(int id, byte cmd,
				byte bcmd) {
			if (DataSendBase.ID == 0) {
				DataSendBase.ID_HG = (byte) id;
				DataSendBase.CMD_HG = cmd;
				DataUtils.sendData(DataSendBase.dataHG_0());
			} else {
				DataSendBase.BCMD = bcmd;
				DataSendBase.CONTENT1_GW = 0;
				DataSendBase.CONTENT2_GW = 0;
				DataUtils.sendData(DataSendBase.dataGW());
			}

		}
	}

}
