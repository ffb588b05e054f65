package com.renvavo.staff.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

/**
 * Holds the splash content shown inside `AnimatedVisibility` as a single
 * composable lambda instance, so it keeps a stable identity across recompositions.
 */
internal object ComposableSingletonsMainActivity {
    /**
     * The splash label is a literal here and must be edited by hand to change.
     */
    internal val splashContent: @Composable AnimatedVisibilityScope.() -> Unit = {
        RenvavoSplash("1.8.0")
    }
}
