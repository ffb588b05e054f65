package com.renvavo.staff.data.local

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PendingLocationDaoTest {
    private fun point(id: String, at: Long) =
        PendingLocation(id, "att-1", 12.9, 77.6, 8f, null, 1.5f, null, 80, "wifi", false, at)

    @Test fun queueCountsKeepsOldestFirstAndDeletes() = runBlocking {
        val db = StaffDatabase.create(ApplicationProvider.getApplicationContext())
        val q = db.pendingLocations()
        q.insert(point("b", 2_000)); q.insert(point("c", 3_000)); q.insert(point("a", 1_000))
        assertEquals(3, q.countFlow().first())
        assertEquals(listOf("a", "b"), q.oldest(2).map { it.locationId })
        q.delete(listOf("a", "c"))
        assertEquals(listOf(point("b", 2_000)), q.oldest(10))
        assertEquals(1, q.countFlow().first())
        q.clear()
        assertEquals(0, q.countFlow().first())
        db.close()
    }
}
