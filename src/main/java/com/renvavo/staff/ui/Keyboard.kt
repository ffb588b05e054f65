package com.renvavo.staff.ui

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusEvent
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Scrolls the focused field into view after the IME settles, so the active
 * field isn't left hidden under the keyboard. Re‑requests on every focus.
 */
@Composable
fun Modifier.keepVisibleWhileTyping(): Modifier {
    // Remembered so the same requester stays attached across recompositions.
    val requester = remember { BringIntoViewRequester() }
    val scope     = rememberCoroutineScope()
    return this
        .bringIntoViewRequester(requester)
        .onFocusEvent {
            // Only gaining focus scrolls. Each focus event launches its own coroutine, and leaving
            // composition cancels it through this scope.
            if (it.hasFocus) scope.launch {
                // let the IME open and the layout settle before scrolling
                delay(350)
                // Runs after the delay, so a field focused during keyboard animation still ends up
                // visible.
                requester.bringIntoView()
            }
        }
}
