/*
 * Shows the apps that belong to one personal-adviser category, whose rule name arrives in the
 * launching intent. That name keys the package list in AppAnalysis's category map and selects the
 * enum that indexes the header icon. onCreate builds the toolbar and list, then registers a
 * package-removal receiver; each removal reruns the analysis in an AnalysisAsyncTask, and its
 * callback refreshes the local list, the adapter's copy and the count text. Row taps and the
 * delete and info buttons come back through OnCategoryItemClickListener and open the app detail
 * screen, hand the package to PackageHelper, or open the system settings page.
 */
package com.telsarix.v3esandroid.personaladviser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telsarix.v3esandroid.utils.application.PackageHelper;
import com.telsarix.v3osandroid.R;

import java.util.ArrayList;

public class CategoryDetailActivity extends AppCompatActivity implements CategoryDetailAdapter.OnCategoryItemClickListener {
    /**
     * Rule name of the shown category; it must match a RuleConst.CategoryName constant, because
     * setView passes it to valueOf, which throws on an unknown name.
     */
    private String mRuleName = "";
    private ListView mListView;
    private CategoryDetailAdapter mAdapter;
    /**
     * Package names shown in the list; the adapter holds its own copy, so positions from the
     * adapter index this list only while both are refreshed together, as setView and updateView
     * do.
     */
    private ArrayList<String> mPkgInfo = new ArrayList<>();
    private BroadcastReceiver mReceiver;
    private boolean mNeedToUpdate = false;
    /**
     * Static, so it is shared by every instance of this screen: once one instance has played the
     * guide animation, later instances skip it for the life of the process.
     */
    private static boolean mDoShowAni = false;

    static void setDoShowAni(boolean flag){mDoShowAni = flag;}

