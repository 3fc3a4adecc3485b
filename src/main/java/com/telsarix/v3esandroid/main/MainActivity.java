/*
 * Runs the app's main screen, which shows either a "safe" fragment or a warning fragment listing
 * threat cards, with a side drawer menu. onCreate lets only one instance run at a time and builds
 * the views. Once InitFlow reports step 6, it also starts the init task, the auth request,
 * launch-intent handling, the EULA check and the remote config fetch; their replies come back
 * through the onRequestCompleted overloads, notifyResult and onResult. Delayed work is posted as
 * message codes to a static MessageForwarder, which calls handleMessage while the activity is
 * still reachable. onResume and onPause start and stop a repeating card refresh that picks which
 * fragment is shown.
 */
package com.telsarix.v3esandroid.main;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.annotation.NonNull;

import app.antivirus.db.CardRecord;

import com.telsarix.v3esandroid.antivirus.AntivirusMonitor;
import com.telsarix.v3esandroid.antivirus.FloatingHelpService;
import com.telsarix.v3esandroid.antivirus.ScanController;
import com.telsarix.v3esandroid.apiserver.AuthApiHelper;
import com.telsarix.v3esandroid.apiserver.auth.AuthResData;
import com.telsarix.v3esandroid.apiserver.eula.EulaResData;
import com.telsarix.v3esandroid.apiserver.listener.AuthApiListener;
import com.telsarix.v3esandroid.apiserver.listener.EulaApiListener;
import com.telsarix.v3esandroid.auth.AuthManager;
import com.telsarix.v3esandroid.auth.PremiumExpiredActivity;
import com.telsarix.v3esandroid.cardmgr.CardManager;
import com.telsarix.v3esandroid.common.dialog.CommonDialogs;
import com.telsarix.v3esandroid.google.remoteconfig.RemoteConfigCallback;
import com.telsarix.v3esandroid.google.remoteconfig.RemoteConfigHelper;
import com.telsarix.v3esandroid.guardguide.GuardGuideManager;
import com.telsarix.v3esandroid.guidewizard.LicenseAssets;
import com.telsarix.v3esandroid.guidewizard.LicensePrefs;
import com.telsarix.v3esandroid.guidewizard.asynctask.EulaFetchTask;
import com.telsarix.v3esandroid.main.asynctask.ProductInitTask;
import com.telsarix.v3esandroid.main.fragment.FragmentSafe;
import com.telsarix.v3esandroid.main.fragment.FragmentWarning;
import com.telsarix.v3esandroid.main.menu.SideMenuActions;
import com.telsarix.v3esandroid.main.menu.SideMenuAdapter;
import com.telsarix.v3esandroid.notice.NoticeDialogs;
import com.telsarix.v3esandroid.notimgr.NotificationHelper;
import com.telsarix.v3esandroid.notimgr.AppNotifier;
import com.telsarix.v3esandroid.patchmgr.PatchManager;
import com.telsarix.v3esandroid.permission.PermissionChecker;
import com.telsarix.v3esandroid.permission.PermissionDialogs;
import com.telsarix.v3esandroid.permission.PermissionPanelActivity;
import com.telsarix.v3esandroid.permission.PermissionPolicy;
import com.telsarix.v3esandroid.permission.PermissionType;
import com.telsarix.v3esandroid.service.StaticService;
import com.telsarix.v3esandroid.setting.AppDataResetter;
import com.telsarix.v3esandroid.settingmgr.SettingManager;
import com.telsarix.v3esandroid.smartupdate.SmartUpdateReceiver;
import com.telsarix.v3esandroid.smartupdate.SmartUpdater;
import com.telsarix.v3esandroid.utils.DeviceInfo;
import com.telsarix.v3esandroid.utils.application.PackageHelper;
import com.telsarix.v3esandroid.webfiltering.WebFilter;
import com.telsarix.v3osandroid.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

import init.InitFlow;

import license.LicenseManager;

import patchdialog.PatchDialogListener;

import regdialog.RegCompleteDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Each listener interface lets helpers (card manager, patch dialog, auth and EULA requests, remote
 * config, Play services location check) call straight back into this activity, so all reply
 * handling runs here.
 */
