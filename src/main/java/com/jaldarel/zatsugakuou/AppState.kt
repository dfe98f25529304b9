/*
 * Holds the quiz's settings and question state as Compose-observable properties, each setting
 * mirrored to the "settings" SharedPreferences so it survives restarts. Setters change the
 * in-memory value first, then persist it asynchronously with apply. refreshQuestions loads
 * questions through QuizRepository while excluding ids that ProgressStore reports as answered, and
 * quizPool then narrows, orders and filters that list for play. Update checks compare
 * BuildConfig.VERSION_NAME against a notice's latest and minimum versions to decide whether it is
 * shown and whether it can be dismissed.
 */
package com.jaldarel.zatsugakuou

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class AppState(context: Context) {
    private val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
    val progress = ProgressStore(context)

    /**
     * A missing or unrecognised stored name falls back to RANDOM.
     */
    var difficulty by mutableStateOf(Difficulty.entries.firstOrNull { it.name == prefs.getString("difficulty", null) } ?: Difficulty.RANDOM)
        private set
    var soundEnabled by mutableStateOf(prefs.getBoolean("sound", false))
        private set
    var notificationsEnabled by mutableStateOf(prefs.getBoolean("notifications", false))
        private set
    var preferLocal by mutableStateOf(prefs.getBoolean("preferLocal", true))
        private set
    var onboardingComplete by mutableStateOf(prefs.getBoolean("onboardingComplete", false))
        private set
    /**
     * Stored names that match no Interest entry are dropped, not kept as errors.
     */
    var interests by mutableStateOf(prefs.getStringSet("interests", emptySet())?.mapNotNull { raw -> Interest.entries.firstOrNull { it.name == raw } }?.toSet() ?: emptySet())
        private set

    var questions by mutableStateOf<List<Question>?>(null)
        private set
    var loading by mutableStateOf(false)
        private set
    var questionLoadFailed by mutableStateOf(false)
        private set
    var updateNotice by mutableStateOf<UpdateNotice?>(null)
        private set

    fun updateDifficulty(value: Difficulty) {
        difficulty = value
        prefs.edit().putString("difficulty", value.name).apply()
    }

    fun setSound(value: Boolean) {
        soundEnabled = value
        prefs.edit().putBoolean("sound", value).apply()
    }

    fun setNotifications(value: Boolean) {
        notificationsEnabled = value
        prefs.edit().putBoolean("notifications", value).apply()
    }

    fun updatePreferLocal(value: Boolean) {
        preferLocal = value
        prefs.edit().putBoolean("preferLocal", value).apply()
    }

    fun saveInterests(values: Set<Interest>) {
        // An empty selection is ignored, so onboarding can never be marked complete without at
        // least one interest.
        if (values.isEmpty()) return
        interests = values
        onboardingComplete = true
        // Clearing the loaded questions and the failure flag discards a list fetched for the old
        // interests.
        questions = null
        questionLoadFailed = false
        prefs.edit().putStringSet("interests", values.map { it.name }.toSet()).putBoolean("onboardingComplete", true).apply()
    }

    suspend fun refreshQuestions() {
        loading = true
        questionLoadFailed = false
        val fetched = QuizRepository.fetchQuestions(interests, difficulty, preferLocal, progress.answeredIds)
        // Every question already answered: start a new round and fetch again without exclusions.
        val resolved = if (fetched?.isEmpty() == true && progress.answeredIds.isNotEmpty()) {
            // A null result means the fetch failed, so only a non-null empty list triggers the
            // round reset and retry.
            progress.startNewRound()
            QuizRepository.fetchQuestions(interests, difficulty, preferLocal, emptySet())
        } else fetched

        questions = resolved
        // Both a failed fetch and an empty list count as a failed load.
        questionLoadFailed = resolved.isNullOrEmpty()
        loading = false
    }

    suspend fun checkUpdate(): Boolean {
        val notice = QuizRepository.fetchUpdate() ?: return false
        // Nothing to show if the installed version is at or past the latest, e.g. installed "2.1"
        // against latest "2.0.9" gives 1.
        val superseded = compareVersions(BuildConfig.VERSION_NAME, notice.latestVersion) >= 0
        // A stored dismissal only counts while the installed version meets the minimum, and only
        // for this exact latest version.
        val dismissed = compareVersions(BuildConfig.VERSION_NAME, notice.minimumVersion) >= 0 &&
            prefs.getString("dismissedUpdate", "") == notice.latestVersion
        if (superseded || dismissed) return false
        updateNotice = notice
        return true
    }

    fun dismissUpdate() {
        val notice = updateNotice ?: return
        // A forced update is not dismissible.
        if (compareVersions(BuildConfig.VERSION_NAME, notice.minimumVersion) < 0) return
        prefs.edit().putString("dismissedUpdate", notice.latestVersion).apply()
        updateNotice = null
    }

    /** Hides the update notice without recording a dismissal. */
    fun clearUpdate() {
        updateNotice = null
    }

    /**
     * True means the installed version is below the minimum, which is the case dismissUpdate
     * refuses to dismiss.
     */
    fun updateIsRequired(notice: UpdateNotice) = compareVersions(BuildConfig.VERSION_NAME, notice.minimumVersion) < 0

    // Numeric, part-by-part version comparison ("1.0.10" > "1.0.9"), not lexicographic string ordering.
    private fun compareVersions(a: String, b: String): Int {
        fun List<Int>.at(index: Int): Int = getOrNull(index) ?: 0
        // Parts split on dots and hyphens keep only their leading digits, so "1.2-beta" becomes
        // [1, 2, 0]; missing trailing parts read as 0, so "1.0" equals "1.0.0".
        val left = a.split(Regex("[.-]")).map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
        val right = b.split(Regex("[.-]")).map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
        for (index in 0 until maxOf(left.size, right.size)) {
            val diff = left.at(index).compareTo(right.at(index))
            if (diff != 0) return diff
        }
        return 0
    }

    fun quizPool(): List<Question> {
        val all = questions.orEmpty()
        // If no question matches the interests, every question is used instead of returning an
        // empty pool.
        val scoped = all.filter { interests.isEmpty() || it.interest in interests }.ifEmpty { all }
        // Likewise a difficulty with no matching questions falls back to the interest-scoped list.
        val level = if (difficulty == Difficulty.RANDOM) scoped else scoped.filter { it.difficulty == difficulty }.ifEmpty { scoped }
        return progress.unanswered(personalized(level))
    }

    /** Interleaves seven local questions for every three global ones when local topics are preferred. */
    private fun personalized(source: List<Question>): List<Question> {
        if (!preferLocal) return source.shuffled()
        val local = source.filter { it.topicScope == TopicScope.LOCAL }.shuffled().toMutableList()
        val global = source.filter { it.topicScope == TopicScope.GLOBAL }.shuffled().toMutableList()
        // Interleaving needs both scopes; otherwise the list is simply shuffled.
        if (local.isEmpty() || global.isEmpty()) return source.shuffled()
        val result = mutableListOf<Question>()
        // When one list runs out the other keeps filling, e.g. 10 local and 2 global give 7 local,
        // 2 global, then 3 local. Removing from the end of each shuffled list avoids shifting
        // elements.
        while (local.isNotEmpty() || global.isNotEmpty()) {
            repeat(7) { if (local.isNotEmpty()) result += local.removeAt(local.lastIndex) }
            repeat(3) { if (global.isNotEmpty()) result += global.removeAt(global.lastIndex) }
        }
        return result
    }

}
