/*
 * Shows the about screen: an action bar with a home action, the app version from
 * CalveZoTV.getVersion, and a link that opens the home page.
 */
package com.calvezo.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvezo.app.CalveZoTV;
import com.calvezo.app.R;
import com.calvezo.app.activity.action.HomeAction;
import com.calvezo.app.widget.ActionBar;

public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(getString(R.string.about_title));
		actionBar.setHomeAction(new HomeAction(this));
		actionBar.setDisplayHomeAsUpEnabled(true);

		TextView version = (TextView) findViewById(R.id.about_version_text);
		// The version label and the version name are joined with a single space.
		version.setText(getString(R.string.about_version) + " " + CalveZoTV.getVersion());

		findViewById(R.id.about_homepage_link).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// toBrowser shows a toast instead of failing when no app can open the link.
				CalveZoTV.toBrowser(AboutActivity.this, getString(R.string.app_home_url));
			}
		});
	}
}
