/*
 * Serializable set of SP10 result values that NewDeviceSP10Detail holds through its Paraminfo
 * field. Every value, including the data length, is held as a string, so callers must parse it
 * before doing arithmetic. Fields are public, and each also has a plain getter and setter that
 * neither checks nor converts the value.
 */
package com.cy.oihp.data;

import java.io.Serializable;

/**
 * spL10 肺功能结果
 *
 */
public class NewSP10ParamInfo implements Serializable{

	public String EV;
	public String FVC;
	public String FEV1;
	public String PEF;
	public String FEV1Per;
	public String FEF25;
	public String FEF50;
	public String FEF75;
	public String FEF2575;
	public String FET;
	public String EVOL;
	public String EOTV;
	public String PEFT;
	/**
	 * DataLenth is a string too, so passing a null or non-numeric value to Integer.parseInt
	 * throws.
	 */
	public String DataLenth;


	public String getEV() {
		return EV;
	}

	public void setEV(String ev) {
		EV = ev;
	}

	public String getFVC() {
		return FVC;
	}

	public void setFVC(String fVC) {
		FVC = fVC;
	}

	public String getFEV1() {
		return FEV1;
	}

	public void setFEV1(String fEV1) {
		FEV1 = fEV1;
	}

	public String getPEF() {
		return PEF;
	}

	public void setPEF(String pEF) {
		PEF = pEF;
	}

	public String getFEV1Per() {
		return FEV1Per;
	}

	public void setFEV1Per(String fEV1Per) {
		FEV1Per = fEV1Per;
	}

	public String getFEF25() {
		return FEF25;
	}

	public void setFEF25(String fEF25) {
		FEF25 = fEF25;
	}

	public String getFEF50() {
		return FEF50;
	}

	public void setFEF50(String fEF50) {
		FEF50 = fEF50;
	}

	public String getFEF75() {
		return FEF75;
	}

	public void setFEF75(String fEF75) {
		FEF75 = fEF75;
	}

	public String getFEF2575() {
		return FEF2575;
	}

	public void setFEF2575(String fEF2575) {
		FEF2575 = fEF2575;
	}

	public String getFET() {
		return FET;
	}

	public void setFET(String fET) {
		FET = fET;
	}

	public String getEVOL() {
		return EVOL;
	}

	public void setEVOL(String eVOL) {
		EVOL = eVOL;
	}

	public String getEOTV() {
		return EOTV;
	}

	public void setEOTV(String eOTV) {
		EOTV = eOTV;
	}

	public String getPEFT() {
		return PEFT;
	}

	public void setPEFT(String pEFT) {
		PEFT = pEFT;
	}

	/**
	 * These accessors keep the DataLenth spelling, so renaming the field also renames this getter
	 * and setter pair.
	 */
	public String getDataLenth() {
		return DataLenth;
	}

	public void setDataLenth(String dataLenth) {
		DataLenth = dataLenth;
	}
	
	

}
