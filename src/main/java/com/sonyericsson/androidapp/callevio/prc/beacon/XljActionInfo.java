/*
 * Carries the fields of one action-log event, from which CustomizedBeacon.putActionInfo builds its
 * parameter map. The constructor takes the event type, the timestamp and three optional event
 * states. It fills in the device model from Build.MODEL and the app version from a fixed string.
 * Setters can change any field. A null in one of the three optional states is left out of the map,
 * but a null in one of the four always-written fields is still put in.
 */
package com.sonyericsson.androidapp.callevio.prc.beacon;

import android.os.Build;

public class XljActionInfo {

	public String type;
	public String model;
	public String timeStamp;
	public String appVer;
	public String pushSettingStatus;
	public String notificationEvent;
	public String inboxEvent;

	/**
	 * pushSettingStatus, notificationEvent and inboxEvent may be null; PrcLogSender passes null
	 * for the two states its event type does not use.
	 */
	public XljActionInfo(String type, String timeStamp, String pushSettingStatus,
						 String notificationEvent,
						 String inboxEvent) {
		this.type = type;
		model = Build.MODEL;
		this.timeStamp = timeStamp;
		appVer = "7.28.00";
		this.pushSettingStatus = pushSettingStatus;
		this.notificationEvent = notificationEvent;
		this.inboxEvent = inboxEvent;
	}

	public String getAppVer() {
		return appVer;
	}

	public String getInboxEvent() {
		return inboxEvent;
	}

	public String getModel() {
		return model;
	}

	public String getNotificationEvent() {
		return notificationEvent;
	}

	public String getPushSettingStatus() {
		return pushSettingStatus;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public String getType() {
		return type;
	}

	public void setAppVer(String appVer) {
		this.appVer = appVer;
	}

	public void setInboxEvent(String inboxEvent) {
		this.inboxEvent = inboxEvent;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setNotificationEvent(String notificationEvent) {
		this.notificationEvent = notificationEvent;
	}

	public void setPushSettingStatus(String pushSettingStatus) {
		this.pushSettingStatus = pushSettingStatus;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setType(String type) {
		this.type = type;
	}
}
