/*
 * Chooses the screen from local state. Onboarding is shown until state reports it complete; after
 * that the app shows either the quiz or a three-tab shell of home, review and settings. An update
 * check runs once per state instance, and any notice it leaves in state is shown as a dialog over
 * every screen. The quiz keeps its own question pool. It records each answer in ProgressStore and
 * also sends it to QuizRepository, while the review tab lists what ProgressStore kept.
 */
package com.jaldarel.zatsugakuou

import android.content.Intent
import android.media.AudioManager
import android.media.ToneGenerator
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@Composable
fun ZatsugakuApp(state: AppState) {
    val copy = remember { copyFor() }
    val context = LocalContext.current
    // tab and inQuiz are remembered, not saved, so recreating the activity returns to the home tab
    // and out of the quiz.
    var tab by remember { mutableIntStateOf(0) }
    var inQuiz by remember { mutableStateOf(false) }
    // Keyed on state, so the check runs once for this state object and runs again only if a
    // different object is passed in.
    LaunchedEffect(state) { state.checkUpdate() }
    Surface(Modifier.fillMaxSize()) {
        when {
            // Onboarding takes priority over everything else; inQuiz is consulted only after
            // onboarding is complete.
            !state.onboardingComplete -> OnboardingScreen(copy, state)
            inQuiz -> QuizScreen(copy, state) { inQuiz = false }
            else -> Column {
                TabRow(tab) {
                    listOf(copy.home, copy.review, copy.settings).forEachIndexed { index, title ->
                        Tab(tab == index, { tab = index }, text = { Text(title) })
                    }
                }
                when (tab) {
                    0 -> HomeScreen(copy, state) { inQuiz = true }
                    1 -> ReviewScreen(copy, state.progress)
                    else -> SettingsScreen(copy, state)
                }
            }
        }
    }
    // onDismissRequest is empty, so tapping outside or pressing back does not close the notice;
    // only the buttons do. When updateIsRequired is true the later button is left out. Update now
    // is then the only way out: it opens downloadUrl and clears the notice.
    state.updateNotice?.let { notice ->
        AlertDialog(
            onDismissRequest = {},
            title = { Text(notice.title) },
            text = { Text(notice.message) },
            confirmButton = {
                TextButton({
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(notice.downloadUrl)))
                    state.clearUpdate()
                }) { Text(copy.updateNow) }
            },
            dismissButton = if (state.updateIsRequired(notice)) null else {
                { TextButton(state::dismissUpdate) { Text(copy.later) } }
            }
        )
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun InterestToggles(chosen: MutableState<Set<Interest>>) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Interest.entries.forEach { interest ->
            val selected = interest in chosen.value
            // A click replaces the whole set instead of mutating it, so the MutableState sees a
            // new value and recomposes. For example, {FOOD} plus SCIENCE becomes {FOOD, SCIENCE},
            // and clicking FOOD again leaves {SCIENCE}.
            FilterChip(selected, { chosen.value = if (selected) chosen.value - interest else chosen.value + interest }, { Text(interestName(interest)) })
        }
    }
}

@Composable
private fun OnboardingScreen(copy: Copy, state: AppState) {
    // Starts from the saved interests, and Next hands the chosen set to saveInterests. With an
    // empty set the screen stays in place, as the onboarding test checks.
    val chosen = remember { mutableStateOf(state.interests) }
    Column(Modifier.padding(24.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(copy.onboardingTitle, style = MaterialTheme.typography.headlineSmall)
        Text(copy.onboardingHint)
        InterestToggles(chosen)
        OutlinedButton({ chosen.value = Interest.entries.toSet() }) { Text(copy.selectAll) }
        Button({ state.saveInterests(chosen.value) }) { Text(copy.next) }
    }
}

@Composable
private fun HomeScreen(copy: Copy, state: AppState, onStart: () -> Unit) {
    val context = LocalContext.current
    // The same string is both shown and shared. For example, answerCount 10 gives level 10 / 10 +
    // 1 = 2 and a share text that ends in Lv.2.
    val level = "${copy.currentLevel}: Lv.${state.progress.level}"
    Column(Modifier.fillMaxSize().padding(24.dp), Arrangement.spacedBy(16.dp), Alignment.CenterHorizontally) {
        Text(copy.appName, style = MaterialTheme.typography.headlineLarge)
        Text(copy.tagline)
        Text(level, style = MaterialTheme.typography.titleLarge)
        Button(onStart) { Text(copy.start) }
        OutlinedButton({
            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "${copy.appName} $level")
            // The chooser lets the user pick the receiving app. The send intent travels inside it
            // as EXTRA_INTENT, which is where the share test reads it back.
            context.startActivity(Intent.createChooser(send, copy.share))
        }) { Text(copy.share) }
    }
}

