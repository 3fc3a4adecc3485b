/*
 * Reports device and network facts through TelephonyManager, ConnectivityManager and Build, and
 * finds removable storage mount points. getMountedStoragePaths keeps only those /proc/mounts
 * entries whose mount point is also in the candidate list from getStoragePaths, which merges
 * environment variables with /etc/vold.fstab entries. The candidate list and the phone type are
 * cached in static fields on first use and never refreshed, so later changes go unseen.
 */
package com.telsarix.v3esandroid.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;

import android.util.Log;

public class DeviceInfo {

    // 0: not resolved yet, 1: no device id, 2: no phone radio, 3: phone
    private static int phoneType = 0;
    /**
     * Candidate storage paths, filled by getStoragePaths on the first getMountedStoragePaths call
     * and reused afterwards.
     */
    private static ArrayList<String> storagePaths = null;

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns mount points backed by a fuse, block or media_rw device that are also candidate
     * paths, without duplicates, or null if none match. For example "/dev/fuse /storage/sdcard1
     * fuse rw 0 0" adds /storage/sdcard1 when that path is a candidate.
     */
    public static ArrayList<String> getMountedStoragePaths() {
        ArrayList<String> mList = new ArrayList<>();
        InputStreamReader mInputStreamReader = null;
        FileInputStream mFiStream = null;
        BufferedReader mReader =  null;

        if( null == storagePaths ) {
            storagePaths = getStoragePaths();
        }

        try {
            mFiStream = new FileInputStream("/proc/mounts");
            mInputStreamReader = new InputStreamReader(mFiStream, "UTF-8");
            mReader = new BufferedReader(mInputStreamReader);
            String aReadedText = null;
            String aMountPath = null;
            boolean aValidPath = false;
            while( null != (aReadedText = mReader.readLine()) ) {
                if( 0 == aReadedText.trim().length() )
                    continue;

                StringTokenizer mReadedTextParser = new StringTokenizer(aReadedText, " \t\n");
                if( false == mReadedTextParser.hasMoreElements() )
                    continue;

                // The first token is the mount source device; only lines whose device starts with
                // one of the three prefixes go further.
                aReadedText = mReadedTextParser.nextToken().trim();

                aValidPath = false;
                if( null != aReadedText && (
                        aReadedText.startsWith("/dev/fuse") ||
                                aReadedText.startsWith("/dev/block") ||
                                aReadedText.startsWith("/mnt/media_rw"))) {
                    aValidPath = true;
                }

                if( false == aValidPath ) {
                    continue;
                }

                if( true == mReadedTextParser.hasMoreElements() ) {
                    aMountPath = mReadedTextParser.nextToken().trim();

                    if( null == aMountPath )
                        continue;

                    // A third token must follow the mount path, so a line holding only device and
                    // path is ignored.
                    if( true == mReadedTextParser.hasMoreElements() &&
                            true == storagePaths.contains(aMountPath) &&
                            false == mList.contains(aMountPath)) {
                        mList.add(aMountPath);
                    }
                }
            }

            mReader.close();
        } catch (Exception aException) {
            // On a read error the reader is closed and whatever was collected before the error is
            // still returned.
            if( null != mReader ) {
                try {
                    mReader.close();
                } catch ( IOException e ) {
                    e.printStackTrace();
                }
            }
        }

        if( true == mList.isEmpty() ) {
            return null;
        } else {
            return mList;
        }
    }

    public static String getDeviceId(Context aCtx) {
        TelephonyManager mTm = (TelephonyManager)aCtx.getSystemService(Context.TELEPHONY_SERVICE);

        return mTm.getDeviceId();
    }

    public static String getNetworkOperator(Context aCtx) {
        TelephonyManager mTm = (TelephonyManager)aCtx.getSystemService(Context.TELEPHONY_SERVICE);

        return mTm.getNetworkOperator();
    }

    public static String getPhoneNumber(Context aCtx) {
        TelephonyManager mTm = (TelephonyManager)aCtx.getSystemService(Context.TELEPHONY_SERVICE);

        return mTm.getLine1Number();
    }

    /**
     * Resolves once and caches: 1 when there is no TelephonyManager or no device id, 2 when there
     * is a device id but no phone radio, 3 otherwise. Later calls return the cached value without
     * touching the context.
     */
    public static int getPhoneType(Context aCtx) {
        if( 0 != phoneType )
            return phoneType;

        TelephonyManager mTm = (TelephonyManager)aCtx.getSystemService(Context.TELEPHONY_SERVICE);

        if( mTm != null && mTm.getDeviceId() != null ){
            if(  TelephonyManager.PHONE_TYPE_NONE == mTm.getPhoneType() ) {
                phoneType = 2;
            } else {
                phoneType = 3;
            }
        }else{
            phoneType = 1;
        }

        return phoneType;
    }

    // -1: not connected, 0: connected but not over Wi-Fi, 1: Wi-Fi
    public static int getNetworkType(Context aContext) {
        int  aType = -1;
        ConnectivityManager mManager = (ConnectivityManager)aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, which leaves the result at
        // -1.
        NetworkInfo mNi = mManager.getActiveNetworkInfo();
        if( null != mNi && true == mNi.isConnected() ) {
            aType = 0;

            // A Wi-Fi link that is only connecting still gives 1, as long as some active network
            // is connected.
            if( mManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null &&
                    true == mManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting() ) {
                aType = 1;
            }
        }

        return aType;
    }

