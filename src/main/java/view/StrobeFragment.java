/*
 * A fragment that strobes its layout background and launches particle bursts from a movable anchor
 * view. Each flash() call installs a one-shot animation of one colour frame then one black frame,
 * each lasting flashInterval. A positive stored colour means a random fully saturated hue is
 * picked per flash or tint; otherwise the stored colour is used as is. onAttach reads the settings
 * and registers a listener that keeps the colour, screen mode and interval current, and onDetach
 * unregisters it. The flash and animate methods rely on the layout, anchor view, screen size and
 * drawables that onCreateView sets.
 */
package view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Random;
import java.util.Timer;

import today.app.a.amusicstrobe.R;
import today.app.musicstrobe.AppUtils;
import today.app.musicstrobe.StrobeSettings;

@SuppressLint("NewApi")
public class StrobeFragment extends Fragment{
	private static final String tag = StrobeFragment.class.getSimpleName() + ": ";
	/**
	 * Static, so it is shared by every instance; it is set to half the strobe interval minus one,
	 * e.g. an interval of 200 gives 99, so both frames fit in one period.
	 */
	private static long flashInterval = 100L;

	Timer timer;

	com.almevia.ParticleSystem animator;
	
	// a positive value means a random colour is picked for every flash
	protected int backgroundColor;

	
	private ColorDrawable blackDrawable = new ColorDrawable(Color.BLACK);
	private ColorDrawable flashDrawable = new ColorDrawable();
	private int screenWidth;
	private int screenHeight;
	private int sdkVersion = Build.VERSION.SDK_INT;

	private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
	private StrobeSettings settings;
	
	int screenMode = 1;

	Runnable resetRunnable = new Runnable(){
		@Override
		public void run() {
			// Reads the animator field when run, so it acts on whichever particle system was
			// created most recently.
			animator.lifetime = animator.elapsed;
		}
	};
	
	private FrameLayout strobeLayout;
	private Drawable ghostDrawable;
	private Drawable pumpkinDrawable;
	private View starsStartView;// layout of this view is changing to change position of particles generator
	Drawable starDrawable;
	Drawable heartDrawable;
	Drawable sportsDrawable;
	Drawable[] ghostPumpkinDrawables;


	/**
	 * Each call replaces the fragment held in this static field.
	 */
	private static StrobeFragment instance;
	public static StrobeFragment newInstance() {
		instance = new StrobeFragment();
		return instance;
	}
	
	/**
	 * Opaque ARGB colours have the top bit set and are therefore negative ints, so only those are
	 * copied into flashDrawable; a positive value is handled per flash instead.
	 */
	private void loadBackgroundColor(){
		backgroundColor = settings.getColor();
		if(backgroundColor<0) flashDrawable.setColor(backgroundColor);
	}

