/*
 * Wraps the default SharedPreferences in a process-wide singleton. It stores strobe rate, colour,
 * screen and sound modes, UI flags and per-product unlock flags. Every setter writes through one
 * shared editor and commits at once, which also notifies listeners added through registerListener.
 * Unlock checks combine the all-products flag, a five-minute grace period from ProductRegistry and
 * the stored purchase flag.
 */
package today.app.musicstrobe;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import today.app.a.amusicstrobe.R;

public class StrobeSettings {
    private static final String TAG = StrobeSettings.class.getSimpleName()+": ";

    /**
     * Created by the first getInstance call and reused afterwards, so the context passed on that
     * first call is the one kept.
     */
    private static StrobeSettings instance;

    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    private StrobeSettings(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
    }

    public static StrobeSettings getInstance() {
        // Uses StrobeApplication.appContext, which must already be set if no instance exists yet.
        return getInstance(StrobeApplication.appContext);
    }

    public static StrobeSettings getInstance(Context context) {
        if (instance == null) {
            instance = new StrobeSettings(context);
        }
        return instance;
    }

    public static String getColorKey() {
        return "color";
    }

    public static String getStrobeRateKey() {
        // This is the same key that setStrobeRate and getStrobeRate use, so the services'
        // preference listeners react to rate changes.
        return "standart";
    }

    public void  setStrobeRate(int rate)
    {
        // Clamped to 0–100, e.g. 150 is stored as 100 and -5 as 0.
        if (rate>100)
            rate = 100;
        if (rate<0)
            rate = 0;
        editor.putInt("standart", rate).commit();
    }

    public void  setColor(int color)
    {
        editor.putInt("color", color).commit();
    }

    public long getLaunchNumber()
    {
        return preferences.getLong("lounch_number", 0);
    }

    public boolean isAdsFree()
    {
        // Ads are off if all products are bought, if the is_ads_free flag is set, or if remove_ads
        // was bought.
        if (isAllPurchased())
            return true;
        if (preferences.getBoolean("is_ads_free", false))
            return true;

        return preferences.getBoolean("is_ads_removed", false);
    }

    public void  setAdsRemoved(boolean isAdsRemoved)
    {
        editor.putBoolean("is_ads_removed", isAdsRemoved).commit();
    }

    public void  setStarsPurchased(boolean isStarsPurchased)
    {
        editor.putBoolean("is_stars_purchased", isStarsPurchased).commit();
    }

    public boolean isStarsUnlocked()
    {
        if (isAllPurchased())
            return true;
        if (ProductRegistry.isRecentlyPurchased("stars"))
            return true;
        // With no stored purchase flag, this falls back to is_stars_free, which defaults to true,
        // so stars count as unlocked until a false value is stored.
        return preferences.getBoolean("is_stars_purchased", preferences.getBoolean("is_stars_free", true));
    }

    public void  setHeartsPurchased(boolean isHeartsPurchased)
    {
        editor.putBoolean("is_hearts_purchased", isHeartsPurchased).commit();
    }

    public boolean isHeartsUnlocked()
    {
        if (isAllPurchased())
            return true;
        // A product touched in the last five minutes counts as unlocked before the stored flag is
        // even read.
        if (ProductRegistry.isRecentlyPurchased("hearts"))
            return true;
        return preferences.getBoolean("is_hearts_purchased", false);
    }

    public void  setSportPurchased(boolean isSportPurchased)
    {
        editor.putBoolean("is_sport_purchased", isSportPurchased).commit();
    }

    public boolean isSportUnlocked()
    {
        if (isAllPurchased())
            return true;
        else
        if (ProductRegistry.isRecentlyPurchased("sports"))
            return true;
        return preferences.getBoolean("is_sport_purchased", false);
    }

    public void  setPumpkinPurchased(boolean isPumpkinPurchased)
    {
        editor.putBoolean("is_pumpkin_purchased", isPumpkinPurchased).commit();
    }

    public boolean isPumpkinUnlocked()
    {
        if (isAllPurchased())
            return true;
        else
        if (ProductRegistry.isRecentlyPurchased("pumpkin"))
            return true;
        return preferences.getBoolean("is_pumpkin_purchased", false);
    }

