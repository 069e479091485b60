/*
 * Groups GameChoice items under a section with a key, a label and a blurb.
 */
package com.ixverix.bingobuddy.ui.screens

import com.ixverix.bingobuddy.model.GameChoice

internal data class GameSection(
    val key: String,
    val label: String,
    val blurb: String,
    val items: List<GameChoice>,
)
