/*
 * Robolectric UI tests that launch AnchorActivity through ActivityScenario and drive Compose nodes
 * by their visible text or content description. They check results on screen, in SoundPool and
 * MediaPlayer playback, in Firestore documents and in the intents the app starts. Every action is
 * followed by settle, which advances the main looper and then waits for Compose to go idle. The
 * jingle player and the sound pool are private, so they are read by reflection. Each test begins
 * signed out, and any open scenario is closed afterwards.
 */
package com.evneno.attendanceapp

import android.app.Application
import android.content.Intent
import android.media.MediaPlayer
import android.media.SoundPool
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.evneno.attendanceapp.data.AttendanceRepositoryImpl
import com.evneno.attendanceapp.data.User
import com.evneno.attendanceapp.ui.AttendanceViewModel
import com.evneno.attendanceapp.ui.navigation.AnchorActivity
import com.evneno.feature.auth.ui.EvnenoAudio
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Each job of the app, run from AnchorActivity as a user would, on the seeded Firebase stand-ins. */
@RunWith(RobolectricTestRunner::class)
class AppJobsTest {
    /**
     * An empty compose rule owns no activity; it finds the content of the one ActivityScenario
     * launches, so launch must run before any node lookup.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Null until the first launch; each launch closes the previous scenario, so only one activity
     * is alive at a time.
     */
    private var scenario: ActivityScenario<AnchorActivity>? = null

    @Before
    fun setUp() {
        // The FirebaseAuth instance is shared across tests, so a session left by an earlier test
        // is dropped here.
        FirebaseAuth.getInstance().signOut()
        // Every clip reports a 1000 ms length with no preparation delay, so the shadow MediaPlayer
        // can prepare it.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(1000, 0) }
    }

    @After
    fun tearDown() {
        scenario?.close()
    }

    /**
     * With no email, the app starts without a session. With an email, that account is signed in
     * first using PASSWORDS, and getValue throws for an address not in the map.
     */
    private fun launch(email: String? = null) {
        scenario?.close()
        FirebaseAuth.getInstance().signOut()
        if (email != null) FirebaseAuth.getInstance().signInWithEmailAndPassword(email, PASSWORDS.getValue(email))
        scenario = ActivityScenario.launch(AnchorActivity::class.java)
        settle()
    }

    private fun settle(seconds: Long = 1) {
        // Advancing the looper clock runs posted and delayed work due within that time.
        // waitForIdle then lets Compose finish recomposing. The default of 1 s covers most steps.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS)
        compose.waitForIdle()
    }

    /**
     * Matches the exact text by default; substring = true matches a partial message.
     */
    private fun node(text: String, substring: Boolean = false) = compose.onNodeWithText(text, substring = substring)

    private fun tap(text: String) {
        // Scrolling first lets taps reach buttons below the fold of a scrolling column.
        node(text).performScrollTo().performClick()
        settle()
    }

    /**
     * containsMatchIn finds the pattern anywhere in any of the node's texts unless the pattern is
     * anchored with ^ and $.
     */
    private fun textMatching(pattern: String) = SemanticsMatcher("text ~ $pattern") { node ->
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { Regex(pattern).containsMatchIn(it.text) }
    }

    /**
     * Uses the y position in root coordinates to compare on-screen order: a smaller value is
     * higher on screen.
     */
    private fun SemanticsNodeInteraction.top() = fetchSemanticsNode().positionInRoot.y

    private fun signIn(email: String, password: String) {
        // Replacement overwrites any earlier text, so a second signIn after a failure does not
        // append to the first attempt.
        node("Email").performTextReplacement(email)
        node("Password").performTextReplacement(password)
        node("Sign In").performClick()
        settle()
    }

    private fun activity(): AnchorActivity {
        lateinit var current: AnchorActivity
        // onActivity runs the block on the main thread before returning, so current is set when it
        // is read.
        scenario!!.onActivity { current = it }
        return current
    }

    /**
     * Throws if the field is renamed, and returns null when the activity holds no player.
     */
    private fun jingle() = AnchorActivity::class.java.getDeclaredField("bgMediaPlayer")
        .apply { isAccessible = true }.get(activity()) as MediaPlayer?

    private fun played(rawId: Int): Boolean {
        // Takes the private SoundPool from the EvnenoAudio singleton so its shadow can report
        // whether a raw resource was played.
        val pool = EvnenoAudio::class.java.getDeclaredField("soundPool")
            .apply { isAccessible = true }.get(EvnenoAudio.get(app)) as SoundPool
        return shadowOf(pool).wasResourcePlayed(rawId)
    }

    /**
     * Reads the trail straight from the repository, bypassing the UI. runBlocking waits for the
     * fetch, and getOrThrow rethrows any failure.
     */
    private fun ledger(uid: String) = runBlocking { AttendanceRepositoryImpl().fetchAttendanceTrail(uid).getOrThrow() }

