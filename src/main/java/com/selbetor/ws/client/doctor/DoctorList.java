/*
 * A concrete ArrayList subclass, so its Doctor element type is fixed in the class.
 */
package com.selbetor.ws.client.doctor;

import java.util.ArrayList;

import com.selbetor.shared.datamodel.Doctor;

/**
 * A list of doctors as the platform returns it.
 */
public class DoctorList extends ArrayList<Doctor> {
	private static final long serialVersionUID = 1L;
}
