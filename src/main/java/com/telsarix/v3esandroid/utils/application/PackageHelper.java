/*
 * Queries PackageManager and ActivityManager for installed and running apps, their APK paths,
 * labels, icons and version, and opens the system uninstall screen. The collect methods append to
 * caller-owned lists so that one app's APK path, package name and, where asked, label share the
 * same index; they return 0 on success and -1 on failure. collectAppPathsAndNames,
 * collectAllAppPaths, collectUserAppPaths and collectAppPathsExcluding only choose arguments for
 * the three private scanners.
 */
package com.telsarix.v3esandroid.utils.application;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PackageHelper {
	
	/**
	 * Includes system apps and adds each app's label as a third parallel list.
	 */
	public static int collectAppPathsAndNames( Context aContext, ArrayList<String> aListAppsFilePath, ArrayList<String> aListAppsPackage, ArrayList<String> aListAppsName ) {
		return collectAppInfo(aContext, aListAppsFilePath, aListAppsPackage, aListAppsName, true);
	}

	/**
	 * Maps every installed app's sourceDir to its package name with no flag filtering; returns
	 * null if the app list cannot be read.
	 */
	public static Map<String, String> getApkPathToPackageMap( Context aContext ) {
		Map<String, String> mAPkToPackageMap = new HashMap<>();
		PackageManager mPackMgr = aContext.getPackageManager();
		List<ApplicationInfo> mPackages = null;

		try {
			mPackages = mPackMgr.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch ( Exception aException ) {
			return null;
		}

		if( null == mPackages ) {
			return null;
		}

		for( ApplicationInfo mAppInfo : mPackages ) {
			mAPkToPackageMap.put(mAppInfo.sourceDir, mAppInfo.packageName);
		}
		return mAPkToPackageMap;
	}

	/**
	 * Returns a new ImageView holding the app's icon, or null when the package cannot be found or
	 * its icon cannot be loaded.
	 */
	public static ImageView getAppIcon( Context aContext, String aPackageName ){
		ImageView mView = new ImageView(aContext);
		PackageManager mPackMgr = aContext.getPackageManager();
		PackageInfo mInfo;

		try {
			mInfo = mPackMgr.getPackageInfo(aPackageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			mView.setImageDrawable(mPackMgr.getApplicationIcon(mInfo.applicationInfo));
		}catch( Exception aException ) {
			mView = null;
		}
		
		return mView;
	}
	
	/**
	 * Falls back to the package name itself when the package is unknown or its label cannot be
	 * loaded.
	 */
	public static String getAppLabel( Context aContext, String aPackageName ){
		PackageManager mPackMgr = aContext.getPackageManager();
		PackageInfo mInfo;
		String mAppPackageLabel = aPackageName;

		try  {
			mInfo = mPackMgr.getPackageInfo(aPackageName, 0 );
			mAppPackageLabel = mInfo.applicationInfo.loadLabel(mPackMgr).toString();
		} catch ( Exception aException ) {
			
		}

		return mAppPackageLabel;
	}
	
	public static int collectAllAppPaths( Context aContext, ArrayList<String> aListAppsFilePath, ArrayList<String> aListAppsPackage ) {
		return collectAppPaths(aContext, aListAppsFilePath, aListAppsPackage, true);
	}

	/**
	 * Skips system apps, apps with bit 0x20000000 set in flags, and any package whose name
	 * contains aExcludedAppPackage as a substring, so "com.example" also drops "com.example.tool".
	 */
	public static int collectAppPathsExcluding( Context aContext, ArrayList<String> aListAppsFilePath, ArrayList<String> aListAppsPackage, String aExcludedAppPackage ) {
		return collectAppPathsFiltered(aContext, aListAppsFilePath, aListAppsPackage, false, true, aExcludedAppPackage);
	}
	
	public static int collectUserAppPaths( Context aContext, ArrayList<String> aListAppsFilePath, ArrayList<String> aListAppsPackage ) {
		return collectAppPaths(aContext, aListAppsFilePath, aListAppsPackage, false);
	}	
	
	/**
	 * Returns the app's sourceDir, or null when the package is not installed.
	 */
	public static String getApkPath( Context aContext,String aPackageName )
	{
		PackageManager mPackMgr = aContext.getPackageManager();
        PackageInfo mInfo;
        try {
            mInfo = mPackMgr.getPackageInfo(aPackageName, PackageManager.GET_CONFIGURATIONS);
            if( null != mInfo )
            	return mInfo.applicationInfo.sourceDir;

        }catch(Exception aException) {
        }
        
        return null;
	}

	/**
	 * Returns the first app whose sourceDir equals aApkPath ignoring case, or null when none
	 * matches or the list cannot be read; apps whose flags equal 0 are never matched.
	 */
	public static String findPackageByApkPath( Context aContext, String aApkPath ) {
		String mPackageName = null;
		final PackageManager mPackMgr = aContext.getPackageManager();
		List<ApplicationInfo> aListPacks = null;

		try {
			aListPacks = mPackMgr.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);

			if( null == aListPacks ) {
				return null;
			}
		}catch  ( Exception e ) {
			return mPackageName;
		}

		for( ApplicationInfo aPack : aListPacks ) {
			if( 0 == aPack.flags ) {
				continue;
			}
			if( null == aPack.sourceDir || null == aPack.packageName ) {
				continue;
			}

			if( true == aPack.sourceDir.equalsIgnoreCase(aApkPath) ) {
				mPackageName = aPack.packageName;
				break;
			}
		}
		aListPacks.clear();

		return mPackageName;
	}
	
	/**
	 * Apps whose flags equal 0 are skipped, and with aIncludeSysApp false so is any app with
	 * FLAG_SYSTEM set. Entries missing sourceDir or packageName go into no list, which keeps the
	 * three lists index-aligned.
	 */
	private static int collectAppInfo( Context aContext, ArrayList<String> aListAppsFilePath, ArrayList<String> aListAppsPackage, ArrayList<String> aListAppNames, boolean aIncludeSysApp) {
		int aRet = 0;
		
		final PackageManager mPackMgr = aContext.getPackageManager();
		List<ApplicationInfo> aListPacks = null;
		
		try {  
			aListPacks = mPackMgr.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch  ( Exception e ){
			return -1;		
		}
		
		if( null == aListPacks ) {
			return -1;
		}
		
		for( ApplicationInfo aPack : aListPacks ) {
			if( 0 == aPack.flags ) {
				continue;
			}
			
			if( ( false == aIncludeSysApp ) && ( 0 < ( ApplicationInfo.FLAG_SYSTEM & aPack.flags ) ) ) {
				continue;
			}
			
			if( null != aPack.sourceDir && null != aPack.packageName ) {
				aListAppsFilePath.add(aPack.sourceDir);
				aListAppsPackage.add(aPack.packageName);
				// The label is converted to a String from whatever CharSequence
				// type loadLabel returns.
				aListAppNames.add(aPack.loadLabel(mPackMgr).toString());
			}
		}

		return aRet;
	}
	
	/**
	 * Same filtering as collectAppInfo but fills only paths and package names; collectAllAppPaths
	 * calls it with system apps included, collectUserAppPaths without.
	 */
	private static int collectAppPaths( Context aContext, ArrayList<String> aListAppsFilePath, ArrayList<String> aListAppsPackage, boolean aIncludeSysApp) {
		int aRet = 0;
		
		final PackageManager mPackMgr = aContext.getPackageManager();
		List<ApplicationInfo> aListPacks = null;
		
		try {  
			aListPacks = mPackMgr.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch  ( Exception e ){
			return -1;		
		}
		
		if( null == aListPacks ) {
			return -1;
		}
		
		for( ApplicationInfo aPack : aListPacks ) {
			if( 0 == aPack.flags ) {
				continue;
			}
			
			if( ( false == aIncludeSysApp ) && ( 0 < ( ApplicationInfo.FLAG_SYSTEM & aPack.flags ) ) ) {
				continue;
			}
			
			if( null != aPack.sourceDir && null != aPack.packageName ) {
				aListAppsFilePath.add(aPack.sourceDir);
				aListAppsPackage.add(aPack.packageName);
			}
		}

		return aRet;
	}
	
	/**
	 * Like collectAppPaths, plus two more skips: the 0x20000000 flag bit when aExcludeProtectedApp
	 * is true, and package names containing aExcludedAppPackage when it is not null.
	 */
	private static int collectAppPathsFiltered( Context aContext, ArrayList<String> aListAppsFilePath, ArrayList<String> aListAppsPackage, boolean aIncludeSysApp, boolean aExcludeProtectedApp, String aExcludedAppPackage ) {
		int aRet = 0;
		
		final PackageManager mPackMgr = aContext.getPackageManager();
		List<ApplicationInfo> aListPacks = null;
		
		try {  
			aListPacks = mPackMgr.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch ( Exception e ) {
			return -1;		
		}
		
		if( null == aListPacks ) {
			return -1;
		}
		
		for( ApplicationInfo aPack : aListPacks ) {
			if( 0 == aPack.flags ) {
				continue;
			}
			
			if( ( false == aIncludeSysApp ) && ( 0 < ( ApplicationInfo.FLAG_SYSTEM & aPack.flags ) ) ) {
				continue;
			}
			
			if( ( true == aExcludeProtectedApp ) && ( ( aPack.flags & 0x20000000 ) != 0 ) ) {
				continue;
			}
			
			if( ( null != aExcludedAppPackage ) && ( true == aPack.packageName.contains(aExcludedAppPackage) ) ) {
				continue;
			}
			
			if( null != aPack.sourceDir && null != aPack.packageName ) {
				aListAppsFilePath.add(aPack.sourceDir);
				aListAppsPackage.add(aPack.packageName);
			}
		}

		return aRet;
	}
	
	/**
	 * Reads this app's own versionCode; 0 if the lookup fails.
	 */
	public static int getAppVersionCode( Context aContext ) {	
		PackageInfo mInfo;
		int aVersionCode = 0;

		try  {
			mInfo = aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), PackageManager.GET_META_DATA);
			aVersionCode = mInfo.versionCode;
		} catch ( Exception aException ) { }
		
		return aVersionCode;
	}
	
	/**
	 * Returns null when the package is not installed; only NameNotFoundException is caught, so
	 * other exceptions reach the caller.
	 */
	public static String getPackageLabel( Context aContext, String aPkgName ) {
		PackageManager mPackMgr = aContext.getPackageManager();
		PackageInfo mInfo = null;
		String aAppPackageLabel = null;
		
		try {
            mInfo = mPackMgr.getPackageInfo(aPkgName, PackageManager.GET_CONFIGURATIONS);
            if( null != mInfo ) {
            	aAppPackageLabel = mPackMgr.getApplicationLabel(mPackMgr.getApplicationInfo(mInfo.packageName, PackageManager.GET_META_DATA)).toString();
            }
        } catch( PackageManager.NameNotFoundException e ) { }

		return aAppPackageLabel;
	}
	
	public static String lookupPackageByApkPath( Context aContext, String aApkPath ) {
		return findPackageByApkPath(aContext,aApkPath);
	}
		
	/**
	 * Adds the APK path and package name for each package of each running process, with no
	 * duplicate check. A failed lookup sets the result to -1 and skips the rest of that process's
	 * packages, but entries already added stay and the next process is still scanned.
	 */
	public static int collectRunningAppPaths( Context aContext, ArrayList<String> aListAppsFilePath, ArrayList<String> aListAppsPackage ) {
        List<ActivityManager.RunningAppProcessInfo> mProcesses = null;
		ActivityManager mAM = null;
		PackageManager mPackMgr = null;
		PackageInfo mInfo;
		int mLength = 	0;
		int aRet = 0;
		
		mPackMgr = aContext.getPackageManager();
		mAM = (ActivityManager)aContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        
        //Get a list of running apps
        mProcesses = mAM.getRunningAppProcesses();
        mLength = mProcesses.size();

        for( int i=0; i<mLength; i++ ) {
     	   ActivityManager.RunningAppProcessInfo mProcess = mProcesses.get(i);
     	   try {  
     	        for( int j=0; j<mProcess.pkgList.length; j++ ) {
	     	        mInfo = mPackMgr.getPackageInfo(mProcess.pkgList[j], PackageManager.GET_CONFIGURATIONS);
	     	        aListAppsFilePath.add(mInfo.applicationInfo.sourceDir);
	     	        aListAppsPackage.add(mInfo.packageName);
     	       }
     	   } catch ( Exception aException ) {
     		   aRet = -1;
     	   }
        }
		return aRet;
	}


	/**
	 * aPackages is a comma-separated list split without trimming, so "a, b" checks " b" with its
	 * leading space. Returns true at the first installed package and false when none is found.
	 */
	public static boolean isAnyPackageInstalled( Context aContext, String aPackages ) {
		PackageManager mPackMgr = aContext.getPackageManager();
		boolean aInstalled = false;

		try {
			String aPackageArray[] = aPackages.split(",");
			for( int i=0; i<aPackageArray.length; i++ ) {
				// a missing package must not stop the check of the remaining ones
				try {
					if( null != mPackMgr.getPackageInfo(aPackageArray[i], PackageManager.GET_CONFIGURATIONS) ) {
						return true;
					}
				} catch( PackageManager.NameNotFoundException aNotFound ) { }
			}
		} catch( Exception aException ) { }

		return aInstalled;
	}

	/**
	 * Opens the system uninstall prompt through ACTION_DELETE with a package: URI;
	 * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as a service.
	 */
	public static void uninstallPackage(Context aContext, String aPackageName ) {
		Intent mIntent = new Intent(Intent.ACTION_DELETE);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mIntent.setData(Uri.fromParts("package", aPackageName, null));
		aContext.startActivity(mIntent);
	}
}
