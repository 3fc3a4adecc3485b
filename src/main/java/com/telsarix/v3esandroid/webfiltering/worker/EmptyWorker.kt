package com.telsarix.v3esandroid.webfiltering.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

/**
 * The keep-alive work WorkScheduler keeps pending for the web-filter services (input
 * WORKER_SERVICE_NAME names the service); running it has nothing more to do.
 */
class EmptyWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result = Result.success()
}
