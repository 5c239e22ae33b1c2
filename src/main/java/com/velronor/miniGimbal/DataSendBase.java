/*
 * Builds the byte frames sent to the gimbal, and holds one frame for each queued message. The
 * static fields are shared scratch space. DataUtils writes ID_HG, CMD_HG and the CONTENT*_HG
 * fields and then calls a dataHG_n builder, which reads them back, so the writes must come before
 * the builder call. dataHGS_Command instead builds a length-prefixed, checksummed frame from an
 * argument array and sends it through DataUtils.sendData in pieces. Each instance carries one
 * finished frame in updateData for the service queue. The other instance methods split integers,
 * screen coordinates and GPS degrees into byte-sized parts.
 */
package com.velronor.miniGimbal;

public class DataSendBase implements Constants {

    public static String TAG = "ll-----send DataSendBase======";

    /**
     * Frame bytes for one queued message; DataUtils.sendData sets this before handing the object
     * to the service.
     */
    public byte[] updateData;


    public void setUpdateData(byte[] updateData) {
        this.updateData = updateData;
    }

    /**
     * Returns the stored array reference itself, or null when nothing was set, so changes made to
     * the result are seen by this object.
     */
    public byte[] getUpdateData() {
        if (null != this.updateData)
            return (updateData);
        else
            return null;
    }

    /**
     * Chooses the format that dataWorkMode builds: 1 gives the length-and-checksum frame, and any
     * other value gives the fixed six-byte frame.
     */
    static int ID = 1;
    /**
     * When this is 0, the builders leave ID_HG's top bit unchanged; any other value, including
     * this initial -128, makes them set bit 7 (0x80).
     */
    static int ID_HG_VALUE = -128;
    static byte BCMD;
    static byte ID_HG;
    static byte CMD_HG;
    static byte CONTENT1_HG;
    static byte CONTENT2_HG;
    static byte CONTENT3_HG;
    static byte CONTENT1_GW;
    static byte CONTENT2_GW;

    /**
     * Six-byte frame made of four fixed header bytes, then BCMD shifted left two bits ORed with
     * CONTENT1_GW, then CONTENT2_GW. For example, BCMD 1 and CONTENT1_GW 2 pack to 0x06.
     */
    public static byte[] dataGW() {
        byte[] b = new byte[6];
        b[0] = HEAD_NO1_GW;
        b[1] = HEAD_NO2_GW;
        b[2] = LEN_NO3_GW;
        b[3] = CMD_NO4_GW;
        b[4] = (byte) (BCMD << 2 | CONTENT1_GW);
        b[5] = CONTENT2_GW;
        return b;
    }

    /**
     * Four-byte frame: two header bytes, ID_HG, then CMD_HG. It reads only the static fields, so
     * the caller must assign them first.
     */
    public static byte[] dataHG_0() {
        byte[] b = new byte[4];
        if (ID_HG_VALUE == 0) {
            ID_HG |= 0x00;
        } else {
            // The OR writes back into the static ID_HG, so the set bit stays there for later
            // frames until a caller assigns ID_HG again.
            ID_HG |= 0x80;
        }
        b[0] = HEAD_NO1_HG_B;
        b[1] = HEAD_NO2_HG_B;
        b[2] = ID_HG;
        b[3] = CMD_HG;
        return b;
    }

    /**
     * Same as dataHG_0 with CONTENT1_HG appended, giving five bytes.
     */
    public static byte[] dataHG_1() {
        byte[] b = new byte[5];
        if (ID_HG_VALUE == 0) {
            ID_HG |= 0x00;
        } else {
            ID_HG |= 0x80;
        }
        b[0] = HEAD_NO1_HG_B;
        b[1] = HEAD_NO2_HG_B;
        b[2] = ID_HG;
        b[3] = CMD_HG;
        b[4] = CONTENT1_HG;
        return b;
    }

