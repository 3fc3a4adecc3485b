/*
 * Shows the analysis results for one app, whose package name arrives in the SelectedApp extra.
 * onCreate reads the app's version and uses CategorySet to turn each rule name that AppAnalysis
 * recorded for the package into a category entry. onResume's setView then fills the toolbar, label
 * and icon, and builds the expandable list with one group per category and its description as the
 * single child. Buttons uninstall the app or open its settings page. A package-removal receiver,
 * registered in onCreate and unregistered in finish, closes the screen when this app goes away.
 */
package com.telsarix.v3esandroid.personaladviser;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telsarix.v3esandroid.utils.application.PackageHelper;
import com.telsarix.v3osandroid.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;

public class AppDetailActivity extends AppCompatActivity implements View.OnClickListener {

	private String mAppPkgName;
	private BroadcastReceiver mReceiver; 
	private HashMap<String, ArrayList<String>> mAppInfo;
	private ArrayList<CategoryInfo> categoryArray = new ArrayList<CategoryInfo>();

	private AppDetailExpandableAdapter mAdapter;
	private ExpandableListView mListView;
	
	/**
	 * One list row: ruleName selects the icon, categoryName is the group title and categoryDesc
	 * the child text.
	 */
	class CategoryInfo{
		String ruleName;
		String categoryName;
		String categoryDesc;
		
		CategoryInfo(String rule, String category, String desc){
			ruleName = rule;
			categoryName = category;
			categoryDesc = desc;
		}
	}
	
