/*
 * Gives a resume/pause lifecycle effect its pause-or-dispose result; it holds the effect scope,
 * but its cleanup does nothing.
 */
package com.renvavo.staff.ui.home

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

class OnPauseOrDisposeResult(
    private val scope: LifecycleResumePauseEffectScope,
) : LifecyclePauseOrDisposeEffectResult {
    override fun runPauseOrOnDisposeEffect() {
        // nothing to release on pause or dispose
    }
}
