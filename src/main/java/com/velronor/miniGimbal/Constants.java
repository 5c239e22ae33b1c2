/*
 * Gathers the shared constants for talking to the gimbal over BLE: model names and the advertised
 * device names matched to them, broadcast action strings, connection and profile state codes,
 * timing values for the add/subtract repeat logic, one-byte command and frame-header codes for two
 * protocol families (suffix HG, and GW or WG), and the service, characteristic and descriptor
 * UUIDs. Several byte codes repeat across families or within one, for example BLE_CONNECT_HG and
 * BLE_CONNECT_GW are both 0x4D and TRIG_WRITE_GW equals TRIG_READ_GW, so a byte value alone does
 * not identify which constant was meant.
 */
package com.velronor.miniGimbal;

import java.util.UUID;

/**
 * All fields are implicitly public static final; the String, int and byte ones are compile-time
 * constants that javac copies into each class using them, so changing a value here needs those
 * classes rebuilt. Byte codes above 0x7F need the (byte) cast and are negative in Java, e.g. 0xBB
 * reads as -69 and 0x80 as -128, which matters when comparing them with unsigned int values taken
 * from received bytes.
 */
public interface Constants {
    /**
     * Model names pair with advertised names by prefix: MODE_HG5 has three (MODE_HG5_BLE, _BLE_1,
     * _BLE_2), MODE_HGS has two, and MODE_ISTEADY_GEAR has none. The ACTION_ and EXTRA_ strings
     * match by string equality, so sender and receiver must use the same constant; COM_SUPPORT and
     * COM_URL hold the same value.
     */
    String

            COM_SUPPORT = "http://www.baidu.com",

            COM_URL = "http://www.baidu.com",

            TAG = "ll---miniGimbal----",

            MODE_XG1 = "XG1",

            MODE_HG5 = "HG5",

            MODE_HGS = "HGS",

            MODE_DG1 = "DG1",

            MODE_DGS = "DGS",

            MODE_ISTEADY_GEAR = "iSteady Gear",

            MODE_XG1_BLE = "GIMBAL_12",

            MODE_HG5_BLE = "GIMBAL_11",

            MODE_HG5_BLE_1 = "miniGimbal_R",

            MODE_HG5_BLE_2 = "GIMBAL_FF",

            MODE_HGS_BLE1 = "GIMBAL_14",

            MODE_HGS_BLE2 = "GIMBAL_15",

            MODE_DG1_BLE = "GIMBAL_31",

            MODE_DGS_BLE = "GIMBAL_32",

            ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED",

            ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED",

            ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED",

            ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE",

            EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA",

            DEVICE_DOES_NOT_SUPPORT_UART = "com.example.bluetooth.le.DEVICE_DOES_NOT_SUPPORT_UART";

    /**
     * Values overlap between groups: DATA_HG, STATE_CONNECTING and REQUEST_SELECT_DEVICE are all
     * 1, and STATE_OFF, UART_PROFILE_READY and ADD_SUB_COUNT are all 10, so each value only has
     * meaning inside its own group.
     */
    int

            DATA_GW = 2,

            DATA_HG = 1,

            STATE_DISCONNECTED = 0,

            STATE_CONNECTING = 1,

            STATE_CONNECTED = 2,

            STATE_OFF = 10,

            REQUEST_SELECT_DEVICE = 1,

            REQUEST_ENABLE_BT = 2,

            UART_PROFILE_READY = 10,

            UART_PROFILE_CONNECTED = 20,

            UART_PROFILE_DISCONNECTED = 21,

            ADD_SUB_COUNT = 10, // 加减线程循环时的更新个数

            ADD_SUB_DELAY = 200, // 延时

            ADD_SUB_PERIOD = 200, // 执行周期

            ADD_SUB_TIMER = 150, // 定时器运行间隔

            THREAD_TIME = 100;

    // 定义与ble通信的指令码
    byte

