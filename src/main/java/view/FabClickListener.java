/*
 * Routes taps on the strobe activity's checkable floating button: if the button reads checked
 * after the tap, the stored strobe settings are applied; otherwise the stop interstitial is shown
 * and closeApp shuts everything down.
 */
package view;

import android.view.View;

import today.app.a.amusicstrobe.R;
import today.app.musicstrobe.AdManager;

// click listener for the floating button
final class FabClickListener implements View.OnClickListener {
    final StrobeBaseActivity activity;

    FabClickListener(StrobeBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.fab.refreshDrawableState();
        if (activity.fab.isChecked()) {
            activity.applyStrobeSettings();
            return;
        }
        AdManager.showAd(R.string.id_ad_interstitial_stop_strobbing);
        activity.closeApp();
    }
}
