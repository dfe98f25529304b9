/*
 * Runs the state's update check and shows a connectivity hint when it reports nothing new.
 */
package com.jaldarel.zatsugakuou

import androidx.compose.runtime.MutableState

internal suspend fun checkUpdateAction(
    state: AppState,
    updateCheckMessage: MutableState<String?>
) {
    // Cleared first so an earlier hint never lingers.
    updateCheckMessage.value = null
    if (!state.checkUpdate()) {
        updateCheckMessage.value =
            "新しいアプリの情報はありません。通信状態もご確認ください。"
    }
}
