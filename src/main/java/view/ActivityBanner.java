package view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import today.app.a.amusicstrobe.R;
import today.app.musicstrobe.StrobeApplication;

/**
 * The house banner shown in place of an interstitial that did not load. The int extra named by
 * intent_switch_banner picks variant 0 or 1; a tap anywhere opens the app's store page.
 */
public class ActivityBanner extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banner);
		boolean second = getIntent().getIntExtra(getString(R.string.intent_switch_banner), 0) == 1;
		View banner = findViewById(R.id.banner);
		banner.setBackgroundResource(second ? R.drawable.bg_banner_1 : R.drawable.bg_banner_0);
		((TextView) findViewById(R.id.tv_banner_title)).setText(second ? R.string.banner_title_1 : R.string.banner_title_0);
		((TextView) findViewById(R.id.tv_banner_text)).setText(second ? R.string.banner_text_1 : R.string.banner_text_0);
		banner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((StrobeApplication) getApplication()).goToMarket(getPackageName());
				finish();
			}
		});
	}
}
