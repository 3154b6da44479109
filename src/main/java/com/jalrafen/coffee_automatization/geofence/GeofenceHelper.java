package com.jalrafen.coffee_automatization.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.model.type5geopush.GeoPushInfo;
import com.jalrafen.coffee_automatization.model.type5geopush.Point;
import com.jalrafen.coffee_automatization.util.Helper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers and unregisters Play Services geofences for the points of the cached geo push module.
 * The outcome is delivered to the callback passed in.
 */
public class GeofenceHelper {

	private Context mContext;
	private GoogleApiClient mGoogleApiClient;
	private PendingIntent mGeofencePendingIntent;
	private ResultCallback<Status> resultCallback;

	public GeofenceHelper(GoogleApiClient client, Context context, ResultCallback<Status> statusResultCallback) {
		mGoogleApiClient = client;
		mContext = context;
		resultCallback = statusResultCallback;
	}

	/**
	 * Builds and returns a GeofencingRequest. Specifies the list of geofences to be monitored.
	 * Also specifies how the geofence notifications are initially triggered.
	 */
	private GeofencingRequest getGeofencingRequest(ArrayList<Geofence> geofenceList) {
		GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

		// The INITIAL_TRIGGER_ENTER flag indicates that geofencing service should trigger a
		// GEOFENCE_TRANSITION_ENTER notification when the geofence is added and if the device
		// is already inside that geofence.
		builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);

		// Add the geofences to be monitored by geofencing service.
		builder.addGeofences(geofenceList);

		// Return a GeofencingRequest.
		return builder.build();
	}

	/**
	 * Adds geofences, which sets alerts to be notified when the device enters one of the
	 * specified geofences. The result of addGeofences() is passed to the result callback.
	 */
	public void addGeofences() {
		// Does nothing while the client is disconnected. The caller has to call again after
		// connecting.
		if (!mGoogleApiClient.isConnected()) {
			return;
		}

		try {
			ArrayList<Geofence> geofenceList = populateGeofenceList();
			// Without a cached geo push module there is no geofence to add.
			if (geofenceList.isEmpty()) {
				return;
			}
			PendingResult<Status> pendingResult = LocationServices.GeofencingApi.addGeofences(
					mGoogleApiClient,
					getGeofencingRequest(geofenceList),
					getGeofencePendingIntent()
			);
			pendingResult.setResultCallback(resultCallback);
			// This logs submission only. Success or failure arrives later in resultCallback.
			Helper.logVerbose("Geofences added");
		} catch (SecurityException securityException) {
			// Catch exception generated if the app does not use ACCESS_FINE_LOCATION permission.
			logSecurityException(securityException);
		} catch (IOException e) {
			// Thrown by populateGeofenceList. In that case no add request is sent, and the
			// callback is told so.
			e.printStackTrace();
			resultCallback.onResult(new Status(CommonStatusCodes.ERROR, e.getMessage()));
		}
	}

	/**
	 * Gets a PendingIntent to send with the request to add or remove Geofences. Location Services
	 * issues the Intent inside this PendingIntent whenever a geofence transition occurs for the
	 * current list of geofences.
	 *
	 * @return A PendingIntent for the IntentService that handles geofence transitions.
	 */
	private PendingIntent getGeofencePendingIntent() {
		// Reuse the PendingIntent if we already have it.
		if (mGeofencePendingIntent != null) {
			return mGeofencePendingIntent;
		}
		// The same intent and request code 0 yield the same PendingIntent for add and remove.
		// Removing by this intent drops every geofence registered with it.
		Intent intent = new Intent(mContext, GeofenceTransitionIntentService.class);
		// We use FLAG_UPDATE_CURRENT so that we get the same pending intent back when calling
		// addGeofences() and removeGeofences().
		mGeofencePendingIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.
				FLAG_UPDATE_CURRENT);
		return mGeofencePendingIntent;
	}

	/**
	 * Unregisters all geofences tied to this helper's PendingIntent. It is a silent no-op while
	 * the client is disconnected.
	 */
	public void removeGeofences() {
		if (!mGoogleApiClient.isConnected()) {
			return;
		}
		try {
			PendingResult<Status> pendingResult = LocationServices.GeofencingApi.removeGeofences(
					mGoogleApiClient,
					getGeofencePendingIntent()
			);
			pendingResult.setResultCallback(resultCallback);
			Helper.logVerbose("Geofences removed");

		} catch (SecurityException securityException) {
			// Catch exception generated if the app does not use ACCESS_FINE_LOCATION permission.
			logSecurityException(securityException);
		}
	}

	/**
	 * Builds the geofence list from the points of the cached geo push module.
	 */
	public ArrayList<Geofence> populateGeofenceList() throws IOException {
		// Module 5 is the one cast to GeoPushInfo. When it is not cached, the returned list is
		// empty.
		ArrayList<Geofence> geofenceList = new ArrayList<>();
		GeoPushInfo geoPushInfo = (GeoPushInfo) ModulesData.getModule(mContext, ModulesData.GEOPUSH_INFO);
		if(geoPushInfo != null){
			List<Point> points = geoPushInfo.getPoints();
			for(Point point : points) {
				// One geofence per point, with the point id as request id. Play Services replaces
				// an existing geofence that has the same request id.
				geofenceList.add(new Geofence.Builder()
						// Set the request ID of the geofence. This is a string to identify this
						// geofence.
						.setRequestId(point.getId())
						// Set the circular region of this geofence.
						.setCircularRegion(
								point.getLat(),
								point.getLon(),
								point.getRadius()
						)
						.setExpirationDuration(Geofence.NEVER_EXPIRE)
						// Set the transition types of interest. Alerts are only generated for these
						// transitions. Only entry transitions are tracked.
						.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
						// Create the geofence.
						.build());
				Helper.logVerbose(String.format("New Geofence: %s (%f,%f)", point.getId(), point.getLat(), point.getLon()));
			}
		}
		return geofenceList;
	}

	private void logSecurityException(SecurityException securityException) {
		Log.e(GeofenceHelper.class.getSimpleName(), "Invalid location permission. " +
				"You need to use ACCESS_FINE_LOCATION with geofences", securityException);
	}
}
