/*
 * Builds and sends action-log beacons for three app events: launch, notification open or cancel,
 * and inbox actions. Each static send method returns at once unless the user has agreed. Otherwise
 * it creates a sender from PrcLogSenderConfig and gives a new beacon an empty HashMap and its
 * message and action IDs. It then wraps the event fields in an XljActionInfo, copies them into the
 * beacon with putActionInfo, and sends it. Fields an event does not use are passed as null so that
 * putActionInfo leaves them out.
 */
package com.sonyericsson.androidapp.callevio.prc.beacon;

import prc.beacon.BeaconSender;
import prc.beacon.MessageId;

import android.content.Context;
import android.content.SharedPreferences;

import com.sonyericsson.androidapp.callevio.util.AppUtil;
import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;

import java.util.HashMap;

public class PrcLogSender {

	public static PrcLogSender instance = null;

	public static synchronized PrcLogSender getInstance() {
		if (instance == null) {
			instance = new PrcLogSender();
		}
		return instance;
	}

	public static void sendLaunchEvent(Context context) {
		if (!PreferencesUtil.isUserAgreed(context)) {
			return;
		}

		BeaconSender sender = PrcLogSenderConfig.createSender(context);
		CustomizedBeacon beacon = new CustomizedBeacon();
		beacon.setParameters(new HashMap<>());

		beacon.messageId = new MessageId("00000000-0000-0000-0000-000000000000");
		// The action ID is 100 when the SecSnf preference is on and 101 when it is off; the same
		// check sets push_setting to "on" or "off" below.
		beacon.actionId = PreferencesUtil.isSecSnfEnabled(context)
				? 100
				: 101;

		SharedPreferences preferences = context.getSharedPreferences(
				"PrefsLounge", Context.MODE_PRIVATE);
		// Falls back to the current time when no LaunchTime has been stored, so the launch
		// timestamp is never missing.
		String launchTime = preferences.getLong("LaunchTime", System.currentTimeMillis()) + "";

		String timeStamp = AppUtil.formatIso8601(Long.parseLong(launchTime));
		String pushSettingState = (PreferencesUtil.isSecSnfEnabled(context)) ? "on" : "off";
		String notificationState = null;
		String inboxState = null;

		XljActionInfo actionInfo = new XljActionInfo("launch", timeStamp,
				pushSettingState, notificationState, inboxState);

		beacon.putActionInfo(actionInfo);
		sender.send(context, beacon);
	}

	public static void sendNotificationEvent(Context context, boolean openNfc, String messageId) {

		if (!PreferencesUtil.isUserAgreed(context)) {
			return;
		}

		BeaconSender sender = PrcLogSenderConfig.createSender(context);
		CustomizedBeacon beacon = new CustomizedBeacon();
		beacon.setParameters(new HashMap<>());

		// The null test comes first so that equals and isEmpty are never called on null; null, "0"
		// and "" all become the same fixed all-zero ID that launch events use.
		if (messageId == null || messageId.equals("0") || messageId.isEmpty()) {
			messageId = "00000000-0000-0000-0000-000000000000";
		}
		beacon.messageId = new MessageId(messageId);
		// For example, opening gives 301 with notification_event "open", and cancelling gives 302
		// with "cancel".
		beacon.actionId = openNfc
				? 301
				: 302;

		String timeStamp = AppUtil.formatIso8601(System.currentTimeMillis());
		String notificationState = openNfc ? "open" : "cancel";
		String pushSettingState = null;
		String inboxState = null;

		XljActionInfo actionInfo = new XljActionInfo("notification", timeStamp,
				pushSettingState, notificationState, inboxState);

		beacon.putActionInfo(actionInfo);
		sender.send(context, beacon);

	}

	public static void sendInboxEvent(Context context, String inboxState, String messageId) {
		if (!PreferencesUtil.isUserAgreed(context)) {
			return;
		}

		BeaconSender sender = PrcLogSenderConfig.createSender(context);
		CustomizedBeacon beacon = new CustomizedBeacon();
		beacon.setParameters(new HashMap<>());

		// inboxState must be non-null, because the equals calls here and below throw
		// NullPointerException on null. Any value other than "open" keeps the given message ID.
		boolean isDelete = !inboxState.equals("open");
		if (messageId == null || messageId.equals("0") || messageId.isEmpty()) {
			messageId = "00000000-0000-0000-0000-000000000000";
		}
		// Opening the inbox itself refers to no single message.
		if (!isDelete) {
			messageId = "00000000-0000-0000-0000-000000000000";
		}

		beacon.messageId = new MessageId(messageId);
		// "open" maps to 400, "read_already" to 401, and any other state to 402, which the
		// inbox_event value below reports as "read_unread".
		beacon.actionId = inboxState.equals("open")
				? 400
				: inboxState.equals("read_already")
				? 401
				: 402;

		String inboxEventValue = inboxState.equals("open")
				? "open"
				: inboxState.equals("read_already")
				? "read_already"
				: "read_unread";

		String timeStamp = AppUtil.formatIso8601(System.currentTimeMillis());

		String pushSettingState = null;
		String notificationState = null;

		XljActionInfo actionInfo = new XljActionInfo("inbox", timeStamp,
				pushSettingState, notificationState, inboxEventValue);

		beacon.putActionInfo(actionInfo);
		sender.send(context, beacon);

	}
}