    public static void setShowAni(boolean doShow){mDoShowAni = doShow;}

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle(CategorySet.getCategoryNameFromRuleName(this, mRuleName));
            actionBar.setDisplayHomeAsUpEnabled(true);
            //SupportActionBar에 뒤로가기 버튼 출력
        }
    }

    //Pakage 삭제 처리
    private void registerEventReceiver() {
        // The "package" data scheme is needed because removal broadcasts carry a package: URI, and
        // a filter without a scheme would not match them.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(action.equals(Intent.ACTION_PACKAGE_REMOVED)){
                    // Marks the shared analysis as stale before rerunning it; mAnalysisFinished
                    // clears the flag again when the task reports back.
                    AppAnalysis.needToUpdate = true;
                    startAnalysis();
                }
            }
        };
        // Stays registered until finish() unregisters it.
        registerReceiver(mReceiver, intentFilter);
    }

    private void setView() {
        mPkgInfo.clear();
        // A null result (a category with no apps) leaves the list empty, and the count text then
        // shows zero.
        ArrayList<String> tmp_pkg =
                AppAnalysis.getInstance(this).getCategoryInfo().get(mRuleName);
        if (null != tmp_pkg)
            this.mPkgInfo.addAll(tmp_pkg);
        mAdapter = new CategoryDetailAdapter(this, mPkgInfo);
        mAdapter.setOnCategoryItemClickListener(this);
        mListView.setAdapter(mAdapter);

        if (!mDoShowAni) {
            //가이드 애니메이션은 한 번만 지연 후 표시
            Handler hd = new Handler();
            // The 400 ms delay gives the ListView time to bind row 0, which sets the adapter's
            // firstView; without a bound first row, showGuideAnimation returns and does nothing.
            hd.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag is set before the animation starts, so a second setView call during
                    // the delay cannot queue another guide.
                    setDoShowAni(true);
                    mAdapter.showGuideAnimation(new CategoryDetailAdapter.OnGuideAnimationFinish() {
                        @Override
                        public void onAnimationFinish() {
                            //Guide애니매이션 끝난 후 처리할 일 있으면 할 것.
                        }
                    });
                }
            }, 400);
        }

        // The enum's index selects the matching entry in the adviser_category_img_id array, so the
        // array order must follow the enum's indices.
        int nIdx = RuleConst.CategoryName.valueOf(mRuleName).getIndex();

        ImageView icon = (ImageView) findViewById(R.id.icon);
        TypedArray imgs = getResources().obtainTypedArray(R.array.adviser_category_img_id);
        Drawable drawableIcon = imgs.getDrawable(nIdx);
        icon.setImageDrawable(drawableIcon);
        // TypedArray must be recycled after use; the drawable was already taken out.
        imgs.recycle();
        String str = String.format(getString(R.string.ADV_CATE_MSG01), mPkgInfo.size());
        TextView cnt_tx = (TextView) findViewById(R.id.ca_cnt);
        cnt_tx.setText(str);

        TextView info_tx = (TextView) findViewById(R.id.ca_info);
        info_tx.setText(CategorySet.getCategoryDescFromRuleName(this, mRuleName));
    }

    private OnAnalysisCallback mAnalysisFinished = new OnAnalysisCallback() {
        @Override
        public void onAnalysisFinished(int result, int analysisAppCnt) {
            // Runs when the task finishes, after the receiver set the flag and started the
            // analysis.
            AppAnalysis.needToUpdate = false;
            updateView();
            // updateArray only swaps the adapter's data, so this call is what makes the ListView
            // redraw its rows.
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onAnalysisProgress(int processAppCnt) { }
    };

    private void startAnalysis() {
        AnalysisAsyncTask asyncTask = new AnalysisAsyncTask(this);
        asyncTask.setOnAnalysisFinished(mAnalysisFinished);
        asyncTask.execute();
    }

    /**
     * Refreshes the local list, the adapter's copy and the count text, but not the icon or
     * description, which depend only on the rule name.
     */
    private void updateView() {
        ArrayList<String> tmp_pkg =
                AppAnalysis.getInstance(this).getCategoryInfo().get(mRuleName);
        mPkgInfo.clear();
        if (null != tmp_pkg) {
            this.mPkgInfo.addAll(tmp_pkg);
        }
        mAdapter.updateArray(this.mPkgInfo);
        String str = String.format(getString(R.string.ADV_CATE_MSG01), mPkgInfo.size());
        TextView cnt_tx = (TextView) findViewById(R.id.ca_cnt);
        cnt_tx.setText(str);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categorydetail);

        Intent intent = getIntent();
        if(null != intent) {
            // If there is no intent, the toolbar, list and header are never set up, but the
            // receiver below is still registered.
            this.mRuleName = intent.getStringExtra(PersonalAdviserConst.SelectedCategory);
            mListView = (ListView) findViewById(R.id.detail_list);

            initToolbar();
            setView();
        }
        registerEventReceiver();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Slides the screen out to the right, the reverse of the transition used when this screen
        // opens the app detail screen.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);

        // unregisterReceiver throws if the receiver is not registered; any exception here is
        // ignored so that finishing always completes.
        try{
            if(mReceiver != null)
                unregisterReceiver(mReceiver);
        }catch(Exception e){
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The result code is set only when mNeedToUpdate is true; otherwise the caller gets the
        // default result.
        if(mNeedToUpdate) {
            setResult(PersonalAdviserConst.RESULT_NEED_TO_UPDATE, intent);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // The toolbar's up arrow is handled like the back key; every item is reported as handled.
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onCategoryItemClickListener(View v) {
        // v is the row's top layout, whose tag is the DataTag that getView stores there.
        CategoryDetailAdapter.DataTag tag = (CategoryDetailAdapter.DataTag)v.getTag();
        if (mPkgInfo == null)
            return;
        String pkg = mPkgInfo.get(tag.position);
        Intent intent = new Intent(getApplicationContext(), AppDetailActivity.class);
        intent.putExtra(PersonalAdviserConst.SelectedApp, pkg);
        // A result is requested under REQ_ACT_SATUS; onActivityResult only passes it on to the
        // superclass.
        startActivityForResult(intent, PersonalAdviserConst.REQ_ACT_SATUS);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    @Override
    public void onCategoryDelClickListener(View v) {
        if (mPkgInfo == null)
            return;
        // The buttons' tags hold the row position as an Integer, set in getView.
        int position = (int)v.getTag();
        String pkg = mPkgInfo.get(position);
        // If the package is removed, the ACTION_PACKAGE_REMOVED broadcast reaches mReceiver, which
        // reruns the analysis and refreshes the list.
        PackageHelper.uninstallPackage(this, pkg);
    }

    @Override
    public void onCategoryInfoClickListener(View v) {
        if (mPkgInfo == null)
            return;
        int position = (int)v.getTag();
        String pkg = mPkgInfo.get(position);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI names the app whose system details page
        // ACTION_APPLICATION_DETAILS_SETTINGS opens.
        intent.setData(Uri.parse("package:"+pkg));
        startActivity(intent);
    }
}
