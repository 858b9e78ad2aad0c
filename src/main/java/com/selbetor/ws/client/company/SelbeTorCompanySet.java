/*
 * Fetches one company setting by short name, such as a CompanySettingConstant's name, with the
 * Authorization header on the call.
 */
package com.selbetor.ws.client.company;

import com.selbetor.shared.datamodel.CompanySetting;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;

/**
 * The platform's company settings (fees, pay switches, invoice info), by short name.
 */
public interface SelbeTorCompanySet {

	@GET("/companysettings/{shortName}")
	CompanySetting getByShortName(@Header("Authorization") String authorization, @Path("shortName") String shortName);
}
