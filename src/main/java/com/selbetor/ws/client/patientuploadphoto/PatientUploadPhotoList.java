/*
 * Fixed-element list of PatientUploadPhoto, the return type of queryListPUP when it lists a
 * patient's pictures.
 */
package com.selbetor.ws.client.patientuploadphoto;

import java.util.ArrayList;

import com.selbetor.shared.datamodel.PatientUploadPhoto;

/**
 * A list of uploaded pictures of a patient as the platform returns it.
 */
public class PatientUploadPhotoList extends ArrayList<PatientUploadPhoto> {
	private static final long serialVersionUID = 1L;
}