@Composable
private fun QuizScreen(copy: Copy, state: AppState, onExit: () -> Unit) {
    val scope = rememberCoroutineScope()
    // One ToneGenerator per quiz screen, on the music stream at volume 80. The DisposableEffect
    // releases it when the screen leaves composition.
    val tones = remember { ToneGenerator(AudioManager.STREAM_MUSIC, 80) }
    DisposableEffect(tones) { onDispose { tones.release() } }
    // The pool is taken once when the quiz opens and replaced only by refresh, so answering does
    // not shrink it. index walks through the pool, and chosen resets to null whenever pool or
    // index changes.
    var pool by remember { mutableStateOf(state.quizPool()) }
    var index by remember { mutableIntStateOf(0) }
    var chosen by remember(pool, index) { mutableStateOf<Int?>(null) }
    // getOrNull turns an empty pool, or an index past the end, into null, and that null starts a
    // load.
    val question = pool.getOrNull(index)
    // Asks refreshQuestionsAction to load, then takes a fresh pool from state and starts again at
    // its first question.
    val refresh: suspend () -> Unit = {
        refreshQuestionsAction(state)
        pool = state.quizPool()
        index = 0
    }
    // Loads when no questions are there yet, and again once this pool is used up.
    LaunchedEffect(question == null) { if (question == null) refresh() }
    Column(Modifier.fillMaxSize().padding(24.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(copy.quiz, style = MaterialTheme.typography.titleLarge)
        when {
            state.loading -> CircularProgressIndicator()
            // While a refresh is pending with no failure, nothing is shown here. After a failure,
            // the retry button runs refresh in the screen's scope.
            question == null -> if (state.questionLoadFailed) {
                Text(copy.loadError)
                Button({ scope.launch { refresh() } }) { Text(copy.retry) }
            }
            else -> {
                Text(question.text, style = MaterialTheme.typography.titleMedium)
                question.choices.forEachIndexed { choice, label ->
                    OutlinedButton({
                        // Setting chosen disables every choice and reveals the result. record then
                        // saves progress locally before the attempt is sent. A tone plays only
                        // when sound is on: ACK for a right answer and NACK for a wrong one.
                        chosen = choice
                        state.progress.record(question, choice)
                        // The result of submitAttempt is ignored, and the quiz goes on without
                        // waiting for it.
                        scope.launch { QuizRepository.submitAttempt(question.id, choice) }
                        if (state.soundEnabled) {
                            val tone = if (choice == question.correctAnswerIndex) ToneGenerator.TONE_PROP_ACK else ToneGenerator.TONE_PROP_NACK
                            tones.startTone(tone, 200)
                        }
                    }, enabled = chosen == null) {
                        // Once any answer is chosen, the right choice is marked with a check,
                        // whether or not the player picked it.
                        Text(if (chosen != null && choice == question.correctAnswerIndex) "✓ $label" else label)
                    }
                }
                chosen?.let {
                    Text(if (it == question.correctAnswerIndex) copy.correct else copy.incorrect, style = MaterialTheme.typography.titleLarge)
                    // Moving past the last question makes question null, which triggers a refresh
                    // and a new pool.
                    Button({ index++ }) { Text(copy.nextQuestion) }
                }
            }
        }
        TextButton(onExit) { Text(copy.finish) }
    }
}

@Composable
private fun ReviewScreen(copy: Copy, progress: ProgressStore) {
    LazyColumn(Modifier.fillMaxSize().padding(16.dp)) {
        // The hint appears only while the review list is empty. Each kept pair becomes a card
        // titled with the question, with the right answer under it.
        if (progress.review.isEmpty()) item {
            Text(copy.noReview, style = MaterialTheme.typography.titleMedium)
            Text(copy.reviewHint)
        }
        items(progress.review) { (question, answer) -> SettingsCard(question) { Text("✓ $answer") } }
    }
}