    private fun enterSimulation() {
        tap("Founder Testing Sandbox")
        // The same tap switches simulation off again, so the status line confirms it is now on.
        node("Status: Simulated Staff Enforcements Active").assertExists()
    }

    @Test
    fun startWithoutSessionGoesToLoginWithJingleLoop() {
        launch()
        node("Sign In").assertExists()
        assertTrue(played(R.raw.boot_swell))
        val jingle = jingle()!!
        assertTrue(jingle.isPlaying && jingle.isLooping)
    }

    @Test
    fun keptSessionGoesToDashboardGreeting() {
        launch(FOUNDER)
        node("Namaste Asha Rao, FINISHER").assertExists()
        node("Security Profile: Sovereign Root").assertExists()
    }

    @Test
    fun signInShowsFailureThenReachesGreeting() {
        launch()
        signIn(MEMBER, "wrong-pass")
        node("The password is incorrect for this account.").assertExists()
        assertTrue(played(R.raw.fail_thud))

        signIn(MEMBER, PASSWORDS.getValue(MEMBER))
        node("Namaste Meera Iyer, Member").assertExists()
    }

    @Test
    fun staffShiftRunsThroughEveryStage() {
        launch(MEMBER)
        tap("START SHIFT")
        node("● SYSTEM ACTIVE").assertExists()
        // SHIFT_START went to the security check, which this host's missing Wi-Fi, GPS and face fail.
        node("Verification Failed: [Wi-Fi Out of Bounds]", substring = true).assertExists()
        tap("GO ON BREAK")
        node("● ON BREAK").assertExists()
        tap("RESUME SHIFT")
        // Here a long press on the break button, not a tap, moves the shift to pending closure.
        node("GO ON BREAK").performScrollTo().performTouchInput { longClick() }
        settle()
        node("● PENDING CLOSURE").assertExists()
        tap("END SHIFT & SEAL")
        node("START SHIFT").assertExists()
        node("● SHIFT NOT STARTED").assertExists()
    }

    @Test
    fun founderMarksAttendanceOutsideSimulation() {
        launch(FOUNDER)
        tap("MARK ATTENDANCE")
        node("Verification Failed: [Wi-Fi Out of Bounds] [GPS Perimeter Breach] [Biometric Core Mismatch]", substring = true)
            .assertExists()
    }

    @Test
    fun sandboxToggleSwitchesSimulationOnAndOff() {
        launch(FOUNDER)
        enterSimulation()
        node("START SHIFT").assertExists()
        tap("Founder Testing Sandbox")
        node("Status: Global Master Admin Bypass Active").assertExists()
        node("MARK ATTENDANCE").assertExists()
    }

    @Test
    fun simulatedSubmissionWritesLedgerStatusAndTrail() {
        launch(FOUNDER)
        enterSimulation()
        tap("START SHIFT")
        // The two patterns match differently worded texts: the first must end in a newline, the
        // second must fill a whole text. [0-9.,]+ accepts either decimal separator.
        compose.onNode(textMatching("Founder Action Audited \\(Distance from Center: [0-9.,]+m\\) at .+\\.\n")).assertExists()
        compose.onNode(textMatching("^Founder Action Audited \\([0-9.,]+m from center\\) at .+$")).assertExists()
        // waitUntil rereads the ledger for up to 5000 ms, because the write may land after the
        // status appears on screen.
        compose.waitUntil(5000) { ledger("uid-founder").any { it.status == "SHIFT_START" } }
    }

    @Test
    fun trailIsReadFromTheLedgerNewestFirstAndPerUser() {
        launch(FOUNDER)
        enterSimulation()
        tap("START SHIFT")
        tap("GO ON BREAK")
        tap("RESUME SHIFT")
        // first() must be the newest entry, so this waits until the last stage is at the top.
        compose.waitUntil(5000) { ledger("uid-founder").first().status == "RESUME_RE_ENTRY" }

        launch(FOUNDER)
        // After relaunch the list comes from the ledger; comparing positions checks newest-first
        // order. Index 0 is used because SHIFT_START can occur more than once.
        assertTrue(node("RESUME_RE_ENTRY").top() < compose.onAllNodesWithText("SHIFT_START")[0].top())
        node("PRESENT (Core Handshake Confirmed)").assertDoesNotExist()
        enterSimulation()
        tap("START SHIFT")
        // Index 1 skips to the second audit line; the new entry must sit above the older ledger
        // row.
        assertTrue(compose.onAllNodesWithText("Founder Action Audited (", substring = true)[1].top() < node("RESUME_RE_ENTRY").top())

        launch(ADMIN)
        // A different account sees none of the founder's rows.
        node("No recent local handshake logs found.").assertExists()
    }

