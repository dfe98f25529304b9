/*
 * Drives the real MainActivity under Robolectric through whole user flows, from onboarding and
 * answering questions to settings, reset, update notices and crash reports. A stub server, started
 * once for the class, answers the app's network calls. Tests that change its data or stop it put
 * it back in finally blocks, so later tests see the data files again. Progress and settings are
 * checked by building fresh ProgressStore or AppState objects over the same preferences, which
 * shows what was written to storage rather than what is on screen.
 */
package com.jaldarel.zatsugakuou

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.io.File
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToneGenerator

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class AppTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    companion object {
        // Starts the stub before any test. Stub.start returns at once if a server is already
        // listening.
        @JvmStatic @BeforeClass fun server() = Stub.start()
    }

    private fun text(value: String) = rule.onNodeWithText(value)
    /**
     * Polls the semantics tree for up to ten seconds for text that appears only after network
     * work.
     */
    private fun await(value: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(value).fetchSemanticsNodes().isNotEmpty() }
    private fun restart() = rule.activityRule.scenario.recreate()

    /**
     * Picks one interest chip and confirms, which leaves onboarding with FOOD chosen.
     */
    private fun onboard() {
        text("食べ物").performClick()
        text("次へ").performClick()
    }

    /** Ten wrong answers: level 2 and ten questions to review. */
    private fun answerTen() {
        val store = ProgressStore(rule.activity)
        // Choice 0 is right and 1 is picked, so all ten answers are wrong and have distinct texts.
        // That gives ten review entries and level 10 / 10 + 1 = 2.
        repeat(10) { store.record(Question("x$it", Interest.FOOD, Difficulty.BEGINNER, TopicScope.LOCAL, null, "問$it", listOf("正", "誤"), 0), 1) }
        // Recreating the activity lets the screens show what this separate store saved.
        restart()
    }

    /** The README's start: what MainActivity shows is saved to target/screen.png. */
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE) @Config(qualifiers = "w411dp-h891dp")
    fun start() {
        text("興味のある分野は？").assertExists()
        val view = rule.activity.window.decorView
        // Draws the decor view into an ARGB bitmap of its own size. Native graphics mode makes the
        // drawing produce real pixels.
        val image = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        File("target/screen.png").outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test fun onboardingNeedsAnInterestThenReviewIsEmpty() {
        text("1つ以上選んでください。興味に合わせて出題します。").assertExists()
        // Pressing next with no interest chosen must leave onboarding in place.
        text("次へ").performClick()
        text("興味のある分野は？").assertExists()
        text("すべて選ぶ").performClick()
        text("次へ").performClick()
        text("雑談力を、伸ばし続ける。").assertExists()
        // A new AppState reads the saved interests, which shows that selecting all reached
        // storage.
        assertEquals(Interest.entries.toSet(), AppState(rule.activity).interests)
        text("復習").performClick()
        text("復習する問題はありません").assertExists()
        text("間違えた問題がここに表示されます。").assertExists()
    }

    @Test fun homeSharesTheLevel() {
        onboard()
        answerTen()
        text("現在のレベル: Lv.2").assertExists()
        text("シェア").performClick()
        val chooser = shadowOf(rule.activity).nextStartedActivity
        val shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // Comparing the values as pairs lets one assertion check both the chooser and the wrapped
        // send intent.
        assertEquals(Intent.ACTION_CHOOSER to Intent.ACTION_SEND, chooser.action to shared.action)
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("Lv.2"))
    }

    @Test fun quizAnswersRecordsAndStartsANewRound() {
        onboard() // 食べ物: the local q1, then the global q9
        text("設定").performClick()
        // Sound starts off, so one tap turns it on, and each of the two answers below plays one
        // tone.
        text("効果音").performClick()
        text("ホーム").performClick()
        text("始める").performClick()
        await("「いただきます」は何の前に言う？")
        text("食事").performClick()
        text("正解！").assertExists()
        text("次の問題").performClick()
        text("イタリア").performClick()
        text("残念…").assertExists()
        text("✓ スペイン").assertExists()
        assertEquals(2, ProgressStore(rule.activity).answerCount)
        assertEquals(2, ShadowToneGenerator.getPlayedTones().size)
        // The attempt is sent in the background, so the test polls the stub's attempt log until
        // the answer for q9 appears.
        rule.waitUntil(10_000) { "{\"questionId\":\"q9\",\"selectedAnswerIndex\":0}" in Stub.call("GET", "attempts") }
        text("次の問題").performClick()
        // Going past the pool's last question loads a new pool, which starts again with the first
        // question.
        await("「いただきます」は何の前に言う？")
        text("終了").performClick()
        text("復習").performClick()
        text("パエリアはどこの国の料理？").assertExists()
        text("✓ スペイン").assertExists()
    }

    @Test fun quizLoadErrorRetries() {
        onboard()
        // With the server stopped, the load fails and the retry button appears. finally restarts
        // the server even if an assertion fails, and retry then loads the question.
        Stub.stop()
        try {
            text("始める").performClick()
            await("再試行")
            text("サーバーから問題を読み込めませんでした。通信状態を確認して再試行してください。").assertExists()
        } finally {
            Stub.start()
        }
        text("再試行").performClick()
        await("「いただきます」は何の前に言う？")
    }

    @Test fun settingsSurviveARestart() {
        onboard()
        text("設定").performClick()
        text("上級").performClick()
        text("効果音").performClick()
        text("科学").performClick()
        text("保存").performClick()
        // Clicking the description toggles the preference because the whole row is toggleable. The
        // assertion below shows this turns preferLocal off.
        text("日本の話題を約70％、世界の雑学を約30％の割合で出題します。").performClick()
        val state = AppState(rule.activity)
        assertEquals(Difficulty.ADVANCED, state.difficulty)
        assertTrue(state.soundEnabled)
        assertEquals(setOf(Interest.FOOD, Interest.SCIENCE), state.interests)
        assertFalse(state.preferLocal)
    }

    @Test fun notificationsAskForThePermission() {
        onboard()
        text("設定").performClick()
        // The row is found by its title and toggleable role, since the switch inside it takes no
        // clicks of its own.
        val row = rule.onNode(hasText("通知") and isToggleable())
        row.performClick()
        val request = shadowOf(rule.activity).lastRequestedPermission
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions.single())
        // Feeding back a granted result runs the launcher's callback, which turns notifications
        // on; the row then shows the switch on.
        rule.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        row.assertIsOn()
    }

    @Test fun aboutOpensTheSiteAndChecksForUpdates() {
        onboard()
        text("設定").performClick()
        text(BuildConfig.VERSION_NAME).assertExists()
        text("運営会社：サンプルワークス").assertExists()
        text("公式サイトを見る").performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(rule.activity).nextStartedActivity.action)
        // Disabling the notice makes the manual check report that nothing new is available.
        // restore puts the data file back afterwards.
        Stub.call("PUT", "app-update", """{"enabled":false}""")
        try {
            text("アップデートを確認").performClick()
            await("新しいアプリの情報はありません。通信状態もご確認ください。")
        } finally {
            Stub.restore()
        }
    }

    @Test fun resetAsksFirst() {
        onboard()
        answerTen()
        text("設定").performClick()
        rule.onAllNodesWithText("学習データをリセット").onLast().performClick()
        text("キャンセル").performClick()
        assertEquals(10, ProgressStore(rule.activity).answerCount)
        // The card title and its button share this label, so onLast picks the button and opens the
        // dialog again. On the next line, the dialog's confirm button is the last node with that
        // label.
        rule.onAllNodesWithText("学習データをリセット").onLast().performClick()
        rule.onAllNodesWithText("学習データをリセット").onLast().performClick()
        val store = ProgressStore(rule.activity)
        assertEquals(0 to emptySet<String>(), store.answerCount to store.answeredIds)
        assertTrue(store.review.isEmpty())
        text("ホーム").performClick()
        text("現在のレベル: Lv.1").assertExists()
    }

    @Test fun updateNotice() {
        // The default stub data publishes a notice at startup that can be put off. Pressing later
        // removes the dialog.
        await("新しいバージョン")
        text("あとで").performClick()
        text("新しいバージョン").assertDoesNotExist()
        // With minimumVersion 2.0 the notice counts as required, so there is no later button. The
        // assertion shows that googlePlayUrl becomes the link that update now opens.
        Stub.call("PUT", "app-update", """{"enabled":true,"latestVersion":"2.0","minimumVersion":"2.0","title":"必須","googlePlayUrl":"https://example.com/app"}""")
        try {
            restart()
            await("必須")
            text("あとで").assertDoesNotExist()
            text("今すぐアップデート").performClick()
            assertEquals("https://example.com/app", shadowOf(rule.activity).nextStartedActivity.dataString)
            text("必須").assertDoesNotExist()
        } finally {
            Stub.restore()
        }
    }

    @Test fun crashReportAtNextStart() {
        // What CrashDiagnostics' handler stores; Robolectric gives each test a new application.
        rule.activity.getSharedPreferences("crash_diagnostics", 0).edit().putString("last_crash", "IllegalStateException: boom").commit()
        restart()
        // The stored crash text is shown at the next start, and closing it clears the stored
        // report.
        text("IllegalStateException: boom").assertExists()
        text("閉じる").performClick()
        text("前回の異常終了").assertDoesNotExist()
        assertNull(CrashDiagnostics.lastCrash(rule.activity))
    }
}
