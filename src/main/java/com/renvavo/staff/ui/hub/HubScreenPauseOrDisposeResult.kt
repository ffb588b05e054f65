/*
 * Pause-or-dispose result for a resume-pause lifecycle effect whose pause and dispose step does no
 * work; it keeps the scope it was built with.
 */
package com.renvavo.staff.ui.hub

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

public class HubScreenPauseOrDisposeResult public constructor(private val scope: LifecycleResumePauseEffectScope) : LifecyclePauseOrDisposeEffectResult {
    override fun runPauseOrOnDisposeEffect() {
        // Nothing to release on pause or dispose.
    }
}
