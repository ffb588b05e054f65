package com.renvavo.staff.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/** Sends a single queued event. A missing event name counts as done; a failed send
 *  is retried until the tenth attempt, after which the work ends as success. */
class EventWorker(ctx: Context, params: WorkerParameters) :
    CoroutineWorker(ctx, params) {
    /**
     * runAttemptCount is zero on the first run, so a send still failing on the eleventh run ends
     * as success and the event is not retried.
     */
    override suspend fun doWork(): Result {
        val event = inputData.getString("event") ?: return Result.success()
        val repo = applicationContext.getRepo()
        val attendanceId = inputData.getString("attendance_id")
        val info = inputData.getString("info")
        val ok = repo.sendEventNow(event, attendanceId, info)
        return if (ok || runAttemptCount >= 10) Result.success() else Result.retry()
    }
}
