/*
 * Renders the notifications switch bound to the state's flag. Its toggle callback either launches
 * the notification permission request or writes the new value straight to the state.
 */
package com.jaldarel.zatsugakuou

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.core.content.ContextCompat

@Composable
internal fun ColumnScope.SettingsNotificationsCardContent(
    copy: Copy,
    state: AppState,
    context: Context,
    notificationPermission: ManagedActivityResultLauncher<String, Boolean>
) {
    // The callback is remembered by state, context and launcher, so the row keeps the same lambda
    // across recompositions until one of those changes.
    SettingsSwitchRow(
        copy.notifications,
        null,
        state.notificationsEnabled,
        remember(state, context, notificationPermission) {
            { enabled: Boolean ->
                // On Android 13+ turning notifications on first asks for the runtime permission
                if (
                    enabled &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                    ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.POST_NOTIFICATIONS
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // The setting itself is not changed on this path; only the permission request
                    // is launched.
                    notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
                } else {
                    // Turning off, running below Android 13, or already holding the permission all
                    // go straight to the state.
                    state.setNotifications(enabled)
                }
            }
        }
    )
}
