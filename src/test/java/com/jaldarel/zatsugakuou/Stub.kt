/*
 * Starts and stops a local Node stub server for the tests and talks to its API over HTTPS. start
 * launches the server only when nothing answers yet, then waits for it. call sends one request and
 * returns the response body.
 */
package com.jaldarel.zatsugakuou

import java.io.File
import java.net.HttpURLConnection
import java.net.Socket
import java.net.URL

/** Runs stubs/quiz-server.js for the tests, unless one already listens. */
object Stub {
    private var server: Process? = null

    fun start() {
        if (listening()) return
        server = ProcessBuilder("node", "stubs/quiz-server.js").inheritIO().start()
        Runtime.getRuntime().addShutdownHook(Thread { server?.destroy() })
        // Checks up to 100 times at 100 ms intervals, about ten seconds in all, and returns even
        // if the port never opens.
        repeat(100) { if (!listening()) Thread.sleep(100) }
    }

    fun stop() = server?.run { destroy(); waitFor() }

    /**
     * The server counts as running when a plain TCP connect to port 443 on localhost succeeds.
     */
    private fun listening() = runCatching { Socket("127.0.0.1", 443).close() }.isSuccess

    fun call(method: String, path: String, body: String? = null): String {
        val connection = URL("https://download.triviaapp.example/api/$path").openConnection() as HttpURLConnection
        connection.requestMethod = method
        body?.let { connection.doOutput = true; connection.outputStream.use { out -> out.write(it.toByteArray()) } }
        // Reading inputStream sends the request and throws on an error status, so a failed call
        // fails the test.
        return connection.inputStream.bufferedReader().use { it.readText() }
    }

    /** Puts back the data files' questions and update notice. */
    fun restore() = listOf("questions", "app-update").forEach { call("PUT", it, File("stubs/$it.json").readText()) }
}
