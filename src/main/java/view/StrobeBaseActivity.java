/*
 * Drives the strobe screen from StrobeSettings: stored values pick the screen animation, the
 * camera LED and the sound detector, and the FAB, action bar items and popup menus write back into
 * them. Turning on goes through applyStrobeSettings, which first asks for missing microphone or
 * camera permissions, then starts the monitor service, the screen strobe and the LED. Beat, LED,
 * microphone and silence broadcasts reach receivers that animate the screen, show toasts or shut
 * down. A timed help pager, purchase and reward dialogs and an auto-hide timer for the FAB
 * complete the screen.
 */
package view;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import today.app.a.amusicstrobe.R;
import today.app.musicstrobe.AppUtils;
import today.app.musicstrobe.ProductRegistry;
import today.app.musicstrobe.StrobeApplication;
import today.app.musicstrobe.StrobeSettings;

/**
 * Base activity for the strobe screen. It keeps the stored settings (screen
 * mode, sound mode, LED, help and on/off flags) in step with the FAB, the action bar items and the
 * running services. Screen modes, as the menu icons show: 0 off, 1 fullscreen, 2 stars, 3 hearts,
 * 4 sports, 5 pumpkin. Sound modes: 0 noise, 1 internal, 2 fast.
 */
public abstract class StrobeBaseActivity extends BaseDrawerActivity implements SettingsFragment.SettingsListener{

