/*
 * Parses packets from the gimbal's serial link and turns each reply into a Message code for the
 * matching screen's handler. Three framings are handled. GW packets start 0x47 0x57 and carry two
 * bytes at positions 4 and 5. HG packets carry everything after a two-byte header. HGS packets
 * start 0xAA 0x55 and carry bytes 4 up to the last two; a 20-byte HGS packet must pass a byte-sum
 * checksum, and if it fails it is held in static state until the next packet of another length is
 * joined to it. updateReceivedDataHG chooses HG or HGS by DataUtils.getProduct(), reads the
 * command at payload index 1 and switches on it, and each field read parses the raw bytes again
 * through the same check. Packets must therefore arrive in order, and the hold must already be
 * cleared when those reads run.
 */
package com.velronor.miniGimbal;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.hoho.android.usbserial.util.HexDump;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * All state is static, so every caller shares one hold buffer and one last-command value.
 */
public class DataCheckBase implements Constants{
	public static String TAG="ll-----get DataCheckBase======";
	
	public static int recvData;
	/**
	 * Command byte from payload index 1 of the last packet updateReceivedDataHG parsed; a packet
	 * the HG check rejects sets it to 0, while an exception leaves the previous value.
	 */
	public static byte recvDataHG;
	
	/**
	 * dataCheckOkGW and dataCheckHGOK declare locals named dataFlag, isDataOK, dataPointer and
	 * listRecv, so in this class only dataCheckHGSOK writes the static isDataOK and dataPointer.
	 */
	static int dataFlag = 0;
	
	static byte bcmd = 0;
	static byte BCMD = 0;
	static byte content1 = 0;
	static byte content2 = 0;
	static byte CONTENT_NO1 = 0;
	static byte CONTENT_NO2 = 0;
	static List<Byte> listRecv = new ArrayList<Byte>();

	/**
	 * Header bytes dataCheckHGSOK requires at packet positions 0 and 1.
	 */
	static byte head1_No = (byte) 0xAA;
	static byte head2_No = (byte) 0x55;
	static byte End_No = (byte) 0xFF;

	static byte recvByte40 = 0x40;
	static byte recvByteA9 = (byte) 0xA9;
	static byte recvByteA7 = (byte) 0xA7;
	static byte recvByteA6 = (byte) 0xA6;
	static byte recvByteA5 = (byte) 0xA5;
	static byte recvByteA3 = (byte) 0xA3;
	static byte recvByteA4 = (byte) 0xA4;
	static byte recvByte8E = (byte) 0x8E;
	
	static int dataRecvNo0_head=0;
	static int dataRecvNo1_head=1;
	static int dataRecvNo2_length_L=2;
	static int dataRecvNo3_length_H=3;
	
	static int listRecvNo2_ID=2;
	static int listRecvNo3_CMD=3;
	
	/**
	 * Header bytes dataCheckOkGW expects at positions 0 and 1.
	 */
	static byte HEAD_NO1_GW = 0x47;
	static byte HEAD_NO2_GW = 0x57;
	static byte LEN_NO3_GW = 0x31;
	
	static byte CMD_NO4_GW = 0x45;
	
	/**
	 * Raw bytes of a 20-byte HGS packet whose checksum failed, kept until the next packet of
	 * another length is appended; replaced by a new empty list after the join.
	 */
	static List<Byte> listData = new ArrayList<Byte>();
	static boolean noEnd = false;
	/**
	 * 1 while listData holds a packet; updateReceivedDataHG reads it before calling dataCheckHGSOK
	 * to learn whether this packet completes a hold.
	 */
	static int isDataOK = 0;
	/**
	 * Cursor reused by every loop in dataCheckHGSOK; each loop sets it first, so no value carries
	 * over between calls.
	 */
	static int dataPointer = 0;

	
	private static int id;
	/**
	 * Full bytes of the last held or joined HGS packet; after a join it replaces the caller's
	 * array, so field offsets apply to the joined packet.
	 */
	private static byte[] longData;
	
