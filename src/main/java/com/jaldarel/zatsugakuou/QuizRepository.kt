/*
 * Talks to a quiz backend over HTTP on the IO dispatcher to fetch a filtered list of questions,
 * report an answer attempt and read an update notice. Each public call wraps its work in
 * runCatching, so network, HTTP-status and JSON failures become a null result, or are dropped in
 * the case of submitAttempt. Each request opens its own HttpURLConnection with the shared timeouts
 * and disconnects it in a finally block.
 */
package com.jaldarel.zatsugakuou

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object QuizRepository {
    /**
     * Milliseconds, applied separately to the connect phase and the read phase of every
     * connection.
     */
    private const val TIMEOUT = 12_000

    /**
     * Returns null when anything fails, such as a non-200 status or a missing "questions" array.
     * It returns an empty list when the response parses but every item is filtered out, so callers
     * can tell failure apart from no results.
     */
    suspend fun fetchQuestions(
        interests: Set<Interest>,
        difficulty: Difficulty,
        preferLocal: Boolean,
        excludedIds: Set<String>
    ): List<Question>? = withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject().apply {
                put("locale", "ja-JP")
                put("interests", JSONArray(interests.map { it.apiValue }))
                put("difficulty", difficulty.apiValue)
                put("preferLocal", preferLocal)
                put("excludedIds", JSONArray(excludedIds.toList()))
            }.toString()
            val connection = (URL("https://download.triviaapp.example/api/questions").openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = TIMEOUT
                readTimeout = TIMEOUT
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Accept", "application/json")
            }

            try {
                connection.outputStream.use { it.write(body.toByteArray()) }
                // Only exactly 200 counts as success. The error thrown here is caught by the outer
                // runCatching and turns the whole result into null.
                if (connection.responseCode != 200) error("HTTP ${connection.responseCode}")
                val text = connection.inputStream.bufferedReader().use { it.readText() }
                val array = JSONObject(text).getJSONArray("questions")
                buildList {
                    for (i in 0 until array.length()) {
                        // A malformed item is skipped, so one bad entry does not discard the whole
                        // batch.
                        val question = runCatching { Question.fromJson(array.getJSONObject(i)) }.getOrNull() ?: continue
                        // Questions with no locale are kept; only an explicit non-ja-JP locale is
                        // dropped.
                        if (question.localeCode != null && question.localeCode != "ja-JP") continue
                        // Ensures the answer index points into choices. With 4 choices the index
                        // must be 0 to 3, so an index of 4 or -1 skips the question.
                        if (question.choices.isEmpty() || question.correctAnswerIndex !in question.choices.indices) continue
                        add(question)
                    }
                }
            } finally {
                connection.disconnect()
            }
        }.getOrNull()
    }

    /**
     * Failures are swallowed, so the caller gets no signal that the attempt was lost.
     */
    suspend fun submitAttempt(questionId: String, selectedAnswerIndex: Int) {
        withContext(Dispatchers.IO) {
            runCatching {
                val body = JSONObject().apply {
                    put("questionId", questionId)
                    put("selectedAnswerIndex", selectedAnswerIndex)
                }.toString()
                val connection = (URL("https://download.triviaapp.example/api/attempts").openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"
                    connectTimeout = TIMEOUT
                    readTimeout = TIMEOUT
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json")
                }
                try {
                    connection.outputStream.use { it.write(body.toByteArray()) }
                    // Reading the response makes the request complete. An error status makes
                    // inputStream throw, which runCatching absorbs.
                    connection.inputStream.use { it.readBytes() }
                } finally {
                    connection.disconnect()
                }
            }
        }
    }

    suspend fun fetchUpdate(): UpdateNotice? = withContext(Dispatchers.IO) {
        runCatching {
            val json = JSONObject(get("https://download.triviaapp.example/api/app-update?locale=ja-JP&platform=android"))
            // A missing or false "enabled" flag yields no notice.
            if (!json.optBoolean("enabled")) return@runCatching null
            val appId = BuildConfig.APPLICATION_ID
            // Release, recovery and legacy builds are distributed as test APKs instead of via Google Play
            val preferTest = appId.endsWith(".note8release") ||
                appId.endsWith(".note8recovery") ||
                appId.endsWith(".note8legacy")
            // optString gives an empty string for a missing key, which fails the https check
            // below.
            val url = if (preferTest) json.optString("testApkUrl") else json.optString("googlePlayUrl")
            if (!url.startsWith("https://")) return@runCatching null
            UpdateNotice(
                latestVersion = json.getString("latestVersion"),
                minimumVersion = json.optString("minimumVersion", "1.0.0"),
                title = json.optString("title", "Update"),
                message = json.optString("message"),
                downloadUrl = url
            )
        }.getOrNull()
    }

    /**
     * Throws on a non-200 status or on an I/O failure, so callers must catch; fetchUpdate does
     * this through runCatching.
     */
    private fun get(url: String): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = TIMEOUT
        connection.readTimeout = TIMEOUT
        connection.setRequestProperty("Accept", "application/json")
        try {
            if (connection.responseCode != 200) error("HTTP ${connection.responseCode}")
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }
}
