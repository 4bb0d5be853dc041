/*
 * Builds one swatch button per entry of COLORS and stores the tapped colour in the shared
 * StrobeSettings. The close button calls back to the host activity, which must implement
 * SettingsListener.
 */
package view;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import today.app.a.amusicstrobe.R;
import today.app.musicstrobe.StrobeSettings;

/**
 * The colour choice that takes the bars' place. Colour 1 means a new random colour each flash.
 * Its close button hands back to the activity through SettingsListener.
 */
public class SettingsFragment extends Fragment {
	/**
	 * The value 1 cannot clash with the other entries: they are opaque colours, so their alpha
	 * byte is 0xFF and each of them is a negative int.
	 */
	private static final int[] COLORS = {1, Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA};

	interface SettingsListener {
		void onSettingsClosed();
	}

	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, container, false);
		final StrobeSettings settings = StrobeSettings.getInstance(getActivity());
		LinearLayout colors = view.findViewById(R.id.settings_colors);
		for (final int color : COLORS) {
			// Inflated with the row as parent only for its layout params. addView below attaches
			// it.
			Button swatch = (Button) inflater.inflate(R.layout.item_color, colors, false);
			// The random entry shows a label instead of a colour.
			if (color == 1) {
				swatch.setText(R.string.color_random);
			} else {
				swatch.setBackgroundColor(color);
			}
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each listener captures its own loop value, so every swatch stores the colour
					// it shows.
					settings.setColor(color);
				}
			});
			colors.addView(swatch);
		}
		view.findViewById(R.id.settings_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SettingsListener) getActivity()).onSettingsClosed();
			}
		});
		return view;
	}
}
