/*
 * A Worker that does no work of its own and always finishes at once with Result.success. Its
 * output data maps "is_success" to true.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.dialogs.amazonCustomerDialogs

import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf

class AmazonTimerWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : Worker(appContext, workerParams) {

    override fun doWork(): Result {

        workDataOf("is_success" to false)

        val outputData = workDataOf("is_success" to true)
        return Result.success(outputData)
    }
}