	/**
	 * Field index x in the cases below means payload index x, not packet byte x: for HGS payload 0
	 * is packet byte 4, for HG it is packet byte 2. Only the parsing step is inside the try.
	 */
	public static void updateReceivedDataHG(byte []data) {
		
		List<Byte> dataListHG = null;
		List<Byte> dataListHGS = null;

		Message msg = new Message();
		try {
			if (DataUtils.getProduct() == "HGS") {
				// A held packet that this one completes is read again whole by the calls below.
				boolean completes = isDataOK == 1;
				// Null comes back for a bad header, for a 20-byte packet now being held and for a
				// 20-byte packet arriving during a hold, so none of these reach the switch.
				dataListHGS = dataCheckHGSOK(data);

				if (dataListHGS == null) {
					return;
				}
				if (completes) {
					data = longData;
				}

				// In HGS framing the command is packet byte 5.
				recvDataHG = dataCheckStateHG(dataListHGS);
				System.out.println("recvDataHGS:" + recvDataHG);
			}else{
				// In HG framing the command is packet byte 3; a bad header gives null and then a
				// state of 0.
				dataListHG = dataCheckHGOK(data);
				System.out.println("dataListHG:" + dataListHG);
				recvDataHG = dataCheckStateHG(dataListHG);
				System.out.println("recvDataHG:" + recvDataHG);
			}
		} catch (Exception e) {
			// A payload too short to hold the state sends nothing.
			e.printStackTrace();
			return;
		}
		switch (recvDataHG) {
		
			case FOLLOW_SPEED_SET_HG:
				// Payload byte 0 with its top bit dropped, plus 300, gives the what code, e.g.
				// 0x81 & 0x7f = 1, so 301; the next three cases use 800, 490 and 820 the same way.
				int msgNum = recvToGimbal(0, data) & 0x7f;
				msgNum += 300;
				msg.what = msgNum;
				Utils.isBackground(SettingActivity.context);
				SettingActivity.uIViewHandler.sendMessage(msg);
				break;
				
			case Rocker_SPEED_SET_HG:
			msgNum = recvToGimbal(0, data) & 0x7f;
			msgNum += 800;
			msg.what = msgNum;
			Utils.isBackground(SettingActivity.context);
			SettingActivity.uIViewHandler.sendMessage(msg);
			break;
			
		case Lock_SPEED_SET_HG:// 返回设备ID
			msgNum = recvToGimbal(0, data) & 0x7f;
			msgNum += 490;
			msg.what = msgNum;
			Utils.isBackground(SettingActivity.context);
			SettingActivity.uIViewHandler.sendMessage(msg);
			break;
			
		case Dead_VALUE_SET_HG:
			msgNum = recvToGimbal(0, data) & 0x7f;
			msgNum += 820;
			msg.what = msgNum;
			Utils.isBackground(SettingActivity.context);
			SettingActivity.uIViewHandler.sendMessage(msg);
			break;

		// These replies carry no fields; the command alone selects a fixed what code.
		case SETTING_CHARGING_HG:
			msg.what = -106;
			Utils.isBackground(SettingActivity.context);
			SettingActivity.uIViewHandler.sendMessage(msg);
			break;
			
		case SETTING_RESTORE_HG:
			msg.what = 76;
			Utils.isBackground(SettingActivity.context);
			SettingActivity.uIViewHandler.sendMessage(msg);
			break;
			
		case SETTING_SAVE_HG:
			msg.what = 151;
			Utils.isBackground(SettingActivity.context);
			SettingActivity.uIViewHandler.sendMessage(msg);
			break;
			
		case READ_STATE_HG:
			// Angles are little-endian 16-bit pairs at payload 2..7 for pitch, roll and yaw, then
			// battery at 8 and state at 9.
			ControlActivity.pitch = recvToGimbalDegree(2, 3, data);
			ControlActivity.roll = recvToGimbalDegree(4, 5, data);
			ControlActivity.yaw = recvToGimbalDegree(6, 7, data);
			ControlActivity.batteryPercent = recvToGimbal(8, data);
			
			ControlActivity.gimbalState = recvToGimbal(9, data);
			
			System.out.println(TAG+"--- ControlActivity.batteryPercent:"+ControlActivity.batteryPercent);
			msg.what = 132;
			Utils.isBackground(ControlActivity.context);
			ControlActivity.uIViewHandler.sendMessage(msg);
			break; 
			
		// Ids 0x01, 0x02 and 0x03, with or without the 0x80 bit, choose pitch, roll or yaw and
		// what 831..833; any other id leaves what at 0, and the message is still sent.
		case MOTOR_READ_HG:
			id = recvToGimbal(0, data);
			if (id == 0x01 || id == 0x81) {
				msg.what = 831;
				SettingMotorActivity.motorPitch = recvToGimbal(2, data);
				if (SettingMotorActivity.hasCoeffients) {
					SettingMotorActivity.coefficientPitch = recvToGimbal(3, data);
				}
			} 
			
			if (id == 0x02 || id == 0x82) {
				msg.what = 832;
				SettingMotorActivity.motorRoll = recvToGimbal(2, data);
				if (SettingMotorActivity.hasCoeffients) {
					SettingMotorActivity.coefficientRoll = recvToGimbal(3, data);
				}
			} 
			
			if (id == 0x03 || id == 0x83) {
				msg.what = 833;
				SettingMotorActivity.motorYaw = recvToGimbal(2, data);
				if (SettingMotorActivity.hasCoeffients) {
					SettingMotorActivity.coefficientYaw = recvToGimbal(3, data);
				}
			} 
			Utils.isBackground(SettingMotorActivity.context);
			SettingMotorActivity.uIViewHandler.sendMessage(msg);
			break;
			
		case MOTOR_WRITE_HG:
			id = recvToGimbal(0, data);
			if (id == 0x01 || id == 0x81) {
				msg.what = 811;
			}
			
			if (id == 0x02 || id == 0x82) {
				msg.what = 812;
			}
			
			if (id == 0x03 || id == 0x83) {
				msg.what = 813;
			}
			Utils.isBackground(SettingMotorActivity.context);
			SettingMotorActivity.uIViewHandler.sendMessage(msg);
			break;
				
		// Same id rule as the motor cases, with 0x80 also selecting yaw; the yaw reply has extra
		// fields at payload 5 and, when charging is enabled, 6.
		case READ_SETTING_HG:// 返回俯仰，内倾，航向跟随成员数值
			id = recvToGimbal(0, data);
			if (id == 0x01 || id == 0x81) {
				msg.what = 851;
				SettingActivity.followPitch = recvToGimbal(2, data);
				SettingActivity.rockerPitch = recvToGimbal(3, data);
				SettingActivity.deadPitch = recvToGimbal(4, data);
			} 
			
			if (id == 0x02 || id == 0x82) {
				msg.what = 852;
				SettingActivity.followRoll = recvToGimbal(2, data);
				SettingActivity.rockerRoll = recvToGimbal(3, data);
				SettingActivity.deadRoll = recvToGimbal(4, data);
			} 
			
			if (id == 0x80||id == 0x03 || id == 0x83) {
				msg.what = 853;
				SettingActivity.followYaw = recvToGimbal(2, data);
				SettingActivity.rockerYaw = recvToGimbal(3, data);
				SettingActivity.deadYaw = recvToGimbal(4, data);
				SettingActivity.joysDire = recvToGimbal(5, data);
				if (SettingActivity.hasCharging) {
					SettingActivity.chargingFun = recvToGimbal(6, data);
				}
			} 
			
			Utils.isBackground(SettingActivity.context);
			SettingActivity.uIViewHandler.sendMessage(msg);
			break;
			
		case TRIM_READ_HG:
			// Trims use recvToGimbalInt, so they are signed: 0xFE reads as -2, not 254.
			ControlActivity.pitchTrim = recvToGimbalInt(2, data);
			ControlActivity.rollTrim = recvToGimbalInt(3, data);
			ControlActivity.yawTrim = recvToGimbalInt(4, data);
			msg.what = 145;
			Utils.isBackground(ControlActivity.context);
			ControlActivity.uIViewHandler.sendMessage(msg);
			break;
			
		case TRIM_WRITE_HG:
			msg.what = 146;
			Utils.isBackground(ControlActivity.context);
			ControlActivity.uIViewHandler.sendMessage(msg);
			break;
			
		case Rocker_DIR_SET_HG://返回设备型号
			// 1, 2, 4 and 8 map to 451, 452, 454 and 458; 16 and 32 map to 4510 and 4520; any
			// other value, such as 3 or 0, gives 4500.
			msgNum = recvToGimbal(2, data);
			System.out.println(TAG+"--- msgNum:"+msgNum);
			if (msgNum == 1) {
				msgNum = 451;
			} else if (msgNum == 2) {
				msgNum = 452;
			} else if (msgNum == 4) {
				msgNum = 454;
			} else if (msgNum == 8) {
				msgNum = 458;
			} else if (msgNum == 16) {
				msgNum = 4510;
			} else if (msgNum == 32) {
				msgNum = 4520;
			}else {
				msgNum = 4500;
			}
			msg.what = msgNum;
			Utils.isBackground(SettingActivity.context);
			SettingActivity.uIViewHandler.sendMessage(msg);
			break;

		case READ_BATTERY_HG://返回云台电池百分比数值
			// Signed little-endian 16-bit value at payload 2 and 3, e.g. 0x64, 0x00 gives 100.
			ControlActivity.batteryPercent = (int) recvToGimbal(2, 3, data);
			msg.what = 72;
			Utils.isBackground(ControlActivity.context);
			break;
			 
		 case READ_GYRO_CALIB_HG:// 返回自动标定结果
			 // Each result is a signed little-endian 16-bit pair, cast from float to int; the gyro
			 // case below uses the same layout.
			 CalibAttActivity.attCalib1 = (int) recvToGimbal(2, 3, data);
			 CalibAttActivity.attCalib2 = (int) recvToGimbal(4, 5, data);
			 CalibAttActivity.attCalib3 = (int) recvToGimbal(6, 7, data);
			 msg.what = 65;
			 Utils.isBackground(CalibAttActivity.context);
			 CalibAttActivity.uIViewHandler.sendMessage(msg);
			 break;

			 
		 case INIT_GYRO_CALIB_HG:// 返回陀螺仪X,Y,Z轴校准结果
			 CalibAttActivity.gyroCalib1 = (int) recvToGimbal(2, 3, data);
			 CalibAttActivity.gyroCalib2 = (int) recvToGimbal(4, 5, data);
			 CalibAttActivity.gyroCalib3 = (int) recvToGimbal(6, 7, data);
			 msg.what = 64;
			 Utils.isBackground(CalibAttActivity.context);
			 CalibAttActivity.uIViewHandler.sendMessage(msg);
			 break;

		case READ_MODE_HG:
			DataUtils.setDevNameMode(recvToGimbal(2, data));
			msg.what = 44;
			Utils.isBackground(MainActivity.context);
			MainActivity.uIViewHandler.sendMessage(msg);
			break;

			case UPGRADE_REQUEST_HG:
			    // 0xFF at payload 2 gives -32; any other value gives -17.
			    int data_recv = recvToGimbal(2, data);
			    if (data_recv==0xff){
                    msg.what = -32;
                }else {
                    msg.what = -17;
                }
				UpgradeActivity.uIViewHandler.sendMessage(msg);
				break;

			case SEND_DATA_HG:
			    int frame=0;
				int motor=0;
			    // Motor 1..3, or 129..131 with the 0x80 bit set, puts the axis in arg1 and the
			    // frame byte from payload 2 in arg2; other motors leave both at 0.
			    motor =recvToGimbal(0, data);
                frame=recvToGimbal(2, data);
			    msg.what = -29;
				if (motor==1||motor==129){
					msg.arg1=1;
					msg.arg2=frame;
				}
				if (motor==2||motor==130){
					msg.arg1=2;
					msg.arg2=frame;
				}
				if (motor==3||motor==131){
					msg.arg1=3;
					msg.arg2=frame;
				}
				UpgradeActivity.uIViewHandler.sendMessage(msg);
				break;
			
		case SAVE_GYRO_ACC_CALIB_HG:
            msg.what = 243;
            Utils.isBackground(CalibAttActivity.context);
            CalibAttActivity.uIViewHandler.sendMessage(msg);
            break;
            
		case SHUTDOWN_HG:
			msg.what = 2;
			Utils.isBackground(CalibAttActivity.context);
			CalibAttActivity.uIViewHandler.sendMessage(msg);
				break;
				
		case COLOSE_POWER_HG:
			msg.what = 1;
			Utils.isBackground(MainActivity.context);
			MainActivity.uIViewHandler.sendMessage(msg);
			break;
			
		case GET_IMG_SN:
            System.out.println("GET_IMG_SN GET DATA");
            
            String sn;
            
            // dataListHGS is set only on the HGS path, so an HG product sends nothing here.
            if(dataListHGS != null)
            {
                byte[] snData = new byte[16];
                
                // Payload 2..17 must exist, and payload length is packet length minus 6, so this
                // needs at least 24 bytes: a plain 20-byte packet (14-byte payload) is too short,
                // while a joined 20 + 6 = 26 byte packet fits.
                for(int i = 0; i < 16; i++)
                {
                    snData[i] = dataListHGS.get(i + 2);
                }
                
                // ISO-8859-1 maps each byte to one char, so the serial always has 16 chars,
                // including any zero bytes.
                sn = bytesToAscii(snData, 0, snData.length);
    
                msg.what = -100;
                Bundle bundle = new Bundle();
                bundle.putString("sn", sn);
                msg.setData(bundle);
                UpgradeActivity.uIViewHandler.sendMessage(msg);
                System.out.println("GET_IMG_SN GET DATA finish");
            }
            break;
        case GET_IMG_VERSION:
            
            int versionHigh = 0;
            int versionLow = 0;
            
            // Low byte at payload 4 and high byte at payload 5 are passed separately in arg1 and
            // arg2, not combined.
            versionLow = recvToGimbal(4, data);
            versionHigh = recvToGimbal(5, data);
            msg.what = 52;
            msg.arg1 = versionLow;
            msg.arg2 = versionHigh;
            
            UpgradeActivity.uIViewHandler.sendMessage(msg);
            
            System.out.println(TAG+"--- GET_IMG_VERSION :" + versionLow + " " + versionHigh);
            break;
		// Unknown commands end with what=0 and no message sent.
		default:
			msg.what = 0;
			
		}
	}
	
