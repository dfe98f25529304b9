/*
 * Keeps the player's quiz progress in the private "progress" preferences and mirrors it in Compose
 * state, so screens that read answeredIds, answerCount, level or review recompose when it changes.
 * Each mutating method first updates the state and then calls save, which writes all three values
 * together. The constructor reads them back, so a new instance sees what an earlier one saved.
 */
package com.jaldarel.zatsugakuou

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.json.JSONArray

class ProgressStore(context: Context) {
    private val prefs = context.getSharedPreferences("progress", Context.MODE_PRIVATE)

    /**
     * toSet gives this class its own set rather than keeping the one the preferences returned.
     */
    var answeredIds by mutableStateOf(prefs.getStringSet("answeredIds", emptySet())!!.toSet())
        private set
    var answerCount by mutableStateOf(prefs.getInt("answerCount", 0))
        private set
    /** Wrongly answered questions as (question text, right answer), kept across rounds. */
    var review by mutableStateOf(JSONArray(prefs.getString("review", "[]")).let { array ->
        List(array.length()) { array.getJSONArray(it).run { getString(0) to getString(1) } }
    })
        private set

    /** One level for every ten answers. */
    val level get() = answerCount / 10 + 1

    fun unanswered(questions: List<Question>) = questions.filter { it.id !in answeredIds }

    fun record(question: Question, selectedAnswerIndex: Int) {
        answeredIds = answeredIds + question.id
        answerCount += 1
        val entry = question.text to question.choices[question.correctAnswerIndex]
        // A wrong answer adds the question text with its right answer only once. A repeated wrong
        // answer adds no second entry, and a right answer never removes one.
        if (selectedAnswerIndex != question.correctAnswerIndex && entry !in review) review = review + entry
        save()
    }

    /**
     * Clears only the answered set, so unanswered returns every question again while the count,
     * the level and the review list stay as they are.
     */
    fun startNewRound() {
        answeredIds = emptySet()
        save()
    }

    fun reset() {
        answeredIds = emptySet()
        answerCount = 0
        review = emptyList()
        save()
    }

    private fun save() {
        prefs.edit()
            .putStringSet("answeredIds", answeredIds)
            .putInt("answerCount", answerCount)
            .putString("review", JSONArray(review.map { JSONArray(listOf(it.first, it.second)) }).toString())
            .apply()
    }
}