    public static boolean isNetworkConnected(Context aContext)
    {
        ConnectivityManager mManager = (ConnectivityManager)aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNi = mManager.getActiveNetworkInfo();
        if( null == mNi || true != mNi.isConnected() ) {
            return false;
        }

        return true;
    }

    /**
     * getSubscriberId and getSimSerialNumber read SIM data only when getSimState equals this
     * value, and return null for any other state.
     */
    private static final int SIM_STATE_READY = 5;

    public static String getSubscriberId(Context aCtx)
    {
        TelephonyManager mTelManager = (TelephonyManager) aCtx.getSystemService(Context.TELEPHONY_SERVICE);
        if( SIM_STATE_READY == mTelManager.getSimState() )
            return mTelManager.getSubscriberId();
        else
            return null;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * With aSpaceState true every space becomes a hyphen, so "Pixel 4 XL" turns into "Pixel-4-XL".
     */
    public static String getDeviceModel(boolean aSpaceState) {
        if (true == aSpaceState) {
            return Build.MODEL.replaceAll(" ", "-");
        }
        return Build.MODEL;
    }

    /**
     * Collects the values of SECONDARY_STORAGE and of every variable whose name starts with
     * EXTERNAL_ADD_, skipping repeats; each value is added whole, not split.
     */
    private static ArrayList<String> getEnvStoragePaths() {
        ArrayList<String> mList = new ArrayList<>();
        Map<String, String> envList = System.getenv();
        for( String aKey : envList.keySet() ) {
            if( ( true == aKey.equals("SECONDARY_STORAGE") ) || ( true == aKey.startsWith("EXTERNAL_ADD_") ) ) {
                if( false == mList.contains(envList.get(aKey))) {
                    mList.add(envList.get(aKey));
                }
            }
        }

        return mList;
    }

    public static String getSimSerialNumber(Context aCtx)
    {
        TelephonyManager mTelManager = (TelephonyManager) aCtx.getSystemService(Context.TELEPHONY_SERVICE);
        if( SIM_STATE_READY == mTelManager.getSimState() )
            return mTelManager.getSimSerialNumber();
        else
            return null;
    }

    public static int getSimState(Context aCtx)
    {
        TelephonyManager mTelManager = (TelephonyManager) aCtx.getSystemService(Context.TELEPHONY_SERVICE);
        return mTelManager.getSimState();
    }

    /**
     * Builds a new list on each call: environment paths first, then mount points from vold.fstab
     * lines labelled dev_mount or dev_media, compared case-insensitively. A missing or unreadable
     * fstab is logged and only the environment paths come back.
     */
    public static ArrayList<String> getStoragePaths( ) {
        final String FSTAB_PATH = "/etc/vold.fstab";

        final String aLabelTags[] = {	"dev_mount",
                "dev_media",
        };

        final String aFSTabEndOfLine = " \t\n";
        StringTokenizer aST;
        String aLabel = null;
        String aVolume = null;

        ArrayList<String> mList = new ArrayList<>();
        ArrayList<String> mTags = new ArrayList<>();

        mTags.add(aLabelTags[0]);
        mTags.add(aLabelTags[1]);

        mList.addAll(getEnvStoragePaths());

        InputStreamReader mInputStreamReader = null;
        FileInputStream mFiStream = null;
        BufferedReader mReader =  null;

        try {
            mFiStream = new FileInputStream(FSTAB_PATH);
            mInputStreamReader = new InputStreamReader(mFiStream, "UTF-8");
            mReader = new BufferedReader(mInputStreamReader);
            String aReadedText = null;
            while ( null != (aReadedText = mReader.readLine()) ){
                // Comment and empty lines are skipped here; a whitespace-only line is dropped by
                // the tokenizer check below.
                if( true == aReadedText.trim().startsWith("#") || 0 == aReadedText.length() ) {
                    continue;
                }
                aST = new StringTokenizer(aReadedText, aFSTabEndOfLine);
                if (false == aST.hasMoreElements()) {
                    continue;
                }

                aLabel = aST.nextToken().trim();

                for( int i=0; i<mTags.size(); i++ ) {
                    if (aLabel.equalsIgnoreCase(mTags.get(i))) {
                        // The second token is a volume label and is skipped; the third is the
                        // mount point cut at its first colon, so "dev_mount sdcard
                        // /mnt/sdcard:auto" yields /mnt/sdcard.
                        if (( true == aST.hasMoreElements() ) && ( null != aST.nextToken().trim() )) {
                            if ( true == aST.hasMoreElements() ) {
                                aVolume = aST.nextToken().trim();
                                if (null != aVolume) {
                                    StringTokenizer aVT = new StringTokenizer(aVolume, ":");
                                    try {
                                        if (true == aVT.hasMoreElements())
                                            aVolume = aVT.nextToken().trim();
                                    } catch (Exception e) {
                                        if (false == mList.contains(aVolume)) {
                                            mList.add(aVolume);
                                        }
                                        break;
                                    } finally {
                                        // The finally block adds the volume whether or not the
                                        // colon split ran, still skipping duplicates.
                                        if (false == mList.contains(aVolume)) {
                                            mList.add(aVolume);
                                        }
                                    }
                                }
                            }
                        }
                        // Once one tag matches, the remaining tags are not checked for this line.
                        break;
                    }
                }
            }
            mReader.close();
        } catch( Exception aException ) {

            if( null != mReader ) {
                try {
                    mReader.close();
                } catch ( IOException e ) {
                    e.printStackTrace();
                }
            }

            Log.e("FileObserver", "Can't read fstab");
        }

        return mList;
    }

}
