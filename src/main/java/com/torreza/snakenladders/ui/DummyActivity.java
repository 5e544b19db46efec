/*
 * Opens the store page or shows a message in a dialog, depending on the kind of notification that
 * launched it. onCreate reads the "type" and "message" extras. When CommonUtilities.noti_type is
 * "Application Update", it opens this package's market page and finishes. Otherwise
 * showNotificationDialog shows the message in a dialog that cannot be cancelled, and its OK button
 * closes the dialog and the activity. onNewIntent keeps the newest launching intent.
 */
package com.torreza.snakenladders.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torreza.snakenladders.R;
import com.torreza.snakenladders.gcm.CommonUtilities;

public class DummyActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String type = this.getIntent().getStringExtra("type");
		String message = this.getIntent().getStringExtra("message");
		
		// The branch is chosen by the shared static CommonUtilities.noti_type; the "type" extra is
		// only logged.
		if (CommonUtilities.noti_type.equals("Application Update")) {
			
			Log.d("Type", type);
			Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
	        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
	        // The activity finishes only once the store intent has started; if no app handles
	        // market: links, a toast shows the exception and the activity stays open.
	        try {
	            startActivity(goToMarket);
	            DummyActivity.this.finish();
	        } catch (ActivityNotFoundException e) {
	            Toast.makeText(getApplicationContext(),e.toString(), Toast.LENGTH_SHORT).show();
	        }
			
		} else {
			Log.d("Type", type);
			showNotificationDialog(message);
		}
	
	}
	
	/**
	 * Reuses the update dialog layout and hides its "no" button, so OK is the only control.
	 * Because setCancelable(false) blocks back and outside taps, OK is the only way to close both
	 * the dialog and the activity.
	 */
	public void showNotificationDialog(final String message) {

		final Typeface type = Typeface.createFromAsset(getAssets(),
				"fonts/Hotmb___.ttf");
		final Dialog dialog = new Dialog(DummyActivity.this);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.update_dialog_layout);

		TextView heading = (TextView) dialog
				.findViewById(R.id.warning_heading);
		heading.setTypeface(type);
		heading.setText("Notification");
		
		TextView content = (TextView) dialog
				.findViewById(R.id.content);
		content.setText(message);

		Button yes = (Button) dialog.findViewById(R.id.yes);
		yes.setBackgroundResource(R.drawable.ok_btn);
		Button no = (Button) dialog.findViewById(R.id.no);
		no.setVisibility(View.GONE);
		
		yes.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						
						dialog.dismiss();
						finish();
					}
				});
		dialog.setCancelable(false);
		dialog.show();

	}
	
	/**
	 * onCreate does not run again for a new intent, so this only makes later getIntent calls
	 * return the newest extras; no dialog is shown for it here.
	 */
	public void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    setIntent(intent);
	}
}
