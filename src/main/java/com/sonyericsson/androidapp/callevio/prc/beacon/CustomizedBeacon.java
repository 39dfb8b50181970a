/*
 * Holds one action-log beacon: a message ID, a numeric action ID and a string map of parameters. A
 * caller fills the map from an XljActionInfo and then passes the beacon to a beacon sender. The
 * map must be set before putActionInfo runs, because that method writes into it directly.
 */
package com.sonyericsson.androidapp.callevio.prc.beacon;

import prc.beacon.MessageId;

import java.util.Map;

/**
 * Actionlog Beacon class.
 */

public class CustomizedBeacon {

	public MessageId messageId;

	public int actionId;

	public Map parameters;

	/**
	 * Always writes type, device_model, timestamp_event and app_version, but writes push_setting,
	 * notification_event and inbox_event only when they are non-null, so a notification event
	 * yields five keys. If the parameters map is null, this throws NullPointerException.
	 */
	public final void putActionInfo(XljActionInfo actionInfo) {
		parameters.put("type", actionInfo.getType());
		parameters.put("device_model", actionInfo.getModel());
		parameters.put("timestamp_event", actionInfo.getTimeStamp());
		parameters.put("app_version", actionInfo.getAppVer());

		if (actionInfo.getPushSettingStatus() != null) {
			parameters.put("push_setting", actionInfo.getPushSettingStatus());
		}

		if (actionInfo.getNotificationEvent() != null) {
			parameters.put("notification_event", actionInfo.getNotificationEvent());
		}

		if (actionInfo.getInboxEvent() != null) {
			parameters.put("inbox_event", actionInfo.getInboxEvent());
		}
	}

	public int getActionId() {
		return actionId;
	}

	public MessageId getMessageId() {
		return messageId;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}
}
