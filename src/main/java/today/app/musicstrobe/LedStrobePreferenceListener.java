package today.app.musicstrobe;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import today.app.a.amusicstrobe.R;

final class LedStrobePreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	final ServiceLedStrobe service;
	
	LedStrobePreferenceListener(final ServiceLedStrobe service) {
		this.service = service;
	}
	
	@Override
	public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		// When the strobe rate changes, show the new value in the notification and re-post it
		// under id 1.
		if (key.equals(service.settings.getStrobeRateKey()))
		{
			this.service.remoteViews.setTextViewText(R.id.notif_sensitivity_number, String.valueOf(this.service.settings.getStrobeRate()));
			((NotificationManager)this.service.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, service.notification);
			if(service.settings.getSoundMode() == 2) {
				// Sound mode 2 uses half the interval minus one, so 100 gives 49.
				ServiceLedStrobe.strobeDelay = AppUtils.getStrobeInterval() / 2 - 1;
			}
		}
		else if (key.equals("sound_mode"))
		{	
			ServiceLedStrobe.strobeDelay = AppUtils.getStrobeInterval() / 2 - 1;
		}
	}
	
}