public class MainActivity extends AppCompatActivity
		implements View.OnClickListener, CardManager.CardListener, PatchDialogListener, Handler.Callback,
		AdapterView.OnItemClickListener, AuthApiListener, RemoteConfigCallback, EulaApiListener,
		ResultCallback<LocationSettingsResult> {
	/**
	 * A second back press on the safe screen within this many milliseconds exits; MSG_RESET_EXIT,
	 * posted with this delay, clears exitPending afterwards.
	 */
	private static final int BACK_EXIT_TIMEOUT_MS = 2000;
	private static final int AUTH_SUCCESS_CODE = 1000;

	/**
	 * Message codes posted to messageHandler and dispatched in handleMessage; onDestroy removes
	 * most of them while they are still pending.
	 */
	private static final int MSG_PATCH = 1003;
	private static final int MSG_SCAN_SETUP = 1006;
	private static final int MSG_REFRESH_CARDS = 1007;
	private static final int MSG_RESET_EXIT = 1008;
	private static final int MSG_SHOW_DISABLE = 1009;
	private static final int MSG_HIDE_DISABLE = 1010;
	private static final int MSG_ADD_APK = 1011;
	private static final int MSG_FINISH = 1012;
	private static final int MSG_REFRESH_AUTH = 1013;

	/**
	 * Static, so it is shared across instances; onDestroy sets it to null and onStart creates a
	 * new one when it is missing.
	 */
	private static MessageForwarder messageHandler;

	/**
	 * The first instance sets this in onCreate and clears it at the end of onDestroy; while it is
	 * true, any new instance finishes itself at once in onCreate.
	 */
	public static boolean instanceActive = false;
	/**
	 * Marks an instance that finished itself because another was active, so onDestroy skips all
	 * teardown.
	 */
	private boolean duplicate = false;

	private FragmentSafe fragmentSafe = null;
	private FragmentWarning fragmentWarning = null;
	/**
	 * Holds FRAGMENT_SAFE or FRAGMENT_WARNING for the fragment currently shown; only showFragment
	 * changes it.
	 */
	private int currentFragment = 1;
	private static final int FRAGMENT_SAFE = 1;
	private static final int FRAGMENT_WARNING = 2;
	private SettingManager settings = null;

	private boolean resumed = false;
	/**
	 * Wall-clock time of the last completed refreshCards; 0 means none yet, and scheduleScanCheck
	 * uses it to choose an immediate or a one-second-delayed refresh.
	 */
	private long lastScanTime = 0;
	/**
	 * Chooses the mode passed to AntivirusMonitor (1 when true, 2 otherwise); it is reset to false
	 * after each use.
	 */
	private boolean pendingUpdate = false;
	/**
	 * True between the first back press on the safe screen and MSG_RESET_EXIT; while true, the
	 * next back press exits.
	 */
	private boolean exitPending = false;
	/**
	 * Mirrors whether PermissionPolicy reports missing permissions; it controls the mugshot image
	 * and its fade while the drawer slides.
	 */
	private boolean permissionMissing = false;

	/**
	 * Created by requestLocationSettings and disconnected and cleared in onDestroy.
	 */
	private GoogleApiClient apiClient;
	/**
	 * Term id from the latest successful EULA reply.
	 */
	private String eulaVersion;
	/**
	 * Delay before refreshing the auth UI after the location settings prompt returns OK.
	 */
	private static final int DELAY_SHORT_MS = 200;

	private DrawerLayout drawerLayout = null;
	private ListView sideMenuList = null;
	private SideMenuAdapter sideMenuAdapter = null;
	/**
	 * Makes runSmartUpdateOnce act at most once per instance; onCreate sets it early when setup is
	 * not finished, so no smart update runs on that launch.
	 */
	private boolean smartUpdateChecked = false;

	/**
	 * Language captured in onCreate; onResume compares it with the current default to detect a
	 * locale change.
	 */
	private String language = null;

	/**
	 * Asks Play services to check the location settings for high accuracy; the answer is delivered
	 * to onResult() on this activity, and a result needing user action starts a prompt with request code
	 * 1014.
	 */
	private void requestLocationSettings() {
		// The settings check below is queued on this client while it is still connecting.
		apiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).build();
		apiClient.connect();

		LocationRequest locationReq = LocationRequest.create();
		locationReq.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationReq);
		builder.setAlwaysShow(true);

		LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build()).setResultCallback(this);
	}

	/**
	 * Closes an open drawer before looking the views up again, so a re-init does not leave the old
	 * drawer showing. setupToolbar must come last because it needs the drawerLayout found here.
	 */
	private void initSideMenu() {
		if (drawerLayout != null && sideMenuList != null && drawerLayout.isDrawerOpen(sideMenuList)) {
			drawerLayout.closeDrawer(sideMenuList);
		}

		drawerLayout = findViewById(R.id.dlSideMenu);
		sideMenuList = findViewById(R.id.lvSideMenu);
		if (sideMenuList != null) {
			sideMenuList.setOnItemClickListener(this);
		}
		sideMenuAdapter = new SideMenuAdapter(this);
		if (sideMenuList != null) {
			sideMenuList.setAdapter(sideMenuAdapter);
		}
		setupToolbar();
	}

	/**
	 * Takes the first locale of the application's current configuration and builds a context with
	 * it, so this activity's resources follow the app locale. It returns the base context
	 * unchanged when there is no configuration or no locale.
	 */
	private Context localizedContext(Context baseContext) {
		Context appCtx = baseContext.getApplicationContext();
		Configuration config = appCtx.getResources().getConfiguration();
		if (config == null) return baseContext;
		LocaleList locales = config.getLocales();
		Locale locale = locales.get(0);
		if (locale != null) {
			config.setLocale(locale);
			return baseContext.createConfigurationContext(config);
		}
		return baseContext;
	}

	/**
	 * Used when an auth reply carries no data: a negative stored auth state opens the
	 * premium-expired popup with code 70; any other state just refreshes the auth and permission
	 * UI.
	 */
	private void checkLicenseState() {
		AppDataResetter resetter = new AppDataResetter();
		int state = resetter.getAuthState(this);
		if (state < 0) {
			PopupNavigator.openPremiumExpired(this, 70);
		} else {
			refreshPermissionUi();
		}
	}

	private void saveAuthResult(AuthResData res) {
		new AppDataResetter().applyAuthResult(this, res);
	}

	private void requestAuth() {
		new AuthApiHelper(this).requestAsyncAuth(this);
	}

	private void onAuthBlocked() {
		new AppDataResetter().markAuthRejected(this);
	}

	private void onAuthExpired() {
		new AppDataResetter().markAuthExpired(this);
	}

	/**
	 * Acts only for a logged-in user and switches on the "from" extra. Code 23 clears
	 * notifications and opens anti-theft. Code 25 shows permission requests only for a new intent,
	 * because onCreate already calls showPermissionRequests after handling its first intent.
	 */
	private void handleLaunchIntent(Intent intent, boolean isFirst) {
		if (!AuthManager.isLoggedIn(this)) {
			return;
		}
		int from = intent.getIntExtra("from", -1);
		switch (from) {
		case 23:
			new NotificationHelper(this).clearNotifications();
			ActivityNavigator.openAntiTheft(this);
			break;
		case 25:
			if (!isFirst) {
				showPermissionRequests();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs ProductInitTask when the init flag is unset or the app version changed. isPatchNeeded
	 * is evaluated every time because it also stores the new version code.
	 */
	private void runInitialTasks() {
		SettingManager settingManager = new SettingManager(this);
		boolean initDone = settingManager.getBoolean("product_init_state", false);
		boolean patchNeeded = isPatchNeeded();
		DebugLog.logMessage("initstate = " + initDone);
		DebugLog.logMessage("patchstate = " + patchNeeded);
		if (!initDone || patchNeeded) {
			new ProductInitTask(this).execute();
		}
	}

	/**
	 * With a valid license it fetches the EULA asynchronously, and the reply arrives in
	 * onRequestCompleted(EulaResData). Otherwise it opens the EULA screen directly, but only when
	 * LicenseAssets reports a document mismatch.
	 */
	private void startGuideWizard() {
		if (LicenseManager.INSTANCE.isLicenseValid()) {
			new EulaFetchTask(this, true, false, this).execute();
		} else if (LicenseAssets.INSTANCE.isDocumentMismatch(this)) {
			ActivityNavigator.startEula(this);
		}
	}

	/**
	 * Must run before anything posts to messageHandler; it assigns the shared static handler.
	 */
	private void initFields() {
		settings = new SettingManager(getApplicationContext());
		this.messageHandler = new MessageForwarder(this);
	}

	/**
	 * Only for a logged-in user. The full permission panel takes precedence. Otherwise several
	 * missing permissions share one request dialog, while a single one gets a dialog chosen by its
	 * type: required types and STORAGE follow up with the storage survey, GPS gets the
	 * location-settings action, and any other type gets a plain dialog.
	 */
	private void showPermissionRequests() {
		if (!AuthManager.isLoggedIn(this)) return;

		PermissionPolicy policy = PermissionPolicy.INSTANCE;
		if (policy.isPanelRequired(this)) {
			PopupNavigator.openPermissionPanel(this);
		} else if (policy.hasMissingPermissions(this)) {
			ArrayList<PermissionType> required = policy.getMissingPermissions(this);
			if (required != null && required.size() > 0) {
				if (required.size() > 1) {
					PermissionDialogs.INSTANCE.showRequestDialog(this, null, required);
				} else if (required.size() == 1) {
					boolean isRequired = false;
					// The list has exactly one element here, so this reads that element's
					// isRequired.
					for (PermissionType type : required) {
						isRequired = type.isRequired();
					}
					if (isRequired) {
						PermissionDialogs.INSTANCE.showRequestDialog(this, () -> MainActivity.this.showStorageSurveyDialog(), required);
					} else if (required.get(0) == PermissionType.STORAGE) {
						PermissionDialogs.INSTANCE.showPermissionDialog(required.get(0), this, null, () -> MainActivity.this.showStorageSurveyDialog());
					} else if (required.get(0) == PermissionType.GPS) {
						// For GPS the positive action asks for location settings through Play
						// services and closes the dialog; the answer arrives in onResult().
						PermissionDialogs.INSTANCE.showPermissionDialog(required.get(0), this, (di, i) -> MainActivity.this.requestLocationAndDismiss(di, i), null);
					} else {
						PermissionDialogs.INSTANCE.showDialog(required.get(0), this);
					}
				}
			}
		}
	}

	/**
	 * Compares the stored versioncode with the installed one and saves the new value, so it
	 * returns true only on the first call after a change. Example: stored 0 and installed 120
	 * gives true and stores 120; the next call gives false.
	 */
	private boolean isPatchNeeded() {
		SettingManager settingManager = new SettingManager(this);
		boolean updated = false;
		int oldVersion = settingManager.getInt("versioncode", 0);
		int newVersion = PackageHelper.getAppVersionCode(this);
		DebugLog.logMessage("oldVersionCode = " + oldVersion + ", newVersionCode = " + newVersion);
		if (oldVersion != newVersion) {
			settingManager.putInt("versioncode", newVersion);
			updated = true;
		}
		return updated;
	}

	private void requestLocationAndDismiss(DialogInterface dialog, int which) {
		requestLocationSettings();
		dialog.dismiss();
	}

	/**
	 * Called after the SDK unload. The remote license version is saved only when the result is 0;
	 * on any other result the versions still differ, so a later notifyResult tries the reload
	 * again.
	 */
	private void onModuleReloaded(long remoteVersion, int result) {
		DebugLog.logInfoWithTag("MSDK_GSI", "RELOAD FINISHED[" + result + "]");
		if (result == 0) {
			RemoteConfigHelper.saveLicenseVersion(this, remoteVersion);
		}
		DebugLog.logDebugWithTag("MSDK_GSI", "unloadResult: " + result + ", license version:" + ScanController.getInstance(this).getLicenseString());
	}

	/**
	 * Until InitFlow reaches step 6 it only reschedules. With lastScanTime still 0, that means a
	 * refresh attempt every second while the activity is resumed. Once at step 6, it syncs the
	 * warning fragment with the card database and switches fragments when the card count crosses
	 * zero.
	 */
	private void refreshCards() {
		int state = InitFlow.getInitStep(this);
		if (state != 6) {
			scheduleScanCheck();
			return;
		}
		View root = fragmentWarning.rootView;
		if (root == null) {
			return;
		}
		// Locks on the warning fragment's root view, so card updates do not overlap with other
		// code that locks the same view.
		synchronized (root) {
			refreshUpdateTimes();
			List<CardRecord> dbCards = CardManager.getInstance().loadAllCards();
			if (dbCards != null && dbCards.size() > 0) {
				fragmentWarning.syncWithDb(dbCards);
				fragmentWarning.removeUninstalledApps();
				fragmentWarning.removeDuplicateCards();
				// Example: sortCards returns 3 while the safe view shows, so the warning view is
				// shown; a return of 0 while warnings show switches back.
				int cardCount = fragmentWarning.sortCards();
				if (cardCount > 0 && currentFragment == FRAGMENT_SAFE) {
					showFragment(FRAGMENT_WARNING);
				} else if (cardCount == 0 && currentFragment == FRAGMENT_WARNING) {
					showFragment(FRAGMENT_SAFE);
				}
			} else if (fragmentWarning.getCardCount() > 0) {
				fragmentWarning.clearCards();
				if (currentFragment == FRAGMENT_WARNING) {
					showFragment(FRAGMENT_SAFE);
				}
			}
			lastScanTime = System.currentTimeMillis();
			Handler handler = messageHandler;
			if (handler != null) {
				// Removing first keeps at most one pending refresh, so the cycle repeats every
				// minute instead of multiplying.
				handler.removeMessages(MSG_REFRESH_CARDS);
				messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_CARDS, AppConstants.ONE_MINUTE_MILLIS);
			}
			updateAntivirusMode();
		}
	}

	private void requestAuthInfo() {
		new AuthApiHelper(this).simpleRequestAsyncInfo(null);
	}

	/**
	 * Merges refresh requests into one pending message. Example: last refresh at 10000 ms and now
	 * 10500 gives a refresh after 1000 ms; now 12000 gives an immediate one. A lastScanTime of 0
	 * always gives the delayed path.
	 */
	private void scheduleScanCheck() {
		Handler handler = messageHandler;
		if (handler == null) return;
		handler.removeMessages(MSG_REFRESH_CARDS);
		long now = System.currentTimeMillis();
		if (lastScanTime != 0 && now - lastScanTime > 1000) {
			messageHandler.sendEmptyMessage(MSG_REFRESH_CARDS);
		} else {
			messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_CARDS, 1000);
		}
	}

	/**
	 * Requires drawerLayout to be set by initSideMenu. The toggle ties the drawer to the toolbar's
	 * navigation button. While permissions are missing, the mugshot fades out when the drawer is
	 * fully open (offset 1) and back in when it is fully closed (offset 0); offsets in between
	 * change nothing.
	 */
	private void setupToolbar() {
		Toolbar toolbar = findViewById(R.id.titleBar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle((CharSequence) null);
		}

		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.COM_BTN_OPEN,
				R.string.COM_BTN_CLOSE) {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
				if (!permissionMissing) return;
				if (slideOffset == 1.0d) {
					setMugshotVisible(false);
				}
				if (slideOffset == 0.0d) {
					setMugshotVisible(true);
				}
			}
		};
		drawerLayout.addDrawerListener(toggle);
		toggle.syncState();
		invalidateOptionsMenu();
	}

	/**
	 * A 50 ms alpha animation to fully shown or fully hidden; it does nothing if the image is
	 * absent from the layout.
	 */
	private void setMugshotVisible(boolean visible) {
		float alpha = visible ? 1.0f : 0.0f;
		ImageView view = findViewById(R.id.ivMugshot);
		if (view != null) {
			view.animate().setInterpolator(new AccelerateDecelerateInterpolator()).alpha(alpha).setDuration(50).translationY(0.0f);
		}
	}

	/**
	 * Needs both fragments, so it must not run before initView. It pushes the auth code to both
	 * fragments, then shows the mugshot when permissions are missing and passes that same missing
	 * flag to the side menu's anti-theft item. Finally, auth code 0x34 opens the expired popup
	 * only when auth is invalid and the remaining days are negative, while 0x46 and 0x47 always
	 * open it.
	 */
	private void refreshPermissionUi() {
		int authResult = AuthManager.getAuthCode(this);

		fragmentSafe.updateAuthState(getApplicationContext(), authResult);
		fragmentWarning.updateAuthState(getApplicationContext(), authResult);

		if (sideMenuAdapter != null) {
			boolean allPermissions = !PermissionPolicy.INSTANCE.hasMissingPermissions(this);
			permissionMissing = !allPermissions;
			if (permissionMissing) {
				findViewById(R.id.ivMugshot).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.ivMugshot).setVisibility(View.GONE);
			}

			boolean available = !allPermissions;
			sideMenuAdapter.setAntiTheftEnabled(available);
			sideMenuAdapter.notifyDataSetChanged();
		}

		switch (authResult) {
		case 0x34:
			if (!AuthManager.isAuthValid(this)) {
				int remainDays = AuthManager.getRemainDays(this);
				if (remainDays < 0) {
					PopupNavigator.openPremiumExpired(this, 70);
				}
			}
			break;
		case 0x46:
		case 0x47:
			PopupNavigator.openPremiumExpired(this, 70);
			break;
		default:
			break;
		}
	}

	/**
	 * Unset values read as 0 before they are passed to the safe fragment.
	 */
	private void refreshUpdateTimes() {
		Long updateTime = settings.getLong("lastupdate", 0L);
		Long scanTime = settings.getLong("lastscan", 0L);
		fragmentSafe.setScanTimes(updateTime, scanTime);
	}

	/**
	 * Hides the disable overlay 500 ms later, then passes mode 1 or 2 to AntivirusMonitor based on
	 * pendingUpdate.
	 */
	private void updateAntivirusMode() {
		if (messageHandler != null) {
			messageHandler.sendEmptyMessageDelayed(MSG_HIDE_DISABLE, 500);
		}
		if (pendingUpdate) {
			AntivirusMonitor.getInstance(this, 1);
		} else {
			AntivirusMonitor.getInstance(this, 2);
		}
		pendingUpdate = false;
	}

	/**
	 * Both fragments come from the layout and must exist before showFragment or
	 * refreshPermissionUi run. The screen always starts on the safe view.
	 */
	private void initView() {
		fragmentSafe = (FragmentSafe) getFragmentManager().findFragmentById(R.id.fragmentSafe);
		fragmentWarning = (FragmentWarning) getFragmentManager().findFragmentById(R.id.fragmentWarning);
		fragmentSafe.setClickListener(this);
		fragmentWarning.setClickListener(this);
		showFragment(FRAGMENT_SAFE);
		initSideMenu();
	}

	@Override
	public void onResult(@NonNull LocationSettingsResult result) {
		Status status = result.getStatus();

		DebugLog.logInfo("xxxxx on Result :: " + status);

		int statusCode = status.getStatusCode();
		// Status 0 (success) refreshes the permission UI. Status 6 (resolution required) starts
		// the system prompt, whose answer returns to onActivityResult with code 1014. Other codes
		// are ignored.
		switch (statusCode) {
		case 0:
			refreshPermissionUi();
			break;
		case 6:
			try {
				status.startResolutionForResult(this, 1014);
			} catch (IntentSender.SendIntentException e) {
			}
			break;
		}
	}

	/**
	 * Hides one fragment and shows the other in one transaction. commitAllowingStateLoss lets this
	 * run from delayed messages even after state is saved. Any other value updates currentFragment
	 * but changes no view.
	 */
	public void showFragment(int fragment) {
		currentFragment = fragment;
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		switch (currentFragment) {
		case FRAGMENT_SAFE:
			ft.hide(fragmentWarning);
			ft.show(fragmentSafe);
			break;
		case FRAGMENT_WARNING:
			ft.hide(fragmentSafe);
			ft.show(fragmentWarning);
			break;
		}
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onCardAdded(CardRecord card) {
		scheduleScanCheck();
	}

	@Override
	protected void attachBaseContext(Context ctx) {
		// The locale-adjusted context must be in place before super attaches it, so resources load
		// in that locale.
		super.attachBaseContext(localizedContext(ctx));
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_PATCH:
			PatchManager.showPatchUpdate(this, this);
			break;
		case MSG_REFRESH_CARDS:
			if (resumed) {
				refreshCards();
			}
			break;
		case MSG_RESET_EXIT:
			exitPending = false;
			break;
		case MSG_SHOW_DISABLE:
			View disableView = findViewById(R.id.rlDisable);
			if (disableView != null) {
				disableView.setVisibility(View.VISIBLE);
			}
			break;
		case MSG_HIDE_DISABLE:
			View disableViewHide = findViewById(R.id.rlDisable);
			if (disableViewHide != null) {
				disableViewHide.setVisibility(View.GONE);
			}
			break;
		case MSG_ADD_APK:
			String addApk = (String) msg.obj;
			if (addApk != null) {
				ScanController.getInstance(this).findAdminComponent(addApk);
			}
			break;
		case MSG_FINISH:
			finish();
			break;
		case MSG_REFRESH_AUTH:
			refreshPermissionUi();
			break;
		}
		return false;
	}

	@Override
	public void onCardChanged(CardRecord card) {
		scheduleScanCheck();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		DebugLog.logMessage("requestCode = " + requestCode);
		DebugLog.logMessage("resultCode = " + resultCode);
		// Dispatches on the request code of the screen that returned. Example: code 24 with result
		// 0 (cancelled) finishes, while RESULT_OK re-requests auth and shows permission requests.
		switch (requestCode) {
		case 8:
			// Result 1002 starts an update of type 1, and 1003 opens settings after dismissing the
			// notice; any other result only dismisses the notice.
			switch (resultCode) {
			case 1002:
				startUpdate(this, 1);
				break;
			case 1003:
				new AppNotifier(this).dismissNotice();
				ActivityNavigator.openSetting(this);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				break;
			default:
				new AppNotifier(this).dismissNotice();
				break;
			}
			break;
		case 18:
			finish();
			break;
		case 21:
			PatchManager.handlePatchChoice(this, resultCode == RESULT_OK);
			break;
		case 24:
			switch (resultCode) {
			case 0:
				finish();
				break;
			case RESULT_OK:
				requestAuth();
				showPermissionRequests();
				break;
			}
			break;
		case 26:
			// Codes 26 to 28 recheck the setting the user was sent to change, and show a toast
			// only when it is still in the flagged state.
			GuardGuideManager gmgr = new GuardGuideManager(this);
			if (gmgr.isUnknownSrcOn()) {
				Resources res = getResources();
				CharSequence text = res.getString(R.string.SCAN_CARD_TOAST01);
				Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
				toast.show();
			}
			break;
		case 27:
			GuardGuideManager gmgr2 = new GuardGuideManager(this);
			if (!gmgr2.isSystemLockSecure()) {
				Resources res2 = getResources();
				CharSequence text2 = res2.getString(R.string.SCAN_CARD_TOAST02);
				Toast toast2 = Toast.makeText(this, text2, Toast.LENGTH_LONG);
				toast2.show();
			}
			break;
		case 28:
			GuardGuideManager gmgr3 = new GuardGuideManager(this);
			if (gmgr3.isDevModeActive()) {
				Resources res3 = getResources();
				CharSequence text3 = res3.getString(R.string.SCAN_CARD_TOAST03);
				Toast toast3 = Toast.makeText(this, text3, Toast.LENGTH_LONG);
				toast3.show();
			}
			break;
		case 29:
			// The stored package is cleared before the scan, so it is handled only once.
			String devadminapk = settings.getString("devadminapk", null);
			if (devadminapk != null) {
				settings.putString("devadminapk", null);
				ScanController.getInstance(this).findAdminComponent(devadminapk);
			}
			break;
		case 1001:
			if (resultCode == RESULT_OK) {
				InitFlow.getInitStep(this);
			} else {
				finish();
			}
			break;
		case 1013:
			if (!PermissionChecker.isGranted(this, PermissionType.STORAGE)) {
				finish();
			}
			break;
		case 1014:
			if (resultCode == RESULT_OK && messageHandler != null) {
				messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_AUTH, DELAY_SHORT_MS);
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Drawer first, then screen rules. On the safe screen the first press only warns and a
		// second press within 2 s exits. On the warning screen it exits only when all cards are
		// safe; otherwise a dialog offers an exit.
		if (drawerLayout.isDrawerOpen(sideMenuList)) {
			drawerLayout.closeDrawer(sideMenuList);
		} else if (currentFragment == FRAGMENT_SAFE) {
			if (!exitPending) {
				Resources res = getResources();
				String msg = res.getString(R.string.COM_AMS_EXIT);
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				if (messageHandler != null) {
					messageHandler.sendEmptyMessageDelayed(MSG_RESET_EXIT, BACK_EXIT_TIMEOUT_MS);
				}
				exitPending = true;
			} else {
				super.onBackPressed();
			}
		} else if (fragmentWarning.areAllCardsSafe()) {
			super.onBackPressed();
		} else {
			showWarningDialog();
		}
	}

	/**
	 * Only the exit button acts, and it finishes the activity only if storage permission is still
	 * missing.
	 */
	private void showStorageSurveyDialog() {
		CommonDialogs.showExitChoice(this,
				getString(R.string.SURVEY_SCAN_TTL02),
				getString(R.string.SURVEY_SCAN_DES02),
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (view.getId() != R.id.btnExit) return;
						if (!PermissionChecker.isGranted(MainActivity.this, PermissionType.STORAGE)) {
							finish();
						}
					}
				});
	}

	private void showWarningDialog() {
		CommonDialogs.showExitChoice(this,
				getString(R.string.COM_AMS_TTL_WARNING),
				getString(R.string.SCAN_RESULT_POP_DES01),
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (view.getId() != R.id.btnExit) return;
						finish();
					}
				});
	}

	private void showLicenseDialog() {
		// The remaining days fill the format placeholder of the license text shown in the dialog.
		int remainDays = AuthManager.getRemainDays(this);
		Resources res = getResources();
		String msgText = res.getString(R.string.PREM_FLAG_DES01);
		String formatted = String.format(msgText, remainDays);
		RegCompleteDialog dialog = new RegCompleteDialog(this, R.style.V3ESDialogTheme, null);
		dialog.showRegComplete();
		dialog.setDialogImage(R.drawable.dialog_box_license);
		dialog.setTitleText(formatted);
		dialog.show();
	}

	/**
	 * When DeviceInfo returns -1, only type 1 acts, by opening the update popup. Otherwise type 1
	 * goes through the update popup flow and every other type goes straight to SmartUpdater.
	 */
	public static void startUpdate(Context context, int updateType) {
		int networkType = DeviceInfo.getNetworkType(context.getApplicationContext());
		if (networkType != -1) {
			SmartUpdater updater = SmartUpdater.getInstance(context);
			if (updateType == 1) {
				PopupNavigator.startUpdate(context);
			} else {
				updater.startUpdate(updateType, false);
			}
		} else if (updateType == 1) {
			PopupNavigator.openUpdatePopup(context, 1);
		}
	}

	/**
	 * When a smart update is due, the static service is restarted before the update starts.
	 */
	private void runSmartUpdateOnce(Context context) {
		if (smartUpdateChecked) return;
		smartUpdateChecked = true;
		if (SmartUpdateReceiver.isSmartUpdateDue(context)) {
			StaticService.restart(context);
			SmartUpdater.getInstance(context).startUpdate(SmartUpdater.FLAG_SMART_UPDATE, false);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_update:
			startUpdate(this, 1);
			break;
		case R.id.rlLeftBtn:
			ActivityNavigator.openCategoryList(this);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			break;
		case R.id.rlBanner:
			showLicenseDialog();
			break;
		// Both banner ids open the same detail screen.
		case R.id.safe_warning_banner:
		case R.id.warning_warning_banner:
			startActivity(new Intent(this, WarningBannerDetailActivity.class));
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			break;
		case R.id.rlRightBtn:
			ActivityNavigator.openAntiTheft(this);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			break;
		case R.id.rlCenterBtn:
			ActivityNavigator.openLogScan(this);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			break;
		case R.id.rlScanBtn:
			SideMenuActions.handleMenuClick(this, SideMenuActions.MenuType.MENU_ALL_SCAN);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getResources().updateConfiguration(newConfig, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The single-instance check comes right after super so a duplicate stops before any setup.
		// Setup steps run only at InitFlow step 6; at any other step smart updates stay off for
		// this instance. The patch check and permission requests run in both cases.
		super.onCreate(savedInstanceState);
		if (instanceActive) {
			duplicate = true;
			finish();
			return;
		}
		instanceActive = true;
		language = Locale.getDefault().getLanguage();
		setContentView(R.layout.activity_main);
		initFields();
		initView();
		int grantState = InitFlow.getInitStep(this);
		if (grantState != 6) {
			smartUpdateChecked = true;
		} else {
			runInitialTasks();
			requestAuth();
			handleLaunchIntent(getIntent(), true);
			startGuideWizard();
			RemoteConfigHelper.fetchRemoteConfig(this, false, this);
		}
		PatchManager.startPatchCheck(this);
		showPermissionRequests();
	}

	@Override
	protected void onDestroy() {
		// A second instance that closed itself in onCreate owns nothing to tear down.
		if (duplicate) {
			super.onDestroy();
			return;
		}
		// Pending messages are removed and the shared handler is cleared so no delayed work
		// reaches this finishing activity.
		if (messageHandler != null) {
			messageHandler.removeMessages(MSG_PATCH);
			messageHandler.removeMessages(MSG_SCAN_SETUP);
			messageHandler.removeMessages(MSG_REFRESH_CARDS);
			messageHandler.removeMessages(MSG_RESET_EXIT);
			messageHandler.removeMessages(MSG_SHOW_DISABLE);
			messageHandler.removeMessages(MSG_HIDE_DISABLE);
			messageHandler.removeMessages(MSG_REFRESH_AUTH);
			messageHandler = null;
		}
		GoogleApiClient gmsClient = apiClient;
		if (gmsClient != null) {
			gmsClient.disconnect();
			apiClient = null;
		}
		WebFilter.release();
		super.onDestroy();
		// Cleared after super so a new instance is refused until teardown is done.
		instanceActive = false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The menu type comes from the clicked row's tag and must be a MenuType.
		if (sideMenuAdapter == null) return;
		SideMenuActions.MenuType menuType = (SideMenuActions.MenuType) view.getTag();
		SideMenuActions.closeDrawerAndHandle(this, drawerLayout, sideMenuList, menuType);
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Passing false lets a "from" value of 25 show permission requests, which onCreate already
		// covers for the first intent.
		int state = InitFlow.getInitStep(this);
		if (state == 6) {
			handleLaunchIntent(intent, false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (drawerLayout != null && drawerLayout.isDrawerOpen(sideMenuList)) {
			drawerLayout.closeDrawer(sideMenuList);
		}
		resumed = false;
		if (messageHandler != null) {
			messageHandler.removeMessages(MSG_REFRESH_CARDS);
		}
		CardManager.getInstance().removeListener(this);
	}

	@Override
	public void onRequestCompleted(int requestId, EulaResData eulaRes) {
		if (eulaRes == null) return;
		try {
			int result = Integer.valueOf(eulaRes.getCode());
			DebugLog.logMessage("Result = " + result);
			if (result != 1000) return;
			eulaVersion = eulaRes.getData().getVersions().getTermId();
			String oldEulaVersion = LicensePrefs.getEulaVersion(this);
			DebugLog.logMessage("eulaVersion = " + eulaVersion + ", oldEulaVersion = " + oldEulaVersion);
			int state = InitFlow.getInitStep(this);
			if (state == 6) {
				boolean agreeFlag = settings.getBoolean("eula_agree_state", false);
				boolean versionMatch = eulaVersion != null && oldEulaVersion != null && eulaVersion.equals(oldEulaVersion);
				if (agreeFlag && !versionMatch) {
					ActivityNavigator.startEula(this);
				}
			}
		} catch (Exception ignored) {
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		for (int i = 0; i < permissions.length; i++) {
			DebugLog.logInfo("xxxxx PERMISSIONS[" + requestCode + "] : " + permissions[i] + "-" + grantResults[i]);
		}
		if (!PermissionChecker.isGranted(this, PermissionType.STORAGE)) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		String currentLang = Locale.getDefault().getLanguage();
		if (!language.equals(currentLang)) {
			language = currentLang;
			sideMenuAdapter.reloadTitles();
			StaticService.restart(this);
		}
		stopService(new Intent(getApplicationContext(), FloatingHelpService.class));
		new AppNotifier(this).cancelAll();
		refreshUpdateTimes();
		resumed = true;
		if (messageHandler != null) {
			messageHandler.removeMessages(MSG_REFRESH_CARDS);
			messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_CARDS, 750);
		}
		CardManager.getInstance().addListener(this);
		if (AuthManager.isLoggedIn(this)) {
			if (pendingUpdate) {
				AntivirusMonitor.getInstance(this, 1);
			} else {
				AntivirusMonitor.getInstance(this, 2);
			}
			pendingUpdate = false;
		}
	}

	@Override
	protected void onStart() {
		// Recreates the handler when an earlier onDestroy set the static field to null. The
		// permission and auth UI is refreshed on every start.
		super.onStart();
		if (messageHandler == null) {
			messageHandler = new MessageForwarder(this);
		}
		int state = InitFlow.getInitStep(this);
		if (state == 6) {
			StaticService.restart(this);
			CardManager.getInstance().checkGuardStatus(false, null, getApplicationContext());
		}
		refreshPermissionUi();
	}

	@Override
	public void onPatchDialogChoice(int which) {
		PatchManager.handlePatchChoice(this, which == 0);
	}

	@Override
	public void notifyResult(boolean isInitialized) {
		DebugLog.logMessage("MainActivity isInitialized = " + isInitialized);
		WebFilter.start(this);
		if (isInitialized) {
			SettingManager settingManager = new SettingManager(this);
			String noticeType = settingManager.getString("v3es_patch_notice_state", "0");
			String noticeUrl = settingManager.getString("v3es_patch_notice_url", "N/A");
			String noticeVersion = settingManager.getString("v3es_patch_notice_version", "0");
			DebugLog.logMessage("MainActivity onFetchInitialized state = " + noticeType);
			DebugLog.logMessage("MainActivity onFetchInitialized url = " + noticeUrl);
			DebugLog.logMessage("MainActivity onFetchInitialized version = " + noticeVersion);
			int noticeQualifier = -1;
			switch (noticeType) {
			case "0":
				noticeQualifier = 3;
				break;
			case "1":
				noticeQualifier = 0;
				break;
			case "2":
				noticeQualifier = 1;
				break;
			case "3":
				noticeQualifier = 2;
				break;
			}
			switch (noticeQualifier) {
			case 0:
				NoticeDialogs.showPatchNotice(this, noticeVersion, noticeUrl, false);
				break;
			case 1:
				NoticeDialogs.showPatchNotice(this, noticeVersion, noticeUrl, true);
				break;
			case 2:
				// Shows the patch only when the notice version is newer. Example: build "10" and
				// notice "12" stores the URL, option "Y" and version 12, then shows it. The return
				// exits the whole method, so the license version check is skipped. Non-numeric
				// strings throw NumberFormatException.
				String buildVersion = settingManager.getString("buildversion", "0");
				int keyVersion = Integer.valueOf(buildVersion);
				int patchItemVersion = Integer.valueOf(noticeVersion);
				if (keyVersion >= patchItemVersion) return;
				settingManager.putString("patch_url", noticeUrl);
				settingManager.putString("patch_optionYN", "Y");
				settingManager.putInt("patch_version", Integer.valueOf(noticeVersion));
				PatchManager.showPatchUpdate(this, this);
				break;
			default:
				break;
			}
			long remoteVersion = RemoteConfigHelper.getLicenseVersion();
			long currentVersion = RemoteConfigHelper.loadLicenseVersion(this);
			DebugLog.logDebugWithTag("MSDK_GSI", String.format("remoteVersion: %d, currentVersion: %d", remoteVersion, currentVersion));
			// When the remote license version differs from the saved one, the SDK is unloaded and
			// onModuleReloaded saves the new version if that succeeds.
			if (remoteVersion != currentVersion) {
				ScanController.getInstance(this).unloadSdk(result -> MainActivity.this.onModuleReloaded(remoteVersion, result));
			}
		}
	}

	@Override
	public void onRequestCompleted(int requestId, AuthResData authRes) {
		try {
			DebugLog.logMessage("reqType = " + requestId + ", authResData = " + authRes);
			if (requestId == -1) {
				DebugLog.logMessage("finish called");
				finish();
			}
			if (authRes == null) {
				checkLicenseState();
			} else {
				int result = Integer.valueOf(authRes.getCode());
				DebugLog.logMessage("Auth ret = " + result);
				switch (result) {
				case 1000:
					if (requestId == 1) {
						saveAuthResult(authRes);
						requestAuthInfo();
						runSmartUpdateOnce(this);
						if (PremiumExpiredActivity.isShowing && !AuthManager.isAuthValid(this)) {
							if (AuthManager.getRemainDays(this) >= 0) {
								PremiumExpiredActivity.showPopup();
							}
						}
					}
					refreshPermissionUi();
					break;
				case 2003:
					onAuthExpired();
					PopupNavigator.openPremiumExpired(this, 70);
					PermissionPanelActivity.launcher.open(this);
					break;
				case 3008:
				case 3101:
				case 5003:
					onAuthBlocked();
					PopupNavigator.openPremiumExpired(this, 72);
					PermissionPanelActivity.launcher.open(this);
					break;
				}
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Holds the activity weakly, so pending delayed messages, up to a minute ahead, do not keep it
	 * alive; messages that arrive after it is collected are dropped.
	 */
	static class MessageForwarder extends Handler {
		private final WeakReference<MainActivity> ref;

		MessageForwarder(MainActivity activity) {
			ref = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MainActivity activity = ref.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}
}
