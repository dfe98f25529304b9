/*
 * Adds one lazy-list item: a card titled with the sound copy around the sound switch.
 */
package com.jaldarel.zatsugakuou

import androidx.compose.foundation.lazy.LazyListScope

internal fun LazyListScope.settingsSoundItem(
    copy: Copy,
    state: AppState
) {
    item {
        SettingsCard(copy.sound) {
            SettingsSoundCardContent(copy, state)
        }
    }
}
