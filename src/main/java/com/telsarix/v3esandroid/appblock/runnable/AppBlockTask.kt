/*
 * Sends the device's app list to the app-lock API server in batches, then uploads the icons the
 * server reports missing while driving a progress bar. onPreExecute zeroes the counters on the
 * main thread. doInBackground reads the customer and device numbers and the push token, posts the
 * apps, and starts an upload for each entry matching a reported missing icon, with this task as
 * the callback. Each finished upload calls onUploaded, which records the entry and publishes a
 * percentage. onProgressUpdate moves the bar and cancels the uploader once the completed count
 * equals totalSize.
 */
package com.telsarix.v3esandroid.appblock.runnable

import android.content.Context
import android.os.AsyncTask
import android.widget.ProgressBar
import com.telsarix.v3esandroid.apiserver.AppLockApiHelper
import com.telsarix.v3esandroid.apiserver.applock.AppLockReqData
import com.telsarix.v3esandroid.apiserver.applock.AppLockResData
import com.telsarix.v3esandroid.apiserver.applock.array.Apps
import com.telsarix.v3esandroid.apiserver.applock.array.NoIcons
import com.telsarix.v3esandroid.appblock.applist.AppLockListManager
import com.telsarix.v3esandroid.google.fcm.FcmTokenHelper
import com.telsarix.v3esandroid.settingmgr.SettingManager
import appentry.AppEntry

class AppBlockTask(
    private val context: Context,
    private val progress: ProgressBar?,
    private val listener: AppBlockResultListener
) : AsyncTask<List<AppEntry>?, Int?, Void?>(), AppLockUploader.UploadCallback {
    /**
     * Entries whose uploads have finished, in completion order.
     */
    private val appDataList: MutableList<AppEntry?> = ArrayList()
    private var totalSize = 0
    private var imageResizeCompleteCount = 0
    private var lockedList: HashSet<String>? = null

    init {
        lockedList = AppLockListManager.getInstance(context).getLockedPackages()
    }

    // Uploads finish on several pool threads: count and publish one at a time, in order.
    @Synchronized
    override fun onUploaded(data: AppEntry) {
        appDataList.add(data)
        // Percent of the icons done. totalSize must be nonzero by now, or the division throws.
        publishProgress(++imageResizeCompleteCount * 100 / totalSize)
    }

    override fun doInBackground(vararg params: List<AppEntry>?): Void? {
        val appList = params[0]
        //request
        val req = AppLockReqData()
        //response
        var res: AppLockResData?
        val resList: MutableList<AppLockResData?> = ArrayList()
        //settings
        val settings = SettingManager(context)
        // If any of the three values is missing, no request is made, and onPostExecute still
        // notifies the listener.
        val custSeq = settings.getString("preference_cust_seq", null) ?: return null
        val devSeq = settings.getString("preference_device_seq", null) ?: return null
        val pushToken = FcmTokenHelper.getStoredToken(context) ?: return null
        //request
        req.custSeq = custSeq.toLong()
        req.deviceSeq = devSeq.toLong()
        req.pushToken = pushToken

        //API Server
        req.apps = ArrayList()
        val helper = AppLockApiHelper(context)

        // params[0] must be non-null; each entry is added to req.apps in list order.
        for (size in appList!!.indices) {
            //request apps list
            val item = Apps()
            item.setName(appList[size].label)
            item.setPackageName(appList[size].packageName)
            item.setVersion(appList[size].versionName)
            item.setActivityName(appList[size].className)
            item.setNameKo(appList[size].labelKo)
            item.setNameJa(appList[size].labelJa)
            item.setNameEn(appList[size].labelEn)
            req.apps!!.add(item)

            // send in batches of 20 apps, then the remainder at the end
            if ((size != 1) && (size + 1) % 20 == 0) {
                res = helper.requestSync(9, req)
                if (res != null) {
                    resList.add(res)
                    req.apps!!.clear()
                }
            } else if (size + 1 == appList.size) {
                res = helper.requestSync(9, req)
                if (res != null) {
                    resList.add(res)
                }
            }
        }

        //response
        val noIconsList: MutableList<NoIcons?> = ArrayList()

        for (i in resList.indices) {
            //response
            if (resList[i]!!.getCode()?.toIntOrNull() != 1000 || resList.get(i)!!.getNoIcons() == null || (resList.get(i)!!.getNoIcons()!!.isEmpty())) {
                // nothing to send for this batch; the other batches' uploads go on
                continue
            }
            //resize img: icons of every batch count towards the total
            totalSize += resList.get(i)!!.getNoIcons()!!.size

            for (noIcons in resList.get(i)!!.getNoIcons()!!) {
                for (applistItem in appList) {
                    // An entry must match both package and activity name. Its seq is then set from
                    // the server before the upload starts, and every matching entry is uploaded.
                    if ((applistItem.packageName == noIcons.getPackageName()) && (applistItem.className == noIcons.getActivityName())) {
                        applistItem.seq = noIcons.getAppSeq()
                        AppLockUploader.upload(context, applistItem, custSeq.toLong(), devSeq.toLong(), pushToken, this)
                    }
                }
            }
        }
        return null
    }

    protected override fun onPostExecute(result: Void?) {
        // The listener always receives null.
        listener.onComplete(null)
    }

    override fun onProgressUpdate(vararg values: Int?) {
        if (progress != null) {
            progress.setProgress(values[0] ?: 0)
        }

        //resize complete
        if (imageResizeCompleteCount == totalSize) {
            AppLockUploader.cancelAll()
        }
    }

    protected override fun onPreExecute() {
        if (!appDataList.isEmpty()) {
            // Empties the list before background work begins.
            appDataList.removeAll(appDataList)
        }
        imageResizeCompleteCount = 0
        // Sets totalSize to zero through the count that was just reset.
        totalSize = imageResizeCompleteCount
    }
}
