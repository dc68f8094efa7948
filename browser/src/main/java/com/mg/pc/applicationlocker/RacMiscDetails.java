/*
 * Carries one RAC Misc row from AppsDatabase.getRACMiscDetails; fields whose column is absent keep
 * defaults.
 */
package com.mg.pc.applicationlocker;

public class RacMiscDetails {
	public String serverTime;
	public Long   browseTime;
	public int 	  initialAppsUploaded;
	public int    isFirstTime;
	public String loginId;
	public String userName;
	public String regKey;
	public String deviceId;
}
