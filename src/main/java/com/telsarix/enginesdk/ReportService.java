/*
 * Bound service whose binder offers submitReport and buildReport. Both are served only to a caller
 * that passes a package-name digest check and then a signing-certificate digest check. onCreate
 * sets up logging and takes a snapshot of installed applications, which the caller lookup later
 * searches by calling uid. submitReport maps numeric commands to SDKManager actions or a process
 * exit, and buildReport returns SDKManager.buildReport. A failed check stops the service and
 * throws SecurityException.
 */
package com.telsarix.enginesdk;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import app.crypto.Sha;

import java.util.ArrayList;
import java.util.Arrays;

public class ReportService extends Service {
    private static final String logTag = "ReportService";
    private static final byte[] expectedSignature = {
            (byte) 0x1d, (byte) 0x03, (byte) 0x28, (byte) 0x40,
            (byte) 0x8e, (byte) 0xa7, (byte) 0x2f, (byte) 0xa3,
            (byte) 0x75, (byte) 0xf1, (byte) 0x83, (byte) 0x62,
            (byte) 0x82, (byte) 0xfb, (byte) 0x2a, (byte) 0x84,
            (byte) 0x12, (byte) 0xd6, (byte) 0xac, (byte) 0xdd
    };
    /**
     * Filled once in onCreate; apps installed later are not in it, so their calls fail the caller
     * check.
     */
    ArrayList<ApplicationInfo> installedApps;

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        CommandLogger logger = new CommandLogger(0, false, 30);

        try {
            logger.logReset();
            String logFile = BaseEngine.getNormalLogDir(this) + BaseEngine.ALL_LOG_FILE;
            SDKLogger.initCurrentLog(logFile);

            PackageManager pm = getPackageManager();
            installedApps = (ArrayList<ApplicationInfo>) pm.getInstalledApplications(PackageManager.GET_META_DATA);

            logger.logErrorCode(0);
        } catch (Throwable e) {
            logger.logException(e);
            // Rethrown after logging so a failed setup still aborts creation.
            throw e;
        }
    }

    private final ReportServiceInterface.ReportServiceStub binder = new ReportServiceInterface.ReportServiceStub() {
        @Override
        public int submitReport(int command, ReportData extra) throws RemoteException {
            int ret = 0;
            if (extra == null) {
                throw new IllegalArgumentException();
            }
            if (! isCallerSignatureValid()) {
                ReportService.this.stopSelf();
                throw new SecurityException();
            }

            SDKLogger.writeLogEntry(logTag, "request ( " + command + " ) by (" + extra.packageName + " )");
            switch (command) {
                case 1:
                case 4:
                case 5:
                    SDKManager.prepareTerminate(ReportService.this);
                    // these commands terminate as well
                case 8:
                    // terminate ends the process, so for commands 1, 4, 5 and 8 no result reaches
                    // the caller.
                    terminate(command, extra);
                    break;

                case 2:
                    SDKManager.refreshState(ReportService.this);
                    break;

                case 7:
                case 10:
                    ret = runRequest(extra, command);
                    break;

                case 0:
                case 3:
                case 6:
                    break;

                default:
                    ret = -18;
            }

            SDKLogger.writeLogEntry(logTag, "request ( " + command + " ), result (" + ret + " )");
            return ret;
        }

        @Override
        public String buildReport(ReportData extra) throws RemoteException {
            if (null == extra) {
                throw new IllegalArgumentException();
            }
            if (! isCallerSignatureValid()) {
                ReportService.this.stopSelf();
                throw new SecurityException();
            }

            return SDKManager.buildReport();
        }

        // A negative readiness code is returned as it is. Command 7 always uses mode 1; command 10
        // takes extra.mode, so e.g. a mode of 2 returns -21.
        private int runRequest(ReportData extra, int command) {
            Context context = ReportService.this;
            int ret = SDKManager.checkReportReady(context);
            if (ret < 0) {
                return ret;
            }

            int commandMode = 1;
            if (command == 10) {
                commandMode = extra.mode;
                if ((commandMode != 0) && (commandMode != 1)) {
                    return -21;
                }
            }
            return SDKManager.requestReport(context, extra, commandMode);
        }

        private void terminate(int command, ReportData extra) {
            SDKLogger.writeLogEntry(logTag, "AhnReport Mobile requests to terminate by( " + command + ", " + extra.message + " )");

            ReportService.this.stopSelf();

            System.runFinalization();
            System.exit(0);
        }

        @SuppressLint("PackageManagerGetSignatures")
        private boolean isCallerSignatureValid() {
            ApplicationInfo callerInfo = findCallerInfo();
            if (callerInfo == null) {
                return false;
            }

            try {
                byte[] packageNameDigest = Sha.sha1(callerInfo.packageName);
                if (! Arrays.equals(packageNameDigest, expectedSignature)) {
                    return false;
                }

                PackageManager packageManager = ReportService.this.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(callerInfo.packageName, PackageManager.GET_SIGNATURES);
                Signature[] signatures = packageInfo.signatures;
                if (signatures.length != 1) {
                    return false;
                }

                byte[] keyDigest = Sha.sha1(signatures[0].toByteArray());
                return Arrays.equals(keyDigest, KeyMaterial.key);
            } catch (Throwable t) {
                return false;
            }
        }

        // Returns the first installed app with the calling uid; when several packages share a uid,
        // only the first one in the list is checked.
        private ApplicationInfo findCallerInfo() {
            int callerUid = Binder.getCallingUid();
            for (ApplicationInfo app: installedApps) {
                if (app.uid == callerUid) {
                    return app;
                }
            }
            return null;
        }
    };
}
