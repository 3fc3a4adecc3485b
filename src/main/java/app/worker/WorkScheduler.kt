package app.worker

import android.content.Context
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.telsarix.v3esandroid.webfiltering.worker.EmptyWorker
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

class WorkScheduler {

    private var manager: WorkManager? = null

    fun enqueueEmptyWorker(context: Context, className: String) {
        // The manager is cached in the field but fetched again on each call.
        manager = WorkManager.getInstance(context)

        //create work request with work class
        val data =
            Data.Builder().putString("WORKER_SERVICE_NAME", className)
                .build()
        val emptyWorkRequest = OneTimeWorkRequest.Builder(
            EmptyWorker::class.java
        )
            .setInitialDelay(1, TimeUnit.DAYS)
            .setInputData(data)

        //create a query for existing work with name WORKER_NAME
        val workNameQuery: Future<List<WorkInfo?>?>? = manager?.getWorkInfosForUniqueWork(WORKER_NAME)


        // check existing work with name equal WORKER_NAME to make sure first work with name equal to WORKER_NAME was created
        if (workNameQuery?.get()?.size == 1) {
            val tagsOfOldWorkerList: Set<String>? =
                workNameQuery.get()?.get(0)?.tags
            if (tagsOfOldWorkerList != null) {
                if (tagsOfOldWorkerList.size > 0) {
                    // repeat old worklist with name WORKER_NAME if exists
                    for (tag in tagsOfOldWorkerList) {
                        // Every old tag is copied forward, so REPLACE keeps the set of registered
                        // class names.
                        emptyWorkRequest.addTag(tag)
                    }

                    // Adding className again would leave the tag set the same, so this branch only
                    // builds.
                    if (tagsOfOldWorkerList.contains(className)) {
                        // do nothing then complete creating work request
                        emptyWorkRequest.build()
                    } else {
                        // else add new work to old work list and create new work request again with tag
                        emptyWorkRequest.addTag(className)
                        emptyWorkRequest.build()
                    }
                } else {
                    emptyWorkRequest.addTag(WORKER_NAME)
                    emptyWorkRequest.addTag(className)
                    emptyWorkRequest.build()
                }
            }
        } else {
            // create worklist with WORKER_NAME tag when old worklist doesn't exist
            emptyWorkRequest.addTag(WORKER_NAME)
            emptyWorkRequest.addTag(className)
            emptyWorkRequest.build()
        }

        // enqueue EmptyWorker with unique name that is "EmptyWorker" and policy REPLACE
        manager?.enqueueUniqueWork(WORKER_NAME, ExistingWorkPolicy.REPLACE, emptyWorkRequest.build())
            ?.result
    }


    /**
     * This drops className from the tag set. It re-enqueues with the tags that remain, or cancels
     * the work when none are left.
     */
    fun updateEmptyWorker(context: Context, className: String) {
        manager = WorkManager.getInstance(context)
        val emptyWorkRequest =
            OneTimeWorkRequest.Builder(EmptyWorker::class.java)
                .setInitialDelay(1, TimeUnit.DAYS)

        val workNameQuery: Future<List<WorkInfo?>?>? = manager?.getWorkInfosForUniqueWork(WORKER_NAME)

        if (workNameQuery?.get()?.size == 1) {
            // repeat old worklist with name EmptyWorker without className
            val tagsOfOldWorkerList: MutableSet<String>? =
                workNameQuery.get()?.get(0)?.tags
            if (tagsOfOldWorkerList != null) {
                if (tagsOfOldWorkerList.size > 0) {
                    if (tagsOfOldWorkerList.contains(className)) {
                        // This mutates the set returned by WorkInfo.tags.
                        tagsOfOldWorkerList.remove(className)
                    }
                    for (tag in tagsOfOldWorkerList) {
                        emptyWorkRequest.addTag(tag)
                    }

                    // re-enqueue with each remaining non-EmptyWorker tag as input, cancel when none is left
                    var changed = false
                    for (tag in tagsOfOldWorkerList) {
                        // Marker tags are skipped, so only class-name tags become input data.
                        if (tag.contains(WORKER_NAME) || tag.contains(
                                "emptyWorker"
                            )
                        ) {
                            continue
                        }
                        val data =
                            Data.Builder().putString("WORKER_SERVICE_NAME", tag)
                                .build()
                        emptyWorkRequest.setInputData(data)
                        emptyWorkRequest.build()
                        // Each pass uses REPLACE, so only the last class-name tag's input remains
                        // enqueued.
                        manager?.enqueueUniqueWork(WORKER_NAME,
                            ExistingWorkPolicy.REPLACE,
                            emptyWorkRequest.build())?.result
                        changed = true
                    }
                    // Only marker tags were left, so the named work is cancelled.
                    if (!changed) {
                        manager?.cancelUniqueWork(WORKER_NAME)
                    }
                } else {
                    manager?.cancelUniqueWork(WORKER_NAME)
                }
            }
        } else {
            manager?.cancelUniqueWork(WORKER_NAME)
        }
    }

    companion object {

        private const val WORKER_NAME = "EmptyWorker"
        const val EXTRA_KEY_COMMAND = "extra_key_command"
    }
}