    public void  setInternalPurchased(boolean isInternalPurchased)
    {
        editor.putBoolean("is_internal_purchased", isInternalPurchased).commit();
    }

    public boolean isInternalUnlocked()
    {
        if (isAllPurchased())
            return true;
        if (ProductRegistry.isRecentlyPurchased("internal"))
            return true;
        return preferences.getBoolean("is_internal_purchased", false);
    }

    public void  setAllPurchased(boolean isAllPurchased)
    {
        editor.putBoolean("is_all_purchased", isAllPurchased).commit();
    }

    private boolean isAllPurchased()
    {
        return preferences.getBoolean("is_all_purchased", false);
    }

    public void  setStrobeOn(boolean isStrobeOn)
    {
        editor.putBoolean("is_strobe_on", isStrobeOn).commit();
    }

    public boolean isStrobeOn()
    {
        return preferences.getBoolean("is_strobe_on", false);
    }

    public boolean isHelpShowing()
    {
        return preferences.getBoolean("is_help_showing", false);
    }

    public void setHelpShowing(boolean isHelpShowing)
    {
        editor.putBoolean("is_help_showing", isHelpShowing).commit();
    }

    public void  setHasFlash(boolean hasFlash)
    {
        editor.putBoolean("has flash", hasFlash).commit();
    }

    public void  setLedEnabled(boolean isLedEnabled)
    {
        editor.putBoolean("tb_led", isLedEnabled).commit();
    }

    public int getStrobeRate()
    {
        // Returns 88 when the rate has never been set.
        return preferences.getInt("standart", 88);
    }

    public int getColor()
    {
        // Returns the colour value 1 when unset, the same value screen mode 1 stores.
        return preferences.getInt("color", 1);
    }

    public boolean isLedEnabled()
    {
        return preferences.getBoolean("tb_led", true);
    }

    public void  setScreenMode(int mode)
    {
        // Values outside 0–5 are ignored and nothing is stored. Modes 1–3 also set the colour: 1
        // stores colour value 1, 2 yellow and 3 red. Modes 0, 4 and 5 keep the current colour.
        if ((mode >=0) && (mode<=5))
        {
            editor.putInt("screen_mode", mode).commit();
            switch (mode)
            {
                case 1:
                    setColor(1);
                    break;
                case 2:
                    setColor(Color.YELLOW);
                    break;
                case 3:
                    setColor(Color.RED);
                    break;
                case 4:
                    break;
                case 5:
                    break;
            }
        }
    }

    public int getScreenMode()
    {
        return preferences.getInt("screen_mode", 1);
    }

    public int getScreenModeLabel()
    {
        int result;
        // Any mode outside 0–5 reports the screen-off label, the same as mode 0.
        switch (getScreenMode())
        {
            case 0:
                result = R.string.ga_label_screen_off_mode;
                break;
            case 1:
                result = R.string.ga_label_fullscreen_mode;
                break;
            case 2:
                result = R.string.ga_label_stars_mode;
                break;
            case 3:
                result = R.string.ga_label_hearts_mode;
                break;
            case 4:
                result = R.string.ga_label_sports_mode;
                break;
            case 5:
                result = R.string.ga_label_pumpkin_mode;
                break;
            default:
                result = R.string.ga_label_screen_off_mode;
                break;
        }
        return result;
    }

    public void  setSoundMode(int mode)
    {
        // Only modes 0 to 2 are stored; any other value is ignored.
        if ((mode >=0) && (mode<=2))
        {
            editor.putInt("sound_mode", mode).commit();
        }
    }

    public int getSoundMode()
    {
        return preferences.getInt("sound_mode", 0);
    }

    /**
     * Callers keep the listener in a field, as the services do, because SharedPreferences does not
     * hold a strong reference to it.
     */
    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener preferenceListener) {
        preferences.registerOnSharedPreferenceChangeListener (preferenceListener);
    }
    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener preferenceListener) {
        preferences.unregisterOnSharedPreferenceChangeListener (preferenceListener);
    }
}
