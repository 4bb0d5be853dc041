/*
 * Publishes the application context in the static appContext, starts analytics and settings, and
 * relays connectivity changes as an app broadcast. It also starts and stops the strobe services: a
 * sound-mode service chosen by a stored mode, and a separate LED strobe service gated by a flash
 * probe. goToMarket opens a store page, falling back to the web address.
 */
package today.app.musicstrobe;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;

import today.app.a.amusicstrobe.R;

public class StrobeApplication 
extends Application 
{
	private final static String TAG = StrobeApplication.class.getSimpleName() + ": ";
	/**
	 * Set in onCreate; AdManager uses it to start activities outside any activity context.
	 */
	public static Context appContext;
	private StrobeSettings settings;
	
	@Override
	public void onCreate() {
		super.onCreate();

		appContext = getApplicationContext();
		//analytics
		Analytics.init();
 
		settings = StrobeSettings.getInstance(appContext);

		// A connectivity change reaches the open screens as INTENT_INTERNET.
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				sendBroadcast(new Intent(getString(R.string.INTENT_INTERNET)));
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		
	}
	
	public void startMonitorService() {
		// The on flag is saved before the switch, so a mode outside 0 to 2 leaves it true with no
		// service started.
		settings.setStrobeOn(true);
		switch(settings.getSoundMode()){
			case 0:
				startService(new Intent(this, ServiceNoiseMonitorExtended.class));
				break;
			case 1:
				startService(new Intent(this, ServiceInternalMonitorExtended.class));
				break;
			case 2:
				startService(new Intent(this, ServiceFastStrobeExtended.class));
				break;
		}
	}

	public final void goToMarket(String pName)
	{
		Uri uri = Uri.parse("market://details?id=" + pName);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			// If no app handles market: URIs, the same intent is retried with the web address;
			// this second start is not caught.
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pName));
			startActivity(intent);
		}
	}

	public final void startLedStrobe() {

		// Reads the stored "has flash" flag straight from preferences, defaulting to false.
		if(settings.preferences.getBoolean("has flash", false)) {
			startService(new Intent(this, ServiceLedStrobe.class));
		} else {
			try {
				// The probe opens the flashlight; on success the flag is stored and the method
				// calls itself to reach the service branch.
				Flashlight.open();
				settings.setHasFlash(true);
				startLedStrobe();
			}
			catch (Exception e) {
				e.printStackTrace();
				// Any failure records no flash and broadcasts INTENT_CAMERA_EXCEPTION so open
				// screens can react.
				settings.setHasFlash(false);
				sendBroadcast(new Intent(getString(R.string.INTENT_CAMERA_EXCEPTION)));
			}
		}
	}

	/**
	 * Stops all strobe services.
	 */
	public final void stopAllServices() {
		// Stops all three mode services whatever the current mode, then clears the on flag.
		stopService(new Intent(this, ServiceNoiseMonitorExtended.class));
		stopService(new Intent(this, ServiceInternalMonitorExtended.class));
		stopService(new Intent(this, ServiceFastStrobeExtended.class));
		settings.setStrobeOn(false);
	}

	public final void stopLedStrobe() {
		stopService(new Intent(this, ServiceLedStrobe.class));
	}
	
}