	private void registerEventReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		
		mReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context ctx, Intent intent){
				// Only removal of the app shown closes this screen.
				Uri data = intent.getData();
				if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) && data != null && mAppPkgName.equals(data.getSchemeSpecificPart()))
					finish();
			}
		};
		
		registerReceiver(mReceiver, filter);
	}
	
	/**
	 * Runs on every onResume, so each return to the screen re-binds the toolbar and buttons and
	 * replaces the adapter with one built from the current entries.
	 */
	private void setView(){
		PackageManager pm = getPackageManager();
		//ActivityBar
		Toolbar tool = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(tool);
		ActionBar action = getSupportActionBar();
		action.setTitle(R.string.ADV_TOP_TTL01);
		action.setDisplayHomeAsUpEnabled(true);
		
		//App Info
		ImageView icon = (ImageView)findViewById(R.id.app_icon);
		TextView name = (TextView)findViewById(R.id.app_name);
		// If the package is no longer installed, the label and icon keep their layout defaults.
		try{
			ApplicationInfo app = pm.getApplicationInfo(mAppPkgName, 0);
			name.setText(app.loadLabel(pm));
			icon.setImageDrawable(pm.getApplicationIcon(mAppPkgName));
		}catch(PackageManager.NameNotFoundException nnfe){
			//nothing to do
		}
		
		//category list
		mListView = (ExpandableListView)findViewById(R.id.per_list);
		mAdapter = new AppDetailExpandableAdapter(categoryArray);
		mListView.setAdapter(mAdapter);
		
		((Button)findViewById(R.id.del_btn)).setOnClickListener(this);
		((Button)findViewById(R.id.info_btn)).setOnClickListener(this);
	}
	
	class AppDetailExpandableAdapter extends BaseExpandableListAdapter{
		LayoutInflater inflater;
		
		ArrayList<CategoryInfo> categoryInfo;
		
		public AppDetailExpandableAdapter(ArrayList<CategoryInfo> array){
			// The adapter copies the list, so entries added later only show once a new adapter is
			// built.
			categoryInfo = new ArrayList<CategoryInfo>(array);
			inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		}
		
		@Override
		public Object getChild(int groupPostion, int childPostion) {
			return categoryInfo.get(groupPostion).categoryDesc;
		}

		@Override
		public long getChildId(int groupPostion, int childPostion) {
			return childPostion;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			if(convertView == null){
				convertView = inflater.inflate(R.layout.item_appdetail_child, parent, false);
			}
			TextView desc = (TextView)convertView.findViewById(R.id.desc);
			desc.setText(categoryInfo.get(groupPosition).categoryDesc);
			return convertView;
		}

		/**
		 * Every group has exactly one child, its description, which is why getChild and
		 * getChildView ignore the child position.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return categoryInfo.get(groupPosition).categoryName;
		}

		@Override
		public int getGroupCount() {
			return categoryInfo.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = inflater.inflate(R.layout.item_appdetail_group, parent, false);
			}
			
			ImageView icon = (ImageView)convertView.findViewById(R.id.icon);
			String ruleName = categoryInfo.get(groupPosition).ruleName;
			// ruleName must be the name of a RuleConst.CategoryName constant, or valueOf throws
			// IllegalArgumentException; the constant's index selects the drawable in
			// adviser_category_img_id.
			int resID = RuleConst.CategoryName.valueOf(ruleName).getIndex();
			TypedArray ta = AppDetailActivity.this.getResources().obtainTypedArray(R.array.adviser_category_img_id);
			icon.setImageDrawable(ta.getDrawable(resID));
			// The typed array is recycled once the drawable is taken, as TypedArray requires.
			ta.recycle();
			
			TextView desc = (TextView)convertView.findViewById(R.id.titlelayout);
			ImageView arrow = (ImageView)convertView.findViewById(R.id.arrow);
			View view = convertView.findViewById(R.id.divider);
			if(isExpanded){
				arrow.setImageResource(R.drawable.list_fold);
				view.setVisibility(View.INVISIBLE);
			}else{
				arrow.setImageResource(R.drawable.list_unfold);
				view.setVisibility(View.VISIBLE);
			}
			desc.setText(categoryInfo.get(groupPosition).categoryName);
			
			return convertView;
			
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
		
	}
	
	/**
	 * Opens the system settings page for the package through the application-details action and a
	 * "package:" URI.
	 */
	private void startAppDetailPage(String pkg_name){
		Intent i = new Intent();
		i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		Uri pkgUri = Uri.parse("package:"+pkg_name);
		i.setData(pkgUri);
		
		startActivity(i);
	}
	
	/**
	 * The slide transition is set right after super.finish so it applies to this exit. The
	 * IllegalArgumentException from an already unregistered receiver is ignored, so a second
	 * finish does not crash.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		try{
			unregisterReceiver(mReceiver);
		}catch(IllegalArgumentException iae){
			//nothing to do
		}
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.del_btn:
			// If no activity handles the uninstall request, the exception is recorded to
			// Crashlytics instead of crashing the screen.
			try {
				PackageHelper.uninstallPackage(this, mAppPkgName);
			} catch (ActivityNotFoundException activityNotFound) {
				FirebaseCrashlytics.getInstance().recordException(activityNotFound); // crashlytics
			}
			break;
		case R.id.info_btn:
			startAppDetailPage(mAppPkgName);
			break;
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appdetail);
		
		mAppPkgName = getIntent().getStringExtra(PersonalAdviserConst.SelectedApp);
		
		ApplicationInfoMgr infoMgr = new ApplicationInfoMgr(this);
		// getPackageVersion returns null for a missing package, which String.format prints as
		// "null".
		String pkg_ver = infoMgr.getPackageVersion(mAppPkgName);
		TextView view = (TextView) findViewById(R.id.app_version);
		view.setText(String.format(getString(R.string.ADV_DESC_TXT012), pkg_ver));
		
		// Reads the singleton's live result map, so the latest scan decides what is shown; a
		// package with no entry leaves the list empty.
		mAppInfo = AppAnalysis.getInstance(this).getAppplicationInfo();
		if(mAppInfo != null){
			ArrayList<String> info = mAppInfo.get(mAppPkgName);
			if(info != null){
				for(String ruleName : info){
					String category = CategorySet.getCategoryNameFromRuleName(this, ruleName);
					// Rule names that CategorySet cannot map to a category name are skipped.
					if(category != null){
						String desc = CategorySet.getCategoryDescFromRuleName(this, ruleName);
						categoryArray.add(new CategoryInfo(ruleName, category, desc));
					}
				}
			}
		}
		
		registerEventReceiver();
	}
	
	/**
	 * Home acts as back, and every item is reported as handled by returning true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		if(item.getItemId() == android.R.id.home)
			onBackPressed();
		return true;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		setView();
	}

}
