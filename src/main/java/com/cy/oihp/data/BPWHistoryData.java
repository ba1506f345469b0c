/*
 * History record holding a count, string readings and a time; Data and PatientInfo start as empty
 * objects rather than null.
 */
package com.cy.oihp.data;

import java.util.ArrayList;
import java.util.List;

public class BPWHistoryData {
    public int SYSHSYSL;
    public String DIA;
    public String PUL;
    public String FG;
    public String TIME;

    public List<String> Data = new ArrayList<>();
    public NewPatientInfo PatientInfo = new NewPatientInfo();
}