            BLE_HOST = (byte) 0x00,// 上位机
            BLE_CLIENT = (byte) 0x80,// 本机，手机
            BLE_CONNECT_HG = (byte) 0x4D,// 发送给hg请求连接指令
            BLE_CONNECT_GW = (byte) 0x4D,// 发送给gw请求连接指令
            HEAD_NO1_HG_U = (byte) 0xBB, //ChineseUNICODE
            HEAD_NO2_HG_U = (byte) 0x77,
            HEAD_NO1_HG_B = (byte) 0xBB, //traditional Chinese
            HEAD_NO2_HG_B = (byte) 0x66,
            HEAD_NO1_HG_A = (byte) 0xAA, //English
            HEAD_NO2_HG_A = (byte) 0x55,
            ID_01_HG = (byte) 0x01, //default
            ID_02_HG = (byte) 0x02, //cinema
            ID_03_HG = (byte) 0x03, //sport
            ID_80_HG = (byte) 0x80, //S Adapter PTZ
            ID_81_HG = (byte) 0x81, //S Adapter
            ID_82_HG = (byte) 0x82, //R PTZ mode
            ID_83_HG = (byte) 0x83, //R custom
            End_No_HG = (byte) 0xFF,

            GET_IMG_SN = (byte) 0x9C,

            GET_IMG_VERSION = (byte) 0x34,

            INIT_GYRO_CALIB_HG = (byte) 0x40,// 陀螺仪初始校准
            READ_GYRO_CALIB_HG = (byte) 0x41,// 陀螺仪位置矫正
            UP_CALIB_HG = (byte) 0x36,// 上校准
            DOWN_CALIB_HG = (byte) 0x37,// 下校准
            LEFT_CALIB_HG = (byte) 0x39,// 左校准
            RIGHT_CALIB_HG = (byte) 0x3A,// 右校准
            CENTEN_CALIB_HG = (byte) 0x38,//中心位置校准
            MODE_SETTING_HG = (byte) 0x20,// 模式设置
            READ_BATTERY_HG = (byte) 0x48,// 读电池电量
            TRIM_WRITE_HG = (byte) 0x92,// 同步发送
            SEND_DATA_HG = (byte) 0xE3,// 发送统计数据

            READ_MODE_HG = (byte) 0x44,// 读模式标签
            SETTING_CHARGING_HG = (byte) 0x96,//charging读写
            TRIM_READ_HG = (byte) 0x91,//pitch, roll, yaw trim 读写
            READ_STATE_HG = (byte) 0x84,// 读状态标签
            READ_SETTING_HG = (byte) 0x85,// 读设置标签

            SETTING_SAVE_HG = (byte) 0xF1,//hidden setting save
            INRETRUN_HG = (byte) 0x47,
            COLOSE_POWER_HG = (byte) 0x01,
            SAVE_GYRO_ACC_CALIB_HG = (byte) 0xF3,
            SAVE_INIT_CALIB_HG = (byte) 0xF4,
            CALIB_ACC_CALIB_HG = (byte) 0x41,//accelerometer calibration used to SYS_CAL_ACC_ID

            SHUTDOWN_HG = (byte) 0x02,

            SHUTDOWN_WG = (byte) 0x02,

            MODE_SETTING_GW = (byte) 0x13,

            CENTEN_CALIB_GW = (byte) 0x08,

            UP_CALIB_GW = (byte) 0x06,

            DOWN_CALIB_GW = (byte) 0x07,

            LEFT_CALIB_GW = (byte) 0x09,

            RIGHT_CALIB_GW = (byte) 0x0a,

            COLOSE_POWER_GW = (byte) 0x01,

            INRETRUN_GW = (byte) 0x47,

            INIT_GYRO_CALIB_GW = (byte) 0x01,// 陀螺仪初始校准

            READ_GYRO_CALIB_GW = (byte) 0x00,// 陀螺仪位置矫正

            ROCKER_GW = (byte) 0x14,// 遥杆数据

            SETTING_RESTORE_GW = (byte) 0x4c,// 恢复设置

            TRIG_WRITE_GW = (byte) 0x91,

            TRIG_READ_GW = (byte) 0x91,

            HEAD_NO1_GW = (byte) 0x47,

            HEAD_NO2_GW = (byte) 0x57,

            CMD_NO4_GW = (byte) 0x45,

            LEN_NO3_GW = (byte) 0x31,