    /**
     * Returns null for a null or empty array, a negative offset, a non-positive length, or a range
     * past the end, e.g. offset 10 and length 8 on 16 bytes.
     */
    public static String bytesToAscii(byte[] bytes, int offset, int dataLen) {
        if ((bytes == null) || (bytes.length == 0) || (offset < 0) || (dataLen <= 0)) {
            return null;
        }
        if ((offset >= bytes.length) || (bytes.length - offset < dataLen)) {
            return null;
        }

        String asciiStr = null;
        byte[] data = new byte[dataLen];
        System.arraycopy(bytes, offset, data, 0, dataLen);
        try {
            asciiStr = new String(data, "ISO8859-1"); // ISO-8859-1 Latin-1
        } catch (UnsupportedEncodingException e) {
        }
        // Stays null only if decoding throws; every Java platform must support ISO-8859-1, so that
        // is not expected.
        return asciiStr;
    }
	
	
	/**
	 * Empties the same list object through its iterator; a list whose iterator cannot remove
	 * throws UnsupportedOperationException.
	 */
	public static void removeList(List<Byte> list){
		   Iterator<Byte> iter = list.iterator();
		   while (iter.hasNext()) {
			iter.remove();
			}
		//避免使用for循环遍历移除的同时修改不能删除的问题
		}
	
