/*
 * Describes one quiz question and builds it from a server JSON object.
 */
package com.jaldarel.zatsugakuou

import org.json.JSONObject

enum class TopicScope { LOCAL, GLOBAL }

data class Question(
    val id: String,
    val interest: Interest,
    val difficulty: Difficulty,
    val topicScope: TopicScope,
    val localeCode: String?,
    val text: String,
    val choices: List<String>,
    val correctAnswerIndex: Int
) {
    companion object {
        /** Throws when a field is missing or names no known value. */
        fun fromJson(json: JSONObject): Question {
            val choices = json.getJSONArray("choices")
            // Interest and difficulty are matched by apiValue with first, which throws when
            // nothing matches. topicScope must equal the enum name exactly. A localeCode that is
            // absent or empty is stored as null rather than as a blank code.
            return Question(
                id = json.getString("id"),
                interest = Interest.entries.first { it.apiValue == json.getString("interest") },
                difficulty = Difficulty.entries.first { it.apiValue == json.getString("difficulty") },
                topicScope = TopicScope.valueOf(json.getString("topicScope")),
                localeCode = json.optString("localeCode").ifEmpty { null },
                text = json.getString("text"),
                choices = List(choices.length()) { choices.getString(it) },
                correctAnswerIndex = json.getInt("correctAnswerIndex")
            )
        }
    }
}
