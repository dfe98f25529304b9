/*
 * Builds the settings tab as one lazy column of cards. Most controls write straight through
 * AppState. Interests, however, are edited in a local copy and reach state only when Save is
 * pressed. Resetting data goes through a confirmation dialog that clears ProgressStore.
 */
package com.jaldarel.zatsugakuou

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.launch

@Composable
internal fun SettingsScreen(copy: Copy, state: AppState) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The callback turns notifications on only when the permission is granted. On a refusal it
    // does nothing. settingsNotificationsItem receives this launcher so it can ask for the
    // permission.
    val notificationPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) state.setNotifications(true)
    }
    // A working copy of the interests, seeded once from state. Toggling chips changes only this
    // copy until Save is pressed, and the copy is not re-read if state.interests changes later.
    val interests = remember { mutableStateOf(state.interests) }
    // checkUpdateAction receives this holder, and any text it leaves is shown under the buttons.
    // null shows nothing.
    val updateCheckMessage = remember { mutableStateOf<String?>(null) }
    var confirmReset by remember { mutableStateOf(false) }
    LazyColumn(Modifier.fillMaxSize()) {
        item {
            SettingsCard(copy.difficulty) {
                // Labels are looked up by Difficulty ordinal, so this list must keep the same
                // order as the enum's entries. For example, the entry with ordinal 0 gets
                // copy.random.
                val labels = listOf(copy.random, copy.beginner, copy.intermediate, copy.advanced)
                // Each row is selectable as a whole, so tapping the label picks that difficulty.
                // The RadioButton has a null handler and only shows the selection.
                Difficulty.entries.forEach { difficulty ->
                    Row(Modifier.fillMaxWidth().selectable(state.difficulty == difficulty) { state.updateDifficulty(difficulty) }, verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(state.difficulty == difficulty, null)
                        Text(labels[difficulty.ordinal])
                    }
                }
            }
        }
        settingsSoundItem(copy, state)
        item {
            SettingsCard(copy.interests) {
                InterestToggles(interests)
                Button({ state.saveInterests(interests.value) }) { Text(copy.save) }
            }
        }
        item {
            SettingsCard(copy.preferLocal) {
                SettingsSwitchRow(copy.preferLocal, copy.preferLocalDescription, state.preferLocal, state::updatePreferLocal)
            }
        }
        settingsNotificationsItem(copy, state, context, notificationPermission)
        item {
            SettingsCard(copy.about) {
                Text(BuildConfig.VERSION_NAME)
                Text(copy.privacyPolicy, style = MaterialTheme.typography.titleSmall)
                Text(copy.privacyText)
                Text(copy.contact, style = MaterialTheme.typography.titleSmall)
                Text(copy.operator)
                TextButton({ context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://triviaapp.example"))) }) { Text(copy.officialSite) }
                // The check runs in the composition's scope, so leaving the screen cancels a check
                // that is still in flight.
                TextButton({ scope.launch { checkUpdateAction(state, updateCheckMessage) } }) { Text("アップデートを確認") }
                updateCheckMessage.value?.let { Text(it) }
            }
        }
        item {
            // This button only raises the flag. Data is cleared by the dialog's confirm button,
            // which calls progress.reset and then closes the dialog. Dismissing the dialog or
            // pressing Cancel just lowers the flag.
            SettingsCard(copy.resetData) { OutlinedButton({ confirmReset = true }) { Text(copy.resetData) } }
        }
    }
    if (confirmReset) {
        AlertDialog(
            onDismissRequest = { confirmReset = false },
            text = { Text(copy.resetConfirm) },
            confirmButton = { TextButton({ state.progress.reset(); confirmReset = false }) { Text(copy.resetData) } },
            dismissButton = { TextButton({ confirmReset = false }) { Text(copy.cancel) } }
        )
    }
}
