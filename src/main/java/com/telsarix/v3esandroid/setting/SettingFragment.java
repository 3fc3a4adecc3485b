/*
 * Drives the settings screen. It inflates the preference hierarchy, makes this fragment the click
 * listener for its rows, and shows each row's state from SettingManager values, policy strings and
 * system checks. onCreatePreferences builds the screen through initPreferences. onResume re-reads
 * whatever can change while the user is elsewhere: reservation schedules, device admin, app
 * control, web filtering and root blocking. Clicks arrive in onPreferenceClick, which sends
 * checkboxes to handleCheckBoxClick and plain rows to navigation or permission requests. Checkbox
 * handlers often undo the box's own toggle and apply the new state only after a policy check or a
 * confirmation dialog.
 */
package com.telsarix.v3esandroid.setting;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.telsarix.v3esandroid.antitheft.AntiTheftUtils;
import com.telsarix.v3esandroid.antitheft.receiver.ATAdminReceiver;
import com.telsarix.v3esandroid.antivirus.AntivirusMonitor;
import com.telsarix.v3esandroid.auth.DeviceInfo;
import com.telsarix.v3esandroid.cardmgr.CardManager;
import com.telsarix.v3esandroid.common.dialog.CommonDialog;
import com.telsarix.v3esandroid.guardguide.GuardGuideManager;
import com.telsarix.v3esandroid.main.ActivityNavigator;
import com.telsarix.v3esandroid.main.DebugLog;
import com.telsarix.v3esandroid.main.PopupNavigator;
import com.telsarix.v3esandroid.permission.PermissionRequestHelper;
import com.telsarix.v3esandroid.permission.PermissionType;
import com.telsarix.v3esandroid.permission.PermissionChecker;
import com.telsarix.v3esandroid.service.StaticService;
import com.telsarix.v3esandroid.settingmgr.SettingManager;
import com.telsarix.v3esandroid.smartupdate.SmartUpdater;
import com.telsarix.v3esandroid.smartupdate.SmartUpdateReceiver;
import com.telsarix.v3esandroid.webfiltering.WebFilterSettings;
import com.telsarix.v3esandroid.webfiltering.WebFilteringSettings;
import com.telsarix.v3osandroid.R;

import java.util.Locale;

@SuppressWarnings("deprecation")
public class SettingFragment extends androidx.preference.PreferenceFragmentCompat implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener
{
	/**
	 * Kept as a field because refreshAllPreferences, the admin dialog and the click handler update
	 * it after initPreferences has looked it up.
	 */
	private CheckBoxPreference adminPreference = null;
	/**
	 * Enabled only while the icon-state checkbox is checked; both initPreferences and the
	 * icon-state click handler switch it.
	 */
	private CheckBoxPreference preinstallNotiPreference = null;
	/**
	 * Its layout and checked state are re-read from settings on every resume by
	 * updateRootedPreference.
	 */
	private	CheckBoxPreference rootedPreference = null;

