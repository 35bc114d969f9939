/*
 * Runs the password reminder screen, with one email field checked on every keystroke and whenever
 * it loses focus, and a remind button enabled only while the email passes. Submitting wraps the
 * email in a RemindCommand Task run by an AsyncTaskManager, which calls back through
 * onTaskComplete. Any non-null result counts as success, and the activity closes after the user
 * confirms. A null result or a failing get() shows an error dialog and keeps the screen open. A
 * running task is carried across configuration changes through onRetainNonConfigurationInstance
 * and handleRetainedTask, and a global layout listener resizes the form to the window width.
 */
package com.calvezo.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvezo.app.R;
import com.calvezo.app.ScreenHelper;
import com.calvezo.app.activity.action.LoginAction;
import com.calvezo.app.activity.helper.AccountHelper;
import com.calvezo.app.api.util.Log;
import com.calvezo.app.util.AsyncTaskManager.AsyncTaskManager;
import com.calvezo.app.util.AsyncTaskManager.Command.RemindCommand;
import com.calvezo.app.util.AsyncTaskManager.OnTaskCompleteListener;
import com.calvezo.app.util.AsyncTaskManager.Task;
import com.calvezo.app.widget.ActionBar;

public class RemindActivity extends Activity implements OnTaskCompleteListener {

	private AsyncTaskManager mAsyncTaskManager;

	private View mRootView;
	private LinearLayout mForm;
	private EditText mEmail;
	private Button mRemindButton;
	private ActionBar mActionBar;

	/**
	 * Last non-zero root width seen by mLayoutListener; starting at 0 makes the first real layout
	 * resize the form.
	 */
	private int mCurrentScreenWidth;

	public Context getContext() {
		return this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind);

