/*
 * Serializable record of one uploaded device measurement with id, type, device, status and timing
 * fields. Every field, including lengths and times, is a String, so callers must parse numbers
 * themselves.
 */
package com.cy.oihp.data;

import java.io.Serializable;

public class MedDeviceAlldata implements Serializable{
    public String id;
    public String customerId;
    public  String caseDiagnosis;
    public  String collector;
    public String dataType;
    public String dataTypeName;
    public  String typeId;
    public  String user;
    public  String version;
    public String dataLength;
    public String uploadTime;
    public String collectTime;
    public String contentData;
    public String endTime;
    public String startTime;
    public String uploadUserType;
    public String status;
    public String deviceCode;
    public String deviceVersion;
    public String deviceId;
    public String dataSource;

}
