/*
 * Renders ProfileScreen directly in a plain ComponentActivity, with a session stored beforehand by
 * TestBackend.signIn. The screen's close callback sets closed, and the back test reads it. Results
 * are checked through node text and through Robolectric's latest toast. toasted polls for that
 * toast with until, so posted work runs between tries. Native graphics mode lets the photo test
 * encode a real PNG and have the screen decode it.
 */
package com.renvavo.staff.ui.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.renvavo.staff.TestBackend
import com.renvavo.staff.ui.shown
import com.renvavo.staff.ui.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileScreenTest {
    /**
     * This rule starts the activity itself, giving access to rule.activity and to setContent.
     */
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    /**
     * Set by the screen's close callback, so a test can tell that Back reached it.
     */
    private var closed = false

    @Before fun setUp() { TestBackend.fresh() }

    private fun open(user: String, password: String) {
        TestBackend.signIn(user, password)
        // Composed after signIn, so the screen finds a stored session on its first load.
        rule.setContent { ProfileScreen { closed = true } }
        // "Details" marks the profile as loaded.
        shows("Details")
    }

    private fun shows(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Compares against the latest toast only, so an earlier matching toast will not satisfy it.
     */
    private fun toasted(text: String) = rule.until { ShadowToast.getTextOfLatestToast() == text }

    private fun count(m: androidx.compose.ui.test.SemanticsMatcher) = rule.onAllNodes(m).fetchSemanticsNodes().size

    @Test fun showsSignedInUserAndBackCloses() {
        open("staff@renvavo.test", "staff123")
        shows("EMP001"); shows("staff@renvavo.test"); shows("This month")
        // Index 0 takes the first node described "Back" in tree order, in case more than one
        // carries that description.
        rule.shown(hasContentDescription("Back"), 0).performClick()
        assertTrue(closed)
    }

    @Test fun editedPhoneIsSavedAndShown() {
        open("staff@renvavo.test", "staff123")
        rule.shown("Edit profile").performScrollTo().performClick()
        // The second text field in tree order gets the new phone, which the test then expects to
        // see on screen.
        rule.shown(hasSetTextAction(), 1).performTextReplacement("9800011122")
        rule.shown("Save").performClick()
        rule.waitUntil(10_000) { count(hasSetTextAction()) == 0 } // the dialog closes on success
        toasted("Profile updated")
        shows("9800011122")
    }

    @Test fun wrongCurrentPasswordShowsServerMessage() {
        open("staff@renvavo.test", "staff123")
        rule.shown("Change password").performScrollTo().performClick()
        // Pressing Change with both fields empty is refused with a toast before any server call.
        rule.shown("Change").performClick()
        toasted("Enter your current and new password.")
        // Fields 0 and 1 are the current and new passwords, in tree order.
        rule.shown(hasSetTextAction(), 0).performTextReplacement("not-my-password")
        rule.shown(hasSetTextAction(), 1).performTextReplacement("newpass123")
        rule.shown("Change").performClick()
        // The wrong current password comes back from the server, and its message is shown as a
        // toast.
        toasted(WRONG_PASSWORD)
        rule.onNodeWithText("Current password").assertExists() // the dialog stays open
    }

    @Test fun pickedPhotoIsUploadedAndRemoved() {
        open("staff@renvavo.test", "staff123")
        shows(INITIALS)
        // A 1600 x 1200 solid-colour bitmap is encoded as PNG. PNG is lossless, so the quality of
        // 100 has no effect.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366CC.toInt()) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val uri = Uri.parse("content://media/picker/0/photo.png")
        // The activity's content resolver returns these bytes for the URI, so the screen reads a
        // real image.
        shadowOf(rule.activity.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(png) }
        rule.shown("Change photo").performClick()
        // The picker never opens. Its launch is taken from the shadow and answered with RESULT_OK
        // and the URI as data.
        val asked = shadowOf(rule.activity).nextStartedActivityForResult
        shadowOf(rule.activity).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(uri))
        // One node described "Profile photo" means the image replaced the initials.
        rule.waitUntil(10_000) { count(hasContentDescription("Profile photo")) == 1 }
        assertEquals(0, count(hasText(INITIALS)))
        rule.shown("Remove photo").performClick()
        // Removing the photo brings the initials back.
        rule.waitUntil(10_000) { count(hasContentDescription("Profile photo")) == 0 }
        shows(INITIALS)
    }

    @Test fun salarySlipsShowForSalaryUser() {
        open("salary@renvavo.test", "salary123")
        // This account's profile includes the salary slips section.
        shows("Salary slips")
        shows(SLIP)
    }

    private companion object {
        const val WRONG_PASSWORD = "Your current password is incorrect." // the stand-in's WRONG_PASSWORD detail
        const val INITIALS = "PS" // Priya Sharma, seeded without a photo
        const val SLIP = "₹28,100.00 · Processed" // last month's seeded slip
    }
}
