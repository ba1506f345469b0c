/*
 * Serializable upload reply carrying a string code, a message and a MedDeviceAlldata payload.
 */
package com.cy.oihp.data;

import java.io.Serializable;

public class UpLoadData implements Serializable {

    /**
     * code : 200
     * msg : 上传数据成功
     */


    public String code;
    public String msg;
    public MedDeviceAlldata medDeviceAlldata;

}