            REVERSE_GW = (byte) 0x17,

            READ_MODE_GW = (byte) 0x44,

            READ_STATE_GW = (byte) 0x84,

            READ_SETTING_GW = (byte) 0x85,

            UPGRADE_REQUEST_HG = (byte) 0xe0,

            UPGRADE_RANGE_HG = (byte) 0x93,

            SAVE_GYRO_ACC_CALIB_GW = (byte) 0x05,

            SAVE_INIT_CALIB_GW = (byte) 0x0b,

            SETTING_RESTORE_HG = (byte) 0x4c,// 恢复设置

            REVERSE_HG = (byte) 0x4e,

            MOTOR_WRITE_HG = (byte) 0x81, //MOTOR index read Accel and Gyro params

            MOTOR_READ_HG = (byte) 0x83, //MOTOR Response Frame

            Lock_SPEED_SET_GW = 0x0E, //锁定速度

            Rocker_SPEED_SET_GW = 0x10,//摇杆速度

            Rocker_DIR_SET_GW = 0x11,//摇杆方向

            FOLLOW_SPEED_SET_GW = 0x0C, // 智能跟拍速度

            Dead_VALUE_SET_GW = 0x12, // 遥杆死区

            Lock_SPEED_READ_GW = 0x4C,

            Rocker_SPEED_READ_GW = 0x4A,

            Rocker_DIR_READ_GW = 0x45,

            FOLLOW_SPEED_READ_GW = 0x32,

            Dead_VALUE_READ_GW = 0x4B,

            SETTING_SAVE_GW = (byte) 0xF1,

            CALIB_ACC_CALIB_GW = (byte) 0x03, //accelerometer calibration used to SYS_CAL_ACC_ID

            Lock_SPEED_SET_HG = 0x49, //锁定速度

            Rocker_SPEED_SET_HG = (byte)0x80,//摇杆速度

            Rocker_DIR_SET_HG = (byte)0x45,//摇杆方向

            FOLLOW_SPEED_SET_HG = 0x30, // 智能跟拍速度

            Dead_VALUE_SET_HG = (byte)0x82, // 遥杆死区

            Lock_SPEED_READ_HG = 0x4C,

            Rocker_SPEED_READ_HG = 0x4A,

            Rocker_DIR_READ_HG = 0x45,

            FOLLOW_SPEED_READ_HG = 0x32,

            Dead_VALUE_READ_HG = 0x4B,

            ROCKER_HG = (byte) 0x64;// 遥杆数据

    // BLE 服务与特征值 UUID
    UUID SERVIE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9b");
    /**
     * Both characteristics differ from the service UUID only in the first group (…0002 and …0003
     * against …0001).
     */
    UUID RED_LIGHT_CONTROL_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9b");
    UUID RED_LIGHT_CONTROL_UUID_TWO = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9b");
    /**
     * The 0000xxxx-0000-1000-8000-00805f9b34fb form is the Bluetooth base UUID carrying a 16-bit
     * assigned number; 0x1804 is the Tx Power service and 0x2A07 its Tx Power Level
     * characteristic.
     */
    UUID TX_POWER_UUID = UUID.fromString("00001804-0000-1000-8000-00805f9b34fb");
    UUID TX_POWER_LEVEL_UUID = UUID.fromString("00002a07-0000-1000-8000-00805f9b34fb");
    /**
     * 0x2902 is the Client Characteristic Configuration Descriptor, the descriptor written on a
     * characteristic to turn its notifications or indications on.
     */
    UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * 0x2A26 is the Firmware Revision String characteristic, which sits in the Device Information
     * service 0x180A on the next line.
     */
    UUID FIRMWARE_REVISON_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    UUID DIS_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    /**
     * RX_SERVICE_UUID, RX_CHAR_UUID and TX_CHAR_UUID repeat SERVIE_UUID, RED_LIGHT_CONTROL_UUID
     * and RED_LIGHT_CONTROL_UUID_TWO exactly, so each pair compares equal; editing one without its
     * twin would make lookups by the two names reach different characteristics.
     */
    UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9b");
    UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9b");
    UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9b");

}
