/*
 * Defines a fixed colour palette and wraps content in a Material 3 light colour scheme built from
 * it, so composables inside RenvavoStaffTheme can read these colours through
 * MaterialTheme.colorScheme.
 */
package com.renvavo.staff.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** The app's colour set. */
object DX {
    val bg = Color(0xFFF1F5F9)          // light grey-blue screen background
    val navy = Color(0xFF0F1B3D)        // header
    val navy2 = Color(0xFF1C2B5A)       // a shade lighter, for the header gradient
    val indigo = Color(0xFF4F46E5)      // accent
    val indigoSoft = Color(0xFFE0E7FF)
    val amber = Color(0xFFD97706)
    val amberSoft = Color(0xFFFEF3C7)
    val green = Color(0xFF16A34A)
    val violet = Color(0xFF7C3AED)
    val red = Color(0xFFDC2626)
    val ink = Color(0xFF0F172A)         // main text
    val muted = Color(0xFF64748B)       // secondary text
}

@Composable
fun RenvavoStaffTheme(content: @Composable () -> Unit) {
    // Only the listed roles are set, and every other role keeps the default from lightColorScheme.
    // There is no dark scheme, so the colours stay the same when the system is in dark mode.
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = DX.indigo, onPrimary = Color.White,
            primaryContainer = DX.indigoSoft, onPrimaryContainer = DX.navy,
            secondary = DX.navy2, onSecondary = Color.White,
            background = DX.bg, onBackground = DX.ink,
            surface = Color.White, onSurface = DX.ink, onSurfaceVariant = DX.muted,
            error = DX.red,
        ),
        content = content,
    )
}
