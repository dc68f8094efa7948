/*
 * Gates parental-control actions behind a login form, with the Action extra of the starting intent
 * choosing what happens once the credentials pass. The login button hashes the password and, when
 * online, asks ServerClient to validate or register, passing the activity's handler. From the
 * handler, a NO_REGISTRATION message leads, through an overlay-permission check, to
 * startRelevantActivity, and a REGISTRATION_ERROR message maps an error kind to a managed dialog.
 * startRelevantActivity opens settings, runs one of three AsyncTasks, or starts the uninstall
 * confirmation, and onActivityResult carries the chain on when each settings screen or
 * sub-activity returns. passwordHash is shared state: the click handler sets it, and it is read
 * later when settings open, credentials are saved or the uninstall is confirmed.
 */
package com.mg.pc.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.remote.api.NetworkTimeUtil;
import app.remote.api.RemoteServiceClient;
import app.login.AccountStore;
import app.login.LoginState;
import app.login.ServerClient;
import app.login.TokenStore;
import app.util.AppHelper;
import app.util.CrashLogger;

import com.mg.pc.applicationlocker.AppBlockScheduler;
import com.mg.pc.applicationlocker.AppCatalog;
import com.mg.pc.applicationlocker.AppsDatabase;
import com.mg.pc.applicationlocker.ApplicationListActivity;
import com.mg.pc.applicationlocker.LockerPreferences;
import com.mg.pc.applicationlocker.MGDeviceAdmin;
import com.mg.pc.applicationlocker.TopApplication;
import com.mg.ui.activities.MPCBrowserMain;

public class PCLoginActivity extends Activity {

	/**
	 * Login state: the click handler reads it to choose between the stored-name check and going
	 * straight to the server, InitializerTask sets it to true, and onStart shows it as the filter
	 * status.
	 */
	private LoginState filterManager;
	/**
	 * Saved account data, used to prefill the form and to match the typed login name before a
	 * logged-in user is sent to the server.
	 */
	private AccountStore preferences;
	/**
	 * Supplies the token that is passed to validateUser and compared against in the uninstall
	 * unlock check.
	 */
	private TokenStore deviceIdProvider;
	private ServerClient loginService;

	private TextView filterStatusView;
	private EditText loginField;
	private EditText passwordField;
	/** SHA-256 of the typed password, sent and stored in its place; the field keeps what was typed. */
	private String passwordHash;
	private EditText userNameField;
	/**
	 * onActivityResult tells the returning screen apart by these request codes. Any code not
	 * matched there falls to its last branch, which starts the app-block service.
	 */
	private int adminRequestCode = 111;
	private int parentalSettingsRequestCode = 222;
	private int usageAccessRequestCode = 333;
	public static int overlayRequestCode = 666;
	private static int uninstallRequestCode = 555;
	private String tag = PCLoginActivity.class.getSimpleName();
	/**
	 * onCreate replaces this default with the Action extra, and later code calls equals on it, so
	 * the starting intent is expected to carry that extra.
	 */
	private String currentAction = "ParentalControlOnOff";


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses a fresh AccountStore to record that the screen was left with Back.
		new AccountStore(this).setPcSettingsBackPressed(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// The result reaches PermissionCallback, which only logs, so the rest of onCreate goes on
		// without waiting for the user's answer.
		requestRuntimePermissions(new String[] {

				Manifest.permission.GET_ACCOUNTS,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION });

		Intent intent = getIntent();
		currentAction = intent.getStringExtra("Action");
		Log.i(tag, "CallingAction: "+currentAction);

		loginService = new ServerClient(this);
		filterManager = new LoginState(this);
		preferences = new AccountStore(this);
		deviceIdProvider = new TokenStore(this);

		Window window = getWindow();
		// Window features must be requested before setContentView, or Android throws; the icon
		// drawable can only be set after the content is in place.
		window.requestFeature(Window.FEATURE_LEFT_ICON);
		setContentView(LayoutIds.pcloginactivity);
		window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_info);

