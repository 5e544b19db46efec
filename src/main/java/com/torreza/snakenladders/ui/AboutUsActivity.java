/*
 * Shows the about layout, sliding in from the left while the screen beneath holds still.
 */
package com.torreza.snakenladders.ui;

import android.app.Activity;
import android.os.Bundle;

import com.torreza.snakenladders.R;

/**
 * The about screen; back closes it.
 */
public class AboutUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.pull_in_from_left, R.anim.hold);
		setContentView(R.layout.activity_about_us);
	}

	@Override
	protected void onPause() {
		// Set before super.onPause so that leaving plays the reverse slide, out to the left.
		overridePendingTransition(R.anim.hold, R.anim.push_out_to_left);
		super.onPause();
	}
}
