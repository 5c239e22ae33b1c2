/*
 * Holds app-wide connection state in static fields and turns a command id and its arguments into a
 * frame sent to the gimbal. Each setSendData_n chooses the format by product name. For "HGS", the
 * default, it passes id, command and n content bytes to DataSendBase.dataHGS_Command, which frames
 * and sends them in chunks. For any other product it fills DataSendBase's static ID_HG, CMD_HG and
 * CONTENT fields and sends the matching dataHG_n frame. sendData wraps a frame in a DataSendBase
 * and queues it on ProductActivity.mService.
 */
package com.velronor.miniGimbal;

public class DataUtils {
    private static DataUtils instance;

    private static String connectDev;
    private static String product = "HGS";
    private static String devName;
    private static int devNameMode;
    /**
     * Starts as disconnected; HelpActivity reads it once a second to choose its status display.
     */
    private static int mState = Constants.UART_PROFILE_DISCONNECTED;


    /**
     * Creates the single instance on the first call, although every other member here is static.
     */
    public static DataUtils getInstance() {
        if (instance == null) {
            instance = new DataUtils();
        }
        return instance;
    }

    private DataUtils() {
    }

    public static String getConnectDev() {
        return connectDev;
    }

    public static void setConnectDev(String connectDev) {
        DataUtils.connectDev = connectDev;
    }

    public static String getProduct() {
        return product;
    }

    public static void setProduct(String product) {
        DataUtils.product = product;
    }

    public static String getDevName() {
        return devName;
    }

    public static void setDevName(String devName) {
        DataUtils.devName = devName;
    }

    public static int getDevNameMode() {
        return devNameMode;
    }

    public static void setDevNameMode(int devNameMode) {
        DataUtils.devNameMode = devNameMode;
    }

    public static int getmState() {
        return mState;
    }

    public static void setmState(int mState) {
        DataUtils.mState = mState;
    }

    /**
     * The (byte) casts keep only the low 8 bits, so a content value of 300 becomes 44.
     */
    public static void setSendData_3(int id, byte cmd, int content1, int content2, int content3, byte bcmd) {
        if (getProduct().equals("HGS")) {
            byte[] sendData = {(byte) id, cmd, (byte) content1, (byte) content2, (byte) content3};
            DataSendBase.dataHGS_Command(sendData);
        } else {
            // These writes must come before the dataHG_3 call because the builder reads the same
            // static fields; any other caller writing them in between changes the frame.
            DataSendBase.ID_HG = (byte) id;
            DataSendBase.CMD_HG = cmd;
            DataSendBase.CONTENT1_HG = (byte) content1;
            DataSendBase.CONTENT2_HG = (byte) content2;
            DataSendBase.CONTENT3_HG = (byte) content3;

            sendData(DataSendBase.dataHG_3());
        }
    }

    public static void setSendData_2(int id, byte cmd, int content1, int content2, byte bcmd) {
        if (getProduct().equals("HGS")) {
            byte[] sendData = {(byte) id, cmd, (byte) content1, (byte) content2};
            DataSendBase.dataHGS_Command(sendData);
        } else {
            DataSendBase.ID_HG = (byte) id;
            DataSendBase.CMD_HG = cmd;
            DataSendBase.CONTENT1_HG = (byte) content1;
            DataSendBase.CONTENT2_HG = (byte) content2;

            sendData(DataSendBase.dataHG_2());
        }
    }

    public static void setSendData_1(int id, byte cmd, int content, byte bcmd) {
        if (getProduct().equals("HGS")) {
            byte[] sendData = {(byte) id, cmd, (byte) content};
            DataSendBase.dataHGS_Command(sendData);
        } else {
            DataSendBase.ID_HG = (byte) id;
            DataSendBase.CMD_HG = cmd;
            DataSendBase.CONTENT1_HG = (byte) content;

            sendData(DataSendBase.dataHG_1());
        }
    }

    public static void setSendData_0(int id, byte cmd, byte bcmd) {
        if (getProduct().equals("HGS")) {
            byte[] sendData = {(byte) id, cmd};
            DataSendBase.dataHGS_Command(sendData);
        } else {
            DataSendBase.ID_HG = (byte) id;
            DataSendBase.CMD_HG = cmd;

            sendData(DataSendBase.dataHG_0());
        }
    }

    /**
     * Does nothing when the service is null. Otherwise it queues the frame and starts the
     * service's looper thread on every call. Any exception thrown on the way is caught and
     * ignored.
     */
    public static void sendData(byte[] data) {
        try {
            if (ProductActivity.mService != null) {
                DataSendBase dataBase = new DataSendBase();
                dataBase.setUpdateData(data);
                ProductActivity.mService.addMessage(dataBase);
                ProductActivity.mService.startLooperThread();
            }
        } catch (Exception e) {
        }
    }

}
