package com.quatelin.mdcclient.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.quatelin.mdcclient.R;
import com.quatelin.mdcclient.anchor.RMMobile;

/**
 * All state is static and shared. ID 0 is the reusable status notification and ID 1 the ongoing
 * one, so the two never replace each other.
 */
public class RMNotifications {

	private static Notification m_notification;
	/**
	 * Set once, on first use of the class, from the activity RMMobile holds at that moment, so
	 * that activity must already exist.
	 */
	private static NotificationManager m_notificationManager;
	private static int m_numberOfNotifications = 0;
	
	// Use this to dismiss a notification.	
	private static final int m_id = 0;
	private static final int m_persistentID = 1;
	
	static {
		// Here we give this class a handle to the NotificationManager.
		m_notificationManager = (NotificationManager) RMMobile.getInstance().getAndroidActivity().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	// creation of message to be displayed as a notification 
	// Needs to be able to accept text, title and a completion message for status bar
	public static void SendNotification(final String statusBarText, final String title, final String message) {

		// Posting again under ID 0 replaces the previous notification rather than adding another.
		// Count the notifications posted since the last dismissal.
		m_numberOfNotifications++;
		RMNotifications.m_notification = new NotificationCompat.Builder(RMMobile.getInstance().getAndroidActivity())
				.setSmallIcon(R.drawable.icon)
				.setTicker(statusBarText)
				.setContentTitle(title)
				.setContentText(message)
				.setNumber(m_numberOfNotifications)
				.build();
		
		m_notificationManager.notify(m_id, m_notification);
    }

	public static void DismissNotification() {
		// Resets the count, so the next SendNotification shows number 1.
		m_notificationManager.cancel(m_id);
		m_numberOfNotifications = 0;
	}

	//Persistant Notification to ensure RMMobile is persistant in Memory on Oreo etc
	public static void createPersistentNotification() {

		Activity activity = RMMobile.getInstance().getAndroidActivity();

		Intent notificationIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		notificationIntent.setPackage(null);
		// The activity is started from outside any task.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// The request code keeps this PendingIntent distinct from others built on the same intent.
		PendingIntent intent = PendingIntent.getActivity(activity, m_persistentID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(activity)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle("Routematch Notification") //We should get this from an R.String
				.setContentText("RMMobile Active ") //We should get this from an R.String
				.setOngoing(true)
				.setPriority(NotificationCompat.PRIORITY_MAX)
				.setContentIntent(intent);

				//New reuirement for Oreo
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					String NOTIFICATION_CHANNEL_ID = "RMMobileChannel";
					String channelName = "RMMobileName"; //We should get this from an R.String
					String channelDescription = "Keeps RMMobile in memory in background";
					int importance = NotificationManager.IMPORTANCE_HIGH;
					NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName,importance);
					notificationChannel.setDescription(channelDescription);
					builder.setChannelId(NOTIFICATION_CHANNEL_ID);
					// Creating a channel whose ID already exists does not change its importance,
					// so repeat calls leave the first settings in place.
					notificationManager.createNotificationChannel(notificationChannel);
				}

		notificationManager.notify(m_persistentID, builder.build());

	}

	public static void dismissPersistentNotification() {

		// Cancelling when nothing is posted does nothing.
		m_notificationManager.cancel(m_persistentID);

	}


}