    @Test
    fun shareAppFileStartsTextChooser() {
        launch(MEMBER)
        tap("Share App File")
        // nextStartedActivity removes the recorded start; the chooser carries the actual send
        // intent in EXTRA_INTENT.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("text/plain", send.type)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://"))
    }

    @Test
    fun exportProofPdfSharesEveryTrailRow() {
        launch(FOUNDER)
        enterSimulation()
        tap("START SHIFT")
        tap("Export Proof PDF")
        // The file is written off the main thread; the share that follows is run by the main looper.
        compose.waitUntil(5000) { ShadowLooper.idleMainLooper(); shadowOf(app).peekNextStartedActivity() != null }

        val send = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/pdf", send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The URI must use the app's FileProvider authority and the report's fixed file name.
        assertEquals("content://com.evneno.attendanceapp.fileprovider/reports/Attendance_Ledger_Report.pdf", uri.toString())
        val text = app.contentResolver.openInputStream(uri)!!.use { PDDocument.load(it).use(PDFTextStripper()::getText) }
        // ViewModelProvider on the activity returns the same instance the screen uses, so these
        // are exactly the rows on screen.
        val trail = ViewModelProvider(activity())[AttendanceViewModel::class.java].uiState.attendanceTrail
        assertTrue(trail.isNotEmpty())
        trail.forEach { row ->
            assertTrue(text, text.contains(row.dateString) && text.contains(row.statusText))
        }
    }

    @Test
    fun securityConsoleListsMembersResetsDeviceAndProvisionsInvite() {
        launch(FOUNDER)
        tap("Security Lockdown Console")
        node("Security Audit Dashboard").assertExists()
        val tops = listOf("Vikram Shah", "Meera Iyer", "Asha Rao").map { node(it).top() }
        // Asserts that the three names appear top to bottom in the listed order.
        assertEquals(tops.sorted(), tops)

        // Index 1 is the second card's button; the Firestore read below checks that member's
        // document.
        compose.onAllNodesWithText("Reset Device")[1].performClick()
        settle()
        val member = FirebaseFirestore.getInstance().collection("users").document("uid-member").get().result
        // A cleared binding must read back as null, not just as an empty value.
        assertNull(member.toObject(User::class.java)!!.deviceId)
        node("Device: Not bound").assertExists()

        node("Admin Email").performTextInput("principal@newschool.example")
        node("Organization ID").performTextInput("org-newschool")
        node("Address").performTextInput("12 Lake Road")
        tap("Provision Invite")
        node("Successfully provisioned administrative invite token for org-newschool").assertExists()
        assertTrue(FirebaseFirestore.getInstance().collection("invites").document("principal@newschool.example").get().result.exists())

        // Only the email is cleared; the other two fields keep their text, so the error comes from
        // the missing email.
        node("Admin Email").performTextClearance()
        tap("Provision Invite")
        node("SaaS Provision Matrix Error", substring = true).assertExists()
    }

    @Test
    fun signOutFadesToLoginAndNextUserStartsFresh() {
        launch(FOUNDER)
        enterSimulation()
        compose.onNodeWithContentDescription("Sign Out").performClick()
        compose.waitForIdle()
        // The sign-out fade shows the equalizer, found here by its "Syncing" description.
        compose.onNodeWithContentDescription("Syncing").assertExists()
        // A rotation cancels the fade: the overlay lifts and the user can sign out again.
        scenario!!.recreate()
        settle()
        compose.onNodeWithContentDescription("Syncing").assertDoesNotExist()
        compose.onNodeWithContentDescription("Sign Out").performClick()
        compose.waitForIdle()
        // The power_down clip is checked on the second sign-out, the one that is not interrupted.
        assertTrue(played(R.raw.power_down))

        // Eight seconds lets the fade finish and return to the login screen.
        settle(8)
        node("Sign In").assertExists()
        assertTrue(jingle()!!.isPlaying)
        signIn(MEMBER, PASSWORDS.getValue(MEMBER))
        node("Namaste Meera Iyer, Member").assertExists()
        // Nothing from the founder's session carries over: no sandbox toggle, no simulation notice
        // and an empty trail.
        node("Founder Testing Sandbox").assertDoesNotExist()
        node("Simulation sandbox loaded", substring = true).assertDoesNotExist()
        node("No recent local handshake logs found.").assertExists()
    }

    private companion object {
        const val FOUNDER = "founder@brightpath.example"
        const val ADMIN = "admin@brightpath.example"
        const val MEMBER = "member@brightpath.example"
        /**
         * getValue on this map fails fast when a test uses an account that has no password here.
         */
        val PASSWORDS = mapOf(FOUNDER to "founder-pass", ADMIN to "admin-pass", MEMBER to "member-pass")
    }
}
