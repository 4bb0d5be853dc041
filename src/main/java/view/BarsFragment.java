package view;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import today.app.a.amusicstrobe.R;
import today.app.musicstrobe.StrobeSettings;

/**
 * The strobe rate bar, 0 to 100: sensitivity for the sound modes, speed for the fast mode. It
 * stores the rate, and the running services follow the stored value.
 */
public class BarsFragment extends Fragment {
	private StrobeSettings settings;
	private TextView label;
	// Kept in a field: SharedPreferences holds its listeners weakly.
	private final SharedPreferences.OnSharedPreferenceChangeListener soundModeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if ("sound_mode".equals(key)) showLabel();
		}
	};

	public static BarsFragment newInstance() {
		return new BarsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bars, container, false);
		settings = StrobeSettings.getInstance(getActivity());
		final TextView value = view.findViewById(R.id.bars_value);
		SeekBar bar = view.findViewById(R.id.bars_rate);
		label = view.findViewById(R.id.bars_label);
		showLabel();
		// Paired with unregisterListener in onDestroyView: the label follows the sound mode while shown.
		settings.registerListener(soundModeListener);
		bar.setProgress(settings.getStrobeRate());
		value.setText(String.valueOf(settings.getStrobeRate()));
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				settings.setStrobeRate(progress);
				value.setText(String.valueOf(progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		return view;
	}

	@Override
	public void onDestroyView() {
		settings.unregisterListener(soundModeListener);
		super.onDestroyView();
	}

	private void showLabel() {
		label.setText(settings.getSoundMode() == 2 ? R.string.bars_speed : R.string.bars_sensitivity);
	}
}