	/**
	 * Returns packet bytes 4 and 5 as a list, or null on a header mismatch. dataFlag is always 0,
	 * so the switch enters at case 0 and falls through in order; a break leaves with isDataOK at 0
	 * and ends in null.
	 */
	public static List<Byte> dataCheckOkGW(byte[] data) {

		List<Byte> listRecv = new ArrayList<Byte>();
		
		int isDataOK = 0;
		int dataPointer = 0;
		int dataFlag = 0;
		switch (dataFlag) {
		
		case 0:
			try {
				if (!HexDump.toHexString(data[dataRecvNo0_head]).equals(
						HexDump.toHexString(HEAD_NO1_GW))) {
					break;
				}
			} catch (Exception e) {
				// An index error is printed and control falls into the next case, so an empty
				// array reaches case 2 and ends as null.
				e.printStackTrace();
			}
		case 1:
			try {
				if (!HexDump.toHexString(data[dataRecvNo1_head]).equals(
						HexDump.toHexString(HEAD_NO2_GW))) {
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		case 2:
			try {
				// A 5-byte packet adds byte 4 and then throws on byte 5; the catch exits, and the
				// one-element list is returned below because isDataOK is already 1.
				for (dataPointer = 4; dataPointer < 6; dataPointer++) {
					listRecv.add(data[dataPointer]);
					isDataOK = 1;
				}
				
				if (isDataOK == 1) {
					Log.v("listRecv", "listRecv:" + listRecv);

				} else {
					listRecv = null;
				}
			return listRecv;
			} catch (Exception e) {
			}
			break;

		default:
			break;
		}

		if (isDataOK == 1) {
			Log.v("listRecv", "listRecv:" + listRecv);
		} else {
			listRecv = null;
		}
		return listRecv;
	}
	
	/**
	 * Reads the byte as unsigned through its two-digit hex form, e.g. (byte) 0xA9, which is -87,
	 * gives 169.
	 */
	public static int hex2Int(byte data){
	return 	Integer.parseInt(HexDump.toHexString(data), 16);
	}
	
	/**
	 * Shifts element 0 right by 2 with sign: bytes 0x18..0x1B give state 6, case 0x45 leaves 0,
	 * other values including negative bytes give 100, and a null list gives 0.
	 */
	public static int dataCheckStateGW(List<Byte> list) {
		int recvDataState = 0;
		if (list == null) {
			return 0;
		}

		int recvContronl = list.get(0) >> 2;
		int recvContron1 = list.get(0) & 0x03;
		int recvContron2 = list.get(1);

		System.out.println("recvContronl:" + recvContronl);
		System.out.println("recvContron2:" + list.get(1));
		switch (recvContronl) {
		case 0x06:
			recvDataState = 0x06;

			break;
		case 0x45:
			System.out.println("111111");
			break;

		default:
			System.out.println("recvContron22222");
			recvDataState = 100;
		}

		return recvDataState;
	}
	
	/**
	 * Same fall-through header check as dataCheckOkGW against the HG constants, but it returns
	 * every byte from position 2 to the end with no length or checksum test, e.g. a 5-byte packet
	 * gives 3 bytes. Null comes back on a mismatch or when nothing follows the header.
	 */
	public static List<Byte> dataCheckHGOK(byte[] data) {

		List<Byte> listRecv = new ArrayList<Byte>();
		int isDataOK = 0;
		int dataPointer = 0;
		int dataFlag = 0;
		switch (dataFlag) {
		
		case 0:
			try {
				if (!HexDump.toHexString(data[dataRecvNo0_head]).equals(
						HexDump.toHexString(HEAD_NO1_HG_B))) {
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		case 1:
			try {
				if (!HexDump.toHexString(data[dataRecvNo1_head]).equals(
						HexDump.toHexString(HEAD_NO2_HG_B))) {
					break;
				}
				System.out.println("data:2");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		case 2:
			try {
				int len = data.length;
				dataPointer = 2;
				while (dataPointer < len) {
					listRecv.add(data[dataPointer]);
					dataPointer++;
					isDataOK = 1;
				}

				Log.v("listRecv", "listRecv1:" + listRecv);
				if (isDataOK == 1) {
					Log.v("listRecv", "listRecv2:" + listRecv);
					return listRecv;
				} else {
					return null;
				}
				
			} catch (Exception e) {
			}
			break;

		default:
			break;
		}

		if (isDataOK == 1) {
			Log.v("listRecv", "listRecv:" + listRecv);
		} else {
			listRecv = null;
		}
		return listRecv;
	}
	
	/**
	 * Returns null on a header mismatch, and an empty list rather than null for a packet of 6
	 * bytes or fewer. data must be non-null and, unless a packet is held, at least 2 bytes long,
	 * since bytes 0 and 1 are read outside any try.
	 */
	public static List<Byte> dataCheckHGSOK(byte[] data) {

		List<Byte> listRecv = null;
		int bLength = data.length;
		

		// a buffered 20-byte packet is completed by the next, shorter packet
		if (isDataOK == 1) {
			// The continuation's header is not checked; a 20-byte packet during a hold is neither
			// joined nor kept, and the held packet stays.
			if (bLength != 20) {
				dataPointer = 0;
				while (dataPointer < bLength) {
					listData.add(data[dataPointer]);
					dataPointer++;
				}

				listRecv = new ArrayList<Byte>();
				dataPointer = 4;
				// Example: 20 held bytes plus a 6-byte continuation make 26, and the payload is
				// indices 4..23, 20 bytes.
				while (dataPointer < listData.size() - 2) {
					listRecv.add(listData.get(dataPointer));
					dataPointer++;
				}
				longData = new byte[listData.size()];
				for (int i = 0; i < longData.length; i++) {
					longData[i] = listData.get(i);
				}

				// Clearing the buffer and the flag together makes the next packet parse on its own
				// again.
				listData = new ArrayList<Byte>();
				isDataOK = 0;

				return listRecv;
			}
		} else if (HexDump.toHexString(data[dataRecvNo0_head]).equals(
				HexDump.toHexString(head1_No))) {

			if (HexDump.toHexString(data[dataRecvNo1_head]).equals(
					HexDump.toHexString(head2_No))) {

				if (bLength == 20) {

					// checksum over bytes 2..length-3, stored at length-2
					byte temp = 0;
					// Byte addition wraps modulo 256: if bytes 2..17 sum to 0x1F3, byte 18 must be
					// 0xF3; byte 19 is not checked.
					for (int i = 2; i <= bLength - 3; i++) {
						temp += data[i];
					}

					if (data[bLength - 2] == temp) {
						listRecv = new ArrayList<Byte>();

						dataPointer = 4;
						// A valid 20-byte packet gives a 14-byte payload, indices 4..17.
						while (dataPointer < bLength - 2) {
							listRecv.add(data[dataPointer]);
							dataPointer++;
						}

					} else {
						// checksum mismatch: keep the packet and wait for its continuation
						isDataOK = 1;
						dataPointer = 0;
						while (dataPointer < bLength) {
							listData.add(data[dataPointer]);
							dataPointer++;
						}
						
						// longData is also set when a packet is held, so it carries this packet
						// until the join replaces it.
						longData = new byte[data.length];
						System.arraycopy(data, 0, longData, 0, data.length);
					}

				} else {
					// Other lengths skip the checksum; an 8-byte packet gives payload bytes 4 and
					// 5.
					listRecv = new ArrayList<Byte>();
					dataPointer = 4;
					while (dataPointer < bLength - 2) {
						listRecv.add(data[dataPointer]);
						dataPointer++;
					}
				}
				return listRecv;
			}

		}

		return listRecv;
	}
	
	/**
	 * Same wrapping byte sum as the 20-byte check, e.g. 0x80 + 0x80 gives 0; an empty list gives
	 * 0.
	 */
	public static byte getCheckSum(List<Byte> list){
		byte temp = 0;
		
		for(byte b : list){
			temp += b;
		}
		
		return temp;
	}

	/**
	 * Returns payload index 1, or 0 for null; a list shorter than 2 throws
	 * IndexOutOfBoundsException, which updateReceivedDataHG catches.
	 */
	public static byte dataCheckStateHG(List<Byte> list) {
		byte recvDataState = 0x00;
		if (list == null) {
			return 0x00;
		}

		byte recvContronl = list.get(1);

		recvDataState = recvContronl;
		return recvDataState;
	}
	
	/**
	 * Unsigned value of element x, 0..255.
	 */
	public static int recvToGimbalGW(int x,  List<Byte> recvList) {
		
	    return Integer.parseInt(
				HexDump.toHexString(recvList.get(x)), 16);
	}
	
	/**
	 * Returns payload byte x signed, -128..127, whereas recvToGimbal reads 0..255.
	 */
	public static int recvToGimbalInt(int x, byte []data) {
		
		List<Byte> recvList;
		if (DataUtils.getProduct() == "HGS") {
			recvList = dataCheckHGSOK(data);
		}else{
			recvList = dataCheckHGOK(data);
		}
		
	    return recvList.get(x);
	}
	
	/**
	 * Parses data again for the current product, so on HGS it runs the stateful check once more
	 * and needs the joined packet after a hold has completed.
	 */
	public static int recvToGimbal(int x, byte []data) {
		
		List<Byte> recvList;
		if (DataUtils.getProduct() == "HGS") {
			recvList = dataCheckHGSOK(data);
		}else{
			recvList = dataCheckHGOK(data);
		}
		System.out.println(TAG+"recvToGimbal = "+recvList);
	    return Integer.parseInt(
				HexDump.toHexString(recvList.get(x)), 16);
	}
	
	/**
	 * x is the low byte, y the high; the unsigned 16-bit value over 182 spans about 0..360.08, and
	 * values above 180 wrap: 0x00, 0x80 gives 32768 / 182 ≈ 180.04, then about -179.96.
	 */
	public static float recvToGimbalDegree(int x, int y, byte []data) {
		
		List<Byte> recvList;
		if (DataUtils.getProduct() == "HGS") {
			recvList = dataCheckHGSOK(data);
		}else{
			recvList = dataCheckHGOK(data);
		}
	    int ix = Integer.parseInt(
				HexDump.toHexString(recvList.get(x)), 16);
		int iy = Integer.parseInt(
				HexDump.toHexString(recvList.get(y)), 16);
		Log.v("Suzy", recvList + "  "+ix+"  "+iy);
		float recvxy  = (iy << 8 | ix);
		recvxy /= 182.0;
		
		if (recvxy > 180)
			recvxy -= 360;
		
		return recvxy;
	}
	
	/**
	 * Same byte order as recvToGimbalDegree without scaling; the float always holds a whole
	 * number.
	 */
	public static float recvToGimbal(int x, int y, byte []data) {
		
		float recvxy ;
		List<Byte> recvList;
		if (DataUtils.getProduct() == "HGS") {
			recvList = dataCheckHGSOK(data);
		}else{
			recvList = dataCheckHGOK(data);
		}
	    int ix = Integer.parseInt(
				HexDump.toHexString(recvList.get(x)), 16);
		int iy = Integer.parseInt(
				HexDump.toHexString(recvList.get(y)), 16);
		iy *= 256;
		Log.v("Suzy", recvList + "  "+ix+"  "+iy);
		// Little-endian signed 16-bit: 0xFF, 0xFF gives 65535, then -1, and 0x8000 gives -32768.
		recvxy = ix+iy;

		if (recvxy >= 32768)
			recvxy -= 65536;

		return recvxy;
	}

	/**
	 * Takes a list that is already parsed and skips the sign step, so 0xFF, 0xFF gives 65535 here,
	 * not -1.
	 */
	public static float recvToGimbal(int x, int y, List<Byte> recvList) {
		
		float recvxy  ;

	    int ix = Integer.parseInt(
				HexDump.toHexString(recvList.get(x)), 16);
		int iy = Integer.parseInt(
				HexDump.toHexString(recvList.get(y)), 16);
		iy *= 256;
		recvxy = ix+iy;
		
		return  recvxy;
	}

}
