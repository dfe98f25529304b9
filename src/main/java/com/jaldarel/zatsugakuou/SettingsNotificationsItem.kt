/*
 * Adds one lazy-list item: a settings card titled with the notifications copy, holding the
 * notification switch content.
 */
package com.jaldarel.zatsugakuou

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyListScope

internal fun LazyListScope.settingsNotificationsItem(
    copy: Copy,
    state: AppState,
    context: Context,
    notificationPermission: ManagedActivityResultLauncher<String, Boolean>
) {
    item {
        SettingsCard(copy.notifications) {
            // The launcher is passed through so the switch can request the permission.
            SettingsNotificationsCardContent(copy, state, context, notificationPermission)
        }
    }
}