    private static final String TAG = StrobeBaseActivity.class.getSimpleName() + ": ";
    protected FragmentManager fragmentManager = getFragmentManager();
    View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };
    /**
     * Cast from getApplication in onCreate; starts and stops the monitor service and the LED
     * strobe.
     */
    StrobeApplication strobeApp;
    /**
     * Notified by setHelpShowing only when the stored help flag actually changes; may be null.
     */
    HelpVisibilityListener helpListener;
    /**
     * Holds the purchase dialog so the buy button's listener can dismiss it; replaced on each
     * showPurchaseDialog call.
     */
    protected Dialog dialog;
    /**
     * Created by initFragments; startStrobe recreates the fragments while this is still null, and
     * the beat receiver animates whichever fragment it holds.
     */
    private StrobeFragment screenFragment;
    private BarsFragment barsFragment;
    /**
     * Set only when the color item is chosen; onBackPressed treats the settings panel as open
     * while this fragment is resumed.
     */
    private SettingsFragment settingsFragment;
    /**
     * Taken from the window once in onCreate and changed in place; each change only takes effect
     * at the next getWindow().setAttributes(windowParams).
     */
    private WindowManager.LayoutParams windowParams;
    /**
     * Registered in startStrobe and removed in stopStrobe, while the four receivers below follow
     * onResume and onPause.
     */
    private StrobeStateReceiver strobeReceiver = new StrobeStateReceiver();
    private LedFailReceiver ledFailReceiver = new LedFailReceiver();
    private MicFailReceiver micFailReceiver = new MicFailReceiver();
    private SilenceMusicReceiver silenceMusicReceiver = new SilenceMusicReceiver();
    private SilenceNoiseReceiver silenceNoiseReceiver = new SilenceNoiseReceiver();
    /**
     * Created with the activity on the main thread, so the auto-hide runnable runs there.
     */
    private Handler handler = new Handler();
    /**
     * Does nothing while the strobe is off or the screen mode is 0, so with only the LED strobing
     * the FAB and popups are left as they are.
     */
    private Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            if (settings.isStrobeOn() && settings.getScreenMode() > 0) {
                fab.b(null, true);
                dismissPopups();
            }
        }
    };
    /**
     * Checkable button whose checked state mirrors the stored on flag; set in onCreate and clicked
     * through FabClickListener.
     */
    protected CheckableFloatingActionButton fab;
    /**
     * Set while a permission dialog is pending. During that time onPause keeps services running
     * and showHelp and hideHelp do nothing. Cleared in onRequestPermissionsResult.
     */
    private boolean permissionPause = false;
    /**
     * helpAdapter and helpPager are set up by showHelp; helpFragment is the intro fragment added
     * in onPostCreate and removed by showHelp or hideHelp.
     */
    private HelpPagerAdapter helpAdapter;
    private HelpFragment helpFragment;
    private ViewPager helpPager;
    private boolean helpPending = false;
    private boolean soundModeReset = false;
    /**
     * Menu item fields are filled by onCreateOptionsMenu and stay null until the menu is first
     * built, which is why startLed and onRequestPermissionsResult check ledMenuItem for null.
     */
    private MenuItem ledMenuItem;
    private MenuItem screenModeItem;
    private MenuItem soundModeItem;
    private MenuItem colorItem;
    /**
     * Both windows are non-null only while a popup menu is open; dispatchTouchEvent and
     * onBackPressed test popupMenuWindow for that.
     */
    private PopupWindow popupMenuWindow;
    private PopupWindow popupTailWindow;
    /**
     * Sku granted by the reward flow; read and then cleared when the reward dialog's OK button is
     * pressed.
     */
    protected String currentSku;
    /**
     * Created in showHelp to run the two delayed help steps; hideHelp removes all its callbacks.
     */
    Handler helpHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings are loaded first because the menu, the fragments and onPostCreate all read
        // them.
        settings = StrobeSettings.getInstance(this);
        // The strobe layout is inflated into the base activity's stub, so fab and the fragment
        // containers exist only after inflate.
        final ViewStub stub = findViewById(R.id.layout_main_stub);
        stub.setLayoutResource(R.layout.activity_strobe);
        stub.inflate();
        strobeApp = (StrobeApplication) getApplication();
        windowParams = getWindow().getAttributes();
        getWindow().setBackgroundDrawable(null);
        fab = findViewById(R.id.fab);
        // Taps go to FabClickListener, which calls back into applyStrobeSettings or closeApp.
        fab.setOnClickListener(new FabClickListener(this));

        // Must run after the stub is inflated because the transaction targets containers from that
        // layout.
        initFragments();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar_strobe, menu);
        screenModeItem = menu.findItem(R.id.screen_strobe_mode);
        colorItem = menu.findItem(R.id.bColor);
        // если выбранный платный режим не разблокирован, возвращаемся к полноэкранному
        switch (settings.getScreenMode()) {
            // Mode 0 has no screen strobe, so the color item is hidden; sports and pumpkin hide it
            // too, while fullscreen, stars and hearts show it.
            case 0:
                screenModeItem.setIcon(R.drawable.ic_screen_off);
                colorItem.setVisible(false);
                break;
            // A locked mode still sets its own icon on this pass; invalidateOptionsMenu rebuilds
            // the menu, and the second pass reads mode 1 and takes the default case. Example: mode
            // 3 with hearts locked first shows the hearts icon, then the fullscreen icon after the
            // rebuild.
            case 2:
                if (!settings.isStarsUnlocked()) {
                    setStrobeMode(1);
                    invalidateOptionsMenu();
                }
                screenModeItem.setIcon(R.drawable.ic_stars);
                colorItem.setVisible(true);
                break;
            case 3:
                if (!settings.isHeartsUnlocked()) {
                    setStrobeMode(1);
                    invalidateOptionsMenu();
                }
                screenModeItem.setIcon(R.drawable.ic_hearts_menu);
                colorItem.setVisible(true);
                break;
            case 4:
                if (!settings.isSportUnlocked()) {
                    setStrobeMode(1);
                    invalidateOptionsMenu();
                }
                screenModeItem.setIcon(R.drawable.ic_sports_menu);
                colorItem.setVisible(false);
                break;
            case 5:
                if (!settings.isPumpkinUnlocked()) {
                    setStrobeMode(1);
                    invalidateOptionsMenu();
                }
                screenModeItem.setIcon(R.drawable.ic_ghost_menu);
                colorItem.setVisible(false);
                break;
            default:
                screenModeItem.setIcon(R.drawable.ic_fullscreen);
                colorItem.setVisible(true);
                break;
        }
        soundModeItem = menu.findItem(R.id.sound_mode);
        // Fast mode (2) has no unlock check; only internal mode (1) falls back to noise mode 0
        // when locked, using the same rebuild as the screen modes.
        switch (settings.getSoundMode()) {
            case 1: {
                if (!settings.isInternalUnlocked()) {
                    setSoundMode(0);
                    invalidateOptionsMenu();
                }
                soundModeItem.setIcon(R.drawable.ic_mode_internal);
                break;
            }
            case 2: {
                soundModeItem.setIcon(R.drawable.ic_mode_fast);
                break;
            }
            default: {
                soundModeItem.setIcon(R.drawable.ic_mode_noise);
                break;
            }
        }
        ledMenuItem = menu.findItem(R.id.tbLed);
        // The LED item's check state is restored from settings every time the menu is built, and
        // its icon tint follows it.
        ledMenuItem.setChecked(settings.isLedEnabled());
        AppUtils.tintMenuItemIcon(ledMenuItem);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The screen and sound items share one branch and differ only in the popup layout and the
        // anchor view id.
        int menuLayout = 0;
        int anchor = 0;
        switch (id) {
            case R.id.screen_strobe_mode:
            case R.id.sound_mode: {
                if (id == R.id.screen_strobe_mode) {
                    menuLayout = R.layout.menu_popup_screen;
                    anchor = R.id.screen_strobe_mode;
                } else {
                    menuLayout = R.layout.menu_popup_sound;
                    anchor = R.id.sound_mode;
                }
                showPopupMenu(anchor, menuLayout);
                return true;
            }
            case R.id.bColor: {
                // The new SettingsFragment takes the bars container; onSettingsClosed later puts a
                // fresh BarsFragment back.
                settingsFragment = SettingsFragment.newInstance();
                // let's replace barsFragment
                if (!isFinishing()) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.container_strobe_bars, settingsFragment);
                    transaction.commit();
                    final android.support.v7.app.a_2 actionBar = e().a();
                    if (actionBar != null) {
                        actionBar.d();
                    }
                }
                return true;
            }
            case R.id.tbLed: {
                // Action bar items are not toggled by the framework, so the check state is flipped
                // here and saved; running services change only when the strobe is on.
                item.setChecked(!item.isChecked());
                AppUtils.tintMenuItemIcon(item);
                settings.setLedEnabled(item.isChecked());
                if (settings.isStrobeOn()) {
                    if (item.isChecked()) {
                        // startLed may undo the change again when camera permission is missing.
                        startLed();
                    } else {
                        strobeApp.stopLedStrobe();
                        // если выключаем светодиод, а экран выключен, то гасим FAB
                        if (settings.getScreenMode() == 0)  {
                            // performClick goes through FabClickListener, so it reaches
                            // applyStrobeSettings or closeApp depending on the button's checked
                            // state after the click.
                            fab.performClick();
                            fab.refreshDrawableState();
                        }
                    }
                }
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Click handler for the buttons of both popup layouts: screen buttons pick modes 1 to 5 or
     * turn the screen off, sound buttons pick modes 0 to 2. Every handled case ends by dismissing
     * the popups, which also rebuilds the menu icons; unknown ids return with the popups left
     * open.
     */
    public void onClickSubmenu(View view) {
        switch (view.getId()) {
            case R.id.bFullscreen: {
                setStrobeMode(1);
                colorItem.setVisible(true);
                break;
            }
            case R.id.bHearts: {
                setStrobeMode(3);
                colorItem.setVisible(true);
                break;
            }
            case R.id.bPumpkin: {
                setStrobeMode(5);
                colorItem.setVisible(false);
                break;
            }
            case R.id.bScreenOff: {
                // Stored directly instead of through setStrobeMode, so the screen strobe is
                // stopped rather than restarted.
                settings.setScreenMode(0);
                colorItem.setVisible(false);
                stopStrobe();
                // With the LED also off nothing would strobe, so a running strobe goes through the
                // FAB click path.
                if (!settings.isLedEnabled() && settings.isStrobeOn()) {
                    fab.performClick();
                    fab.refreshDrawableState();
                }
                break;
            }
            case R.id.bSoundModeFast:
                setSoundMode(2);
                break;
            case R.id.bSoundModeInternal:
                // A locked internal mode opens the purchase dialog instead of changing the sound
                // mode.
                if (!settings.isInternalUnlocked()) {
                    showPurchaseDialog("internal");
                } else {
                    setSoundMode(1);
                }
                dismissPopups();
                return;
            case R.id.bSoundModeNoise:
                setSoundMode(0);
                break;
            case R.id.bSports: {
                setStrobeMode(4);
                colorItem.setVisible(false);
                break;
            }
            case R.id.bStars: {
                setStrobeMode(2);
                colorItem.setVisible(true);
                break;
            }
            default:
                return;
        }
        dismissPopups();
    }

    /**
     * Shows a popup menu as two windows below the anchor item: a small tail image and the menu
     * body inflated from menuLayout. Neither window takes focus, both accept outside touches, and
     * dismissing the body also dismisses the tail. Lock overlays are set after showing, for
     * whichever locked-mode buttons the layout contains.
     */
    private void showPopupMenu(int anchor, int menuLayout) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header = inflater.inflate(menuLayout, null);
        ImageView tailImage = new ImageView(this);
        tailImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_submenu_tail));
        Display display = getWindowManager().getDefaultDisplay();
        header.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tailImage.measure(display.getWidth(), display.getHeight());
        // первое окно это хвостик, второе это тело меню
        popupTailWindow = new PopupWindow(tailImage, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupMenuWindow = new PopupWindow(header, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

        popupMenuWindow.setTouchable(true);
        popupTailWindow.setTouchable(true);
        popupMenuWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        popupMenuWindow.setFocusable(false);
        popupMenuWindow.setOutsideTouchable(true);
        popupTailWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        popupTailWindow.setFocusable(false);
        popupTailWindow.setOutsideTouchable(true);

        popupMenuWindow.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopups();
            }
        });
        popupMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (popupTailWindow != null) {
                    popupTailWindow.dismiss();
                    popupTailWindow = null;
                }
            }
        });

        View anchorView = findViewById(anchor);
        // смещение поп-апа относительно якоря
        int popMenuXOffset = -(header.getMeasuredWidth() - anchorView.getWidth()) / 2;
        int popTailXOffset = -(tailImage.getMeasuredWidth() - anchorView.getWidth()) / 2;
        int popTailYOffset = -tailImage.getMeasuredHeight() / 2;
        int popMenuYOffset = -popTailYOffset;
        int[] loc = new int[2];
        anchorView.getLocationInWindow(loc);
        // totalOffset is how far the menu's right edge would pass the display's right edge.
        // Example: display 1080, anchor at x 900 and offset -100 give 300 - (1080 - 900 + 100) =
        // 20, so the menu shifts to -120 and ends exactly at 1080.
        int totalOffset = header.getMeasuredWidth() - (display.getWidth() - loc[0] - popMenuXOffset);
        if (totalOffset > 0) {
            popMenuXOffset -= totalOffset;
        }
        popupTailWindow.setAnimationStyle(0);
        popupMenuWindow.setAnimationStyle(0);
        popupMenuWindow.showAsDropDown(anchorView, popMenuXOffset, popMenuYOffset);
        popupTailWindow.showAsDropDown(anchorView, popTailXOffset, popTailYOffset);
        // Ids absent from the inflated layout give null, which setLockOverlay skips, so one list
        // serves both the screen and the sound popup.
        setLockOverlay((ImageView) header.findViewById(R.id.bStars), !settings.isStarsUnlocked());
        setLockOverlay((ImageView) header.findViewById(R.id.bHearts), !settings.isHeartsUnlocked());
        setLockOverlay((ImageView) header.findViewById(R.id.bSports), !settings.isSportUnlocked());
        setLockOverlay((ImageView) header.findViewById(R.id.bPumpkin), !settings.isPumpkinUnlocked());
        setLockOverlay((ImageView) header.findViewById(R.id.bSoundModeInternal), !settings.isInternalUnlocked());
    }

    /**
     * Shows or hides the layer_lock layer of a button image by setting its alpha to 255 or 0; the
     * image must be a LayerDrawable with that layer. mutate() gives this drawable its own state,
     * so the alpha does not carry over to other views using the same drawable resource.
     */
    private static void setLockOverlay(ImageView imageView, boolean needLock) {
        if (imageView == null) {
            return;
        }
        LayerDrawable layerDrawable = (LayerDrawable)imageView.getDrawable();
        Drawable lockDrawable = layerDrawable.findDrawableByLayerId(R.id.layer_lock).mutate();
        lockDrawable.setAlpha(needLock ? 255 : 0);
    }

    /**
     * Either window may already be null; each is dismissed once and its field cleared. The menu is
     * rebuilt on every call, even with no popup open, which is how mode changes reach the action
     * bar icons.
     */
    protected final void dismissPopups() {
        if (popupTailWindow != null) {
            popupTailWindow.dismiss();
            popupTailWindow = null;
        }
        if (popupMenuWindow != null) {
            popupMenuWindow.dismiss();
            popupMenuWindow = null;
        }
        invalidateOptionsMenu(); // обновляем меню
    }

    /**
     * On KitKat and later, fullscreen also lets the layout extend under the system bars, so the
     * bars container is padded by the status and navigation bar heights and the FAB's bottom
     * margin grows by the navigation bar height; leaving resets the padding to 0 and the margin to
     * fab_margin. Flags added to windowParams take effect at the final setAttributes call.
     */
    private void setFullscreen(boolean isFullscreen) {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int padTop = 0, padBottom = 0;
            if (isFullscreen) {
                windowParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                padBottom = AppUtils.getNavigationBarHeight();
                padTop = AppUtils.getStatusBarHeight();
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
            findViewById(R.id.container_strobe_bars).setPadding(0, padTop, 0, padBottom);
            CoordinatorLayout.e params = (CoordinatorLayout.e) fab.getLayoutParams();
            params.setMargins(0, 0, 0, padBottom + getResources().getDimensionPixelSize(R.dimen.fab_margin));
            fab.setLayoutParams(params);
        }
        if (isFullscreen) {
            windowParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        window.setAttributes(windowParams);
    }

    /**
     * Stores the screen mode and, when the strobe is on, runs startStrobe again so the running
     * strobe uses it.
     */
    private void setStrobeMode(int mode) {
        settings.setScreenMode(mode);
        if (settings.isStrobeOn()) {
            startStrobe();
        }
    }

    /**
     * Writes the help flag and notifies helpListener only on an actual change, so repeated calls
     * with the same value do nothing.
     */
    private void setHelpShowing(boolean isShowing) {
        if (settings.isHelpShowing() != isShowing) {
            settings.setHelpShowing(isShowing);
            if (helpListener != null) {
                helpListener.onHelpShowingChanged(isShowing);
            }
        }
    }

    /**
     * A new sound mode while the strobe is on stops all services and re-runs applyStrobeSettings,
     * which starts the monitor again with the new detector. Picking the current mode does nothing.
     */
    private void setSoundMode(int mode) {
        soundModeReset = false;
        if (settings.getSoundMode() != mode) {
            settings.setSoundMode(mode);
            if (settings.isStrobeOn()) {
                strobeApp.stopAllServices(); // рестартуем детектор
                applyStrobeSettings();
            }
        }
    }

    /**
     * Gets one broadcast per strobe beat while startStrobe has it registered and animates the
     * screen fragment for its current mode; mode 0 or any other value does nothing. Each animated
     * mode passes its own drawable, timing and scale values, and mode 5 picks a random drawable
     * from ghostPumpkinDrawables.
     */
    final class StrobeStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            StrobeFragment f = screenFragment;
            switch (f.screenMode) {
                case 1: {
                    f.flash();
                    break;
                }
                case 2: {
                    f.animateDrawable(f.starDrawable, 200, 0.2f, 0.5f);
                    break;
                }
                case 3: {
                    f.animateDrawable(f.heartDrawable, 100, 0.2f, 0.4f);
                    break;
                }
                case 4: {
                    f.animateDrawable(f.sportsDrawable, 16, 0.1f, 0.3f);
                    break;
                }
                case 5: {
                    f.animateRandomDrawable(f.ghostPumpkinDrawables);
                    break;
                }
            }
        }
    }

    /**
     * Marks a permission request as pending and shows a rationale dialog. action is one permission
     * name or the combined key for audio and camera; any other value gives an empty message and an
     * empty permission list. Confirming requests the permissions with code 123, handled in
     * onRequestPermissionsResult, and for an audio request the stored on flag is cleared first.
     */
    private void requestPermissionFor(String action) {
        permissionPause = true;
        String message = "";
        final String[] permissions;
        if (action.equals(Manifest.permission.RECORD_AUDIO)) {
            message = getString(R.string.need_permission_record_audio);
            permissions = new String[] {action};
        } else if (action.equals(Manifest.permission.CAMERA)) {
            message = getString(R.string.need_permission_camera);
            permissions = new String[] {action};
        } else if (action.equals("permissions_audio_and_camera")) {
            message = getString(R.string.need_permissions_audio_and_camera);
            permissions = new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
        } else {
            permissions = new String[] {};
        }
        new android.support.v7.app.d.a_2(this)
            .a(true)
            .a(R.string.permission_needed)
            .a(message)
            .a(android.R.string.yes, new DialogInterface.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (action.equals(Manifest.permission.RECORD_AUDIO)) {
                        settings.setStrobeOn(false);
                    }
                    requestPermissions(permissions, 123);
                }
            })
            .a().show();
    }

    /**
     * Runs when the camera LED fails: the LED option is switched off in the menu and in settings.
     * With screen mode 0 nothing else is strobing, so the FAB is unchecked and closeApp stops
     * everything.
     */
    final class LedFailReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            showToast(R.string.toast_led_fail);
            ledMenuItem.setChecked(false);
            settings.setLedEnabled(false);
            AppUtils.tintMenuItemIcon(ledMenuItem);
            if (settings.getScreenMode() == 0) {
                fab.setChecked(false);
                fab.refreshDrawableState();
                closeApp();
            }
        }
    }

    /**
     * Only shows a toast; the strobe keeps running. The noise receiver below does the same for its
     * own broadcast.
     */
    private final class SilenceMusicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            showToast(R.string.toast_music_silence);
        }
    }

    private final class SilenceNoiseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            showToast(R.string.toast_noise_silence);
        }
    }

    /**
     * A microphone failure always stops everything: the FAB is unchecked, help closes if it is
     * showing, and closeApp shuts down the services and the screen strobe.
     */
    final class MicFailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            showToast(R.string.toast_mic_fail);
            fab.setChecked(false);
            fab.refreshDrawableState();
            if (settings.isHelpShowing()) {
                hideHelp();
            }
            closeApp();
        }
    }

    /**
     * Restarts the auto-hide countdown: any queued run is removed first, so at most one is pending
     * and the delay counts from this call. Touch and key events pass 2000 ms, so the runnable
     * fires two seconds after the last interaction; hideHelp passes 0.
     */
    private void scheduleAutoHide(int delay) {
        fab.a(null, true);
        handler.removeCallbacks(autoHideRunnable);
        try {
            handler.postDelayed(autoHideRunnable, delay);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    protected void onPause() {
        AppUtils.setEnabled(false);
        handler.removeCallbacks(autoHideRunnable);
        // The screen strobe is stopped on every pause, and onResume starts it again when the
        // strobe is on.
        stopStrobe();
        // The four receivers registered in onResume are removed together; an exception, such as
        // one for a receiver that is not registered, is logged to Crashlytics instead of ending
        // the pause.
        try {
            unregisterReceiver(ledFailReceiver);
            unregisterReceiver(micFailReceiver);
            unregisterReceiver(silenceMusicReceiver);
            unregisterReceiver(silenceNoiseReceiver);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        setFullscreen(false);
        final View root = findViewById(android.R.id.content);
        if (root != null) {
            root.setKeepScreenOn(false);
        }
        // With the strobe off, a leftover LED strobe is stopped. With the strobe and LED both on,
        // the services keep running after the activity is paused. A pending permission dialog also
        // pauses the activity, so services are kept during that time as well.
        if (!settings.isStrobeOn()) {
            if (settings.isLedEnabled()) {
                strobeApp.stopLedStrobe();
            }
        } else if (!settings.isLedEnabled() && !permissionPause) {
            // стробо без вспышки в фоне не работает
            strobeApp.stopAllServices();
        }
        super.onPause();
    }

    /**
     * Starts the LED strobe when camera permission is granted. On Android M and later without it,
     * the LED option is switched off in settings and the menu, the FAB click path runs when screen
     * mode is 0, and the camera permission is requested; a grant in onRequestPermissionsResult
     * turns the LED back on.
     */
    private void startLed() {
        // без разрешения камеры вспышку не включаем, а запрашиваем разрешение
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            settings.setLedEnabled(false);
            if (ledMenuItem != null) {
                ledMenuItem.setChecked(false);
                AppUtils.tintMenuItemIcon(ledMenuItem);
            }
            if (settings.getScreenMode() == 0)  {
                fab.performClick();
                fab.refreshDrawableState();
            }
            requestPermissionFor(Manifest.permission.CAMERA);
            return;
        }
        strobeApp.startLedStrobe();
    }

    /**
     * Starts the screen strobe: registers the beat receiver so that only senders holding the app's
     * strobe permission reach it, keeps the screen on at full brightness, makes the fragment
     * background black, and starts the two-second auto-hide unless help is showing.
     */
    private void startStrobe() {
        registerReceiver(strobeReceiver, new IntentFilter(getString(R.string.INTENT_STROBE)), getString(R.string.PERMISSION_MUSICSTROBE), null);
        windowParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        windowParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(windowParams);
        if (screenFragment == null) {
            initFragments();
        }
        screenFragment.setBackgroundColor(Color.BLACK);
        if (!settings.isHelpShowing()) {
            scheduleAutoHide(2000);
        }
    }

    /**
     * Undoes startStrobe. unregisterReceiver throws when the receiver is not registered, as on a
     * stop without an earlier start, so that exception is ignored. Help is also closed when it is
     * showing.
     */
    private void stopStrobe() {
        try {
            unregisterReceiver(strobeReceiver);
        } catch (Exception e) {
        }
        screenFragment.setBackgroundColor(Color.TRANSPARENT);
        windowParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(windowParams);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        if (settings.isHelpShowing()) {
            hideHelp();
        }
    }

    /**
     * Puts new screen and bars fragments into their containers in one transaction, replacing any
     * earlier ones.
     */
    private void initFragments() {
        screenFragment = StrobeFragment.newInstance();
        barsFragment = BarsFragment.newInstance();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.screen_strobe_container, screenFragment);
        transaction.replace(R.id.container_strobe_bars, barsFragment);
        transaction.commit();
    }

    /**
     * Full stop: broadcasts the close intent, then stops the services, the LED strobe and the
     * screen strobe in that order.
     */
    final void closeApp() {
        sendBroadcast(new Intent(getString(R.string.INTENT_CLOSE_APP)));
        strobeApp.stopAllServices();
        strobeApp.stopLedStrobe();
        stopStrobe();
    }

    /**
     * While a popup is open, the first touch anywhere only closes it and is consumed by returning
     * true, so it does not reach the views below. Other touches restart the two-second auto-hide
     * unless help is showing.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (popupMenuWindow != null) {
            dismissPopups();
            return true;
        }
        if (!settings.isHelpShowing()) {
            scheduleAutoHide(2000);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is left out; onBackPressed runs the auto-hide at once when the strobe is on.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK && !settings.isHelpShowing()) {
            scheduleAutoHide(2000);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Back closes the topmost state in this order: help, popup menu, settings panel, then a
     * running strobe with a visible FAB, for which autoHideRunnable runs now instead of after its
     * delay. Only when none of these applies does the activity handle back normally.
     */
    @Override
    public void onBackPressed() {
        if (settings.isHelpShowing()) {
            hideHelp();
        } else if (popupMenuWindow != null) {
            dismissPopups(); // это меню
        } else if (settingsFragment != null && settingsFragment.isResumed()) {
            onSettingsClosed();
        } else if (settings.isStrobeOn() && fab.getVisibility() == View.VISIBLE) {
            handler.removeCallbacks(autoHideRunnable);
            handler.post(autoHideRunnable);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onSettingsClosed() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container_strobe_bars, BarsFragment.newInstance());
        transaction.commit();
        android.support.v7.app.a_2 bar = e().a();
        if (bar != null) {
            bar.c();
        }
    }

    interface HelpVisibilityListener {
        void onHelpShowingChanged(boolean isShowing);
    }

    /**
     * Starts strobing from the stored settings, or stops at the first unmet requirement with the
     * FAB unchecked. The combined request is made only on Android M and later, with the LED on,
     * sound mode 0 or 1, and both permissions missing; otherwise a missing microphone permission
     * is requested alone unless sound mode is 2. Example: LED off and screen mode 0 with
     * permissions granted ends in the check_led_screen_button toast. When all checks pass, the
     * monitor service starts, then the screen strobe for modes above 0, the LED and help as
     * enabled.
     */
    protected final void applyStrobeSettings() {
        final int soundMode = settings.getSoundMode();
        if (settings.isLedEnabled()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (soundMode == 0 || soundMode == 1)
                && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                ) {
            fab.setChecked(false);
            fab.refreshDrawableState();
            requestPermissionFor("permissions_audio_and_camera");
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                && soundMode != 2) {
            fab.setChecked(false);
            fab.refreshDrawableState();
            requestPermissionFor(Manifest.permission.RECORD_AUDIO);
            return;
        }
        if (!settings.isLedEnabled() && settings.getScreenMode() == 0) {
            fab.setChecked(false);
            fab.refreshDrawableState();
            showToast(R.string.check_led_screen_button);
            return;
        }
        strobeApp.startMonitorService();
        if (settings.getScreenMode() > 0) {
            startStrobe();
        }
        if (settings.isLedEnabled()) {
            startLed();
        }
        if (settings.isHelpShowing()) {
            showHelp();
        }
        // пусть он знает о скоростном детекторе
        if (soundMode == 2) {
            showToast(R.string.toast_fast_set_speed);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.setEnabled(true);
        // Fullscreen is entered on every resume and left again in onPause.
        setFullscreen(true);
        // Only the screen strobe needs restarting, because onPause always stops it while the LED
        // and services may still be running.
        if (settings.getScreenMode() > 0) {
            if (settings.isStrobeOn()) {
                startStrobe();
            }
        }

        registerReceiver(ledFailReceiver, new IntentFilter(getString(R.string.INTENT_CAMERA_EXCEPTION)));
        registerReceiver(micFailReceiver, new IntentFilter(getString(R.string.INTENT_MIC_EXCEPTION)));
        registerReceiver(silenceMusicReceiver, new IntentFilter(getString(R.string.INTENT_SILENCE_MUSIC)));
        registerReceiver(silenceNoiseReceiver, new IntentFilter(getString(R.string.INTENT_SILENCE_NOISE)));
        // While a permission request is still marked pending, the settings are applied again on
        // resume.
        if (permissionPause) {
            applyStrobeSettings();
        }
        // The FAB is resynced from the stored on flag, which may have changed while the activity
        // was paused.
        fab.setChecked(settings.isStrobeOn());
        fab.refreshDrawableState();
        // An intent carrying extra_stop set to true unchecks the FAB and stops everything.
        if (getIntent().getBooleanExtra("extra_stop", false)) {
            fab.setChecked(false);
            closeApp();
        }
    }

    /**
     * Skipped during a permission request or when help is not wanted. Replaces the intro
     * helpFragment with the help pager; page 0 hides the bars and page 1 shows them. The pager
     * moves to page 1 after 5 s and help closes after 10 s, unless hideHelp runs first and
     * cancels both.
     */
    private void showHelp() {
        if (permissionPause || !settings.isHelpShowing()) {
            return;
        }
        // The intro fragment is removed first, and the pager then fills the help area.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(helpFragment);
        transaction.commit();
        helpAdapter = new HelpPagerAdapter(d());
        helpPager = findViewById(R.id.activity_strobe_helpviewpager);
        helpPager.setAdapter(helpAdapter);
        ViewPager.e pageListener = new ViewPager.e() {
            @Override
            public void a(final int currentPage) {
                FragmentTransaction transaction;
                switch (currentPage) {
                    case 0: {
                        transaction = fragmentManager.beginTransaction();
                        transaction.hide(barsFragment);
                        transaction.commit();
                        break;
                    }
                    case 1: {
                        transaction = fragmentManager.beginTransaction();
                        transaction.show(barsFragment);
                        transaction.commit();
                        break;
                    }
                }
            }
        };
        // добавляем слушателя в список слушателей страниц
        if (helpPager.d == null) {
            helpPager.d = new ArrayList<>();
        }
        helpPager.d.add(pageListener);
        helpPager.setCurrentItem(0);
        // и ниже запускаем автоматическое пролистывание
        helpHandler = new Handler();
        helpHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                helpPager.setCurrentItem(1);
            }
        }, 5000L);
        helpHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideHelp();
            }
        }, 10000L);
    }

    /**
     * Handles request 123 from requestPermissionFor. permissionPause is cleared first so that the
     * showHelp and hideHelp calls below are not skipped. Only the first permission and first
     * result are read; for the combined request that is RECORD_AUDIO, so granting audio re-runs
     * applyStrobeSettings, whose startLed then asks for the camera separately if the LED is still
     * enabled.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionPause = false;
        switch (requestCode) {
            case 123: {
                // If request is cancelled, the result arrays are empty.
                // разрешение дал
                if (grantResults.length != 0 && permissions.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (permissions[0].equals(Manifest.permission.RECORD_AUDIO)) {
                        fab.setChecked(true);
                        fab.refreshDrawableState();
                        applyStrobeSettings();
                    } else if (permissions[0].equals(Manifest.permission.CAMERA)) {
                        // The LED option that startLed cleared is turned back on. With screen mode
                        // 0 the whole start sequence runs again; otherwise only the LED and help
                        // are started.
                        settings.setLedEnabled(true);
                        if (ledMenuItem != null) {
                            ledMenuItem.setChecked(true);
                            AppUtils.tintMenuItemIcon(ledMenuItem);
                        } else {
                            invalidateOptionsMenu(); // тогда только галочку подрисовать
                        }
                        if (settings.getScreenMode() == 0)  {
                            applyStrobeSettings();
                        } else {
                            startLed();
                            showHelp();
                        }
                    }
                } else {
                    // разрешение не дал
                    if (permissions.length != 0 && permissions[0].equals(Manifest.permission.RECORD_AUDIO)) {
                        if (settings.isHelpShowing()) {
                            hideHelp();
                        }
                    } else if (permissions.length != 0 && permissions[0].equals(Manifest.permission.CAMERA)) {
                        showHelp();
                    }
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Ends help: clears the flag, cancels both pending help steps, removes the intro fragment,
     * shows the bars and hides the pager. Skipped while a permission request is pending. Failures
     * from the fragment transaction and the action bar call are logged to Crashlytics, and
     * scheduleAutoHide(0) queues the auto-hide to run as soon as the main thread is free.
     */
    private void hideHelp(){
        if (permissionPause) {
            return;
        }
        setHelpShowing(false);
        if (helpHandler != null) {
            helpHandler.removeCallbacksAndMessages(null);
        }

        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(helpFragment);
            transaction.show(barsFragment);
            transaction.commit();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        if (helpPager != null) {
            helpPager.setVisibility(View.GONE);
        }
        try {
            e().a().c();
        } catch (NullPointerException e) {
            Crashlytics.logException(e);
        }
        scheduleAutoHide(0);
    }

    /**
     * Counts launches and decides on help. The new count is committed before getLaunchNumber is
     * read below, so both checks see the incremented value; a count of 1 or less shows the
     * epilepsy warning.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        settings.editor.putLong("lounch_number", settings.getLaunchNumber() + 1L).commit();
        // warning dialog on very first start
        if (settings.getLaunchNumber() <= 1L) {
            new android.support.v7.app.d.a_2(this)
                .a(false)
                .a(android.R.string.dialog_alert_title)
                .b(R.string.warning_epilepsy_text)
                .a(android.R.string.ok, null)
                .a().show();
        }
        // решаем, показывать ли хелп
        if (settings.getLaunchNumber() <= 1L || getIntent().getBooleanExtra("extra_show_help", false)) {
            // Help mode resets the setup to color 1, LED on, screen mode 1 and sound mode 0. A
            // running strobe has its LED and services stopped so the next start uses these values.
            setHelpShowing(true);
            settings.setColor(1);
            settings.setLedEnabled(true);
            settings.setScreenMode(1);
            settings.setSoundMode(0);
            if (settings.isStrobeOn()) {
                strobeApp.stopLedStrobe(); // рестартуем детектор и оба сервиса
                strobeApp.stopAllServices();
            }
            // The intro HelpFragment is added over the strobe layout; an IllegalStateException
            // from this transaction is logged rather than thrown.
            try {
                helpFragment = new HelpFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add(R.id.activity_strobe_layout, helpFragment);
                transaction.commit();
            } catch (IllegalStateException e) {
                Crashlytics.logException(e);
            }

            // The bars stay hidden until the help pager reaches page 1 or help ends.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.hide(barsFragment);
            transaction.commit();
            try {
                e().a().d();
            } catch (NullPointerException e) {
                Crashlytics.logException(e);
            }
            dismissPopups();
        } else {
            // Written directly, so helpListener is not notified here.
            settings.setHelpShowing(false);
        }

        if (!settings.isHelpShowing()) {
            scheduleAutoHide(2000);
        }
    }

    /**
     * Applies a mode named by a product code; the reward dialog calls it with the granted sku.
     * Names map to a local index first and then to settings: stars gives screen mode 2, hearts 3,
     * sports 4, pumpkin 5, and internal gives sound mode 1. Example: "sports" becomes index 3,
     * then setStrobeMode(4) with the color item hidden. Unknown names return without changing
     * anything or closing popups.
     */
    protected final void selectModeByName(String skuCode) {
        int selectedMode;
        switch (skuCode) {
            case "hearts": {
                selectedMode = 2;
                break;
            }
            case "sports": {
                selectedMode = 3;
                break;
            }
            case "pumpkin": {
                selectedMode = 4;
                break;
            }
            case "stars": {
                selectedMode = 1;
                break;
            }
            case "internal": {
                selectedMode = 0;
                break;
            }
            default: {
                selectedMode = -1;
                break;
            }
        }

        switch (selectedMode) {
            case 0: {
                setSoundMode(1);
                break;
            }
            case 1: {
                setStrobeMode(2);
                colorItem.setVisible(true);
                break;
            }
            case 2: {
                setStrobeMode(3);
                colorItem.setVisible(true);
                break;
            }
            case 3: {
                setStrobeMode(4);
                colorItem.setVisible(false);
                break;
            }
            case 4: {
                setStrobeMode(5);
                colorItem.setVisible(false);
                dismissPopups();
                return;
            }
            default: {
                return;
            }
        }
        dismissPopups();
    }

    /**
     * Runs on the Timer's own thread and only sends empty message 0 to the given handler, so the
     * handling happens on the handler's thread.
     */
    final class TimerHandlerTask extends TimerTask {
        final Handler handler;

        TimerHandlerTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public final void run() {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Offers the buy dialog for a sku. With no products loaded it shows a toast and starts a
     * billing connection instead. A NullPointerException from the title or icon lookup is logged
     * and the dialog is still shown; the buy button closes it and opens the shop item for the same
     * sku.
     */
    void showPurchaseDialog(final String sku) {
        if (ProductRegistry.getProducts().size() == 0) {
            showToast(R.string.toast_data_not_available);
            connectBilling();
            return;
        }
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_try_buy);
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        TextView tvSkuName = dialog.findViewById(R.id.tv_dialog_sku_name);
        ImageView ivSkuIcon = dialog.findViewById(R.id.iv_dialog_sku_icon);
        try {
            tvSkuName.setText(ProductRegistry.getProductTitle(sku));
            ivSkuIcon.setImageDrawable(ProductRegistry.getProductIcon(sku));
        } catch (NullPointerException e) {
            Crashlytics.logException(e);
        }
        dialog.show();
        Button bBuy = dialog.findViewById(R.id.b_buy);
        bBuy.setCompoundDrawablesWithIntrinsicBounds(null, null, android.support.v7.b.a.b_2.b(this, R.drawable.ic_dialog_buy), null);
        bBuy.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.popup_menu_padding));
        bBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                openShopItem(sku);
            }
        });
    }

    /**
     * Announces the mode granted for currentSku. On OK, a Timer fires after 301000 ms, five
     * minutes and one second, and posts to a main-thread handler built with TimerHandlerCallback
     * for this sku and timer. The mode is selected and the product touched before currentSku is
     * cleared, and the local sku keeps a copy for the timer.
     */
    final void showRewardDialog() {
        final android.support.v7.app.d.a_2 rewardDialog = new android.support.v7.app.d.a_2(this);
        rewardDialog.a(R.string.congratulations)
                .a(getString(R.string.dialog_rewarded_yougot_newmode) + "\n" + ProductRegistry.getProductTitle(currentSku) + "\n(5" + getString(R.string.dialog_rewarded_min))
                .a(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // таймер на возврат до бесплатного режима
                StrobeBaseActivity activity = StrobeBaseActivity.this;
                String sku = currentSku;
                Timer timer = new Timer();
                Handler timerHandler = new Handler(new TimerHandlerCallback(activity, sku, timer));
                timer.schedule(activity.new TimerHandlerTask(timerHandler), 301000L);
                selectModeByName(currentSku);
                ProductRegistry.touchProduct(currentSku);
                currentSku = null;
            }
        });
        rewardDialog.a().show();
    }
}
