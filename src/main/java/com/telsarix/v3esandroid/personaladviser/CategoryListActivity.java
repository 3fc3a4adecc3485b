/*
 * Shows a list of privacy categories, each row with an icon, a name and the number of apps that
 * fall into it, and opens a detail screen for the tapped category. onCreate builds the views with
 * every count at zero and starts an AnalysisAsyncTask. onStart refreshes the rows from whatever
 * AppAnalysis already holds, and the task's callback refreshes them again when the analysis ends.
 * Row order comes from the adviser_category_id array, and CategorySet maps each of those ids to
 * the rule category name that AppAnalysis keys its results by.
 */
package com.telsarix.v3esandroid.personaladviser;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telsarix.v3osandroid.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView mListView;
	/**
	 * Category id to rule category name, from CategorySet.get; getCategoryListItem reads it, so it
	 * must be set before the adapter is first built.
	 */
	private HashMap<String, String> mCategorySet;
	private ProgressBar mProgress;
	private CategoryListAdapter mAdapter;
	/**
	 * Rule category name to the apps in it, from AppAnalysis.getCategoryInfo; while it is null,
	 * every row count is zero.
	 */
	private HashMap<String, ArrayList<String>> mCategoryMap;

	// 분석 완료 콜백 설정
	private OnAnalysisCallback mAnalysisFinished = new OnAnalysisCallback() {

		// Fades out the progress bar, reloads the category map and redraws every row; a result
		// other than SUCCESS shows a toast with the code, but the rows are still filled from
		// whatever AppAnalysis returned.
		public void onAnalysisFinished(int result, int analysisAppCnt) {

			mProgress.startAnimation(hide(800));

			mCategoryMap = AppAnalysis.getInstance(CategoryListActivity.this).getCategoryInfo();

			if (result != RuleConst.SUCCESS) {
				Toast.makeText(getApplicationContext(), "Parse Error : " + result, Toast.LENGTH_SHORT).show();
			}

			mAdapter.replaceItems(getCategoryListItem());
			mAdapter.notifyDataSetChanged();

			// Resets the shared AppAnalysis flag once the rows reflect the new results.
			AppAnalysis.needToUpdate = false;
		}

		public void onAnalysisProgress(int processAppCnt) {
			TextView totalAppView = (TextView)findViewById(R.id.total_app);
			totalAppView.setText(processAppCnt + "");
		}
	};

	/**
	 * Keeps its own copy of the rows; after replaceItems the caller must call notifyDataSetChanged
	 * for the list to redraw.
	 */
	class CategoryListAdapter extends BaseAdapter
	{
		LayoutInflater mInflater;
		ArrayList<CategoryListItems> mItemArray = new ArrayList<CategoryListItems>();

		public CategoryListAdapter(Context context, ArrayList<CategoryListItems> arr) {
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mItemArray.addAll(arr);
		}

		public int getCount() {
			return mItemArray.size();
		}

		public Object getItem(int idx) {
			return mItemArray.get(idx);
		}

		/**
		 * Every row reports id 0, so onItemClick finds the row through the view tag instead.
		 */
		public long getItemId(int arg0) {
			return (long)0;
		}

		public View getView(int idx, View repeatView, ViewGroup parent) {
			if(repeatView == null)
			{
				repeatView = mInflater.inflate(R.layout.item_categorylist, parent, false);
			}

			((TextView)repeatView.findViewById(R.id.name)).setText(CategoryListItems.getCategoryName(mItemArray.get(idx)));

			ImageView iconView = (ImageView)repeatView.findViewById(R.id.icon);
			// The icon is picked by row position, so the image array must list icons in the same
			// order as adviser_category_id and be at least as long; the TypedArray is recycled
			// after the one lookup.
			TypedArray images = getResources().obtainTypedArray(R.array.adviser_category_img_id);
			iconView.setImageDrawable(images.getDrawable(idx));
			images.recycle();

			((TextView)repeatView.findViewById(R.id.count)).setText(""+CategoryListItems.getItemCount(mItemArray.get(idx)));
			// The tag carries the row's item, so a click can find its category without using the
			// position.
			repeatView.setTag(mItemArray.get(idx));
			return repeatView;
		}

		public void replaceItems(ArrayList<CategoryListItems> arr) {
			mItemArray.clear();
			mItemArray.addAll(arr);
		}

	}

	/**
	 * ca_name holds the category id string from adviser_category_id, which is also the text shown
	 * in the row; count is the number of apps mapped to that category.
	 */
	class CategoryListItems
	{
		private String ca_name;
		private int count;

		public CategoryListItems(String name, int cnt) {
			this.ca_name = name;
			this.count = cnt;
		}

		static String getCategoryName(CategoryListItems category_name){
			return category_name.ca_name;
		}
		static int getItemCount(CategoryListItems item){
			return item.count;
		}
	}

	public void finish()
	{
		super.finish();
		// Slides out to the right, mirroring the slide used when the detail screen opens.
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 닫기
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categorylist);
		// initView must run first, because startAnalysis hands mProgress to the task and the
		// callback uses mAdapter.
		initView();
		startAnalysis();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The category id is mapped to its rule name; an id with no pairing gives null, and the
		// tap then does nothing.
		String ruleName = CategorySet.getRuleNameFromCategoryName(this, CategoryListItems.getCategoryName(((CategoryListItems)view.getTag())));
		if (ruleName != null) {
			Intent detailIntent = new Intent(getApplicationContext(), CategoryDetailActivity.class);
			detailIntent.putExtra(PersonalAdviserConst.SelectedCategory, ruleName);
			// The detail screen receives the rule name, not the id; its result returns to
			// onActivityResult, which only passes it to the superclass.
			startActivityForResult(detailIntent, PersonalAdviserConst.REQ_ACT_SATUS);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);
		if(item.getItemId() == android.R.id.home)
		{
			onBackPressed();
		}

		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on each return to the screen, so the counts can show AppAnalysis data from before
		// the task finishes.
		updateView();
	}

	public void startAnalysis() {
		AnalysisAsyncTask asyncTask = new AnalysisAsyncTask(this);
		asyncTask.setOnAnalysisFinished(mAnalysisFinished);
		asyncTask.setProgressBar(mProgress);
		asyncTask.execute();
	}

	/**
	 * Builds one row per id, in resource order. Example: if an id maps to rule name R and
	 * mCategoryMap holds three apps under R, the row shows 3; if mCategoryMap is null or has no
	 * entry for R, the row shows 0.
	 */
	private ArrayList<CategoryListItems> getCategoryListItem() {

		ArrayList<CategoryListItems> list = new ArrayList<CategoryListItems>();

		String[] dispCategoryIndex = getResources().getStringArray(R.array.adviser_category_id);

		for (int i = 0; i < dispCategoryIndex.length; i++) {
			String index = dispCategoryIndex[i];
			String detailCategoryName = mCategorySet.get(index);

			if (mCategoryMap != null) {
				if (mCategoryMap.get(detailCategoryName) == null) {
					list.add(new CategoryListItems(index, 0));
				} else {
					list.add(new CategoryListItems(index, mCategoryMap.get(detailCategoryName).size()));
				}
			} else {
				list.add(new CategoryListItems(index, 0));
			}
		}

		return list;
	}
	private Animation hide(int duration) {
		AlphaAnimation anim = new AlphaAnimation(1, 0);
		anim.setDuration(duration);
		// fillAfter keeps the view at zero alpha after the fade, since its visibility is never
		// changed.
		anim.setFillAfter(true);

		return anim;
	}

	private void initToolbar(){

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		androidx.appcompat.app.ActionBar localActionBar=getSupportActionBar();
		if(localActionBar!=null)
		{
			localActionBar.setTitle(R.string.ADV_TOP_TTL01);
			localActionBar.setDisplayHomeAsUpEnabled(true);
		}
	}
	private void initView() {

		initToolbar();

		mProgress = (ProgressBar)findViewById(R.id.progressbar);

		mCategorySet = CategorySet.get(this);

		mListView = (ListView)findViewById(R.id.category_list);
		mListView.setOnItemClickListener(this);

		// mCategoryMap is still null here, so the first rows all show 0.
		mAdapter = new CategoryListAdapter(getApplicationContext(), getCategoryListItem());
		mListView.setAdapter(mAdapter);
	}

	private void updateView() {
		int totalApp = AppAnalysis.getInstance(CategoryListActivity.this).getAppplicationInfo().size();
		mCategoryMap = AppAnalysis.getInstance(this).getCategoryInfo();
		mAdapter.replaceItems(getCategoryListItem());
		mAdapter.notifyDataSetChanged();
		TextView totalAppView = (TextView)findViewById(R.id.total_app);
		totalAppView.setText(totalApp + "");
	}
}
