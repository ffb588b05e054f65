package com.renvavo.staff.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.renvavo.staff.data.repo.StaffRepository

/** Background second leg of punch-out: flush the pending locations first, then
 *  replay the queued punch-out. Either step failing makes the work retry. */
class PunchOutWorker(ctx: Context, params: WorkerParameters) :
    CoroutineWorker(ctx, params) {
    override suspend fun doWork(): Result {
        val repo = applicationContext.getRepo()
        // Locations are flushed first. A Retry outcome returns before the replay, so the punch-out
        // never goes ahead of unsent locations.
        if (repo.syncPending() == StaffRepository.SyncOutcome.Retry) return Result.retry()
        return if (repo.replayPendingPunchOut()) Result.success() else Result.retry()
    }
}
