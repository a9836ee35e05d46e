/*
 * Plain public-field record of one device's push token, user and business ids, app version, device
 * details, location and language.
 */
package com.elvavex.app.logic.model;

public class GCMDeviceModel {
	public String elvavexUserId;
	public String appPackageName;
	public String gcmToken;
	public String deviceId;
	public String platform;
	public int appVersionCode;
	public String appVersionName;
	public String deviceSdk;
	public String deviceBrand;
	public LatLngPoint geoLocation;
	public Integer businessId;
	public String deviceLanguage;
}
