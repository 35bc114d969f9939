/*
 * Shows the app settings from an XML resource under a custom action bar. The channels-list-only
 * entry is removed unless the screen is large or the application setting already shows only
 * channels. Tapping parental control opens its settings screen directly when the feature is off;
 * otherwise a password dialog must first match the stored parental password. The dialog is built
 * once and reused, and its field is cleared after each non-empty attempt and on cancel.
 */
package com.calvezo.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calvezo.app.R;
import com.calvezo.app.ScreenHelper;
import com.calvezo.app.Settings;
import com.calvezo.app.activity.action.HomeAction;
import com.calvezo.app.api.util.Log;
import com.calvezo.app.widget.ActionBar;

public class PreferencesActivity extends PreferenceActivity {
	/* Views */
	private ActionBar mActionBar;
	/* Data */
	private AlertDialog mPasswordDialog;
	/* Events */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		setContentView(R.layout.activity_preferences);
		init();
	}
	
	public Context getContext() {
		return this;
	}
	
	@SuppressWarnings("deprecation")
	private void init() {
		mActionBar = (ActionBar)findViewById(R.id.actionbar);
    	mActionBar.setTitle(getString(R.string.activity_preferences));
    	mActionBar.setHomeAction(new HomeAction(this));
    	mActionBar.setDisplayHomeAsUpEnabled(true);
    	
		PreferenceScreen preferenceScreen = (PreferenceScreen)findPreference("preferencescreen_main");
		Preference appOnlyChannelListPreference = findPreference("appOnlyChannelList");
		
		// The entry is removed only when both preferences exist; otherwise the screen is left
		// unchanged.
		if ((preferenceScreen != null) && (appOnlyChannelListPreference != null)) {
			if (!ScreenHelper.isLargeScreen() && !Settings.getInstance().getApplication().isShowOnlyChannelsList()) {
				preferenceScreen.removePreference(appOnlyChannelListPreference);
			}
		}
		
		PreferenceScreen parentalControlScreen = (PreferenceScreen)findPreference("appParentalControl");
		// The screen's own navigation is replaced by the password check in the listener below.
		if (parentalControlScreen != null) parentalControlScreen.setOnPreferenceClickListener(mOnParentalControlClickListener);
	}
	
	private void showPasswordDialog() {
		// The dialog is created on first use and kept, so later taps show the same instance.
		if (mPasswordDialog == null) {
			try {
				final View view = getLayoutInflater().inflate(R.layout.parental_control_password_dialog, null);
				
				TextView passwordTitle = (TextView)view.findViewById(R.id.parent_control_password_title);
				if (passwordTitle != null) passwordTitle.setText(R.string.parental_control_password_input);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle(R.string.activity_preferences_parental_control);
				builder.setView(view);
				builder.setPositiveButton(R.string.buttons_ok, new DialogInterface.OnClickListener() {  
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						String password = getDialogPassword(view);
						String currentPassword = Settings.getInstance().getParentalControl().getPassword();
						if (password != null) {
							// An empty or missing entry does nothing beyond the dialog's own
							// dismissal. A non-empty entry is cleared before being compared with
							// the stored password.
							if (password.length() > 0) {
								resetDialogPassword(view);
								// The parental control screen is opened through an implicit intent
								// action and not by class.
								if (password.equals(currentPassword)) startActivity(new Intent("com.calvezo.app.action.PREFERENCE_PARENTAL_CONTROL"));
								else Toast.makeText(getContext(), R.string.parental_control_password_wrong, Toast.LENGTH_LONG).show();
							}
						}
					}
				});
				builder.setNegativeButton(R.string.buttons_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						resetDialogPassword(view);
					}
				});
				mPasswordDialog = builder.create();
			} catch (Exception e) {
				Log.d("showPasswordDialog create: " + e.getMessage());
			}
		}
		try {
			mPasswordDialog.show();
		} catch (Exception e) {
			Log.d("showPasswordDialog show: " + e.getMessage());
		}
	}
	
	/**
	 * Clears the typed password so a reused dialog never shows the last entry.
	 */
	private void resetDialogPassword(View view) {
		if (view != null) {
			EditText passwordText = (EditText)view.findViewById(R.id.parent_control_password_text);
			if (passwordText != null) passwordText.setText("");
		}
	}
	
	/**
	 * Returns null when the view or its password field is absent, which the OK handler ignores.
	 */
	private String getDialogPassword(View view) {
		if (view != null) {
			EditText passwordText = (EditText)view.findViewById(R.id.parent_control_password_text);
			if (passwordText != null) return passwordText.getText().toString();
		}
		return null;
	}
	
	/* Listeners */
	private OnPreferenceClickListener mOnParentalControlClickListener = new OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			// With parental control off, no password is needed to reach its settings.
			if (!Settings.getInstance().getParentalControl().isEnabled()) startActivity(new Intent("com.calvezo.app.action.PREFERENCE_PARENTAL_CONTROL"));
			else showPasswordDialog();
			// Returning true marks the click as handled.
			return true;
		}		
	};
}
