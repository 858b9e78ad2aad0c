/*
 * Names a fixed-element list type, ECGDataPassHelper, for the ECG record calls to return.
 */
package com.selbetor.ws.client.ecgdata;

import java.util.ArrayList;

import com.selbetor.shared.datamodel.ECGDataPassHelper;

/**
 * A list of ECG records as the platform returns it.
 */
public class ECGDataPassHelperList extends ArrayList<ECGDataPassHelper> {
	private static final long serialVersionUID = 1L;
}
