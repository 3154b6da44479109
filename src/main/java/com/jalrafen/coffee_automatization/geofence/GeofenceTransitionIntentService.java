package com.jalrafen.coffee_automatization.geofence;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.type5geopush.GeoPushInfo;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.GeoPushAddRequest;
import com.jalrafen.coffee_automatization.util.SharedPreferencesHelper;

/**
 * Receives geofence transitions from Location Services. On entry it may show one geo push
 * notification and report it.
 */
public class GeofenceTransitionIntentService extends IntentService {

	protected static final String TAG = "geofence-service";

	/**
	 * This constructor is required, and calls the super IntentService(String)
	 * constructor with the name for a worker thread.
	 */
	public GeofenceTransitionIntentService() {
		// Use the TAG to name the worker thread.
		super(TAG);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Handles incoming intents.
	 *
	 * @param intent The Intent sent by Location Services. This Intent is provided
	 *               to Location Services (inside a PendingIntent) when geofences are added.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Get the geofence transition.
		GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
		Log.v(TAG, "onHandleIntent");
		// Only entry transitions lead to a notification. Every other transition is ignored.
		if(geofencingEvent.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER) {
			sendNotification();
		}
	}

	private void sendNotification() {
		GeoPushInfo geoPushInfo = (GeoPushInfo) ModulesData.getModule(getApplicationContext(), ModulesData.GEOPUSH_INFO);
		// Time of the last geo notification in milliseconds, or 0 when none has been shown.
		Long lastNotificationTimestamp = SharedPreferencesHelper.getPrefs(getApplicationContext())
				.getLong("GEOFENCE_NOTIFICATION_KEY", 0L);
		if(geoPushInfo != null){
			// The pushed flag always comes from UserData, not from the cached module.
			geoPushInfo.setPushed(UserData.isGeoPushed(getApplicationContext()));
			Log.d(TAG, "NOT NULL");
			// A last order is required. Once a push has been shown, wait getDaysWithoutPush whole
			// days since that push; before the first push, wait getDaysWithoutOrder days since the
			// last order. The order timestamp is in seconds, hence *1000. Integer division floors
			// partial days, so 71 hours counts as 2 days.
			if (geoPushInfo.isLastOrder() &&
					(geoPushInfo.isPushed()?
							((System.currentTimeMillis() - lastNotificationTimestamp) / (1000L * 60 * 60 * 24) >= geoPushInfo.getDaysWithoutPush()):
							((System.currentTimeMillis() - geoPushInfo.getLastOrderTimestamp() * 1000L) / (1000L * 60 * 60 * 24) >= geoPushInfo.getDaysWithoutOrder()))) {
				Log.d(TAG, "TRUE");
				// The time is recorded before notifying, so the next entry measures from this
				// push.
				SharedPreferencesHelper.recordPrefs(getApplicationContext(), "GEOFENCE_NOTIFICATION_KEY", System.currentTimeMillis());
				// The first push flips the flag, so every later push uses the days-without-push
				// interval instead.
				if (!geoPushInfo.isPushed()) {
					UserData.setGeoPushed(getApplicationContext(), true);
				}
				// Create an explicit content Intent that starts MainActivity.
				Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
				// MainActivity receives this extra to tell a geo push launch apart from others.
				notificationIntent.putExtra("geo_push", true);

				// Construct a task stack.
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

				// Add the main Activity to the task stack as the parent.
				stackBuilder.addParentStack(MainActivity.class);

				// Push the content Intent onto the stack.
				stackBuilder.addNextIntent(notificationIntent);

				// Get a PendingIntent containing the entire back stack.
				PendingIntent notificationPendingIntent =
						stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

				NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

				// Define the notification settings.
				builder.setSmallIcon(R.drawable.notification_icon)
						.setLargeIcon(BitmapFactory.decodeResource(getResources(),
								R.drawable.ic_launcher))
						.setContentTitle(geoPushInfo.getHead())
						.setContentText(geoPushInfo.getText())
						.setContentIntent(notificationPendingIntent)
						.setAutoCancel(true)
						.setDefaults(Notification.DEFAULT_ALL);

				// Get an instance of the Notification manager
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

				// Issue the notification
				notificationManager.notify(0, builder.build());
				AnalyticsTracker.sendEvent(getApplicationContext(), R.string.geoPushScreen, "geo_push_showed", String.format("%s %s", geoPushInfo.getHead(), geoPushInfo.getText()));
				// Reports the shown push to the server after the notification has been posted.
				GeoPushAddRequest request = new GeoPushAddRequest(getApplicationContext());
				VolleyRequestQueue.getInstance(getApplicationContext()).add(request);
			} else {
				Log.d(TAG, "FALSE");
				// Logs whole days since the last order, even when the pushed branch decided.
				AnalyticsTracker.sendEvent(getApplicationContext(), R.string.geoPushScreen, "geo_push_may_be", String.valueOf((System.currentTimeMillis() - geoPushInfo.getLastOrderTimestamp() * 1000L) / (1000L * 60 * 60 * 24)));
			}
		}
	}
}
