package com.renvavo.staff.ui.hub

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Visible only inside this file. Alert defaults to false when omitted.
 */
private data class Tile(
    val feature: Feature,
    val title: String,
    val subtitle: String,
    val icon: ImageVector,
    val color: Color,
    val alert: Boolean = false,
)
