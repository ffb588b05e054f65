package com.renvavo.staff.sync

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import java.util.concurrent.TimeUnit

/** Queues the sync workers so pending data flushes whenever the device is online.
 *  Every request requires a connected network and uses exponential backoff. */
object SyncScheduler {
    /**
     * Shared by every request, so queued work waits until a network is connected.
     */
    private val online = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

    fun enqueueLocations(ctx: Context) {
        // A call made while a location sync is already queued or running adds nothing. Retries
        // back off roughly 30s, 60s, 120s.
        WorkManager.getInstance(ctx).enqueueUniqueWork(
            "location-sync",
            ExistingWorkPolicy.KEEP, // one queued run is enough
            OneTimeWorkRequestBuilder<LocationSyncWorker>()
                .setConstraints(online)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .build(),
        )
    }

    /** Queues [PunchOutWorker] to run once connectivity is available. REPLACE
     *  supersedes any punch-out run that is already queued. */
    fun enqueuePunchOut(ctx: Context) {
        // Any unfinished punch-out run is cancelled and this request starts fresh, so the newest
        // request wins.
        WorkManager.getInstance(ctx).enqueueUniqueWork(
            "punch-out-sync",
            ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequestBuilder<PunchOutWorker>()
                .setConstraints(online)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .build(),
        )
    }

    /** Queues [EventWorker] to send a single event when online, with backoff. Each
     *  call is enqueued as separate work; [attendanceId] and [info] may be null. */
    fun enqueueEvent(ctx: Context, event: String, attendanceId: String?, info: String?) {
        // There is no unique name, so repeated calls queue duplicate sends. The null values stay
        // null in the input data and read back as null.
        WorkManager.getInstance(ctx).enqueue(
            OneTimeWorkRequestBuilder<EventWorker>()
                .setConstraints(online)
                .setInputData(workDataOf(
                    "event" to event, "attendance_id" to attendanceId, "info" to info))
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 60, TimeUnit.SECONDS)
                .build(),
        )
    }
}
