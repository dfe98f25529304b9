/*
 * Suspending wrapper that only forwards to the state's question refresh.
 */
package com.jaldarel.zatsugakuou

internal suspend fun refreshQuestionsAction(state: AppState) {
    state.refreshQuestions()
}
