/*
 * Renders the sound-effects switch, reading and writing the state's sound flag.
 */
package com.jaldarel.zatsugakuou

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun ColumnScope.SettingsSoundCardContent(
    copy: Copy,
    state: AppState
) {
    SettingsSwitchRow(
        copy.soundEffects,
        null,
        state.soundEnabled,
        remember(state) { state::setSound }
    )
}
