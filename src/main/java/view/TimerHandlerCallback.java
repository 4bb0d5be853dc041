package view;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;

/**
 * Ends a five-minute free try. The try's timer sends the message after 301 s, when the touched
 * product is no longer recent; rebuilding the options menu then makes onCreateOptionsMenu fall
 * back from the locked mode (screen modes to fullscreen, internal sound to noise).
 */
final class TimerHandlerCallback implements Handler.Callback {
	private final StrobeBaseActivity activity;
	private final String sku;
	private final Timer timer;

	TimerHandlerCallback(StrobeBaseActivity activity, String sku, Timer timer) {
		this.activity = activity;
		this.sku = sku;
		this.timer = timer;
	}

	@Override
	public boolean handleMessage(Message msg) {
		timer.cancel();
		// The handler was made on the UI thread, so the menu is rebuilt there.
		activity.invalidateOptionsMenu();
		return true;
	}
}
