/*
 * Runs the privacy-rule scan of installed apps on a background thread, using the shared
 * AppAnalysis instance for both rule loading and per-app evaluation. Rules are loaded first, and a
 * nonzero load code is returned at once. In that case the finish callback receives that code along
 * with the result count left from any earlier scan. Otherwise old results are cleared, each
 * non-system app other than this one is analyzed, and percentages go to the optional progress bar.
 */
package com.telsarix.v3esandroid.personaladviser;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import java.util.List;

public class AnalysisAsyncTask extends AsyncTask<Void, Integer, Integer>{
	private Context mCtx;
	private OnAnalysisCallback mFinished;
	private ProgressBar mProgress;
	private static AppAnalysis mAnalysis;
	
	private int FinishPercent = 100;
	private int done_app_cnt;
	
	public AnalysisAsyncTask(Context ctx){
		mCtx = ctx;
		mAnalysis = AppAnalysis.getInstance(ctx);
	}
	
	@Override
	protected void onPreExecute(){
		super.onPreExecute();
	}
	
	public void setOnAnalysisFinished(OnAnalysisCallback func){
		mFinished = func;
	}
	
	public void setProgressBar(ProgressBar progress){
		mProgress = progress;
	}
	
	@Override
	protected Integer doInBackground(Void... param){
		// 백그라운드 처리
		int ret = mAnalysis.parseRule(mCtx);
		if(ret != 0)
			return ret;
		
		AppAnalysis.needToUpdate = false;
		List<ApplicationInfo> app_list = mCtx.getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		int app_cnt = app_list.size();
		mAnalysis.clearResult();
		String my_pkg = mCtx.getApplicationInfo().packageName;
		for(ApplicationInfo app_info : app_list){
			// 시스템 어플리케이션과 자기 자신은 분석 대상에서 제외
			if((app_info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) continue;
			else if(app_info.packageName.equals(my_pkg)) continue;
			else{
				mAnalysis.analysis(mCtx, app_info);
				done_app_cnt++;
				// app_cnt counts every listed app, including skipped ones, so with 40 listed apps
				// the 4th analyzed app publishes 100*4/40 = 10.
				int per = (int)((FinishPercent * done_app_cnt)/app_cnt);
				publishProgress(per);
			}
		}	
		return ret;
	}
	
	@Override
	protected void onPostExecute(Integer lastPer){
		super.onPostExecute(lastPer);
		if(mFinished != null)
			mFinished.onAnalysisFinished(lastPer,  mAnalysis.getAppplicationInfo().size());
	}
	
	@Override
	protected void onProgressUpdate(Integer...param){
		if(mProgress != null){
			mProgress.setProgress(param[0]);
			mFinished.onAnalysisProgress(mAnalysis.getAppplicationInfo().size());
		}
	}
	
}
