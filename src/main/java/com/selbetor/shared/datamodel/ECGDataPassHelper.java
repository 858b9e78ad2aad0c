/*
 * Carries one recording with no setters: raw samples, time and heart rate, plus the automatic and
 * manual diagnoses. Each diagnosis is a JSON object string that ECGDataUtil reads.
 */
package com.selbetor.shared.datamodel;

import java.util.Date;

/** One ECG record: time, heart rate and the diagnoses as JSON strings (see ECGDataUtil). */
public class ECGDataPassHelper implements java.io.Serializable {
	private Long id;
	/**
	 * Samples held as ints, one array per record.
	 */
	private int[] ecgData;
	private Date time;
	private int heartRate;
	private String autoDiagnosisResult;
	private String manulDiagnosisResult;

	public Long getId() {
		return id;
	}

	public Date getTime() {
		return time;
	}

	public int getHeartRate() {
		return heartRate;
	}

	public String getAutoDiagnosisResult() {
		return autoDiagnosisResult;
	}

	public String getManulDiagnosisResult() {
		return manulDiagnosisResult;
	}

	public int[] getEcgData() {
		return ecgData;
	}
}