    /**
     * Same as dataHG_1 with CONTENT2_HG appended, giving six bytes.
     */
    public static byte[] dataHG_2() {
        byte[] b = new byte[6];
        if (ID_HG_VALUE == 0) {
            ID_HG |= 0x00;
        } else {
            ID_HG |= 0x80;
        }
        b[0] = HEAD_NO1_HG_B;
        b[1] = HEAD_NO2_HG_B;
        b[2] = ID_HG;
        b[3] = CMD_HG;
        b[4] = CONTENT1_HG;
        b[5] = CONTENT2_HG;
        return b;
    }

    /**
     * Same as dataHG_2 with CONTENT3_HG appended, giving seven bytes.
     */
    public static byte[] dataHG_3() {
        byte[] b = new byte[7];
        if (ID_HG_VALUE == 0) {
            ID_HG |= 0x00;
        } else {
            ID_HG |= 0x80;
        }
        b[0] = HEAD_NO1_HG_B;
        b[1] = HEAD_NO2_HG_B;
        b[2] = ID_HG;
        b[3] = CMD_HG;
        b[4] = CONTENT1_HG;
        b[5] = CONTENT2_HG;
        b[6] = CONTENT3_HG;
        return b;
    }

    /**
     * Frame layout: two header bytes, a two-byte length (payload length plus 4, low byte first),
     * the payload starting at index 4, a checksum byte and an end byte. For example, a 3-byte
     * payload gives a 9-byte frame whose length field is 7, 0.
     */
    public static void dataHGS_Command(byte[] data) {

        byte temp = 0;
        byte[] b = new byte[2 + 4 + data.length];
        // data[0] is read as the id, so an empty array throws here. The top-bit rule changes only
        // the static ID_HG; the payload is copied as given.
        ID_HG = data[0];
        if (ID_HG_VALUE == 0) {
            ID_HG |= 0x00;
        } else {
            ID_HG |= 0x80;
        }
        b[0] = HEAD_NO1_HG_A;
        b[1] = HEAD_NO2_HG_A;
        b[2] = (byte) ((4 + data.length) & 0xff);
        b[3] = (byte) ((4 + data.length) >> 8);
        System.arraycopy(data, 0, b, 4, data.length);

        // Checksum is the byte sum, wrapping at 8 bits, of index 2 through length-3: the length
        // field plus the payload. For example, 7, 0, 1, 2, 3 sum to 13.
        for (int i = 2; i <= b.length - 1 - 2; i++) {
            temp += b[i];
        }
        b[b.length - 2] = temp;
        b[b.length - 1] = End_No_HG;
        // send in chunks of at most 20 bytes
        int num = b.length / 20;
        // Sends num full 20-byte chunks, then one chunk holding the remainder. A 45-byte frame
        // goes out as 20, 20, 5; a 9-byte frame goes out as a single 9-byte chunk.
        for (int time = 0; time < num + 1; time++) {
            if (time < num) {
                byte[] datas = new byte[20];
                System.arraycopy(b, time * 20, datas, 0, 20);
                DataUtils.sendData(datas);
            } else {
                byte[] datas = new byte[b.length % 20];
                System.arraycopy(b, num * 20, datas, 0, datas.length);
                DataUtils.sendData(datas);
            }
            try {
                // Pauses 40 ms after every chunk, including the last, which blocks the caller; a
                // 45-byte frame blocks about 120 ms.
                Thread.sleep(40);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Builds but does not send the work-mode frame. With ID 1 the frame is nine bytes in the same
     * layout as dataHGS_Command, and its payload is 0x80, MODE_SETTING_HG and
     * ControlActivity.workMode. Otherwise it is the fixed six-byte frame with content 0x04, 0.
     */
    public static byte[] dataWorkMode() {

		if (ID == 1) {
			byte temp = 0;
			byte[] b = new byte[2 + 2 + 2 + 1 + 1 + 1];
			b[0] = HEAD_NO1_HG_A;
			b[1] = HEAD_NO2_HG_A;
			b[2] = (byte) (b.length - 2);
			b[3] = (byte) ((b.length - 2) >> 8);
			b[4] = (byte) 0x80;
			b[5] = MODE_SETTING_HG;
			b[6] = ControlActivity.workMode;
			// Sums indices 2 through 6 (the length bytes 7, 0 and the three payload bytes),
			// wrapping to a byte.
			for (int i = 2; i <= b.length - 1 - 2; i++) {
				temp += b[i];
			}
			b[b.length - 1 - 1] = temp;
			b[b.length - 1] = End_No_HG;
			return b;

		} else {
			byte[] b = new byte[2 + 2 + 1 + 1];
			b[0] = HEAD_NO1_GW;
			b[1] = HEAD_NO2_GW;
			b[2] = LEN_NO3_GW;
			b[3] = CMD_NO4_GW;
			b[4] = (byte) 0x04;
			b[5] = 0;
			return b;
		}

	}

    /**
     * Integer division by 16, truncating toward zero: 50 gives 3 and -50 gives -3.
     */
    public int byteSend(int arg) {
        return arg / 16;
    }

    /**
     * Drops the lowest two hex digits. Values below 0x100 give 0, 0x1A3 gives 0x01 and 0x1234
     * gives 0x12. Five- or six-digit values are first divided by 10 (below 0xFFFFF) or by 100. For
     * example, 65536 / 10 = 6553 = 0x1999, which gives 0x19. Negative arguments have eight hex
     * digits and fall to 0.
     */
    public byte int2byteH(int arg) {
        String int2str = Integer.toHexString(arg);
        int temp = 0;
        switch (int2str.length()) {
            case 0:
                temp = Integer.valueOf("00", 16);
                break;
            case 1:
                temp = Integer.valueOf("00", 16);
                break;
            case 2:
                temp = Integer.valueOf("00", 16);
                break;
            case 3:
                // Padding to four digits leaves exactly two digits once the last two are cut.
                String newSubStr = "0" + int2str.substring(0);
                temp = Integer.valueOf(newSubStr.substring(0, newSubStr.length() - 2), 16);
                break;
            case 4:
                temp = Integer.valueOf(int2str.substring(0, int2str.length() - 2), 16);
                break;
            case 5:
            case 6:
                if (arg > Integer.valueOf("FFFF", 16)
                        && arg < Integer.valueOf("FFFFF", 16)) {
                    int2str = Integer.toHexString(arg / 10);
                    temp = Integer.valueOf(int2str.substring(0, int2str.length() - 2), 16);
                } else if (arg >= Integer.valueOf("FFFFF", 16)) {
                    int2str = Integer.toHexString(arg / 100);
                    temp = Integer.valueOf(int2str.substring(0, int2str.length() - 2), 16);
                }
                break;
            default:
                temp = 0;
                break;
        }
        return (byte) temp;
    }

    /**
     * Keeps the last two hex digits, equal to arg & 0xFF for up to four digits; 0x1A3 gives 0xA3.
     * Five- and six-digit values are scaled by 10 or 100 first, so 65536 gives 0x99. Negative
     * arguments give 0.
     */
    public byte int2byteL(int arg) {
        String int2str = Integer.toHexString(arg);
        int temp = 0;
        String subStr;
        switch (int2str.length()) {
            case 0:
                temp = Integer.valueOf("00", 16);
                break;
            case 1:
                String newSubStr = "0" + int2str.substring(0);
                temp = Integer.valueOf(newSubStr, 16);
                break;
            case 2:
                temp = Integer.valueOf(int2str, 16);
                break;
            case 3:
                subStr = int2str.substring(int2str.length() - 2,
                        int2str.length());
                temp = Integer.valueOf(subStr, 16);
                break;
            case 4:
                subStr = int2str.substring(int2str.length() - 2,
                        int2str.length());
                temp = Integer.valueOf(subStr, 16);
                break;
            case 5:
            case 6:
                if (arg > Integer.valueOf("FFFF", 16)
                        && arg < Integer.valueOf("FFFFF", 16)) {
                    int2str = Integer.toHexString(arg / 10);
                    subStr = int2str.substring(int2str.length() - 2,
                            int2str.length());
                    temp = Integer.valueOf(subStr, 16);
                } else if (arg >= Integer.valueOf("FFFFF", 16)) {
                    int2str = Integer.toHexString(arg / 100);
                    subStr = int2str.substring(int2str.length() - 2,
                            int2str.length());
                    temp = Integer.valueOf(subStr, 16);
                }
                break;
            default:
                temp = 0;
                break;
        }
        return (byte) temp;
    }

    /**
     * Total whole minutes, plus 0x8000 when arg is not positive. For example, 22.5 gives 1320 + 30
     * = 1350, and -22.5 gives 1350 + 0x8000. A value of 0.0 also takes the 0x8000 branch.
     */
    public int Gps2H(double arg) {

        return convertToHH(arg) + convertToMM(arg);
    }

    /**
     * Seconds of the fractional minute times 1000. For 22.51 the fraction 0.51 is 30.6 minutes,
     * 0.6 minute is 36 s, and the result is about 36000; floating-point rounding can move the last
     * digit.
     */
    public int Gps2L(double arg) {
        return (int) (convertToSS(Math.abs(arg)) * 10000);
    }

    /**
     * The cast truncates Math.abs(arg) before the multiplication, so 22.9 gives 22 * 60 = 1320.
     */
    public int convertToHH(double arg) {
        int hh;
        if (arg > 0) {
            hh = (int) Math.abs(arg) * 60;
        } else {
            hh = (int) Math.abs(arg) * 60 + 0x8000;
        }
        return hh;
    }

    public int convertToMM(double arg) {
        return (int) (getdPoint(Math.abs(arg)) * 60);
    }

    public double convertToSS(double arg) {
        return getdPoint(getdPoint(Math.abs(arg)) * 60) * 6;
    }

    /**
     * Absolute value minus the value truncated toward zero, which is the fractional part for
     * non-negative input (22.75 gives 0.75). Every caller in this class passes a non-negative
     * value.
     */
    public double getdPoint(double arg) {

        return Math.abs(arg) - (int) arg;
    }

    /**
     * High byte (arg / 256) for 0 to 0x7FF, so 0x2A5 gives 2. Negative values and values of 0x800
     * or more give 0.
     */
    public byte xy2byteH(int arg) {
        int temp = 0;
        if (arg < 0x0100) {
            temp = 0x00;
        } else if (arg >= 0x0100 && arg < 0x0200) {
            temp = 0x01;
        } else if (arg >= 0x0200 && arg < 0x0300) {
            temp = 0x02;
        } else if (arg >= 0x0300 && arg < 0x0400) {
            temp = 0x03;
        } else if (arg >= 0x0400 && arg < 0x0500) {
            temp = 0x04;
        } else if (arg >= 0x0500 && arg < 0x0600) {
            temp = 0x05;
        } else if (arg >= 0x0600 && arg < 0x0700) {
            temp = 0x06;
        } else if (arg >= 0x0700 && arg < 0x0800) {
            temp = 0x07;
        }
        return (byte) temp;
    }

    /**
     * Low byte for 0 to 0x7FF, so 0x2A5 gives 0xA5. Negative values pass through unchanged before
     * the byte cast, and 0x800 or more gives 0.
     */
    public byte xy2byteL(int arg) {
        int temp = 0;
        if (arg < 0x0100) {
            temp = arg - 0x0000;
        } else if (arg >= 0x0100 && arg < 0x0200) {
            temp = arg - 0x0100;
        } else if (arg >= 0x0200 && arg < 0x0300) {
            temp = arg - 0x0200;
        } else if (arg >= 0x0300 && arg < 0x0400) {
            temp = arg - 0x0300;
        } else if (arg >= 0x0400 && arg < 0x0500) {
            temp = arg - 0x0400;
        } else if (arg >= 0x0500 && arg < 0x0600) {
            temp = arg - 0x0500;
        } else if (arg >= 0x0600 && arg < 0x0700) {
            temp = arg - 0x0600;
        } else if (arg >= 0x0700 && arg < 0x0800) {
            temp = arg - 0x0700;
        }
        return (byte) temp;
    }

}
