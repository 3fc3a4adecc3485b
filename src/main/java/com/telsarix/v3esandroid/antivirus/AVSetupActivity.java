/*
 * Lets the user pick antivirus scan options on a setup screen and saves each choice as it changes.
 * onCreate first writes fixed defaults for every option and then wires the views. Tapping a row
 * flips its toggle, and the change listener restyles that row and writes the matching
 * SettingManager key, so the saved values follow the toggles. The scan button slides the rows out
 * and finishes with RESULT_OK. Back asks for confirmation and finishes without setting a result.
 */
package com.telsarix.v3esandroid.antivirus;

import android.animation.Animator;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.telsarix.v3esandroid.common.dialog.CustomDialog;
import com.telsarix.v3esandroid.common.dialog.DialogUtils;
import com.telsarix.v3esandroid.settingmgr.SettingManager;
import com.telsarix.v3osandroid.R;

import java.util.Locale;

/**
 * Acts as the click listener for the rows, help button and scan button, and as the checked-change
 * listener for three toggles and the data network checkbox, dispatching on view id in both cases.
 */
public class AVSetupActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Row, title and description views for the three scan options are looked up once in onCreate
	 * and restyled in onCheckedChanged.
	 */
	private RelativeLayout scanScopeLayout = null;
	private RelativeLayout scanPuaLayout = null;
	private RelativeLayout scanCloudLayout = null;
	private TextView scanScopeTitle = null;
	private TextView scanScopeDesc = null;
	private TextView scanPuaTitle = null;
	private TextView scanPuaDesc = null;
	private TextView scanCloudTitle = null;
	private TextView scanCloudDesc = null;

	private TextView dataNetworkDesc = null;
	private ToggleButton scanScopeToggle = null;
	private ToggleButton scanPuaToggle = null;
	private ToggleButton scanCloudToggle = null;
	private CheckBox dataNetworkCheckBox = null;

	/**
	 * Created in onCreate before resetScanPrefs runs, so every setter below relies on onCreate
	 * having run first.
	 */
	private SettingManager settingManager = null;

	/**
	 * Each of these four setters writes one boolean under a fixed key, and resetScanPrefs writes
	 * the same keys, so a key renamed here must also be renamed there.
	 */
	public void setScanDetailPref(boolean scanDetail) {
		this.settingManager.setBoolean("preference_scan_detail", scanDetail);
	}

	public void setScanPuaPref(boolean scanPua) {
		this.settingManager.setBoolean("preference_scan_pua", scanPua);
	}

	public void setScanCloudPref(boolean scanCloud) {
		this.settingManager.setBoolean("preference_scan_cloud", scanCloud);
	}

	public void setDataNetworkPref(boolean dataNetwork) {
		this.settingManager.setBoolean("preference_data_network", dataNetwork);
	}

	@Override
	public void onBackPressed() {
		// Back does not close the screen directly; only the exit button of the confirm dialog
		// calls finish.
		showExitDialog();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each branch restyles its row for the new state and then persists that state; a branch
		// added here needs both steps.
		switch (buttonView.getId()) {
			case R.id.tbScanScope: {
				if(isChecked)
				{
					this.scanScopeLayout.setBackgroundResource(R.drawable.scan_box_on);
					this.scanScopeTitle.setTextColor(getResources().getColor(R.color.B));
					this.scanScopeDesc.setText(R.string.SURVEY_SCAN_DES03);
				}
				else
				{
					this.scanScopeLayout.setBackgroundResource(R.drawable.scan_box_off);
					this.scanScopeTitle.setTextColor(getResources().getColor(R.color.K));
					this.scanScopeDesc.setText(R.string.SURVEY_SCAN_CHK03);
				}
				// Runs for changes coming from onClick and from any setChecked call, since both
				// fire this listener.
				setScanDetailPref(isChecked);
			}
				break;
			case R.id.tbScanPUA: {
				if(isChecked)
				{
					this.scanPuaLayout.setBackgroundResource(R.drawable.scan_box_on);
					this.scanPuaTitle.setTextColor(getResources().getColor(R.color.B));
					// Unlike the other rows, the PUA description is hidden when the option is on
					// instead of getting new text.
					this.scanPuaDesc.setVisibility(View.GONE);
				}
				else
				{
					this.scanPuaLayout.setBackgroundResource(R.drawable.scan_box_off);
					this.scanPuaTitle.setTextColor(getResources().getColor(R.color.K));
					this.scanPuaDesc.setVisibility(View.VISIBLE);
				}
				setScanPuaPref(isChecked);
			}
				break;
			case R.id.tbScanCloud: {
				if(isChecked)
				{
					this.scanCloudLayout.setBackgroundResource(R.drawable.scan_box_on);
					this.scanCloudTitle.setTextColor(getResources().getColor(R.color.B));
					this.scanCloudDesc.setText(R.string.SURVEY_SCAN_DES04);
					// The cloud description uses 10dp with its on text and 12dp with its off text,
					// so both branches set a size; otherwise the last size would stay.
					this.scanCloudDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
				}
				else
				{
					this.scanCloudLayout.setBackgroundResource(R.drawable.scan_box_off);
					this.scanCloudTitle.setTextColor(getResources().getColor(R.color.K));
					this.scanCloudDesc.setText(R.string.SURVEY_SCAN_CHK03);
					this.scanCloudDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				}
				setScanCloudPref(isChecked);
			}
				break;
			// The checkbox is the only control left clickable in onCreate, so the user changes it
			// directly; unchecking also shows a toast. Both branches set 13dp, which replaces the
			// 10dp that onCreate sets for Japanese.
			case R.id.cbScanSwitchDataNetwork: {
				if(isChecked)
				{
					this.dataNetworkDesc.setText(R.string.SURVEY_SCAN_DES05);
					this.dataNetworkDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				} else {
					this.dataNetworkDesc.setText(R.string.SURVEY_SCAN_DES06);
					this.dataNetworkDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
					Toast.makeText(this, getString(R.string.SURVEY_SCAN_TOAST01), Toast.LENGTH_SHORT).show();
				}
				setDataNetworkPref(isChecked);
			}
				break;
		}
	}

	private void showCloudHelpDialog() {


		// One-button dialog whose close button is wired as the negative button and only dismisses,
		// so nothing is saved or changed.
		CustomDialog cloudHelpDialog = new CustomDialog(AVSetupActivity.this,
				CustomDialog.ButtonType.eOneButton,
				false, false);

		cloudHelpDialog.setIcon(R.drawable.dialog_box_info)
				.setTitleText(getString(R.string.CLOUD_SCAN_TTL01))
				.setDesc01(getString(R.string.CLOUD_SCAN_DES02))
				.setButton(DialogInterface.BUTTON_NEGATIVE,
						getString(R.string.COM_BTN_CLOSE),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
				.showDialog();
	}

	private void showExitDialog() {
		// Only a click whose view id is btnExit finishes the activity, and since no result is set,
		// the caller gets the default canceled result; any other dialog button leaves the user on
		// this screen.
		DialogUtils.showConfirmDialog(this, getString(R.string.SURVEY_SCAN_TTL02), getString(R.string.SURVEY_SCAN_DES02), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId()==R.id.btnExit) {
					finish();
				}
			}
		});
	}

	/**
	 * Ends the screen with a staggered slide: the cloud row moves at once, PUA after 150 ms and
	 * scope after 300 ms, each moving right by the select layout's width over 500 ms while that
	 * layout fades out.
	 */
	private void runScanCompleteAnimation() {
		//이후 터칭되지 않도록 한다.
		findViewById(R.id.rlScanScope).setClickable(false);
		// Rows stop taking clicks before the slide starts, so no toggle can change state while the
		// rows move.
		findViewById(R.id.rlScanPUA).setClickable(false);
		findViewById(R.id.rlScanCloud).setClickable(false);

		//선택 영역을 사라지게 한다.
		final View selectLayout = (ConstraintLayout)findViewById(R.id.layout_scan_select);
		selectLayout.animate().alpha(0f).setDuration(500);

		// The scope row has the longest delay, so when its slide starts all three slides have
		// begun.
		final ViewPropertyAnimator scopAnim = findViewById(R.id.rlScanScope).animate().setDuration(500).setStartDelay(300).translationX(selectLayout.getWidth());
		scopAnim.setListener(new Animator.AnimatorListener() {
			// RESULT_OK is set and the activity finished when this last slide starts, not when it
			// ends, so the caller gets control about 300 ms after the tap.
			@Override
			public void onAnimationStart(Animator animation) {
				//결과를 리턴하고 액티비티를 끝낸다.
				setResult(Activity.RESULT_OK);
				finish();
			}

			@Override
			public void onAnimationEnd(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

		findViewById(R.id.rlScanPUA).animate().setDuration(500).setStartDelay(150).translationX(selectLayout.getWidth());

		findViewById(R.id.rlScanCloud).animate().setDuration(500).translationX(selectLayout.getWidth());
	}

	/**
	 * Writes fixed defaults each time the screen is created: the three scan options off, data
	 * network on and four guard guide options on. Whatever was saved earlier is overwritten each
	 * time this activity starts.
	 */
	private void resetScanPrefs() {
		this.settingManager.setBoolean("preference_scan_detail", false);
		this.settingManager.setBoolean("preference_scan_pua", false);
		this.settingManager.setBoolean("preference_scan_cloud", false);
		this.settingManager.setBoolean("preference_data_network", true);
		com.telsarix.v3esandroid.guardguide.GuardGuidePrefs prefs = new com.telsarix.v3esandroid.guardguide.GuardGuidePrefs(this);
		prefs.saveOption("preference_unknown_src_on", true);
		prefs.saveOption("preference_rooted", true);
		prefs.saveOption("preference_system_lock", true);
		prefs.saveOption("preference_dev_mode_on", true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_avsetup);
		this.settingManager = new SettingManager(this);
		// Runs before any view is read. The toggles' starting checked state still comes from the
		// layout, since nothing here sets them from these values.
		resetScanPrefs();
		//초기화
		this.scanScopeToggle = (ToggleButton)findViewById(R.id.tbScanScope);
		this.scanPuaToggle = (ToggleButton)findViewById(R.id.tbScanPUA);
		this.scanCloudToggle = (ToggleButton)findViewById(R.id.tbScanCloud);
		this.dataNetworkCheckBox = (CheckBox)findViewById(R.id.cbScanSwitchDataNetwork);

		//클릭인터셉트
		this.scanScopeToggle.setClickable(false);
		// Toggles ignore direct taps; their state changes only through the row clicks handled in
		// onClick.
		this.scanPuaToggle.setClickable(false);
		this.scanCloudToggle.setClickable(false);

		// Listeners are attached before the row and text views are looked up. onCheckedChanged
		// uses those views, so no toggle may change state until the lookups below are done.
		this.scanScopeToggle.setOnCheckedChangeListener(this);
		this.scanPuaToggle.setOnCheckedChangeListener(this);
		this.scanCloudToggle.setOnCheckedChangeListener(this);
		this.dataNetworkCheckBox.setOnCheckedChangeListener(this);

		this.scanScopeLayout = (RelativeLayout)findViewById(R.id.rlScanScope);
		this.scanPuaLayout = (RelativeLayout)findViewById(R.id.rlScanPUA);
		this.scanCloudLayout = (RelativeLayout)findViewById(R.id.rlScanCloud);

		this.scanScopeLayout.setOnClickListener(this);
		this.scanPuaLayout.setOnClickListener(this);
		this.scanCloudLayout.setOnClickListener(this);

		this.scanScopeTitle = (TextView)findViewById(R.id.tvScanScope);
		this.scanScopeDesc = (TextView)findViewById(R.id.tvScanScope02);
		this.scanPuaTitle = (TextView)findViewById(R.id.tvScanPUA);
		this.scanPuaDesc = (TextView)findViewById(R.id.tvScanPUA02);
		this.scanCloudTitle = (TextView)findViewById(R.id.tvScanCloud);
		this.scanCloudDesc = (TextView)findViewById(R.id.tvScanCloud02);

		this.dataNetworkDesc = (TextView)findViewById(R.id.tvScanDataNetworkDesc);

		final ImageButton infoImageButton = (ImageButton)findViewById(R.id.helpcloudbtn);
		infoImageButton.setOnClickListener(this);

		((Button)findViewById(R.id.btnScan)).setOnClickListener(this);

		//일본어 지원: tvScanSubTitle 크기 하드 코딩
			Locale locale = Locale.getDefault();
			// For Japanese, the subtitle is fixed at 12dp and the data network description at
			// 10dp; the 10dp lasts only until the checkbox changes, which sets 13dp.
			String languageCode = locale.getLanguage();
				if(languageCode.equals(Locale.JAPANESE.getLanguage()))
				{
						TextView tvScanSubTitle = (TextView)findViewById(R.id.tvScanSubTitle);
						tvScanSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
						this.dataNetworkDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
					}

	}

	@Override
	public void onClick(View view) {
		// Row clicks negate the toggle, so setChecked always changes its state and the listener
		// always fires, which restyles the row and saves the value.
		switch (view.getId()) {
			case R.id.rlScanScope : {
				this.scanScopeToggle.setChecked(!this.scanScopeToggle.isChecked());
			}
			break;
			case R.id.rlScanPUA : {
				this.scanPuaToggle.setChecked(!this.scanPuaToggle.isChecked());
			}
			break;
			case R.id.rlScanCloud : {
				this.scanCloudToggle.setChecked(!this.scanCloudToggle.isChecked());
			}
			break;
			case R.id.helpcloudbtn : {
				showCloudHelpDialog();
			}
			break;
			// Only starts the exit slide; the result is set from the animation listener.
			case R.id.btnScan : {
				//애니메이션을 시작하며 결과를 리턴한다.
				runScanCompleteAnimation();
			}
			break;
		}
	}
}
