/*
 * Serializable record carrying a count, a night window, clinic values, data strings, patient info,
 * medicines and collection times.
 */
package com.cy.oihp.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewDeviceBpwData implements Serializable {
    public String did;
    public int deviceType;
    public String TotalCount;
    public String sn_name;
    public String NightStart;
    public String NightEnd;
    public String ClinicBP;
    public String ClinicSystolicBP;
    public String ClinicDiastolicBP;
    /**
     * Data and PatientInfo start as empty objects, while Medicine stays null until it is assigned.
     */
    public List<String> Data= new ArrayList<>();
    public NewPatientInfo PatientInfo= new NewPatientInfo();
    public ArrayList<MyMedcineData> Medicine ;
    public String sdk;
    /**
     * start_time, mStartCollectTime and mEndCollectTime are longs, while the other scalar values
     * here are strings.
     */
    public long start_time;
    public String BPTreatment;//血压照护
    public long mStartCollectTime;
    public long mEndCollectTime;
}
