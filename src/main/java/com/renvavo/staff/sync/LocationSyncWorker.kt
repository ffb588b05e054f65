package com.renvavo.staff.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.renvavo.staff.data.repo.StaffRepository

/** Background location uploader. Constrained to CONNECTED so it never runs offline;
 *  when the sync asks for a retry, WorkManager re-runs it with backoff, giving up
 *  with failure from the twentieth attempt on. */
class LocationSyncWorker(ctx: Context, params: WorkerParameters) :
    CoroutineWorker(ctx, params) {
    override suspend fun doWork(): Result {
        val repo = applicationContext.getRepo()
        return when (repo.syncPending()) {
            // Only Retry schedules another run. runAttemptCount counts from zero, so the
            // twenty-first consecutive Retry ends in failure. Other outcomes count as success.
            StaffRepository.SyncOutcome.Retry ->
                if (runAttemptCount < 20) Result.retry() else Result.failure()
            else -> Result.success()
        }
    }
}