	/**
	 * Uses setBackground from Jelly Bean on and the older setBackgroundDrawable below it; a null
	 * layout before onCreateView only prints the exception.
	 */
	public final void setBackgroundColor(int color){
		ColorDrawable colorDrawable = new ColorDrawable(color);
		try {
			if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				strobeLayout.setBackground(colorDrawable);
			} else {
				strobeLayout.setBackgroundDrawable(colorDrawable);
			}
		} catch (NullPointerException e){
			e.printStackTrace();
		}
	}
	

	
	final void animateDrawable(Drawable drawable, int n, float minStartSpeed, float maxStartSpeed) {
		Random random = new Random();
		// nextInt needs a positive bound, so the screen must be wider and taller than one pixel;
		// the result lies in 0 to size minus 2.
		int width = random.nextInt(screenWidth - 1);
		int height = random.nextInt(screenHeight - 1);

		// The anchor is moved by its top and left margins, so the emitter starts at the random
		// point once layout runs.
		if (starsStartView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) starsStartView.getLayoutParams()).setMargins(width, height, 0, 0);
			starsStartView.requestLayout();
		}

		DrawableCompat.setTint(drawable, backgroundColor > 0 ? Color.HSVToColor(255, new float[]{360.0f * new Random().nextFloat(), 1, 1}) : backgroundColor);

		try {
			// The system holds twice the emitted count, and its time value falls as speed rises,
			// e.g. a maxStartSpeed of 0.25 gives 2000.
			animator = new com.almevia.ParticleSystem(getActivity(), n * 2, drawable, Math.round(500f / maxStartSpeed));
			animator.addAffector(minStartSpeed, maxStartSpeed).emitFrom(starsStartView, n);
		} catch (NullPointerException e){
			com.crashlytics.android.Crashlytics.logException(e);
		}
 	}

	/**
	 * Emits one randomly chosen drawable with a fixed time of 5000 and slow speeds; the array must
	 * not be empty or nextInt throws.
	 */
	final void animateRandomDrawable(Drawable[] drawables) {
		Random rand = new Random();
		int width = rand.nextInt(screenWidth);
		int height = rand.nextInt(screenHeight);

		if (starsStartView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) starsStartView.getLayoutParams()).setMargins(width, height, 0, 0);
			starsStartView.requestLayout();
		}

		Drawable drawable = drawables[rand.nextInt(drawables.length)];

		DrawableCompat.setTint(drawable, backgroundColor > 0 ? Color.HSVToColor(255, new float[]{360.0f * new Random().nextFloat(), 1, 1}) : backgroundColor);
		try {
			animator = new com.almevia.ParticleSystem(getActivity(), 1, drawable, 5000L);
			animator.addAffector(0.05f, 0.2f).emitFrom(starsStartView, 1);
		} catch (NullPointerException e){
			com.crashlytics.android.Crashlytics.logException(e);
		}
	}
	
	final void flash() {
		AnimationDrawable flashAnimation = new AnimationDrawable();
		// A stored colour of zero matches neither branch, so flashDrawable keeps whatever colour
		// it last had.
		if(backgroundColor>0) {
			float color[] = {360.0f * new Random().nextFloat(), 1, 1};
			flashDrawable.setColor(Color.HSVToColor(255, color));
		}
		flashAnimation.addFrame(flashDrawable, (int) flashInterval);
		flashAnimation.addFrame(blackDrawable, (int) flashInterval);
		// One-shot leaves the layout on the black frame until the next flash replaces the
		// background.
		flashAnimation.setOneShot(true);
		try {
			if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				strobeLayout.setBackground(flashAnimation);
			} else {
				strobeLayout.setBackgroundDrawable(flashAnimation);
			}
		} catch (NullPointerException e){
			e.printStackTrace();
		}

		// Started only after being set as the background, so the first frame is shown on the
		// layout.
		flashAnimation.start();
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		settings = StrobeSettings.getInstance(getActivity());

		loadBackgroundColor();

		
		screenMode = settings.getScreenMode();
		
		preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener(){
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				if(key.equals(StrobeSettings.getColorKey())){
					loadBackgroundColor();
				} else if(key.equals("screen_mode")){
					screenMode = settings.getScreenMode();
				} else if(key.equals("sound_mode") || (key.equals(StrobeSettings.getStrobeRateKey()) && settings.getSoundMode()==2)){
					flashInterval = AppUtils.getStrobeInterval()/2-1;
				}
			}
		};
		
		settings.registerListener(preferenceListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
        View rootView = inflater.inflate(R.layout.fragment_screen_strobe, container, false);
		strobeLayout = rootView.findViewById(R.id.strobe_layout);
		starsStartView = rootView.findViewById(R.id.stars_start_view);

		screenWidth = AppUtils.getScreenWidth();
		screenHeight = AppUtils.getScreenHeight();
		
		// A recreated view cancels the old timer before making a new one.
		if (timer != null) timer.cancel();
		timer = new Timer();

		// Star and heart are wrapped so DrawableCompat tinting applies to them on older platforms.
		starDrawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_star_small));
		heartDrawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_heart));
		sportsDrawable = getResources().getDrawable(R.drawable.ic_sports);
		ghostDrawable = getResources().getDrawable(R.drawable.ic_ghost);
		pumpkinDrawable = getResources().getDrawable(R.drawable.ic_pumpkin);
		ghostPumpkinDrawables = new Drawable[]{ghostDrawable, pumpkinDrawable};


		flashInterval = AppUtils.getStrobeInterval()/2-1;

		return rootView;
	}

	@Override
	public void onDestroy() {
		// Assumes onCreateView has already created the timer.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Pairs with the registration in onAttach, so a detached fragment stops reacting to
		// preference changes.
		settings.unregisterListener(preferenceListener);
	}
}
