package com.telsarix.v3esandroid.guidewizard.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import com.telsarix.v3esandroid.apiserver.BaseApiHelper;
import com.telsarix.v3esandroid.apiserver.eula.EulaAsyncTask;
import com.telsarix.v3esandroid.apiserver.eula.EulaReqData;
import com.telsarix.v3esandroid.apiserver.eula.EulaResData;
import com.telsarix.v3esandroid.apiserver.httpmgr.HttpReqData;
import com.telsarix.v3esandroid.apiserver.listener.EulaApiListener;
import com.telsarix.v3esandroid.common.dialog.WaitingDialog;

/**
 * Fetches the terms from the API server: their versions (data.versions) or their texts
 * (data.provisions), optionally behind a waiting dialog, and hands the reply to the listener.
 */
public class EulaFetchTask implements EulaApiListener {
    private final Activity activity;
    private final boolean versionOnly;
    private final boolean showProgress;
    private final EulaApiListener listener;
    private WaitingDialog waitingDialog;

    public EulaFetchTask(Activity activity, boolean versionOnly, boolean showProgress, EulaApiListener listener) {
        this.activity = activity;
        this.versionOnly = versionOnly;
        this.showProgress = showProgress;
        this.listener = listener;
    }

    public void execute() {
        int reqType = versionOnly ? BaseApiHelper.REQ_EULA_VERSION : BaseApiHelper.REQ_EULA_DATA;
        HttpReqData httpReqData = new BaseApiHelper(activity).getHttpReqData(reqType, new EulaReqData());
        if (showProgress) {
            waitingDialog = new WaitingDialog(activity);
            waitingDialog.init();
            waitingDialog.show();
        }
        new EulaAsyncTask(activity, httpReqData, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onRequestCompleted(int reqtype, EulaResData resData) {
        if (waitingDialog != null) waitingDialog.dismiss();
        if (listener != null) listener.onRequestCompleted(reqtype, resData);
    }
}
