/*
 * Preference screen that turns parental control on and off through the shared Settings singleton,
 * and greys out the content filter list and the "don't allow" category while it is off. The toggle
 * preference's title is the screen's record of the current state: setSettingsEnabled writes the
 * enable or disable title, and isEnabled reads it back to decide what a click does. A click while
 * enabled disables at once. A click while disabled opens a password dialog that is built once and
 * reused, and enabling goes ahead only if a non-empty password was typed.
 */
package com.calvezo.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calvezo.app.R;
import com.calvezo.app.Settings;
import com.calvezo.app.activity.action.HomeAction;
import com.calvezo.app.api.util.Log;
import com.calvezo.app.widget.ActionBar;

public class PreferencesParentalControlActivity extends PreferenceActivity {

	// Common elements
	private ActionBar mActionBar;
	
	// Preferences components
	private Preference mEnablePreferenceButton;
	private ListPreference mContentFilterList;
	private PreferenceCategory mDontAllowCategory;
	
	// Password dialog components
	private AlertDialog mPasswordDialog;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
        // The preferences must be inflated before init() looks them up by key, and the layout must
        // be set before init() finds the action bar.
        addPreferencesFromResource(R.xml.preferences_parental_control);
		setContentView(R.layout.activity_preferences);
		init();
	}

	public Context getContext() {
		return this;
	}

	// ================================================================================================================
	// Init
	// ================================================================================================================
	
	private void init() {
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle(getString(R.string.activity_preferences_parental_control));
		mActionBar.setHomeAction(new HomeAction(this));
		mActionBar.setDisplayHomeAsUpEnabled(true);
		
		// These keys must match the preferences XML. setSettingsEnabled dereferences all three
		// fields without null checks, so each key has to exist.
		mEnablePreferenceButton = findPreference("pcEnableDisable");
		if (mEnablePreferenceButton != null) {
			mEnablePreferenceButton.setOnPreferenceClickListener(mOnEnablePreferenceClickListener);
		}
		
		mContentFilterList = (ListPreference) findPreference("pcContentFilter");
		mDontAllowCategory = (PreferenceCategory) findPreference("pcDontAllowCategory");
		
		// Resetting to the disabled look first, then switching to enabled only when Settings says
		// so, makes the titles match the stored state each time the screen opens.
		setSettingsEnabled(false);
		
		if (Settings.getInstance().getParentalControl().isEnabled()) {
			setSettingsEnabled(true);
		}
		Log.d("SET: " + Settings.getInstance().getParentalControl().toString());
	}
	
	// ================================================================================================================
	// Listeners
	// ================================================================================================================
	
	private Preference.OnPreferenceClickListener mOnEnablePreferenceClickListener = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			// isEnabled checks the button title, not Settings, so the click follows what the
			// screen currently shows.
			if (isEnabled()) {
				disableParentalControl();
			} else {
				showPasswordDialog();
			}
			return true;
		}
	};
	
	// ================================================================================================================
	// Methods
	// ================================================================================================================
	
	private void enableParentalControl(String password) {
		// A null password (no EditText found) and an empty one are treated alike: a toast is shown
		// and nothing changes.
		if (password != null && password.length() > 0) {
			Settings.getInstance().getParentalControl().enable(getContext(), password);
			setSettingsEnabled(true);
		} else {
			Toast.makeText(getContext(), R.string.parental_control_password_empty, Toast.LENGTH_LONG).show();
		}
	}

	private void disableParentalControl() {
		Settings.getInstance().getParentalControl().disable(getContext());
		setSettingsEnabled(false);
	}
	
	/**
	 * This is the only place that sets the button title, and isEnabled depends on it. Changing the
	 * title strings changes how clicks are routed.
	 */
	private void setSettingsEnabled(boolean isSettingsEnabled) {
		mContentFilterList.setEnabled(isSettingsEnabled);
		mDontAllowCategory.setEnabled(isSettingsEnabled);
		
		if (isSettingsEnabled) {
			mEnablePreferenceButton.setTitle(R.string.parental_control_disable);
			mEnablePreferenceButton.setSummary(R.string.parental_control_disable_summary);
		} else {
			mEnablePreferenceButton.setTitle(R.string.parental_control_enable);
			mEnablePreferenceButton.setSummary(R.string.parental_control_enable_summary);
		}
	}
	
	private boolean isEnabled() {
		String enableString = getResources().getString(R.string.parental_control_enable);
		// Any title other than the enable string counts as enabled, for example the disable title.
		// A missing button counts as disabled.
		return (mEnablePreferenceButton != null) && !mEnablePreferenceButton.getTitle().toString().equals(enableString);
	}
	
	// ================================================================================================================
	// Password dialog
	// ================================================================================================================
	
	private void showPasswordDialog() {
		// The dialog and its dialogView are created on first use and kept, so the listeners always
		// read and clear the same EditText.
		if (mPasswordDialog == null) {
			try {		
				final View dialogView = getLayoutInflater().inflate(R.layout.parental_control_password_dialog, null);

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
				alertDialogBuilder.setTitle(R.string.parental_control_enable);
				alertDialogBuilder.setView(dialogView);
				
				// OK button
				alertDialogBuilder.setPositiveButton(R.string.buttons_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								enableParentalControl(getDialogPassword(dialogView));
								// The field is cleared after OK and after Cancel, so a reopened
								// dialog does not show the previous password.
								resetDialogPassword(dialogView);
							}
						});
				
				// Cancel button
				alertDialogBuilder.setNegativeButton(R.string.buttons_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								resetDialogPassword(dialogView);
							}
						});

				// Create alert dialog
				mPasswordDialog = alertDialogBuilder.create();
			} catch (Exception e) {
				Log.d("showPasswordDialog create: " + e.getMessage());
			}
		}
		
		// Show
		try {
			// If building the dialog threw, mPasswordDialog is still null here, and the resulting
			// exception is caught and logged.
			mPasswordDialog.show();
		} catch (Exception e) {
			Log.d("showPasswordDialog show: " + e.getMessage());
		}
	}

	private void resetDialogPassword(View dialogView) {
		if (dialogView != null) {
			final EditText passwordEditText = (EditText) dialogView.findViewById(R.id.parent_control_password_text);
			if (passwordEditText != null) {
				passwordEditText.setText("");
			}
		}
		
	}
	
	private String getDialogPassword(View dialogView) {
		// Stays null when the view or its EditText is missing. enableParentalControl rejects that
		// the same way as an empty string.
		String password = null;
		if (dialogView != null) {
			final EditText passwordEditText = (EditText) dialogView.findViewById(R.id.parent_control_password_text);
			if (passwordEditText != null) {
				password = passwordEditText.getText().toString();
			}
		}
		return password;
	}
	
}
