/*
 * Installs the crash handler before setting Compose content. The content creates one AppState,
 * remembered across recompositions, and draws the app with the crash dialog inside the theme.
 */
package com.jaldarel.zatsugakuou

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.remember

class MainActivity:ComponentActivity(){override fun onCreate(savedInstanceState:Bundle?){super.onCreate(savedInstanceState);CrashDiagnostics.install(applicationContext);setContent{val app=remember{AppState(applicationContext)};ZatsugakuTheme{ZatsugakuApp(app);CrashDiagnosticsDialog()}}}}
