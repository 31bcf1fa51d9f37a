/*
 * WorkManager worker that, each time it runs, broadcasts the internal keep-alive action to this
 * app's own package and then reports success.
 */
package com.weather.watch.keepalive.workmanager

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.weather.watch.keepalive.FlutterKeepAliveConst.Actions

class FlutterKeepAliveWorker(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    companion object {
        private const val TAG = "FlutterKeepAliveWorker"
    }

    /**
     * sendKeepAliveSignal catches and logs its own exceptions, so a failed broadcast still returns
     * success here; Result.retry is reached only if something outside that call throws.
     */
    override fun doWork(): Result {
        return try {
            Log.d(TAG, "WorkManager triggered - Flutter process keepalive")

            // Send keep alive signal via broadcast
            sendKeepAliveSignal()

            Result.success()
        } catch (e: Exception) {
            Log.e(TAG, "WorkManager task failed", e)
            Result.retry()
        }
    }

    /**
     * Send keep-alive signal via simple broadcast
     */
    private fun sendKeepAliveSignal() {
        try {
            // setPackage limits delivery to receivers inside this app, so the implicit broadcast
            // reaches only its own components.
            val intent = Intent().apply {
                action = Actions.ACTION_KEEPALIVE_INTERNAL
                setPackage(applicationContext.packageName)
            }
            applicationContext.sendBroadcast(intent)
            Log.d(TAG, "Keep-alive signal sent")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send keep-alive signal", e)
        }
    }
}
