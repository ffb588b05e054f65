package com.renvavo.staff.data.prefs

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.renvavo.staff.data.remote.dto.BusinessDto
import com.renvavo.staff.data.remote.dto.ConfigDto
import com.renvavo.staff.data.remote.dto.LocationDto
import com.renvavo.staff.data.remote.dto.TodayDto
import com.renvavo.staff.data.remote.dto.UserDto
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SessionStoreTest {
    private val store = SessionStore(ApplicationProvider.getApplicationContext(),
        Moshi.Builder().add(KotlinJsonAdapterFactory()).build())

    @Test fun storesAndReadsSession() = runBlocking {
        val user = UserDto("u1", "EMP001", "Asha", "staff@renvavo.test")
        val business = BusinessDto("b1", "Acme")
        store.saveLogin("tok-1", user, business, ConfigDto(interval_minutes = 5),
            TodayDto("WORKING", "2026-01-05"))
        assertEquals(Session("tok-1", user, business), store.session.first())
        assertEquals("tok-1", store.token())
        assertEquals(5, store.configNow().interval_minutes)
        store.clearSession()
        assertNull(store.session.first())
    }

    @Test fun pendingPunchOutSurvivesRoundTrip() = runBlocking {
        val p = PendingPunchOut("att-1", "2026-01-05T12:30:00Z",
            LocationDto(location_id = "l1", attendance_id = "att-1", latitude = 12.9,
                longitude = 77.6, accuracy = 8f, captured_at = "2026-01-05T12:29:58Z"))
        store.setPendingPunchOut(p)
        assertEquals(p, store.pendingPunchOutNow())
        store.setPendingPunchOut(null)
        assertNull(store.pendingPunchOutNow())
    }
}
