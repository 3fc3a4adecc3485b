/*
 * Looks up an installed package's version name and, when built with a callback, its total size
 * through the non-public PackageManager method getPackageSizeInfo, found by reflection.
 * getPackageInfo records the package name and starts the size query. The observer then reads that
 * name to fetch the version and hands both values to the callback in an AppInfo. Only the callback
 * constructor looks up the method, so with the other constructor the size query throws, the
 * exception is swallowed and nothing is delivered.
 */
package com.telsarix.v3esandroid.personaladviser;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;

import java.lang.reflect.Method;

public class ApplicationInfoMgr {	
	private Context context;
	private PackageManager pm;
	private Method __getPackageSizeInfo;
	
	interface ApplicationInfoCallback{
		void onApplicationInfoCallback(AppInfo result);
	}
	
	static class AppInfo{
		private long pkg_size;
		private String version;
		
		public long getPkgSize(){	return pkg_size; }
		public String getVersion(){ return version; }
		
		//Builder Pattern
		public AppInfo setPkgSize(long size){
			pkg_size = size;
			return this;
		}
		public AppInfo setVersion(String ver){
			version = ver;
			return this;
		}
	}
	
	private ApplicationInfoCallback mCallback;	
	private String mPkgName;
	
	ApplicationInfoMgr(Context ctx, ApplicationInfoCallback cb){
		context = ctx;
		mCallback = cb;

		initialize();
	}
	
	ApplicationInfoMgr(Context ctx){
		context = ctx;
		pm = ctx.getPackageManager();
	}
	
	private int initialize(){
		pm = context.getPackageManager();
	
		// getPackageSizeInfo 함수 실행하기 위해 리플렉션 사용
		try {
			__getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", new Class[]{String.class, IPackageStatsObserver.class});
		} catch (Exception e) {
			__getPackageSizeInfo = null;
		}
		return 1;
	}
	
	public void getPackageInfo(String pkg_name){
		mPkgName = pkg_name;
		try {
			__getPackageSizeInfo.invoke(pm, pkg_name, getAllPackageSizeObserver);
		} catch (Exception e1) {
			//nothing to do
		}
	}
	
	private IPackageStatsObserver.Stub getAllPackageSizeObserver = new IPackageStatsObserver.Stub() {
		
		@Override
		public void onGetStatsCompleted(final PackageStats pStats, boolean succeeded) {
			
			// A failed or empty stats result ends here without calling the callback.
			if(pStats == null || !succeeded) return;
			
			PackageInfo info;
			try {
				info = pm.getPackageInfo(mPkgName, 0);
				if(info == null) return;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				return;
			}
			
			// Adds the code, data, external code and external data sizes; for example, 10 + 5 + 0
			// + 2 MB gives 17 MB.
			long pkg_size = pStats.codeSize+pStats.dataSize+pStats.externalCodeSize
					+pStats.externalDataSize;
			
			AppInfo result = new AppInfo()
							.setPkgSize(pkg_size)
							.setVersion(info.versionName);
			
			if(mCallback != null)
				mCallback.onApplicationInfoCallback(result);
		}

	};
	
	/**
	 * Returns null when the package is not installed.
	 */
	public String getPackageVersion(String pkg_name){
		try {
			return pm.getPackageInfo(pkg_name, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