		filterStatusView = (TextView) this.findViewById(ViewIds.filter_status);

		loginField = (EditText) this.findViewById(ViewIds.PCLoginActivity_etLogin);
		passwordField = (EditText) this.findViewById(ViewIds.PCLoginActivity_etPassword);
		userNameField = (EditText) this.findViewById(ViewIds.PCLoginActivity_etUserName);

		// When there is no saved name, there is no account to log into for turning protection on
		// or off, so the main browser opens and this screen is closed. The rest of onCreate still
		// runs until the finish takes effect.
		if (currentAction.equals("ParentalControlOnOff") && TextUtils.isEmpty(preferences.getNameOrNull())) {
			startActivity(new Intent(this, MPCBrowserMain.class));
			finish();
		}

		// A returning user gets the name fields filled in, and focus moves to the password, the
		// only field left to type.
		if (preferences.getNameOrNull() != null) {
			loginField.setText(preferences.getNameOrNull());
			userNameField.setText(preferences.getUsername());
			passwordField.requestFocus();
		}




		Button btLogin = (Button) this.findViewById(ViewIds.PCLoginActivity_LoginBtn);
		// Being offline only shows a warning here. The button is still wired up, and each click
		// checks connectivity again before any server call.
		if (AppHelper.isNetworkConnected() == false) {
			AlertDialog.Builder ad=new AlertDialog.Builder(PCLoginActivity.this);
			ad.setTitle(android.R.string.dialog_alert_title);
			ad.setMessage(getString(StringResources.No_Internet_Msg));
			ad.setPositiveButton(android.R.string.ok, null);
			ad.setNegativeButton(android.R.string.cancel, null);
			ad.create().show();
		}
		btLogin.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				try{
				String pass = passwordField.getText().toString();
				String validateCode = deviceIdProvider.getToken();
				// All three fields must be non-blank after trimming. If any is blank, the click
				// does nothing and shows no message.
				if (!(loginField.getText().toString().trim().equals("")) && !(passwordField.getText().toString().trim().equals("")) && !(userNameField.getText().toString().trim().equals(""))) {
					// The hash is taken from the trimmed password, while pass above keeps the raw
					// text, and only the raw text is used in the unlock comparison below.
					passwordHash = new AppHelper(getApplicationContext()).sha256(passwordField.getText().toString().trim());

					// A logged-in user must type the stored name before the server is contacted. A
					// different name shows the wrong-password dialog without any network call.
					if (filterManager.isLoggedIn()) {

						if (loginField.getText().toString().equals(preferences.getName())) {

							// A code derived from the device token unlocks the uninstall flow directly
							int length = validateCode.length();
							// The comparison reads characters up to eight places from the end of
							// the token, so a token shorter than eight characters throws here, and
							// the outer catch logs that. A match skips the server only when the
							// action is the uninstall.
							if (pass.equals(Integer.toString((validateCode.charAt(length - 1) + 1) * 100000
									+ (validateCode.charAt(length - 2) + 2) * 10000 + (validateCode.charAt(length - 3) + 3) * 1000
									+ (validateCode.charAt(length - 4) + 4) * 100 + (validateCode.charAt(length - 6) + 5) * 10
									+ (validateCode.charAt(length - 8) + 6)))
									&& currentAction.equals("UninstallParentalControl")) {
								startRelevantActivity(currentAction);
								return;
							}

							if(NetworkTimeUtil.isOnline(PCLoginActivity.this.getApplicationContext())){
								// These four actions validate an existing account together with
								// the token, and any other action, such as "StartUp", registers
								// the client instead. Either way the answer arrives as a message
								// on handler.
								if (currentAction.equals("UpdateAppstoServerRAC")||
										currentAction.equals("ManageAppsRAC")||
										currentAction.equals("UninstallParentalControl")||
										currentAction.equals("ParentalControlOnOff"))
									loginService.validateUser(validateCode, loginField.getText().toString(), passwordHash, userNameField.getText().toString(), handler);
								else
									loginService.registerClient(loginField.getText().toString(), passwordHash, userNameField.getText().toString(), handler);

							}
							else{
								Toast toast=Toast.makeText(PCLoginActivity.this, StringResources.InternetConnectionCheck, Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 10, 10);
								toast.show();
							}
						} else {

							try {
								AlertDialog.Builder ad=new AlertDialog.Builder(v.getContext());
								ad.setTitle(android.R.string.dialog_alert_title);
								ad.setMessage(getString(StringResources.Wrong_password));
								ad.setPositiveButton(android.R.string.ok, null);
								ad.setNegativeButton(android.R.string.cancel, null);
								ad.create().show();
							} catch (Exception e) {
								Log.e("","",e);
							}
						}
					} else {
						// When not logged in, the stored-name check is skipped, and the trimmed
						// login name is sent with the same action dispatch.
						if(NetworkTimeUtil.isOnline(PCLoginActivity.this.getApplicationContext())){
							if (currentAction.equals("UpdateAppstoServerRAC")||
									currentAction.equals("ManageAppsRAC")||
									currentAction.equals("UninstallParentalControl")||
									currentAction.equals("ParentalControlOnOff"))
								loginService.validateUser(validateCode, loginField.getText().toString().trim(), passwordHash, userNameField.getText().toString(), handler);
							else
								loginService.registerClient(loginField.getText().toString().trim(), passwordHash, userNameField.getText().toString(), handler);

						}
						else{
							Toast toast=Toast.makeText(PCLoginActivity.this, StringResources.InternetConnectionCheck, Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 10, 10);
							toast.show();
						}
					}
				}

			} catch (Exception e) {
					// Any exception in the click, such as a null token, is logged and swallowed,
					// so the user sees no feedback.
					CrashLogger.logMessage("PCLoginActivity"," loginBtn.setOnClickListener: Exception: "+e.getMessage());
				}
			}
		});

		Button btClose = (Button) this.findViewById(ViewIds.PCLoginActivity_CloseBtn);
		btClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void requestRuntimePermissions(String[] permissions) {
		// Sets the titles and texts the permissions library uses for its rationale dialog and for
		// the dialog that sends the user to app settings.
		com.nabinbhandari.android.permissions.Permissions.Options options = new com.nabinbhandari.android.permissions.Permissions.Options();
		options.setSettingsDialogTitle(getString(StringResources.settingsDialogTitle));
		options.setRationaleDialogTitle(getString(StringResources.rationaleDialogTitle));
		options.setSettingsText(getString(StringResources.runtime_settings_message));
		options.setSettingsDialogMessage(getString(StringResources.settingsDialogText));
		com.nabinbhandari.android.permissions.Permissions.check(this, permissions, getString(StringResources.rationaleText), options, new PermissionCallback());
	}

	/**
	 * Only onGranted is overridden, and it just logs, so nothing in this activity depends on which
	 * permissions were granted.
	 */
	private class PermissionCallback
			extends com.nabinbhandari.android.permissions.PermissionHandler

	{
		@Override
		public void onGranted()

		{
			Log.d(PermissionCallback.class.getSimpleName(), "in OnGranted!!");
		}
	}

	/**
	 * Returns true while usage access has not been granted to this app.
	 */
	@SuppressLint("NewApi")
	public static boolean hasUsageAccess(Context context) {
		// Starts as true, so a NameNotFoundException leaves the method reporting that access is
		// missing.
		boolean needsAccess = true;

		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);

			// "appops" is the value of Context.APP_OPS_SERVICE. Only MODE_ALLOWED counts as
			// granted, so MODE_DEFAULT and MODE_IGNORED both report access as missing.
			AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService("appops");
			int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);
			if (mode == AppOpsManager.MODE_ALLOWED) {
				needsAccess = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		return needsAccess;
	}

	/**
	 * Ask for usage stats permission when running Lollipop or greater.
	 */
	private void ensureUsageAccess() {
		// KITKAT_WATCH is API 20, so the check runs on API 21 and above. Older releases start the
		// block service at once.
		if (Build.VERSION_CODES.KITKAT_WATCH < Build.VERSION.SDK_INT) {
			if (hasUsageAccess(getApplicationContext())) {
				// The dialog's one button opens the usage access settings. On return,
				// onActivityResult starts the block service whether or not access was granted.
				AlertDialog.Builder mBuilder = new AlertDialog.Builder(PCLoginActivity.this)
						.setTitle(getString(StringResources.WarningWelcome))
						.setMessage(String.format(getString(StringResources.Apps_usage_message), getString(StringResources.ApplicationName)))
						.setPositiveButton(getString(StringResources.Commons_Enable), usageAccessListener);
				mBuilder.show();
			} else {
				startAppBlockService();
			}
		} else {
			startAppBlockService();
		}
	}

	private void startAppBlockService() {
		CrashLogger.logMessage("Taylor","in startAppBlockService");
		// Initialization runs off the main thread in InitializerTask, which closes this activity
		// when it is done.
		new InitializerTask().execute();
	}

	private void startRelevantActivity(String whichActivity) {
		// The name and hash are saved before branching, so they are stored even when the chosen
		// branch later fails.
		LockerPreferences.getInstance(getApplicationContext()).setLoginUserName(loginField.getText().toString());
		LockerPreferences.getInstance(getApplicationContext()).setLoginPassword(passwordHash);
		try {
			Intent activityIntent;
			// StartUp sets launch_login, then needs device admin. If admin is already active it
			// goes on to the usage-access step; otherwise the activation screen returns under
			// adminRequestCode, which calls ensureUsageAccess. The full chain is admin, then usage
			// access, then InitializerTask.
			if (whichActivity.equals("StartUp")) {
				SharedPreferences preffs = this.getSharedPreferences("launch_from_settings", MODE_PRIVATE);
				SharedPreferences.Editor editor = preffs.edit();
				editor.putBoolean("launch_login", true);
				editor.commit();
				DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
				ComponentName component = new ComponentName(this, MGDeviceAdmin.class);
				if (devicePolicyManager.isAdminActive(component)) {
					ensureUsageAccess();
				} else {
					activityIntent = new Intent(this, ActivateDeviceAdminActivity.class);
					startActivityForResult(activityIntent, adminRequestCode);
				}
			} else if (whichActivity.equals("ParentalControlOnOff")) {
				// The settings screen gets the hash and the action. When it returns,
				// onActivityResult clears launch_login if admin is active and closes this
				// activity.
				activityIntent = new Intent(this, PCSettingsActivity.class);
				activityIntent.putExtra("pass", passwordHash);
				activityIntent.putExtra("Action", whichActivity);
				startActivityForResult(activityIntent, parentalSettingsRequestCode);
			} else if (whichActivity.equals("UninstallParentalControl"))
				uninstallParentalControl();
			else if (whichActivity.equals("ManageAppsRAC")) {
				new ManageAppsTask().execute();
			} else if (whichActivity.equals("UpdateAppstoServerRAC")) {
				// History is synced before the app statuses are uploaded by AppsUpdaterTask.
				AppHelper.syncHistory();
				new AppsUpdaterTask().execute();
			}

		} catch (Exception e) {
			CrashLogger.logMessage("startReleventActivity","startReleventActivity- Exception: "+e.getMessage());
		}
	}

	/**
	 * Opens the licenses URL in the main browser, reordering an existing instance to the front
	 * instead of stacking a new one, then closes this screen.
	 */
	private void openExtraLicenses() {
		try {
			Intent intent = new Intent(PCLoginActivity.this, MPCBrowserMain.class);
			intent.setData(Uri.parse(getString(StringResources.ExtraLicensesURL)));
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
		} catch (Exception e) {
			Log.e(PCLoginActivity.class.getSimpleName(), "Exception while opening extra licenses URL:", e);
		}
	}

	/**
	 * Runs the setup after login: it resets the notified flag, loads the app catalog, marks the
	 * user logged in, saves the manage_apps lock state, syncs history, stores the FCM token,
	 * schedules the block service and requests an access token, then closes the activity.
	 */
	private class InitializerTask extends AsyncTask<Void, Void, Void> {

		/**
		 * The dialog is built when the task is constructed, so the task has to be created while
		 * the activity is alive.
		 */
		ProgressDialog progressDialog = new ProgressDialog(PCLoginActivity.this);

		@Override
		protected Void doInBackground(Void... voids) {
			AppsDatabase.setRemoteViewAppsNotified(getApplicationContext(), false);

			AppCatalog.getInstance().loadApps(getApplicationContext());
			// Setting this here is what makes onStart show the filter as active on later visits.
			filterManager.setLoggedIn(true);
			LockerPreferences.getInstance(getApplicationContext()).saveAppLockState("manage_apps", true, "0", false);

			AppHelper.syncHistory();

			AppHelper.saveProperty("FCMToken", LockerPreferences.getInstance(getApplicationContext()).getFcmToken());

			new AppBlockScheduler().scheduleBlockService(getApplicationContext());

			new RemoteServiceClient(getApplicationContext()).requestAccessToken();

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					// The dialog is not cancelable by Back or outside touch, so this listener
					// fires only if the dialog is cancelled from code. cancel(false) also lets
					// doInBackground run to completion.
					cancel(false);
				}
			});
			progressDialog.setMessage(PCLoginActivity.this.getString(StringResources.initializing));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			try {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			} catch (Exception e) {
				Log.e("PCLoginActivity", "Initializer onPostExecute"+e.getLocalizedMessage(), e);
			}
			// The activity finishes only after the dialog is dismissed, so no dialog is left
			// attached to a closed window.
			finish();
		}

	}

	private class AppsUpdaterTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Written in doInBackground and read in onPostExecute. AsyncTask makes writes in the
		 * background step visible to the post-execute step.
		 */
		Boolean success = false;

		ProgressDialog progressDialog = new ProgressDialog(PCLoginActivity.this);

		@Override
		protected Void doInBackground(Void... voids) {

			try {
				RemoteServiceClient remoteServiceClient = new RemoteServiceClient(getApplicationContext());
				AppCatalog.getInstance().loadApps(getApplicationContext());
				// Builds the payload from the freshly loaded catalog. The boolean flags are passed
				// through to the builder unchanged.
				String result = remoteServiceClient.buildAppStatusPayload(AppCatalog.getInstance().getApps(), false, true, true, false);

				// This result alone decides which toast onPostExecute shows; an exception forces
				// failure.
				success = remoteServiceClient.updateAppStatuses(result);
			} catch (Exception e) {
				CrashLogger.logMessage("AppsUpdater - Exception", e.getMessage() + " - " + e.getStackTrace().toString());
				Log.i("AppsUpdater - Exception", e.getMessage() + " - " + e.getStackTrace().toString());
				success = false;
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					cancel(false);
				}
			});
			progressDialog.setMessage(PCLoginActivity.this.getString(StringResources.loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// The message is chosen from success, then the dialog is dismissed and the activity
			// closes, whichever result came back.
			String resultMsg = success ?getString(StringResources.UpdateSuccess):getString(StringResources.UpdateFail);
			Toast toast=Toast.makeText(PCLoginActivity.this, resultMsg, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 10, 10);
			toast.show();
			progressDialog.dismiss();
			finish();
		}
	}

	/**
	 * Loads the app catalog, then opens the application list. Unlike the other tasks, its dialog
	 * can be cancelled by the user.
	 */
	private class ManageAppsTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog progressDialog = new ProgressDialog(PCLoginActivity.this);

		@Override
		protected Void doInBackground(Void... voids) {
			AppCatalog.getInstance().loadApps(getApplicationContext());
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					// cancel(true) may interrupt the loader. A cancelled AsyncTask never calls
					// onPostExecute, so the list does not open and this activity stays on screen.
					cancel(true);
				}
			});
			progressDialog.setMessage(PCLoginActivity.this.getString(StringResources.loading));
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			progressDialog.dismiss();
			Intent intent = new Intent(PCLoginActivity.this, ApplicationListActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Asks for confirmation. OK validates the client with the hash, deletes the apps on the server
	 * and deletes the log files; any exception there shows a failure toast and stops before device
	 * admin is touched.
	 */
	private void uninstallParentalControl() {
		try {
			AlertDialog.Builder ad=new AlertDialog.Builder(PCLoginActivity.this);
			ad.setTitle(android.R.string.dialog_alert_title);
			ad.setMessage(getString(StringResources.un_install_confirmation));
			ad.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					try {
						ServerClient client = new ServerClient(PCLoginActivity.this.getApplicationContext());
						client.validateClient(passwordHash, handler);
						RemoteServiceClient rs = new RemoteServiceClient(PCLoginActivity.this.getApplicationContext());
						rs.deleteAllAppsOnServer();

						CrashLogger.deleteLogFiles();
					} catch (Exception e2) {
						Toast toast=Toast.makeText(PCLoginActivity.this, getString(StringResources.DecrimentInstallCountFail),Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 10, 10);
						toast.show();
						return;
					}
					DevicePolicyManager mDPM = (DevicePolicyManager) PCLoginActivity.this.getSystemService(DEVICE_POLICY_SERVICE);
					ComponentName mAdminName = new ComponentName(PCLoginActivity.this.getApplicationContext(), MGDeviceAdmin.class);
					// Protection is switched on and manage_apps is unlocked before the admin is
					// removed and the uninstall screen is started.
					TopApplication.protectionEnabled = true;
					LockerPreferences.getInstance(getApplicationContext()).lockAppWithTimeLine("manage_apps", false, "0",false);
					if (mDPM.isAdminActive(mAdminName)) {
						// Android will not uninstall a package while it is an active device admin,
						// so admin is removed before ACTION_DELETE is sent.
						mDPM.removeActiveAdmin(mAdminName);
					}
					// The package to uninstall is named by a string resource instead of this
					// context's package name.
					Uri packageUri = Uri.parse("package:"+TopApplication.getAppContext().getString(StringResources.Browserpkg));
					Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
					startActivityForResult(uninstallIntent, uninstallRequestCode);
					dialog.dismiss();
					PCLoginActivity.this.finish();
				}
			});
			ad.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					dialog.dismiss();
				}
			});
			ad.create().show();

		} catch (Exception e) {
			Log.e(PCLoginActivity.class.getSimpleName(), "::Exception while uninstalling Acme Surf::", e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Whatever the user chose on the overlay settings screen, the action is retried; the
		// overlay check in handler is not repeated.
		if (requestCode == overlayRequestCode) {
			startRelevantActivity(currentAction);
			return;
		}
		if (requestCode == parentalSettingsRequestCode) {
			// A background thread waits 600 ms and then clears launch_login if admin is active.
			// Meanwhile the main thread reaches finish below without waiting for it.
			new Thread()
			{
				@Override
				public void run() {
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					try {
						sleep(600);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
					ComponentName mAdminName = new ComponentName(TopApplication.getAppContext(), MGDeviceAdmin.class);
					if (mDPM.isAdminActive(mAdminName)) {
						SharedPreferences preffs = getApplicationContext().getSharedPreferences("launch_from_settings", MODE_PRIVATE);
						SharedPreferences.Editor editor = preffs.edit();
						editor.putBoolean("launch_login", false);
						editor.commit();
					}
				}
			}.start();
		} else if (requestCode == usageAccessRequestCode) {
			// Usage access returns here whether or not it was granted, and the block service is
			// started either way.
			startAppBlockService();
			return;
		} else if (requestCode == adminRequestCode) {
			ensureUsageAccess();
			return;
		} else if (requestCode == uninstallRequestCode) {

		} else {
			// Any request code not matched above also starts the block service.
			startAppBlockService();
			return;
		}
		// Only the parental-settings and uninstall results reach this finish.
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new LoginState is read on every start, so a change made by InitializerTask or by
		// settings shows when the screen comes back to the front.
		if ((new LoginState(this)).isLoggedIn()) {
			filterStatusView.setText(getString(StringResources.filter_Active));
		} else {
			filterStatusView.setText(getString(StringResources.filter_InActive));
		}
	}

	/**
	 * Ids passed to showDialog. An error kind outside 1–4 leaves id 0, which takes the default
	 * case in both dialog callbacks and shows the connection error text.
	 */
	private static final int DIALOG_NOTACTIVATED = 1;
	private static final int DIALOG_MAX_LIMIT = 2;
	private static final int DIALOG_WRONG_PASS = 3;
	private static final int DIALOG_TRIAL_EXPIRED = 4;
	/**
	 * msg.what values that ServerClient posts to handler: success, or failure with a kind in arg1.
	 */
	private static final int NO_REGISTRATION = 201;
	private static final int REGISTRATION_ERROR = 202;

	/**
	 * The Handler is built without a Looper, so it binds to the looper of the thread creating the
	 * activity, and server replies are handled on the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {

			switch (msg.what) {
				case NO_REGISTRATION:
					// On API 29 and above without the overlay permission, the user is sent to
					// grant it first, and overlayRequestCode resumes the flow in onActivityResult.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
							&& !Settings.canDrawOverlays(getApplicationContext())) {
						new AlertDialog.Builder(PCLoginActivity.this)
								.setTitle(getString(StringResources.WarningWelcome))
								.setMessage(getString(StringResources.Apps_block_message))
								.setPositiveButton(getString(StringResources.Commons_Enable), overlayPermissionListener)
								.show();
					} else {
						startRelevantActivity(currentAction);
					}
					break;

				case REGISTRATION_ERROR:
					int errorType = msg.arg1;

					int dialogId = 0;
					if (errorType == 1)
						dialogId = DIALOG_NOTACTIVATED;
					else if (errorType == 2)
						dialogId = DIALOG_MAX_LIMIT;
					else if (errorType == 3)
						dialogId = DIALOG_WRONG_PASS;									//Validation Fail
					else if (errorType == 4)
						dialogId = DIALOG_TRIAL_EXPIRED;
					// The activity creates each id's dialog once through onCreateDialog, and
					// onPrepareDialog runs before every showing to put in the real message.
					PCLoginActivity.this.showDialog(dialogId);

					break;

			}
		}
	};
	/**
	 * Handles the same message codes as handler: success does nothing, and failure shows only the
	 * port-failure alert, without the per-kind mapping.
	 */
	private Handler racFailureHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {

			switch (msg.what) {
				case NO_REGISTRATION:
					break;
				case REGISTRATION_ERROR:
					try {
						AlertDialog.Builder ad=new AlertDialog.Builder(PCLoginActivity.this);
						ad.setTitle(android.R.string.dialog_alert_title);
						ad.setMessage(getString(StringResources.rac_port_failure_msg));
						ad.setPositiveButton(android.R.string.ok, null);
						ad.setNegativeButton(android.R.string.cancel, null);
						ad.create().show();
					} catch (Exception e) {
						Log.e("","",e);
					}
					break;
			}
		}
	};

	/**
	 * Opens the overlay permission settings, and their result returns under overlayRequestCode.
	 */
	DialogInterface.OnClickListener overlayPermissionListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			try {
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
				intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

				startActivityForResult(intent, overlayRequestCode);
			} catch (Exception e) {
				Log.e("", "Exception startActivity: ", e);
			}
		}
	};

	/**
	 * Opens the usage access settings, and their result returns under usageAccessRequestCode.
	 */
	DialogInterface.OnClickListener usageAccessListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			try {
				Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

				startActivityForResult(intent, usageAccessRequestCode);
			} catch (Exception e) {
				Log.e("", "Exception startActivity: ", e);
			}
		}
	};

	/**
	 * The "Some message" texts are placeholders that onPrepareDialog replaces before display. Only
	 * the max-limit dialog uses exitAndLicensesListener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// failure dialog
		switch (id) {
			case DIALOG_NOTACTIVATED:
				return new AlertDialog.Builder(PCLoginActivity.this).setTitle(
						android.R.string.dialog_alert_title).setMessage("Some message")
						.setPositiveButton(android.R.string.ok, exitListener)
						.setNegativeButton(android.R.string.cancel, null).create();
			case DIALOG_MAX_LIMIT:
				return new AlertDialog.Builder(PCLoginActivity.this).setTitle(
						android.R.string.dialog_alert_title).setMessage("Some message")
						.setPositiveButton(android.R.string.ok, exitAndLicensesListener)
						.setNegativeButton(android.R.string.cancel, null).create();
			case DIALOG_WRONG_PASS:
				return new AlertDialog.Builder(PCLoginActivity.this).setTitle(
						android.R.string.dialog_alert_title).setMessage("Some message")
						.setPositiveButton(android.R.string.ok, exitListener)
						.setNegativeButton(android.R.string.cancel, null).create();
			case DIALOG_TRIAL_EXPIRED:
				// Built with show() instead of create(), so this dialog is already on screen when
				// it is created, and onPrepareDialog then sets its message and shows it again.
				return new AlertDialog.Builder(PCLoginActivity.this).setTitle(
						getString(StringResources.Welcome_Dialog_Title))
						.setMessage(getString(StringResources.Trial_Expired_Message))
						.setNegativeButton(getString(StringResources.ok), exitListener).show();

			default:
				return new AlertDialog.Builder(PCLoginActivity.this).setTitle(
						android.R.string.dialog_alert_title).setMessage("Some message")
						.setPositiveButton(android.R.string.ok, exitListener)
						.setNegativeButton(android.R.string.cancel, null).create();
		}
	}

	/**
	 * The OK button on most failure dialogs closes the login screen; Cancel only dismisses the
	 * dialog.
	 */
	DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			PCLoginActivity.this.finish();
		}

	};

	/**
	 * The activity finishes before openExtraLicenses starts the browser, and that method calls
	 * finish again after starting it.
	 */
	DialogInterface.OnClickListener exitAndLicensesListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			PCLoginActivity.this.finish();
			openExtraLicenses();
		}

	};

	/**
	 * Each branch checks for an AlertDialog before setting the message that matches the id.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
			case DIALOG_NOTACTIVATED:
				if (!(dialog instanceof AlertDialog)) {
					return;
				}
				AlertDialog alertDialog = (AlertDialog) dialog;
				alertDialog.setMessage(getString(StringResources.Not_activated));
				alertDialog.show();
				break;
			case DIALOG_MAX_LIMIT:
				if (!(dialog instanceof AlertDialog)) {
					return;
				}
				alertDialog = (AlertDialog) dialog;
				alertDialog.setMessage(getString(StringResources.Max_limit_reached));
				alertDialog.show();
				break;
			case DIALOG_WRONG_PASS:
				if (!(dialog instanceof AlertDialog)) {
					return;
				}
				alertDialog = (AlertDialog) dialog;
				alertDialog.setMessage(getString(StringResources.Wrong_password));
				alertDialog.show();
				break;
			case DIALOG_TRIAL_EXPIRED:
				if (!(dialog instanceof AlertDialog)) {
					return;
				}
				alertDialog = (AlertDialog) dialog;
				alertDialog.setMessage(getString(StringResources.Trial_Expired_Message));
				alertDialog.show();
				break;
			default:
				if (!(dialog instanceof AlertDialog)) {
					return;
				}
				alertDialog = (AlertDialog) dialog;
				// Ids with no case of their own, including 0 from an unmapped error kind, show the
				// connection error.
				alertDialog.setMessage(getString(StringResources.Connection_Error));
				alertDialog.show();
				break;


		}
	}

}
