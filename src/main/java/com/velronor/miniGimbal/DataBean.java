/*
 * Holds one firmware upgrade byte array; the setter stores the caller's array reference without
 * copying it.
 */
package com.velronor.miniGimbal;

/**
 * Describe: 用来存储固件升级时的数据内容
 */
class DataBean {
    private byte[] updateData;

    public void setUpdateData(byte[] updateData) {
        this.updateData = updateData;
    }

    public byte[] getUpdateData() {
        return updateData;
    }

}
