/*
 * Title text, a check icon and a Cancel label for adding a called number, all styled with the
 * app's red and muted ink colours. Each is a private top-level value, so it is created once and
 * the same lambda instance is passed on every recomposition.
 */
package com.ixverix.bingobuddy.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.lilitaOne

/**
 * Red lilitaOne text at 26sp, the same styling as the pattern title.
 */
private val letterTitle: @Composable () -> Unit = {
    Text(
        "Add a called number",
        color = BingoColors.red,
        fontSize = 26.sp,
        fontFamily = lilitaOne
    )
}

/**
 * A null contentDescription makes the icon decorative for accessibility services. The tint
 * replaces the default content colour.
 */
private val letterCheckIcon: @Composable () -> Unit = {
    Icon(Icons.Rounded.Check, contentDescription = null, tint = BingoColors.red)
}

/**
 * The RowScope receiver matches the content slot type of Material 3 buttons, so this lambda can be
 * passed straight in as a button's content.
 */
private val letterCancelLabel: @Composable RowScope.() -> Unit = {
    Text("Cancel", color = BingoColors.inkMuted)
}
