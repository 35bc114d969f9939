/*
 * Drives the sign-in screen, with two routes to the same end: email and password sent as a "Login"
 * task, or a Facebook session whose access token is sent as a "FacebookLogin" task. Both tasks run
 * through one lazily built AsyncTaskManager that reports back to onTaskComplete. A User result
 * leads to setLogged, which sets the result extras and either finishes or first opens
 * LocationActivity. Field listeners re-run isLoginValidated to toggle the login button, and a
 * layout listener sizes the form to the root view's width. The task manager is switched on and off
 * with the lifecycle, and the Facebook callback is attached and detached in onStart/onStop.
 */
package com.calvezo.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.calvezo.app.R;
import com.calvezo.app.ScreenHelper;
import com.calvezo.app.activity.action.HomeAction;
import com.calvezo.app.activity.action.RegisterAction;
import com.calvezo.app.activity.helper.AccountHelper;
import com.calvezo.app.api.API;
import com.calvezo.app.api.model.User;
import com.calvezo.app.api.util.Log;
import com.calvezo.app.model.AuthSetting;
import com.calvezo.app.util.AsyncTaskManager.AsyncTaskManager;
import com.calvezo.app.util.AsyncTaskManager.Command.FacebookLoginCommand;
import com.calvezo.app.util.AsyncTaskManager.Command.LoginCommand;
import com.calvezo.app.util.AsyncTaskManager.OnTaskCompleteListener;
import com.calvezo.app.util.AsyncTaskManager.Task;
import com.calvezo.app.widget.ActionBar;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends Activity implements OnTaskCompleteListener {
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult;
	 * ACTIVITY_RESULT_OK is both the code this screen returns on success and the code it expects
	 * back from the register and location screens.
	 */
	public static final int ACTIVITY_REQUEST_REGISTER = 1;
	public static final int ACTIVITY_REQUEST_LOCATION = 2;	
	public static final int ACTIVITY_RESULT_OK        = 1;	
	
	/* Access control options */
	private boolean isRegistrationEnabled = true;
	/**
	 * When true, the email must also pass AccountHelper.checkEmail before the form counts as
	 * valid; when false, any non-empty email and password pass.
	 */
	private boolean isNeedValidEmail      = false;
	
	/* Views */
	private View       mRootView;
	private ActionBar  mActionBar;
	private LinearLayout mForm;
	private EditText   mEmail;
	private EditText   mPassword;
	private CheckBox   mStayLogged;	
	private Button     mLoginButton;
	private Button     mLoginFacebookButton;
	
	/* Views (Logic) */
	private int mCurrentScreenWidth;
	
	/* Data */
	private AsyncTaskManager mAsyncTaskManager;
	/* Data (Logic) */
	private boolean mReturnToSubscription;
	/**
	 * Holds the needFreeSD extra; zero means setLogged adds no redirectToFreeChannel extra.
	 */
	private int     mReturnToFreeChannel;
	private Intent  mRegisterIntent;
	
	/**
	 * A single instance is used for the open requests and for addCallback/removeCallback, so
	 * onStop removes the same object that onStart added.
	 */
	private Session.StatusCallback mFacebookStatusCallback = new SessionStatusCallback();	
	
	/* Events */
	@Override
	public void onCreate(Bundle savedInstanceState) {    	
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_login);
	    init();
	}
		
	public Context getContext() {
		return this;
	}
	
	/**
	 * Only the email permission is requested when a read session is opened.
	 */
	private List<String> getFacebookPermissions() {
		List<String> permissions = new ArrayList<String>();
		permissions.add("email");
		return permissions;
	}
	
	/**
	 * Returns true only when the app id is non-empty and does not contain "bundle", the platform
	 * is newer than ECLAIR_MR1, and the API setting enables Facebook login; a bad id is logged and
	 * yields false.
	 */
	public static boolean isFacebookEnabled() {
		boolean enabled = false;
		if (TextUtils.isEmpty(API.androidFacebookId) || API.androidFacebookId.contains("bundle")) Log.d("Facebook app_id is not valid or not provided.");
		else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) enabled = API.getInstance().getSetting().isFacebookLoginEnabled();
		return enabled;
	}
	
	/**
	 * The manager is created on first use and immediately takes over any task that
	 * onRetainNonConfigurationInstance handed on. A login started before a rotation is therefore
	 * still delivered to the new instance.
	 */
	private AsyncTaskManager getAsyncTaskManager() {
		 if (mAsyncTaskManager == null) {
			 mAsyncTaskManager = new AsyncTaskManager(this, this);
			 mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		 }
		 return mAsyncTaskManager;
	}
	
	/* Preparation */
	private void init() {
		// Views must be looked up first, because initData writes the saved login into mEmail.
		initView();
		initData();
	}
	
	private void initView() {
		mRootView = findViewById(android.R.id.content).getRootView();
		mActionBar = (ActionBar)findViewById(R.id.actionbar);
		
		mForm = (LinearLayout)findViewById(R.id.loginform_container);
		if (mForm != null) {
			ViewTreeObserver vto = mForm.getViewTreeObserver();
			// Form width is set in updateLoginForm once the root view has a measured width, which
			// is only known after layout.
			vto.addOnGlobalLayoutListener(mLayoutListener);
		}
		mEmail = (EditText)findViewById(R.id.loginform_email_text);
		if (mEmail != null) {
			mEmail.addTextChangedListener(mTextChangeTextListener);
			mEmail.setOnFocusChangeListener(mTextChangeFocusListener);
			mEmail.setOnEditorActionListener(mEditorActionListener);
		}
		
		mPassword = (EditText)findViewById(R.id.loginform_password_text);
		if (mPassword != null) {
			mPassword.addTextChangedListener(mTextChangeTextListener);
			mPassword.setOnFocusChangeListener(mTextChangeFocusListener);
			mPassword.setOnEditorActionListener(mEditorActionListener);
		}
		
		mStayLogged = (CheckBox)findViewById(R.id.loginform_staylogged_checkbox);
		TextView stayLoggedTitle = (TextView)findViewById(R.id.loginform_staylogged_title);
		if (stayLoggedTitle != null) {
			stayLoggedTitle.setOnClickListener(mStayLoggedTitleClickListener);
		}
			
		mLoginButton = (Button)findViewById(R.id.loginform_login_button);
		if (mLoginButton != null) {
			// The button stays disabled until a text change or a focus loss finds the form valid.
			mLoginButton.setEnabled(false);
			mLoginButton.setOnClickListener(mLoginButtonClickListener);
		}
		RelativeLayout facebookButtonHolder = (RelativeLayout)findViewById(R.id.loginform_login_facebook_button_holder);
		if (facebookButtonHolder != null) {
			if (isFacebookEnabled()) facebookButtonHolder.setVisibility(RelativeLayout.VISIBLE);
			else facebookButtonHolder.setVisibility(RelativeLayout.GONE);
		}
		mLoginFacebookButton = (Button)findViewById(R.id.loginform_login_facebook_button);
		if (mLoginFacebookButton != null) {
			mLoginFacebookButton.setOnClickListener(mFacebookLoginButtonClickListener);
		}
		Button registerLink = (Button)findViewById(R.id.loginform_register_button);
		if (registerLink != null) {
			registerLink.setOnClickListener(mRegisterLinkClickListener);
			if (!isRegistrationEnabled) registerLink.setVisibility(Button.GONE);
		}
		TextView remindLink = (TextView)findViewById(R.id.loginform_remind_button);
		if (remindLink != null) {
			remindLink.setOnClickListener(mRemindLinkClickListener);
		}
		initActionBar();
	}
	
	private void initActionBar() {
		mActionBar.setTitle(getString(R.string.login_title));
		mActionBar.setHomeAction(new HomeAction(this));
		mActionBar.setDisplayHomeAsUpEnabled(true);		
		// Registration is reachable both from the action bar and from the register link, and both
		// share the intent from getRegisterIntent.
		if (isRegistrationEnabled) mActionBar.addAction(new RegisterAction(getContext(), getRegisterIntent()));
	}
	
	/**
	 * Large landscape screens get half the width, large portrait screens two thirds, and other
	 * screens the full width. For example, with a 1200 px width this gives 600, then 1200 - 400 =
	 * 800, then 1200.
	 */
	private void updateLoginForm() {
		if (mForm != null) {			
			ViewGroup.LayoutParams params = mForm.getLayoutParams();
			if (ScreenHelper.isLargeScreen()) {
				if (ScreenHelper.isLandScape()) {
					params.width = mCurrentScreenWidth / 2;
				} else {
					params.width = mCurrentScreenWidth - (mCurrentScreenWidth / 3);
				}
			}
			if (!ScreenHelper.isLargeScreen()) {
				params.width = mCurrentScreenWidth;
			}			
			mForm.setLayoutParams(params);
		}
	}
    
    private void initData() {
    	// Only the saved login is put back into the form.
    	AuthSetting authSetting = AccountHelper.getAuthSetting(getContext());
    	if (authSetting != null) {
    		mEmail.setText(authSetting.getLogin());
    		
    		// Validate password (do not load password from settings)
    		if (authSetting.getPassword() != null) {
    			// A non-empty stored password is wiped and stay-logged switched off, and the
    			// change is written on a background thread. The password field therefore always
    			// starts empty.
    			if (authSetting.getPassword().length() > 0) {
    				authSetting.setPassword("");
    		    	authSetting.setStayLogged(false);
    		    	saveAuthSettings();
    			}
    		}
    	}
    	mReturnToSubscription = false;
		mReturnToFreeChannel  = 0;
		if (getIntent() != null) {
			Bundle extras = getIntent().getExtras();
    		if (extras != null) {					
    			// The needSubscription extra only shows the watch-timeout toast and sets no return
    			// flag.
    			boolean beforeMatchTimeout = extras.getBoolean("needSubscription", false);
    			// Return required by activity
    			boolean beforeSubscription = extras.getBoolean("beforeSubscription", false);
    			// Return required by activity
    			int needFreeSD  = extras.getInt("needFreeSD", 0);
    			// Match timeout
    			if (beforeMatchTimeout) {
    				Toast.makeText(getContext(), getContext().getString(R.string.videoplayer_watchtimeout_login), Toast.LENGTH_LONG).show();
    			}
    			// Subscription redirect
    			if (beforeSubscription) {
    				Toast.makeText(getContext(), getContext().getString(R.string.subscriptions_login), Toast.LENGTH_LONG).show();
    				mReturnToSubscription = true;
    			}
    			// Free SD redirect
    			if (needFreeSD > 0) {
    				Toast.makeText(getContext(), getContext().getString(R.string.videoplayer_freesdmode_return), Toast.LENGTH_LONG).show();
    				// The channel number is kept so that setLogged can pass it back to the caller.
    				mReturnToFreeChannel = needFreeSD;
    			}
    		}
		}
    }
    
    private Intent getRegisterIntent() {
    	if (mRegisterIntent == null) mRegisterIntent = new Intent(getContext(), RegisterActivity.class);
    	return mRegisterIntent;
    }
    
    /* Processing */
    private boolean isLoginValidated() {
		// Every path sets errors on the empty fields. With an empty email and "x" as password,
		// only the email error is set and false is returned. The email format is checked only when
		// the email is non-empty and isNeedValidEmail is true. Old errors are cleared only on
		// success.
		boolean res = false;
		String email    = mEmail.getText().toString();
		String password = mPassword.getText().toString();
		if (email.length() == 0 || password.length() == 0) {
			if (email.length() == 0) {
				mEmail.setError(getString(R.string.validate_login_email_empty));
			} else {
				if (isNeedValidEmail) {
					if (!AccountHelper.checkEmail(email)) {
						mEmail.setError(getString(R.string.validate_login_email_notvalid));
					}
				}
			}
			if (password.length() == 0) {
				mPassword.setError(getString(R.string.validate_login_password_empty));
			}
		} else {
			if (isNeedValidEmail) {
				if (!AccountHelper.checkEmail(email)) {
					mEmail.setError(getString(R.string.validate_login_email_notvalid));
				} else {
					mEmail.setError(null);
					mPassword.setError(null);
					res = true;
				}
			} else {
				mEmail.setError(null);
				mPassword.setError(null);
				res = true;				
			}
		}
		return res;
	}
	
	private void setStatus(boolean value) {
		// Called with the validation result, so the button follows form validity.
		mLoginButton.setEnabled(value);
	}
	
	private void hideActiveKeyboard() {
		View focusedView = getCurrentFocus();
		// Only a focused EditText can own the soft keyboard, so other focused views are left
		// alone.
		if ((focusedView != null) && (focusedView instanceof EditText)) {
			InputMethodManager imm =  (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
		}
	}
	
	/* Events (Logic) */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A register result counts only with the OK code, data present and the registered flag
		// set; a successful registration is then treated as a login.
		if ((requestCode == ACTIVITY_REQUEST_REGISTER) && (resultCode == ACTIVITY_RESULT_OK) && (data != null)) {
			boolean isRegistered = data.getBooleanExtra("registered", false);
			if (isRegistered) setLogged();
		} else if ((requestCode == ACTIVITY_REQUEST_LOCATION) && (resultCode == ACTIVITY_RESULT_OK)) {
			finish();
		} else if (isFacebookEnabled()) {
			Session session = Session.getActiveSession();
	        if (session != null) session.onActivityResult(this, requestCode, resultCode, data);
		}
	}
	
	private void setLogged() {
		Intent data = new Intent();
		data.putExtra("logged", true);
		// The subscription redirect wins: when both flags are set, only redirectToSubscription is
		// added.
		if (mReturnToSubscription) {
			data.putExtra("redirectToSubscription", true);
		} else if (mReturnToFreeChannel > 0) {
			data.putExtra("redirectToFreeChannel", mReturnToFreeChannel);
		}
		setResult(ACTIVITY_RESULT_OK, data);
		// A user without a location is sent to LocationActivity first; this screen then closes in
		// onActivityResult.
		if (!API.getInstance().getUser().isLocated()) {
			startActivityForResult(new Intent(getContext(), LocationActivity.class), ACTIVITY_REQUEST_LOCATION);
		} else {
			finish();
		}
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// The running task is handed over to the next instance, where getAsyncTaskManager picks it
		// up.
		return getAsyncTaskManager().retainTask();
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    // onStart and onResume enable task delivery; onPause and onStop disable it, so results are
	    // not handled while the screen is hidden.
	    getAsyncTaskManager().setEnabled(true);
	   
	    if (isFacebookEnabled()) {
		    Session session = Session.getActiveSession();
	        if (session != null) session.addCallback(mFacebookStatusCallback);
	    }
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	    getAsyncTaskManager().setEnabled(false);
	    
	    if (isFacebookEnabled()) {
	    	Session session = Session.getActiveSession();
	        if (session != null) session.removeCallback(mFacebookStatusCallback);
	    }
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
	
	@Override
	public void onTaskComplete(Task task) {
		if (task == null) Log.d("Login onTaskComplete: null");
		else {
			// Tasks are routed by command name; any other name is ignored.
			if (task.getCommandName().equals("Login")) onLogin(task);
			if (task.getCommandName().equals("FacebookLogin")) onFacebookLogin(task);
		}
	}
	
	private void onLogin(Task task) {
		// A cancelled task is dropped without any dialog.
		if ((task == null) || (task.isCancelled())) return;
		Object result = null;
		try {
			result = task.get();
		} catch (Exception e) {
			Log.d("onLogin: " + e.getMessage());
		}
		// An exception from get leaves result null, so a failed or non-User result shows the error
		// dialog.
		if ((result == null) || !(result instanceof User)) showLoginErrorDialog();
		else setLogged();
	}
	
	private void onFacebookLogin(Task task) {
		if ((task == null) || (task.isCancelled())) return;
		Object result = null;
		try {
			result = task.get();
		} catch (Exception e) {
			Log.d("onFacebookLogin: " + e.getMessage());
		}
		if ((result == null) || !(result instanceof User)) showLoginErrorDialog();
		else setLogged();
	}
	
    private void sendLoginRequest(String login, String password) {
    	Task task = new Task(new LoginCommand(login, password));
    	task.setMessage(getContext().getString(R.string.loading_login));
        // Lets the user dismiss the progress dialog while the request runs.
        setAsyncDialogCancelable(true);
        getAsyncTaskManager().setupTask(task);
	}
    
    private void sendFacebookLoginRequest(String accessToken) {
    	Task task = new Task(new FacebookLoginCommand(accessToken));
    	task.setMessage(getContext().getString(R.string.loading_login));
        setAsyncDialogCancelable(true);
        getAsyncTaskManager().setupTask(task);
    }
    
    private void setAsyncDialogCancelable(boolean value) {
		if (getAsyncTaskManager() != null) {
			ProgressDialog dialog = getAsyncTaskManager().getDialog();
			if (dialog != null) dialog.setCancelable(value);
		}
	}
    
    private void saveAuthSettings() {
    	// Writing runs on its own thread, and failures are only logged by mSaveAuthRunnable.
    	new Thread(mSaveAuthRunnable).start();
    }
    
    private void showLoginErrorDialog() {
    	try {
		    // Any exception from building or showing the dialog is logged and not thrown.
		    new AlertDialog.Builder(getContext())
		    	.setTitle(R.string.api_error_login_title)
	    		.setMessage(R.string.api_error_login_message)
	    		.setPositiveButton(R.string.buttons_ok, null)
	    		.setCancelable(false)
	    		.show();
    	} catch (Exception e) {
    		Log.d("showLoginErrorDialog(): " + e.getMessage());
    	}	
    }
    
    public static void closeFacebookSession() {
    	if (isFacebookEnabled()) {
			Session session = Session.getActiveSession();
			if (session != null) {
			    // The cached token is cleared as well as the session closed, and clearing the
			    // active session makes the next Facebook click create a new one.
			    session.closeAndClearTokenInformation();
			    session.close();
			}
			Session.setActiveSession(null);
    	}
	}
	
	/* Listeners (Layout) */
	private OnGlobalLayoutListener mLayoutListener = new OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			if (mRootView != null) {
				int width = mRootView.getWidth();
				// A zero width means the view is not measured yet. Reacting only to a changed
				// width keeps setLayoutParams, which itself triggers layout, from resizing the
				// form again on each pass.
				if ((width != 0) && (width != mCurrentScreenWidth)) {
					mCurrentScreenWidth = width;
					updateLoginForm();
				}
			}
		}	
	};
	
	/* Listeners (Form) */
	private OnEditorActionListener mEditorActionListener = new OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				// The Done key submits only a valid form, calling the click handler directly
				// whatever the button's enabled state.
				if (isLoginValidated()) mLoginButtonClickListener.onClick(null);
			}
			// The action is not consumed, so default handling still runs.
			return false;
		}
	};
	
	private TextWatcher mTextChangeTextListener = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Runs on every edit of either field, so button state and field errors track each
			// keystroke.
			setStatus(isLoginValidated());
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void afterTextChanged(Editable s) {}		
	};
	
	private OnFocusChangeListener mTextChangeFocusListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) setStatus(isLoginValidated());
		}		
	};
	
	private OnClickListener mStayLoggedTitleClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Lets the title label toggle the checkbox.
			if (mStayLogged != null) mStayLogged.setChecked(!mStayLogged.isChecked());
		}		
	};
	
	private OnClickListener mLoginButtonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String email    = mEmail.getText().toString();
			String password = mPassword.getText().toString();
			// Credentials and stay-logged are stored before the request, whatever its outcome.
			AccountHelper.setAuthSetting(email, password, mStayLogged.isChecked());
			saveAuthSettings();
			hideActiveKeyboard();
			sendLoginRequest(email, password);
		}		
	};
	
	private OnClickListener mRegisterLinkClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The result comes back to onActivityResult under ACTIVITY_REQUEST_REGISTER.
			startActivityForResult(getRegisterIntent(), ACTIVITY_REQUEST_REGISTER);
		}		
	};
	
	private OnClickListener mRemindLinkClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(getContext(), RemindActivity.class));
		}		
	};
	
	private Runnable mSaveAuthRunnable = new Runnable() {
		@Override
		public void run() {
	    	try {
	    		AccountHelper.saveAuth(getContext());
	    	} catch (Exception e) {
	    		Log.d("saveAuth: " + e.getMessage());
	    	}
		}		
	};
	
	private OnClickListener mFacebookLoginButtonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {			
			Session session = Session.getActiveSession();
	        // A new session is made the active one so that later lifecycle and result calls find
	        // it.
	        if (session == null) {
	            session = new Session(LoginActivity.this);
	            Session.setActiveSession(session);
	        }
	        
	        // A session already opening only gets a busy toast, which avoids a second open.
	        if (session.getState() == SessionState.OPENING) {
	        	Toast.makeText(getContext(), getString(R.string.facebook_login_busy), Toast.LENGTH_LONG).show();
	        	return;
	        }
	        
	        // Opened, closed or token-loaded sessions first try openActiveSession with the login
	        // UI off. If that yields an opened session, the status callback continues the login.
	        if (session.isOpened() || session.isClosed() || (session.getState() == SessionState.CREATED_TOKEN_LOADED)) {
	        	Session openedSession = Session.openActiveSession(LoginActivity.this, false, mFacebookStatusCallback);
                if ((openedSession != null) && openedSession.isOpened()) return;
            }
	        
            try {
            	// Otherwise a read session is opened with the email permission, and the outcome
            	// arrives through mFacebookStatusCallback.
            	session.openForRead(new Session.OpenRequest(LoginActivity.this)
                	.setPermissions(getFacebookPermissions())
                    .setCallback(mFacebookStatusCallback));
            } catch (Exception e) {	            	
            	Toast.makeText(getContext(), getString(R.string.facebook_login_failed) + "!!", Toast.LENGTH_LONG).show();
            	// A session left in a failed state is closed and cleared, so the next click starts
            	// fresh.
            	closeFacebookSession();
            }            
		}		
	};	
	
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			Log.d("Facebook session call: " + session.toString());
			if (exception != null) Log.d("Facebook exception: " + exception.getMessage());
			// A freshly opened session or a refreshed token with a non-null token starts the
			// server login task.
			if ((state == SessionState.OPENED) || (state == SessionState.OPENED_TOKEN_UPDATED)) {
				if ((session != null) && (session.getAccessToken() != null)) {
					String token = session.getAccessToken();
					Log.d("Facebook login compete");
					sendFacebookLoginRequest(token);
				}
			}
			// A failed Facebook login shows a toast and clears the session so a retry starts with
			// a new one.
			if (state == SessionState.CLOSED_LOGIN_FAILED) {
				Toast.makeText(getContext(), getString(R.string.facebook_login_failed), Toast.LENGTH_LONG).show();
				closeFacebookSession();				
			}
		}
	}
}
