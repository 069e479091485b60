/*
 * Holds fixed composable pieces for the card detail screen: ink-tinted back and delete icons, red
 * bold action labels, muted cancel and keep labels, lilitaOne dialog titles, an empty slot and a
 * delete warning text. Each is stored once in the object, so every read yields the same lambda
 * instance. Labels with a RowScope receiver only fit Row-shaped slots, while the plain ones fit
 * any composable slot.
 */
package com.ixverix.bingobuddy.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.lilitaOne

// Shared composable content used by the card detail screen.
internal object ComposableSingletonsCardDetailScreen {
    /**
     * The auto-mirrored arrow flips in right-to-left layouts, so it keeps pointing back.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
            contentDescription = "Back",
            tint = BingoColors.ink,
        )
    }

    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Delete,
            contentDescription = "Delete card",
            tint = BingoColors.ink,
        )
    }

    /**
     * Red extra-bold marks a main action; Edit, Change, Save and Delete all share this style.
     */
    internal val editLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Edit",
            color = BingoColors.red,
            fontWeight = FontWeight.ExtraBold,
        )
    }

    internal val changeLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Change",
            color = BingoColors.red,
            fontWeight = FontWeight.ExtraBold,
        )
    }

    internal val saveLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Save",
            color = BingoColors.red,
            fontWeight = FontWeight.ExtraBold,
        )
    }

    /**
     * Same text and muted color as moveCancelLabel, but the two are separate values, so changing
     * one leaves the other as it is.
     */
    internal val cardIdsCancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancel",
            color = BingoColors.inkMuted,
        )
    }

    /**
     * Title at 26 sp in lilitaOne, the same style as moveToTitle.
     */
    internal val cardIdsTitle: @Composable () -> Unit = {
        Text(
            text = "Card ID numbers",
            color = BingoColors.red,
            fontSize = 26.sp,
            fontFamily = lilitaOne,
        )
    }

    // Empty content slot.
    internal val emptySlot: @Composable () -> Unit = {
    }

    internal val moveCancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancel",
            color = BingoColors.inkMuted,
        )
    }

    internal val moveToTitle: @Composable () -> Unit = {
        Text(
            text = "Move to…",
            color = BingoColors.red,
            fontSize = 26.sp,
            fontFamily = lilitaOne,
        )
    }

    internal val deleteLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Delete",
            color = BingoColors.red,
            fontWeight = FontWeight.ExtraBold,
        )
    }

    /**
     * Muted like the cancel labels, which sets this choice apart from the red Delete.
     */
    internal val keepLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Keep",
            color = BingoColors.inkMuted,
        )
    }

    /**
     * No color or font is set, so the text takes the styling of the slot it is placed in.
     */
    internal val deleteCardBody: @Composable () -> Unit = {
        Text(text = "It'll be removed from your saved cards and any game in progress.")
    }
}
