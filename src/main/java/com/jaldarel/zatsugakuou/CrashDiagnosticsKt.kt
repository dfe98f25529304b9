/*
 * Shows the trace saved by CrashDiagnostics in a scrollable dialog. The closing button both
 * deletes the stored trace and sets the local state to null, which removes the dialog.
 */
@file:JvmName("CrashDiagnosticsKt")

package com.jaldarel.zatsugakuou

import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

@Composable
fun CrashDiagnosticsDialog() {
    val context = LocalContext.current
    // remember reads preferences only on first composition, not on every recomposition.
    var crash by remember { mutableStateOf(CrashDiagnostics.lastCrash(context)) }
    crash?.let { detail ->
        AlertDialog(
            onDismissRequest = {},
            title = { Text("前回の異常終了") },
            text = { Text(detail, modifier = Modifier.verticalScroll(rememberScrollState())) },
            confirmButton = { TextButton(onClick = { CrashDiagnostics.clear(context); crash = null }) { Text("閉じる") } }
        )
    }
}