	/**
	 * Assigned in onCreatePreferences; every other method relies on it being the hosting
	 * SettingActivity.
	 */
	private SettingActivity settingActivity = null;
	/**
	 * Source of the string, boolean and int settings keys read throughout, bound to the hosting
	 * activity.
	 */
	private SettingManager settingsStore = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// super.onCreate runs onCreatePreferences, which assigns settingActivity, so the toolbar
		// setup has to come after it; the toolbar is looked up inside the activity's content view.
		setupToolbar(settingActivity.findViewById(android.R.id.content));
	}

	@Override
	public void onResume()
	{
		// Runs on every return to the screen, so changes made in the reservation screen, admin
		// settings or system settings show up without rebuilding the hierarchy.
		super.onResume();
		// refresh preference status
		refreshAllPreferences();
	}
	
	@Override
	public void onDestroy()
	{
        super.onDestroy();
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
	{
		// The cast requires that the fragment is hosted only by SettingActivity; the settings
		// store is bound to that same activity.
		settingActivity = (SettingActivity) getActivity();
		settingsStore = new SettingManager(settingActivity);

		// Preferences must be inflated before initPreferences, whose findPreference lookups would
		// otherwise find nothing.
		addPreferencesFromResource(R.xml.prefersetting);
		
		initPreferences();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		// The toolbar's up arrow, enabled in setupToolbar, closes the whole settings activity.
		if      ( itemId == android.R.id.home )
		{
			settingActivity.finish();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		// Returning false would reject any value change routed here; this file registers only
		// click listeners, so state changes are handled in onPreferenceClick instead.
		return false;
	}

	@Override
    public boolean onPreferenceClick(Preference preference)
    {
		// By the time this listener runs, the checkbox has already flipped its own checked state,
		// so handlers see the new value and revert it when a change is not allowed.
		if      ( preference instanceof CheckBoxPreference ) // 체크박스 타입
        {
			handleCheckBoxClick((CheckBoxPreference) preference);
        }
		else // 일반 클릭 타입 Preference
		{
			String key = preference.getKey();
			// The scan and update rows open the reservation screen only when their policy value is
			// "M", with default "N"; type 1 is scan and 2 is update, the same numbering
			// buildReservationSummary uses.
			if      ( key.equals("preference_reserv_scan_mod_on") ) // 주기적 검사
			{
				if (settingsStore.getString("preference_reserv_scan_mod_on", "N").equals("M")) 
				{
					ActivityNavigator.openReserve(getActivity(), 1);
					getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				}    
				else    
				{
					Toast.makeText(settingActivity, getString(R.string.SET_TOAST01), Toast.LENGTH_SHORT).show();
				}
			}
			else if ( key.equals("preference_reserv_update_mod_on") ) // 주기적 업데이트
			{
				if (settingsStore.getString("preference_reserv_update_mod_on", "N").equals("M")) 
				{
                    ActivityNavigator.openReserve(getActivity(), 2);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				}    
				else 
				{
					Toast.makeText(settingActivity, getString(R.string.SET_TOAST01), Toast.LENGTH_SHORT).show();
				}
			}
			else if ( key.equals("preference_app_control") ) // App 제어
			{
				// App control needs its feature flag first, then the usage-access and overlay
				// permissions; a missing permission triggers a request and the screen is not
				// opened this time, so the user taps again after granting.
				if (settingsStore.getBoolean("preference_app_control_use_yn", false))
				{
					if (checkUsageAndOverlayPermissions())
					{
						ActivityNavigator.openAppControl(getActivity());
						getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
					}
				}
				else
				{
					Toast.makeText(settingActivity, getString(R.string.SET_SECE_TOAST01), Toast.LENGTH_SHORT).show();					
				}
			}
			else if ( key.equals("preference_web_filtering") ) // 웹 필터링
			{
				if (WebFilterSettings.isFilterUseYes(requireContext()))
				{
					int servingMode = WebFilterSettings.getFilterType(requireContext(), 1);
					// While web filtering is on and the app is profile owner, the row only shows a
					// toast; otherwise the serving mode, read with default 1, decides which
					// permission must be granted before the filter screen opens.
					if( DeviceInfo.isProfileOwner(settingActivity) == true && WebFilteringSettings.INSTANCE.isWebFilteringOn(requireContext()) )
					{
						Toast.makeText(settingActivity, getString(R.string.SET_MDM_TOAST01), Toast.LENGTH_SHORT).show();
					}
					else if (checkWebFilteringPermission(servingMode) == true)
					{
						ActivityNavigator.openWebFilter(getActivity(), servingMode);
						getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
					}
				}
				else
				{
					Toast.makeText(settingActivity, getString(R.string.SET_SECE_TOAST01), Toast.LENGTH_SHORT).show();					
				}
				getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			}
			else if ( key.equals("preference_about") ) // 프로그램 정보
			{
				// The about screen opens without any check.
				ActivityNavigator.openAbout(getActivity());
				getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			}
        }    
		// Returning false tells the preference framework this listener did not consume the click.
		return false;
	}

	// 앱 관리 사용 정보 접근 및 오버레이 권한 체크
	private boolean checkUsageAndOverlayPermissions()
	{
		boolean ret = true;
		boolean isUsageAccessDenied = PermissionChecker.isGranted(settingActivity, PermissionType.USAGE_ACCESS) == false;
		// The overlay permission counts as missing only on Android 10 (Q) and later; on older
		// versions it never blocks app control.
		boolean isOverlayAccessDenied = PermissionChecker.isGranted(settingActivity, PermissionType.OVERLAY) == false && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

		// With both permissions missing, one panel covers both; with only one missing, that single
		// permission is requested.
		if (isUsageAccessDenied && isOverlayAccessDenied)
		{
			PopupNavigator.openPermissionPanel(settingActivity);
		}
		else
		{
			if (isUsageAccessDenied)
			{
				PermissionRequestHelper.Companion.request(PermissionType.USAGE_ACCESS, settingActivity);
			}
			else if (isOverlayAccessDenied)
			{
				PermissionRequestHelper.Companion.request(PermissionType.OVERLAY, settingActivity);
			}
		}

		// True only when nothing was missing; for example, usage granted but overlay denied on Q
		// requests OVERLAY and returns false.
		return ! (isUsageAccessDenied || isOverlayAccessDenied);
	}

	// 웹 필터링 권한 체크
	private boolean checkWebFilteringPermission(int servingMode)
	{
		PermissionType permissionType = null;
		// Mode 0 needs VPN permission and mode 1 needs the accessibility service; any other mode
		// passes unchecked. Each failing case requests its permission and returns false, so the
		// caller does not open the filter screen yet.
		switch (servingMode)
		{
			case 0:
				permissionType = PermissionType.VPN_START;
				if (PermissionChecker.isGranted(settingActivity, permissionType) == false)
				{
					PermissionRequestHelper.Companion.request(permissionType, settingActivity);
					return false;
				}

				break;

			case 1:
				permissionType = PermissionType.ACCESSIBILITY;
				if (AntiTheftUtils.isAccessibilityServiceEnabled(settingActivity) == false)
				{
					PermissionRequestHelper.Companion.request(permissionType, settingActivity);
					return false;
				}

				break;
		}

		return true;
	}

	private boolean isDeviceAdminActive()
	{
		// Reports whether ATAdminReceiver is an active device admin; a missing DevicePolicyManager
		// counts as not active.
		DevicePolicyManager dpm = (DevicePolicyManager) settingActivity.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (dpm == null)
		{
			return false;
		}
		ComponentName componentName = new ComponentName(settingActivity, ATAdminReceiver.class);
		return dpm.isAdminActive(componentName);
	}

	// 디바이스 관리자 해제 메소드
	private void removeDeviceAdmin()
	{
		ComponentName deviceAdmin = new ComponentName(settingActivity, ATAdminReceiver.class);
		DevicePolicyManager dpm = (DevicePolicyManager) settingActivity.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// Removal is skipped when the admin is already inactive, so a second call does nothing.
		if (dpm != null && dpm.isAdminActive(deviceAdmin))
		{
			dpm.removeActiveAdmin(deviceAdmin);
		}
	}

	/**
	 * Builds the summary text for a reserved scan (type 1) or update (type 2) from that type's
	 * settings keys; any other type, a disabled reservation or an empty stored time yields the
	 * SET_DES071 text.
	 */
	private String buildReservationSummary(final int type)
	{
		String keyReservOn, keyReservCycle, keyReservCycleTime, keyReservCycleOptionDay, keyReservCycleOptionWeek;
		switch ( type )
		{
		case 1: //검사
			keyReservOn = "preference_reserv_scan_on";
			keyReservCycle = "preference_reserv_scan_cycle";
			keyReservCycleTime = "preference_reserv_scan_cycle_time";
			keyReservCycleOptionDay = "preference_reserv_scan_cycle_option_day";
			keyReservCycleOptionWeek = "preference_reserv_scan_cycle_option_week";
			break;
		case 2: // 업데이트
			keyReservOn = "preference_reserv_update_on";
			keyReservCycle = "preference_reserv_update_cycle";
			keyReservCycleTime = "preference_reserv_update_cycle_time";
			keyReservCycleOptionDay = "preference_reserv_update_cycle_option_day";
			keyReservCycleOptionWeek = "preference_reserv_update_cycle_option_week";
			break;
		default:
			return getString(R.string.SET_DES071);
		}

		boolean isReservOn = settingsStore.getBoolean(keyReservOn, false);
		String scheduleTime = settingsStore.getString(keyReservCycleTime, "");

		if (! isReservOn || TextUtils.isEmpty(scheduleTime))
		{
			return getString(R.string.SET_DES071);
		}

		// The stored time is "H:M" text; both parts must parse as integers, or parseInt throws.
		String[] tempString = scheduleTime.split(":");
		int scheduleHour = Integer.parseInt(tempString[0]);
		int scheduleMin = Integer.parseInt(tempString[1]);

		// Converts 24-hour to 12-hour time: 0 becomes 12 AM, 1 to 11 stay AM, 12 stays 12 PM, and
		// 13 to 23 lose 12. For example, "14:05" gives hour 2, minute 5 and PM.
		String strAMPM;
		if (scheduleHour == 0)
		{
			strAMPM = getString(R.string.SET_AM01);
			scheduleHour = 12;
		}
		else if (scheduleHour < 12)
		{
			strAMPM = getString(R.string.SET_AM01);
		}
		else
		{
			strAMPM = getString(R.string.SET_PM01);
			scheduleHour -= 12;
			if (scheduleHour == 0)
				scheduleHour = 12;
		}

		// Only the English language code counts as English, which puts AM/PM after the formatted
		// time; every other language puts it before. The SET_TIME format always receives hour,
		// then minute.
		boolean isEnglishLanguage = Locale.getDefault().getLanguage().equals(Locale.US.getLanguage());

		String strTime;
		if (isEnglishLanguage)
		{
			strTime = String.format(getString(R.string.SET_TIME) + " %s", scheduleHour, scheduleMin, strAMPM);
		}
		else
		{
			strTime = String.format("%s " + getString(R.string.SET_TIME), strAMPM, scheduleHour, scheduleMin);
		}

		// 선택한 사이클에 따라 타이틀 네이밍 처리
		int CycleOption = settingsStore.getInt(keyReservCycle, 0);
		String strCycle = ""; // (매일 /매주/매월)
		String strWeekend = ""; // (일, 월, 화...)
		// Cycle 1 is daily; 2 is weekly with the stored weekday list; 3 is monthly with the stored
		// day number plus the COM_TXT08 suffix, so day 15 gives "15" followed by that suffix. Any
		// other value leaves both parts empty.
		switch (CycleOption)
		{
			case 1:
				strCycle = getString(R.string.SET_EDAY);
				break;
			case 2:
				strCycle = getString(R.string.SET_EWEEK);

				String strSettingWeekend = settingsStore.getString(keyReservCycleOptionWeek, "");
				strWeekend = buildWeekdayString(getActivity(), strSettingWeekend);
				break;
			case 3:
				strCycle = getString(R.string.SET_EMONTH);
				strWeekend = String.format("%d%s", settingsStore.getInt(keyReservCycleOptionDay, 0), getString(R.string.COM_TXT08));
				break;
		}
		String result;
		// In English the daily case leaves out the empty weekday part, so no stray comma appears;
		// other languages join all three parts with spaces even when the middle one is empty.
		if (isEnglishLanguage)
		{
			if (CycleOption == 1)
			{ //매일
				result = String.format("%s, %s", strCycle, strTime);
			}
			else
			{ //매주 or 매월
				result = String.format("%s, %s, %s", strCycle, strWeekend, strTime);
			}
		}
		else
		{
			result = String.format("%s %s %s", strCycle, strWeekend, strTime);
		}

		DebugLog.logDebugWithTag("SMB", "strReserve = " + result);

		return result;
	}

	/**
	 * Turns a comma-separated list of day numbers into short weekday names joined by ", ". For
	 * example, "2, 4" gives the COM_WEEK_SHORT02 and COM_WEEK_SHORT04 names. Empty input returns
	 * an empty string. It is static and package-visible, so it can be called with any Context.
	 */
	static String buildWeekdayString(Context context, String strSettingWeekend)
	{
		StringBuffer strWeekendTmp = new StringBuffer("");
		if (!TextUtils.isEmpty(strSettingWeekend))
		{
			String[] arrayWeeke = strSettingWeekend.split(",");
			for( String Weekend : arrayWeeke )
			{
				// Entries are trimmed, so spaces after commas are accepted; each entry must be an
				// integer, and numbers outside 1 to 7 add nothing.
				int nSettingWeek = Integer.parseInt(Weekend.trim());
				switch ( nSettingWeek )
				{
				case  1 :
					strWeekendTmp.append(context.getString(R.string.COM_WEEK_SHORT01) + ", ");
					break;
				case  2 :
					strWeekendTmp.append(context.getString(R.string.COM_WEEK_SHORT02) + ", ");
					break;
				case  3 :
					strWeekendTmp.append(context.getString(R.string.COM_WEEK_SHORT03) + ", ");
					break;
				case  4 :
					strWeekendTmp.append(context.getString(R.string.COM_WEEK_SHORT04) + ", ");
					break;
				case  5 :
					strWeekendTmp.append(context.getString(R.string.COM_WEEK_SHORT05) + ", ");
					break;
				case  6 :
					strWeekendTmp.append(context.getString(R.string.COM_WEEK_SHORT06) + ", ");
					break;
				case  7 :
					strWeekendTmp.append(context.getString(R.string.COM_WEEK_SHORT07) + ", ");
					break;
				}
			}

			String strWeekend = strWeekendTmp.toString();
			DebugLog.logDebugWithTag("SMB", "strSettingWeekend = " + strSettingWeekend + ", strWeekend = " + strWeekend);

			// Cuts the trailing ", " that the last appended day leaves behind.
			strWeekendTmp = new StringBuffer(strWeekend.substring(0, strWeekend.length()-2));
		}

		return strWeekendTmp.toString();
	}

	/**
	 * Looks up each preference by key, registers this fragment as its click listener and sets its
	 * initial layout and summary; each cast must match the type declared in the preference XML.
	 */
	private void initPreferences()
	{
		// 아이콘 상태 표시
		CheckBoxPreference noticonstatePreference = (CheckBoxPreference) findPreference("preference_noti_icon_state");
		noticonstatePreference.setOnPreferenceClickListener(this);
		String status = settingsStore.getString("preference_noti_icon_state_use", "Y");
		// Only the policy value "M" (default "Y") gives the normal layout and checkbox; any other
		// value shows a checked-but-disabled widget, and handleCheckBoxClick reverts taps on it.
		if (status.equals("M") == false) 
		{
			noticonstatePreference.setLayoutResource(R.layout.layout_setting_items_top_disable_max);
			noticonstatePreference.setWidgetLayoutResource(R.layout.layout_setting_checkbox_checked_disable);
		}
		else 
		{
			noticonstatePreference.setLayoutResource(R.layout.layout_setting_items_top);
			noticonstatePreference.setWidgetLayoutResource(R.layout.layout_setting_checkbox);
		}

		// 디바이스 관리자
		adminPreference  = (CheckBoxPreference) findPreference("preference_admin");
        adminPreference.setOnPreferenceClickListener(this);

        // 설치 위협 알림
		preinstallNotiPreference = (CheckBoxPreference) findPreference("preference_preinstall_noti");
		preinstallNotiPreference.setOnPreferenceClickListener(this);

		// The install-threat row depends on the icon-state checkbox; the same rule is applied
		// again when that box is toggled.
		if ( noticonstatePreference.isChecked() == true )
		{
			preinstallNotiPreference.setLayoutResource(R.layout.layout_setting_items_bottom);
			preinstallNotiPreference.setEnabled( true );
		}
		else
		{
			preinstallNotiPreference.setLayoutResource(R.layout.layout_setting_items_bottom_disable);
			preinstallNotiPreference.setEnabled( false );
		}

		// 데이터 네트워크
		CheckBoxPreference dataNeworkPreference = (CheckBoxPreference) findPreference("preference_data_network");
		dataNeworkPreference.setOnPreferenceClickListener(this);
		// The summary follows the saved checked state; handleCheckBoxClick updates it after each
		// tap.
		if ( dataNeworkPreference.isChecked() == true )
		{
			dataNeworkPreference.setSummary(R.string.SET_DES061);
		}
		else
		{
			dataNeworkPreference.setSummary(R.string.SET_DES062);
		}

		// 스마트 업데이트
		CheckBoxPreference smartUpdatePreferences = (CheckBoxPreference) findPreference("preference_smart_update");
        smartUpdatePreferences.setOnPreferenceClickListener(this);
        status = settingsStore.getString("preference_smart_update_use", "Y");
        // Same "M" rule as the icon-state row, again with "Y" as the default.
        if (status.equals("M") == false) 
        {
			smartUpdatePreferences.setLayoutResource(R.layout.layout_setting_items_bottom_disable);
			smartUpdatePreferences.setWidgetLayoutResource(R.layout.layout_setting_checkbox_checked_disable);
        }    
        else    
        {
			smartUpdatePreferences.setLayoutResource(R.layout.layout_setting_items_bottom);
			smartUpdatePreferences.setWidgetLayoutResource(R.layout.layout_setting_checkbox);
        }

        // 예약 검사
        Preference preReserveScanPreference = (Preference) findPreference("preference_reserv_scan_mod_on");
        preReserveScanPreference.setOnPreferenceClickListener(this);
        // Initial reservation summaries and layouts; refreshReservationPreferences repeats the
        // same steps on each resume.
        String summar = buildReservationSummary(1);
        preReserveScanPreference.setSummary(summar);
        status = settingsStore.getString("preference_reserv_scan_mod_on", "N");
        if (status.equals("M"))
        {
			preReserveScanPreference.setLayoutResource(R.layout.layout_setting_arrow_top);
        }
        else
        {
			preReserveScanPreference.setLayoutResource(R.layout.layout_setting_arrow_top_disable);
        }

        // 정기 업데이트
        Preference sPreference = (Preference) findPreference("preference_reserv_update_mod_on");
        sPreference.setOnPreferenceClickListener(this);
        
        summar = buildReservationSummary(2);
        sPreference.setSummary(summar);
        
        status = settingsStore.getString("preference_reserv_update_mod_on", "N");
        if (status.equals("M"))
        {
            sPreference.setLayoutResource(R.layout.layout_setting_arrow_bottom);
		}
        else
        {
            sPreference.setLayoutResource(R.layout.layout_setting_arrow_bottom_disable);
        }

        // App 제어
		Preference appControlPreference = (Preference) findPreference("preference_app_control");
		appControlPreference.setOnPreferenceClickListener(this);
		// Summary and layout logic is shared with refreshAllPreferences, so the first display and
		// later refreshes agree.
		updateAppControlPreference();

		// 웹 필터링
		Preference webFilteringPreference = (Preference) findPreference("preference_web_filtering");
		webFilteringPreference.setOnPreferenceClickListener(this);
		updateWebFilteringPreference();

		// 설치 차단
		CheckBoxPreference unknownSrcPreference = (CheckBoxPreference) findPreference("preference_unknown_src_on");
		unknownSrcPreference.setOnPreferenceClickListener(this);
		// Install blocking is always shown unchecked with the disabled layout; tapping it only
		// shows a toast.
		unknownSrcPreference.setLayoutResource(R.layout.layout_setting_items_top_disable_max);
		unknownSrcPreference.setChecked( false );
		unknownSrcPreference.setSummary(R.string.SET_DESA_DES01);

		// Root 차단
		rootedPreference = (CheckBoxPreference) findPreference("preference_rooted");
		rootedPreference.setOnPreferenceClickListener( this );
		updateRootedPreference();

		// 시스템 파일 변조 자동 차단 안내
		CheckBoxPreference systemLockPreference = (CheckBoxPreference) findPreference("preference_system_lock");
		// The system-lock and developer-mode rows have no policy check; their taps go straight to
		// applyGuardSetting.
		systemLockPreference.setOnPreferenceClickListener( this );

		// 개발자 모드 활성화 차단 안내
		CheckBoxPreference devModePreference = (CheckBoxPreference) findPreference("preference_dev_mode_on");
		devModePreference.setOnPreferenceClickListener( this );

		// 프로그램 정보
		Preference aboutPreference = (Preference) findPreference("preference_about");
        aboutPreference.setOnPreferenceClickListener(this);
	}

	private void setupToolbar(View view)
	{
		// Requires a view with id toolbar in the activity content; setHasOptionsMenu lets
		// onOptionsItemSelected receive the up arrow.
		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		settingActivity.setSupportActionBar(toolbar);
		setHasOptionsMenu(true);
		androidx.appcompat.app.ActionBar actionBar = (settingActivity).getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setTitle( R.string.SET_TTL01 );
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}
	
	private void updateRootedPreference()
	{
		// The policy default here is "M" and the checkbox default is true, so with no stored
		// values root blocking appears enabled and user-controllable.
		final String status = settingsStore.getString("preference_rooted_use", "M");
		final boolean rootedUsage = settingsStore.getBoolean("preference_rooted", true);

		if (! status.equals("M"))
		{
			rootedPreference.setLayoutResource(R.layout.layout_setting_items_top_disable_max);
			rootedPreference.setWidgetLayoutResource(R.layout.layout_setting_checkbox_checked_disable);
		}
		else
		{
			rootedPreference.setLayoutResource(R.layout.layout_setting_items_top);
			rootedPreference.setWidgetLayoutResource(R.layout.layout_setting_checkbox);
		}
		// The checked state always comes from the stored value, replacing whatever the checkbox
		// showed before.
		rootedPreference.setChecked( rootedUsage );
	}


	private void updateAppControlPreference()
	{
		final Preference appControlPreference = (Preference) findPreference("preference_app_control");
		// When app control is on, the summary shows whether whitelist mode is set. When it is off,
		// the row gets the disabled layout and the not-in-use summary, and onPreferenceClick
		// answers taps with a toast.
		if (settingsStore.getBoolean("preference_app_control_use_yn", false))
		{
			final boolean enableWhiteList = settingsStore.getBoolean("preference_app_control_white_list_yn", false);
			if (enableWhiteList)
			{
				appControlPreference.setSummary(R.string.SET_SECE_TXT011);
			}
			else
			{
				appControlPreference.setSummary(R.string.SET_SECE_TXT012);
			}
		}
		else
		{
			appControlPreference.setLayoutResource(R.layout.layout_setting_items_top_disable_max);
			appControlPreference.setOnPreferenceClickListener(this);
			appControlPreference.setSummary(R.string.COM_BTN_USE_NOT);
		}
	}

	// 웹 필터링 Summary 업데이트
	private void updateWebFilteringPreference()
	{
		final Preference webFilteringPreference = (Preference) findPreference("preference_web_filtering");

		// There are three outcomes. Feature off gives the disabled layout. Filtering on under a
		// profile owner gives the disabled layout with the managed-device summary. Otherwise the
		// summary shows whether filtering is running.
		if (WebFilterSettings.isFilterUseYes(settingActivity))
		{
			if (WebFilteringSettings.INSTANCE.isWebFilteringOn(settingActivity))
			{
				if(DeviceInfo.isProfileOwner(settingActivity))
				{
					webFilteringPreference.setLayoutResource(R.layout.layout_setting_items_top_disable_max);
					webFilteringPreference.setOnPreferenceClickListener(this);
					webFilteringPreference.setSummary(R.string.SET_MDM_TXT01);
				}
				else
				{

					webFilteringPreference.setSummary(R.string.SET_SECE_TXT021);
				}
			}
			else
			{
				webFilteringPreference.setSummary(R.string.SET_SECE_TXT022);
			}
		}
		else
		{
			webFilteringPreference.setLayoutResource(R.layout.layout_setting_items_top_disable_max);
			webFilteringPreference.setOnPreferenceClickListener(this);
			webFilteringPreference.setSummary(R.string.COM_BTN_USE_NOT);
		}
	}

	// 설정화면 진입시마다, 전반적으로 상태가 변할 수 있는 부분을 모두 업데이트한다.
	private void refreshAllPreferences()
	{
		// Admin state is read from DevicePolicyManager rather than from stored settings, so the
		// checkbox reflects what the user actually did in AdminSettingActivity or system settings.
		refreshReservationPreferences();

		if ( isDeviceAdminActive() == true )
		{
			adminPreference.setSummary(R.string.SET_DES012);
            adminPreference.setChecked(true);
		}
		else
		{
			adminPreference.setSummary(R.string.SET_DES011);
            adminPreference.setChecked(false);
		}

		// App 제어
		updateAppControlPreference();

		// 웹 필터링
		updateWebFilteringPreference();

		// 시스템 파일 루팅
		updateRootedPreference();
	}

	// 체크 박스 선택 처리 함수
	private void handleCheckBoxClick(final CheckBoxPreference preference)
	{
		// isChecked is already the new state, because the checkbox toggles itself before the click
		// listener runs.
		String key = preference.getKey();
		boolean isChecked = preference.isChecked();
		switch ( key )
		{
		case "preference_noti_icon_state": // 아이콘 상태 표시
			String status = settingsStore.getString("preference_noti_icon_state_use", "Y");
			// A policy value other than "M" undoes the tap and shows a toast.
			if (status.equals("M") == false)
			{
				preference.setChecked(!isChecked);
				Toast.makeText(settingActivity, getString(R.string.SET_TOAST01), Toast.LENGTH_SHORT).show();
			}
			else
			{
				if (isChecked)
				{
					// Turning the icon state on restarts the service, runs a root check and
					// re-enables the install-threat row.
					StaticService.restart(settingActivity);
					AntivirusMonitor.getInstance( settingActivity, 2 ).checkRoot(2);
					preinstallNotiPreference.setLayoutResource(R.layout.layout_setting_items_bottom);
					preinstallNotiPreference.setEnabled( true );
				}
				else
				{
					// 아이콘 상태 표시 관련 OFF 안내 팝업 표시
					preference.setChecked(true);
					// Turning it off is held back: the box is re-checked first, and only the
					// dialog's confirm button unchecks it and disables the install-threat row.
					showTwoButtonDialog(new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							preference.setChecked(false);
							StaticService.restart(settingActivity);
							preinstallNotiPreference.setLayoutResource(R.layout.layout_setting_items_bottom_disable);
							preinstallNotiPreference.setEnabled( false );
							dialog.dismiss();
						}
					});
				}
			}
			break;

		case "preference_data_network":
			// Only the summary is updated here.
			if (isChecked)
			{
				preference.setSummary(R.string.SET_DES061);
			}
			else
			{
				preference.setSummary(R.string.SET_DES062);
			}
			break;

		case "preference_smart_update":
			// Any policy value other than "M" reverts the tap with a toast.
			status = settingsStore.getString("preference_smart_update_use", "");

			if (status.equals("M") == false) 
			{
				// 스마트 업데이트 정책 기능
				preference.setChecked(!isChecked);

				// 정책에 따른 Toast 표시
				Toast.makeText(settingActivity, getString(R.string.SET_TOAST01), Toast.LENGTH_SHORT).show();
			}    
			else    
			{
				if (isChecked) 
				{
					// Existing work is cancelled before registering again, so re-enabling always
					// starts from a fresh registration; an update also starts at once when
					// canTryUpdate allows it.
					SmartUpdateReceiver.cancelWork(settingActivity.getApplicationContext());
					SmartUpdateReceiver.registerSmartUpdate(settingActivity.getApplicationContext());
					if (SmartUpdateReceiver.canTryUpdate(settingActivity.getApplicationContext())) 
					{
						SmartUpdater.getInstance(settingActivity).startUpdate(SmartUpdater.FLAG_SMART_UPDATE, false);
					}    
				}    
				else    
				{
					SmartUpdateReceiver.cancelWork(settingActivity.getApplicationContext());
				}    
			}    
			break;

		case "preference_admin": // 디바이스 관리자
			// The box never changes directly. Checking is undone and the admin settings screen
			// opens; unchecking is undone and a confirmation dialog asks first. onResume later
			// sets the real state from DevicePolicyManager.
			if (isChecked)
			{
				//체크되었을때
				adminPreference.setChecked(false);
				openAdminSettings();
			}
			else
			{
				//체크해제하려고 시도할때 alert팝업 생성후 디바이스 관리자 제거
				adminPreference.setChecked(true);
				showDeviceAdminDialog();
			}
			break;

		case "preference_unknown_src_on": // 설치 차단
			// Install blocking cannot be turned on here: every tap shows a long toast and forces
			// the box back off.
			Toast toast = Toast.makeText(getContext(), getString(R.string.SET_DESA_TOAST03), Toast.LENGTH_LONG);
			toast.show();

			preference.setChecked( false );
			break;

		case "preference_rooted": // Root 차단
			// Root blocking uses its own policy key, with "M" as the default; the new state is
			// applied only when that policy allows it.
			if ( settingsStore.getString("preference_rooted_use", "M").equals("M") == false )
			{
				preference.setChecked( ! isChecked );
				Toast.makeText(settingActivity, getString(R.string.SET_TOAST01), Toast.LENGTH_SHORT).show();
			}
			else
			{
				applyGuardSetting(preference, "preference_rooted", isChecked);
			}
			break;

		case "preference_system_lock": // 시스템 파일 변조 자동 차단 안내
			applyGuardSetting(preference, "preference_system_lock", isChecked);
			break;

		case "preference_dev_mode_on": // 개발자 모드 동작 차단 안내
			applyGuardSetting(preference, "preference_dev_mode_on", isChecked);
			break;
        }
    }

    private void applyGuardSetting(CheckBoxPreference preference, String key, boolean status)
    {
    	// Applies one guard state through GuardGuideManager with the true flag, mirrors it on the
    	// checkbox, then asks CardManager to recheck the guard status; an unknown key skips the
    	// apply but still triggers the recheck.
    	GuardGuideManager guardGuideManager = new GuardGuideManager(settingActivity.getApplicationContext());
    	switch(key) 
    	{
    		case "preference_rooted":
    			guardGuideManager.applyRootState(status, true);
    			preference.setChecked(status);
    			break;
    		case "preference_system_lock":
				guardGuideManager.applySystemLockState(status, true);
				preference.setChecked(status);
    			break;
    		case "preference_dev_mode_on":
    			guardGuideManager.applyDevModeState(status, true);
    			preference.setChecked(status);
    			break;
    		case "preference_unknown_src_on":
    			guardGuideManager.applyUnknownSrcState(status, true);
    			preference.setChecked(status);
    			break;
    	}
    	CardManager.getInstance().checkGuardStatus(true, null, settingActivity.getApplicationContext());
    }

    /**
     * Re-reads both reservation rows on resume, since the reservation screen opened from
     * onPreferenceClick can change the schedule and the stored policy value decides the layout.
     */
    private void refreshReservationPreferences()
    {
		//데이터 다시 읽어와서 설정 값 변경 사항 적용
        final Preference preReserveScanPreference = (Preference) findPreference("preference_reserv_scan_mod_on");
        String summary = buildReservationSummary(1);
        preReserveScanPreference.setSummary(summary);
        String status = settingsStore.getString("preference_reserv_scan_mod_on", "N");
        if (status.equals("M")) 
        {
			preReserveScanPreference.setLayoutResource(R.layout.layout_setting_arrow_top);
        }    
        else    
        {
			preReserveScanPreference.setLayoutResource(R.layout.layout_setting_arrow_top_disable);
        }    
        
        Preference sPreference = (Preference) findPreference("preference_reserv_update_mod_on");
        summary = buildReservationSummary(2);
        sPreference.setSummary(summary);

        status = settingsStore.getString("preference_reserv_update_mod_on", "N");
        if (status.equals("M")) 
        {
            sPreference.setLayoutResource(R.layout.layout_setting_arrow_bottom);
    		} 
        else 
        {
            sPreference.setLayoutResource(R.layout.layout_setting_arrow_bottom_disable);
        }    
    }
    
	private void showDeviceAdminDialog()
	{
		// The content view serves only as the inflation parent for layout params; attachToRoot is
		// false, so the dialog owns the view.
		ViewGroup nullParent = (ViewGroup) settingActivity.findViewById(android.R.id.content);
		View dialogView = LayoutInflater.from(settingActivity).inflate(R.layout.dialog_alert, nullParent, false);

		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(settingActivity);
		// The dialog cannot be cancelled and outside taps do not dismiss it (see below), so the
		// user must pick one of the two buttons.
		builder.setCancelable(false).setView(dialogView);

		final androidx.appcompat.app.AlertDialog dialog = builder.create();

		Button leftButton = (Button) dialogView.findViewById(R.id.btn_left);
		// The left button confirms: admin is removed, and the checkbox and summary switch to the
		// off state immediately instead of waiting for onResume.
		if( leftButton != null )
		{
			leftButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					removeDeviceAdmin();
					dialog.dismiss();
					adminPreference.setChecked(false);
					adminPreference.setSummary(R.string.SET_DES011);
					Toast.makeText(settingActivity, getString(R.string.SET_ADMI_OFF_FLOAT01), Toast.LENGTH_SHORT).show();
				}
			});
		}

        Button rightButton = (Button) dialogView.findViewById(R.id.btn_right);
        if( rightButton != null )
        {
			// The right button keeps admin on and sets the checked state again.
			rightButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					dialog.dismiss();
					adminPreference.setChecked(true);
				}
			});
        }

		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void showTwoButtonDialog(DialogInterface.OnClickListener l)
	{
		// Only the -2 button gets the caller's listener; the -1 cancel button has no listener, so
		// it makes no change to the checkbox, which stays checked.
		CommonDialog commonDialog = new CommonDialog(settingActivity, CommonDialog.ButtonType.eTwoButton, false, true);
		String msg = getString(R.string.SET_ICON_POP_DES01);
		commonDialog.setIconResource(R.drawable.dialog_box_info);
		commonDialog.setTitle(R.string.SET_ICON_POP_TTL01);
		commonDialog.setMessageText(msg);
		commonDialog.setDialogButton(-2, getString(R.string.SET_ICON_POP_BTN01), l);
		commonDialog.setDialogButton(-1, getString(R.string.COM_BTN_CANCEL), null);
		commonDialog.showDialog();
	}


	// 앱 관리자 설정화면 실행
	private void openAdminSettings()
	{
		// Admin activation happens in AdminSettingActivity; refreshAllPreferences picks up the
		// result when this fragment resumes.
		Intent intentAdminSetting = new Intent(settingActivity, AdminSettingActivity.class);
		startActivity(intentAdminSetting);
	}
}
