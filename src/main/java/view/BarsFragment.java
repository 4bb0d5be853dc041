package view;

import android.app.Fragment;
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

	public static BarsFragment newInstance() {
		return new BarsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bars, container, false);
		final StrobeSettings settings = StrobeSettings.getInstance(getActivity());
		final TextView value = (TextView) view.findViewById(R.id.bars_value);
		SeekBar bar = (SeekBar) view.findViewById(R.id.bars_rate);
		((TextView) view.findViewById(R.id.bars_label)).setText(settings.getSoundMode() == 2 ? R.string.bars_speed : R.string.bars_sensitivity);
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
}
