/*
 * Turns an incoming SMS broadcast into a location view. It joins the bodies of the message's PDUs,
 * looks up the sender's contact name and parses the text as a LocationSms. For a valid location it
 * builds an intent to ActivityMain carrying a URI from NotificationHelper and a sender label. The
 * LocationSmsAction setting and whether ActivityMain is visible decide whether that intent becomes
 * a notification or is started directly. Any exception is caught and only logged.
 */
package com.solrora.deesha;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsMessage;
import android.util.Log;

public class DeeshaListener extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		
		if (intent.getAction().equalsIgnoreCase("android.provider.telephony.sms_received")) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				try {
					// The parts of a long message come as the PDUs of one broadcast; their bodies
					// are joined and the whole message is handled once, at the last part.
					Object[] pdus = (Object[]) bundle.get("pdus");
					SmsMessage[] msgs = new SmsMessage[pdus.length];
					StringBuilder wholeBody = new StringBuilder();
					for (int i = 0; i < msgs.length; i++) {
						msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
						if (msgs[i].getMessageBody() != null)
							wholeBody.append(msgs[i].getMessageBody());
						if (i < msgs.length - 1)
							continue;
						// The sender comes from the last PDU. When the contact lookup returns a
						// name, the label becomes "name (number)"; otherwise the raw address is
						// kept.
						CharSequence messageFrom = msgs[i].getOriginatingAddress();
						CharSequence messageFromPrettyName = ContactLookup.findName(context, messageFrom.toString());
						if (messageFromPrettyName != null) {
							messageFrom = String.format("%s (%s)", messageFromPrettyName, messageFrom);
						}
						String messageBody = wholeBody.toString();
						if (messageBody != null) {
							// The action is stored as a string: 0 ignores, 1 notifies, 2 starts at
							// once. With 0 the message is dropped.
							int action = Integer.parseInt(sp.getString("LocationSmsAction", "1"));
							if (action == 0) {
								// Action = Ignore
								return;
							}
							// The name handed to parse starts with the default prefix followed by
							// a random suffix. The startsWith test below uses the same prefix to
							// show such locations simply as "Location".
							LocationSms sms = LocationSms.parse(messageBody, 
								context.getString(R.string.default_name_prefix_location_sms) + NotificationHelper.randomSuffix());
							if (sms != null && sms.isValid()) {
								Intent startMain = new Intent(context, ActivityMain.class);
								startMain.setAction("android.intent.action.view");
								startMain.setData(Uri.parse(NotificationHelper.buildUri(sms, sms.getName())));
								startMain.putExtra("messageFrom", messageFrom);
								startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								
								// Notify is chosen only when the activity is hidden and action is
								// 1. Otherwise the activity starts if it is already visible (any
								// non-zero action) or if action is 2. A hidden activity with any
								// other action value gets nothing.
								if (!ActivityMain.isActivityVisible() && action == 1) {
									// Action = Notify
									String notificationText = sms.getName();
									// Example: a name "Camp" gives "'Camp' - " followed by the
									// formatted coordinates, while a prefixed default name gives
									// "Location - ".
									if (notificationText.startsWith(context.getString(R.string.default_name_prefix_location_sms))) {
										notificationText = "Location";
									} else {
										notificationText = "'" + notificationText + "'";
									}
									notificationText += " - ";
									// The preferred LocationFormat is used only if isValidInFormat
									// accepts it for this sms; otherwise format 0 is used.
									if (CoordinateUtils.isValidInFormat(sms, Integer.parseInt(sp.getString("LocationFormat", "0")))) {
										notificationText += sms.format(Integer.parseInt(sp.getString("LocationFormat", "0")), sp.getBoolean("LonFirst", true));
									} else {
										notificationText += sms.format(0, sp.getBoolean("LonFirst", true));
									}
									
									NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
									Notification notification = NotificationHelper.buildNotification(context,
										PendingIntent.getActivity(context, 0, startMain, PendingIntent.FLAG_UPDATE_CURRENT),
										messageFrom, notificationText, 
										((messageFromPrettyName != null) ? messageFromPrettyName : messageFrom) + ": " + notificationText,
										R.drawable.ic_launcher, R.drawable.ic_stat_notify, System.currentTimeMillis(),
										-1, Notification.FLAG_AUTO_CANCEL,
										true, null, -1, 500, 500
										);
									// The id is the current time in milliseconds cut to an int, so
									// notifications posted in different milliseconds get different
									// ids and don't replace one another.
									notificationManager.notify((int) System.currentTimeMillis(), notification);
								} else if (ActivityMain.isActivityVisible() || action == 2) {
									// Action = Start Immediately
									context.startActivity(startMain);
								}
							}
						}
					}
				} catch (Exception e) {
					// A missing pdus extra or a non-numeric preference ends up here as well; the
					// SMS is then left unhandled, with only a debug log line.
					Log.d("DeeshaListener", "Error: " + e.getMessage());
				}
			}
		}
	}
}
