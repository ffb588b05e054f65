package com.renvavo.staff.data.repo

import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.renvavo.staff.TestBackend
import com.renvavo.staff.data.remote.ApiResult
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** One repository flow end to end through the backend stand-in: an offline punch-out, replayed. */
@RunWith(RobolectricTestRunner::class)
class StaffRepositoryTest {
    @Before fun setUp() {
        TestBackend.fresh()
        WorkManagerTestInitHelper.initializeTestWorkManager(TestBackend.app,
            Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    }

    @Test fun offlinePunchOutIsSavedThenReplayed(): Unit = runBlocking {
        TestBackend.signIn("staff@renvavo.test", "staff123")
        val c = TestBackend.app.container
        val att = (c.repository.punchIn(null) as ApiResult.Ok).value.today.attendance!!.attendance_id

        TestBackend.offline(true)
        assertEquals(StaffRepository.PunchOutResult.SavedOffline, c.repository.punchOut(null, att))
        assertEquals(att, c.store.pendingPunchOutNow()?.attendance_id)

        TestBackend.offline(false)
        assertTrue(c.repository.replayPendingPunchOut())
        assertNull(c.store.pendingPunchOutNow())
        val today = c.store.today.first()!!
        assertEquals(att, today.attendance?.attendance_id)
        assertTrue(today.attendance?.punch_out_time != null)
    }
}
