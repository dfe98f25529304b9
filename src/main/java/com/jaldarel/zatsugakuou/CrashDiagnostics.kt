/*
 * Saves the stack trace of an uncaught exception in private shared preferences so it can be read
 * on a later launch. install wraps the default handler once, lastCrash reads the saved trace, and
 * clear deletes it.
 */
package com.jaldarel.zatsugakuou

import android.content.Context

object CrashDiagnostics {
    private const val PREFS = "crash_diagnostics"
    private const val LAST_CRASH = "last_crash"
    /**
     * Checked inside the synchronized install, so repeated calls never wrap the handler around
     * itself.
     */
    private var installed = false

    @Synchronized
    fun install(context: Context) {
        if (installed) return
        installed = true
        val app = context.applicationContext
        // Captured so the crash still reaches the earlier handler; if there was none, the process
        // exits with status 10.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, exception ->
            // Store the trace synchronously before handing off, since the process is about to die.
            runCatching {
                app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .edit()
                    .putString(LAST_CRASH, exception.stackTraceToString().take(4000))
                    .commit()
            }
            previous?.uncaughtException(thread, exception) ?: kotlin.system.exitProcess(10)
        }
    }

    fun lastCrash(context: Context): String? = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        .getString(LAST_CRASH, null)

    fun clear(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .remove(LAST_CRASH)
            .apply()
    }
}