		init();
	}

	private void init() {
		initView();
	}

	/**
	 * Initialize View
	 */
	private void initView() {
		// The window root's width, not the form's, drives the resize, so setting the form's width
		// does not change the value being compared.
		mRootView = findViewById(android.R.id.content).getRootView();
		mActionBar = (ActionBar)findViewById(R.id.actionbar);
		mForm = (LinearLayout)findViewById(R.id.remindform_container);
		if (mForm != null) {
			// Fires on every layout pass, including the one caused by updateRemindForm itself; the
			// width comparison in the listener keeps that from looping.
			mForm.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
		}
		mEmail = (EditText)findViewById(R.id.remindform_email_text);
		if (mEmail != null) {
			mEmail.addTextChangedListener(mTextChangeTextListener);
			mEmail.setOnFocusChangeListener(mTextChangeFocusListener);
			mEmail.setOnEditorActionListener(mEditorActionListener);
		}
		mRemindButton = (Button)findViewById(R.id.remindform_remind_button);
		if (mRemindButton != null) {
			// Disabled until isRemindValidated passes from the text or focus listener.
			mRemindButton.setEnabled(false);
			mRemindButton.setOnClickListener(mRemindButtonClickListener);
		}
		Button loginLink = (Button)findViewById(R.id.remindform_login_button);
		if (loginLink != null) {
			loginLink.setOnClickListener(mLoginLinkClickListener);
		}
		initActionBar();
	}

	/**
	 * Return the AsyncTaskManager, creating it on first use
	 * @return AsyncTaskManager
	 */
	private AsyncTaskManager getAsyncTaskManager() {
		if (mAsyncTaskManager == null) {
			mAsyncTaskManager = new AsyncTaskManager(this, this);
			// The retained task is read only when the manager is first created, so the first call
			// in a new instance picks up a task begun before a configuration change.
			mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		}
		return mAsyncTaskManager;
	}

	/**
	 * Initialize Action Bar
	 */
	private void initActionBar() {
		mActionBar.setTitle(getString(R.string.remind_title));
		mActionBar.setHomeAction(LoginAction.getLoginAction(getContext(), null));
		mActionBar.setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Re-Layout
	 */
	private void updateRemindForm() {
		if (mForm != null) {
			ViewGroup.LayoutParams params = mForm.getLayoutParams();
			// On large screens the form is half the width in landscape and the width minus a third
			// in portrait, by integer division, e.g. 900 px gives 900 - 300 = 600; on other
			// screens it takes the full width.
			if (ScreenHelper.isLargeScreen()) {
				if (ScreenHelper.isLandScape()) {
					params.width = mCurrentScreenWidth / 2;
				} else {
					params.width = mCurrentScreenWidth - mCurrentScreenWidth / 3;
				}
			}
			if (!ScreenHelper.isLargeScreen()) {
				params.width = mCurrentScreenWidth;
			}
			mForm.setLayoutParams(params);
		}
	}

	/**
	 * Pressing Back Action
	 */
	@Override
	public void onBackPressed() {
		// An empty email closes the screen at once; any typed text asks for confirmation first.
		String email = mEmail.getText().toString();
		if (email.length() == 0) {
			finish();
		} else {
			showCloseDialog();
		}
	}

	/**
	 * Validation remind form
	 * @return boolean true- all form validated, otherwise- false
	 */
	private boolean isRemindValidated() {
		boolean result = false;
		String email = mEmail.getText().toString();
		// Empty and malformed emails get different messages; the error is cleared only when the
		// address passes AccountHelper.checkEmail.
		if (email.length() == 0) {
			mEmail.setError(getString(R.string.validate_login_email_empty));
		} else if (!AccountHelper.checkEmail(email)) {
			mEmail.setError(getString(R.string.validate_login_email_notvalid));
		} else {
			mEmail.setError(null);
			result = true;
		}
		return result;
	}

	/**
	 * Click listener for Remind Button. Send remind request with the email to server.
	 */
	private View.OnClickListener mRemindButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The email is sent as typed, without a new check; this is reached by a click on the
			// enabled button or from Done after validation passed.
			final String email = mEmail.getText().toString();
			hideActiveKeyboard();
			sendRemindRequest(email);
		}
	};

	/**
	 * Click listener for Login Link. Close current activity for appear login activity.
	 */

	private View.OnClickListener mLoginLinkClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			finish();
		}
	};

	/**
	 * Keyboard listener for completing remind by the Done action
	 */
	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
			// Done validates the email and, if it passes, calls the click listener directly with a
			// null view, which onClick ignores; returning false leaves the event unconsumed.
			if (id == EditorInfo.IME_ACTION_DONE) {
				if (isRemindValidated()){
					mRemindButtonClickListener.onClick(null);
				}
			}
			return false;
		}
	};

	/**
	 * Text field listener for changing text
	 */
	private TextWatcher mTextChangeTextListener = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence cs, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence cs, int start, int before, int count) {
			// Validation runs on every keystroke, so the error text updates while the user types.
			setStatus(isRemindValidated());
		}

		@Override
		public void afterTextChanged(Editable editable) {}
	};

	/**
	 * Focus listener for checking validation remind form
	 */
	private View.OnFocusChangeListener mTextChangeFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if (!hasFocus) {
				setStatus(isRemindValidated());
			}
		}
	};

	/**
	 * Set enabled status of the remind Button
	 * @param validate boolean if true- remind button set to be enabled, otherwise- disabled
	 */
	private void setStatus(boolean validate) {
		mRemindButton.setEnabled(validate);
	}

	/**
	 * Hide keyboard manually
	 */
	private void hideActiveKeyboard() {
		View currentFocus = getCurrentFocus();
		// The keyboard is hidden only when an EditText has focus, since its window token is what
		// hideSoftInputFromWindow needs.
		if (currentFocus != null && currentFocus instanceof EditText) {
			InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
		}
	}

	/**
	 * Retain the current task of AsyncTaskManager and pass it to the new instance
	 * @return Object Retained task
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// The returned object reaches the next instance through getLastNonConfigurationInstance in
		// getAsyncTaskManager.
		return getAsyncTaskManager().retainTask();
	}

	/**
	 * Hook Listener for task
	 */
	@Override
	public void onTaskComplete(Task task) {
		// A null task is only logged, a cancelled one is dropped silently, and only the "Remind"
		// command name reaches onRemind.
		if (task == null) {
			Log.d("Remind onTaskComplete: null");
		} else {
			if (!task.isCancelled()) {
				if (task.getCommandName().equals("Remind")) {
					onRemind(task);
				}
			}
		}
	}

	/**
	 * On remind request listener, results retrieve from AsyncTaskManager
	 * @param task Task
	 */
	private void onRemind(Task task) {
		Object result = null;
		try {
			// An exception from get() is logged and leaves result null, which leads to the error
			// dialog.
			result = task.get();
		} catch (Exception ex) {
			Log.d("onRemind: " + ex.getMessage());
		}
		// The result's type and content are not inspected; any non-null value counts as success.
		if (result != null) {
			showRemindCompleteDialog();
		} else {
			showRemindErrorDialog();
		}
	}

	/**
	 * Creating new task and adding to AsyncTaskManager, display of progress dialog to user on the screen
	 * @param email String
	 */
	private void sendRemindRequest(String email) {
		Task task = new Task(new RemindCommand(email));
		task.setMessage(getContext().getString(R.string.loading_remind));
		// The progress dialog is made cancelable before setupTask; if the manager has no dialog at
		// this point, nothing changes.
		setAsyncDialogCancelable(true);
		getAsyncTaskManager().setupTask(task);
	}

	/**
	 * Set cancelable of progress dialog
	 * @param cancelable boolean
	 */
	private void setAsyncDialogCancelable(boolean cancelable) {
		if (getAsyncTaskManager() != null) {
			ProgressDialog dialog = getAsyncTaskManager().getDialog();
			if (dialog != null) {
				dialog.setCancelable(cancelable);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Enabled in onStart and onResume and disabled in onPause and onStop, so the manager is
		// enabled from onStart until the next onPause.
		getAsyncTaskManager().setEnabled(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		getAsyncTaskManager().setEnabled(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getAsyncTaskManager().setEnabled(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getAsyncTaskManager().setEnabled(false);
	}

	/**
	 * Display of dialog before closing activity
	 */
	private void showCloseDialog() {
		try {
			// Uses the same exit strings as the register screen; Yes finishes, No only dismisses,
			// and Back cannot dismiss it because setCancelable is false.
			new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_exit_register_title)
					.setMessage(R.string.dialog_exit_register_message)
					.setPositiveButton(R.string.buttons_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					})
					.setNegativeButton(R.string.buttons_no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					})
					.setCancelable(false)
					.show();
		} catch(Exception ex) {
			Log.d("showCloseDialog(): " + ex.getMessage());
		}
	}

	/**
	 * Display of dialog when remind is complete
	 */
	private void showRemindCompleteDialog() {
		try {
			new AlertDialog.Builder(this)
					.setTitle(R.string.api_remind_title)
					.setMessage(R.string.api_remind_message)
					.setPositiveButton(R.string.buttons_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Finishes without setResult, so unlike registration nothing is
							// reported back to the caller.
							finish();
						}
					})
					.setCancelable(false)
					.show();
		} catch(Exception ex) {
			Log.d("showRemindCompleteDialog(): " + ex.getMessage());
		}
	}

	/**
	 * Display of message when remind is failed
	 */
	private void showRemindErrorDialog() {
		try {
			// OK only dismisses this dialog, leaving the email in place for another attempt.
			new AlertDialog.Builder(this)
					.setTitle(R.string.api_remind_title)
					.setMessage(R.string.api_remind_error)
					.setPositiveButton(R.string.buttons_ok, null)
					.setCancelable(false)
					.show();
		} catch(Exception ex) {
			Log.d("showRemindErrorDialog(): " + ex.getMessage());
		}
	}

	/**
	 * Listener when window is updating
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			if (mRootView != null) {
				int width = mRootView.getWidth();
				// Skips the pass while the root is unmeasured (width 0) and re-sizes the form only
				// when the width has changed.
				if (width != 0) {
					if (width != mCurrentScreenWidth) {
						mCurrentScreenWidth = width;
						updateRemindForm();
					}
				}
			}
		}
	};

}
