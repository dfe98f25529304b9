/*
 * Checks the data rules behind the screens against the stub server: which fetched questions are
 * kept, when an update notice counts, and how version comparison and dismissal decide whether a
 * notice is shown. Each test rewrites the stub data with PUT calls and restores the data files in
 * finally.
 */
package com.jaldarel.zatsugakuou

import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val context = RuntimeEnvironment.getApplication()

    companion object {
        @JvmStatic @BeforeClass fun server() = Stub.start()
    }

    private fun question(id: String, locale: String, answer: Int) =
        """{"id":"$id","interest":"food","difficulty":"初級","topicScope":"LOCAL",$locale"text":"?","choices":["a","b"],"correctAnswerIndex":$answer}"""

    private fun publish(notice: String) = Stub.call("PUT", "app-update", """{"enabled":true,"googlePlayUrl":"https://example.com",$notice}""")

    @Test fun fetchQuestionsDropsUnusableEntries() = runBlocking {
        val broken = """{"id":"broken","interest":"food","difficulty":"初級"}"""
        Stub.call("PUT", "questions", "[${question("none", "", 0)},${question("ja", "\"localeCode\":\"ja-JP\",", 1)}," +
            "${question("en", "\"localeCode\":\"en-US\",", 0)},${question("outside", "", 2)},$broken]")
        try {
            val fetch = suspend { QuizRepository.fetchQuestions(setOf(Interest.FOOD), Difficulty.RANDOM, true, emptySet()) }
            // Of the five entries, only none and ja are kept. The en-US entry is dropped, as is an
            // index of 2 with only two choices and an entry with missing fields. With the server
            // stopped, fetchQuestions gives null.
            assertEquals(listOf("none", "ja"), fetch()?.map { it.id })
            Stub.stop()
            assertNull(fetch())
        } finally {
            Stub.start()
            Stub.restore()
        }
    }

    @Test fun fetchUpdateNeedsAnEnabledHttpsNotice() = runBlocking {
        try {
            Stub.call("PUT", "app-update", """{"enabled":false,"latestVersion":"9","googlePlayUrl":"https://example.com"}""")
            // A disabled notice gives null, and so does a notice whose link is http rather than
            // https.
            assertNull(QuizRepository.fetchUpdate())
            Stub.call("PUT", "app-update", """{"enabled":true,"latestVersion":"9","googlePlayUrl":"http://example.com"}""")
            assertNull(QuizRepository.fetchUpdate())
        } finally {
            Stub.restore()
        }
    }

    @Test fun checkUpdateFollowsTheVersions() = runBlocking<Unit> {
        try {
            publish(""""latestVersion":"1.0.8"""")
            // 1.0.8 gives no notice while 1.0.10 does, so versions are compared by number.
            // Compared as text, 1.0.10 would sort below 1.0.8.
            assertFalse(AppState(context).checkUpdate())
            publish(""""latestVersion":"1.0.10","minimumVersion":"1.0.0"""")
            AppState(context).apply { assertTrue(checkUpdate()); dismissUpdate() }
            // Dismissing a notice that can be put off is remembered, so a new AppState does not
            // show the same version again.
            assertFalse(AppState(context).checkUpdate())
            publish(""""latestVersion":"1.0.10","minimumVersion":"1.0.9"""")
            // With minimumVersion 1.0.9 the notice is required, and dismissUpdate leaves it in
            // place.
            AppState(context).apply { assertTrue(checkUpdate()); dismissUpdate(); assertNotNull(updateNotice) }
        } finally {
            Stub.restore()
        }
    }
}
