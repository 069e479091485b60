/*
 * Maps a Palette and a dark flag, both read from Appearance, onto Material 3 color roles, then
 * wraps content in MaterialTheme with that scheme and bingoTypography. AppTheme caches the scheme
 * and rebuilds it only when either input changes.
 */
package com.ixverix.bingobuddy.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

private fun bingoScheme(p: Palette, dark: Boolean): ColorScheme {
    // Starting from the stock scheme means any role not set below keeps the light or dark default.
    val base = if (dark) darkColorScheme() else lightColorScheme()
    return base.copy(
        primary = p.red,
        onPrimary = Color.White,
        primaryContainer = p.redSoft,
        onPrimaryContainer = p.redDeep,
        secondary = p.amber,
        onSecondary = p.cardInk,
        secondaryContainer = p.amberSoft,
        onSecondaryContainer = p.ink,
        tertiary = p.orange,
        background = p.cream,
        onBackground = p.ink,
        surface = p.surface,
        onSurface = p.ink,
        surfaceVariant = p.creamDeep,
        onSurfaceVariant = p.inkMuted,
        error = p.redDeep,
        outline = p.line,
        outlineVariant = p.line,
        surfaceContainer = p.navBar,
        surfaceContainerHigh = p.surface,
        surfaceContainerHighest = p.surface,
        surfaceContainerLow = p.paper,
        surfaceContainerLowest = p.surface,
    )
}

@Composable
fun AppTheme(content: @Composable () -> Unit) {
    val p = Appearance.palette
    val dark = Appearance.dark
    // Palette is a data class, so an equal palette counts as an unchanged key and the cached
    // scheme is reused.
    val scheme = remember(p, dark) { bingoScheme(p, dark) }

    MaterialTheme(
        colorScheme = scheme,
        typography = bingoTypography,
        content = content,
    )
}
