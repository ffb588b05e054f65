package com.renvavo.staff

import com.renvavo.staff.data.remote.ApiResult
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's own repository against the backend stand-in: sign-in, home data, punch in, offline. */
@RunWith(RobolectricTestRunner::class)
class BackendTest {
    @Before fun setUp() = TestBackend.fresh()

    @Test fun signInHomeAndPunchIn(): Unit = runBlocking {
        val repo = TestBackend.app.container.repository
        val wrong = repo.login("staff@renvavo.test", "wrong") as ApiResult.Failed
        assertEquals("Incorrect email/employee ID or password.", wrong.message)

        TestBackend.signIn("staff@renvavo.test", "staff123")
        assertNotNull(TestBackend.app.container.store.session.first())
        val home = (repo.home() as ApiResult.Ok).value
        assertEquals(2, home.leads?.new)
        assertEquals(1, home.tasks?.overdue)

        assertEquals("WORKING", (repo.punchIn(null) as ApiResult.Ok).value.today.state)
        assertEquals("ALREADY_PUNCHED_IN", (repo.punchIn(null) as ApiResult.Failed).code)

        TestBackend.offline(true)
        assertEquals(ApiResult.Offline, repo.home())
    }
}
