/*
 * Reports the free space on the primary external storage volume, using StatFs on the path from
 * Environment.getExternalStorageDirectory.
 */
package com.telsarix.v3esandroid.utils;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtils {
    public static final long MIN_AVAILABLE_SPACE = 50000000;
    
    public static long getAvailableSpace() {
    	StatFs stat = new StatFs(getExternalStoragePath());
        long freeSpace = 0L;

        // Only getAvailableBytes is guarded; a failure there returns 0, while errors from building
        // StatFs reach the caller.
        try{
        	freeSpace = stat.getAvailableBytes();
        }catch( Exception aException ){
        }

        return freeSpace;
    }

    public static String getExternalStoragePath() {
    	return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
