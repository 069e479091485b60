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
     * The tint is set to ink explicitly rather than taken from the surrounding content color.
     */
    internal val `lambda$_1152847571`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
            contentDescription = "Back",
            tint = BingoColors.ink,
        )
    }

    /**
     * Tinted ink to match the back arrow icon.
     */
    internal val `lambda$_1832491781`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Delete,
            contentDescription = "Delete card",
            tint = BingoColors.ink,
        )
    }

    /**
     * Confirming actions share red ExtraBold text. Dismissive ones like Cancel and Keep use plain
     * inkMuted.
     */
    internal val `lambda$_89833650`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Edit",
            color = BingoColors.red,
            fontWeight = FontWeight.ExtraBold,
        )
    }

    internal val `lambda$861998189`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Change",
            color = BingoColors.red,
            fontWeight = FontWeight.ExtraBold,
        )
    }

    internal val `lambda$_839747973`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Save",
            color = BingoColors.red,
            fontWeight = FontWeight.ExtraBold,
        )
    }

    internal val `lambda$141206841`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancel",
            color = BingoColors.inkMuted,
        )
    }

    /**
     * Heading style shared with the Move to… title: lilitaOne at 26sp in red.
     */
    internal val `lambda$919068052`: @Composable () -> Unit = {
        Text(
            text = "Card ID numbers",
            color = BingoColors.red,
            fontSize = 26.sp,
            fontFamily = lilitaOne,
        )
    }

    // Empty content slot.
    internal val `lambda$887389273`: @Composable () -> Unit = {
    }

    internal val `lambda$2071437690`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancel",
            color = BingoColors.inkMuted,
        )
    }

    /**
     * The label ends in a single ellipsis character, not three dots.
     */
    internal val `lambda$_1445668395`: @Composable () -> Unit = {
        Text(
            text = "Move to…",
            color = BingoColors.red,
            fontSize = 26.sp,
            fontFamily = lilitaOne,
        )
    }

    internal val `lambda$_1274253571`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Delete",
            color = BingoColors.red,
            fontWeight = FontWeight.ExtraBold,
        )
    }

    internal val `lambda$_293298757`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Keep",
            color = BingoColors.inkMuted,
        )
    }

    /**
     * With no color or font given, this body text takes the enclosing text style and content
     * color.
     */
    internal val `lambda$_1172443787`: @Composable () -> Unit = {
        Text(text = "It'll be removed from your saved cards and any game in progress.")
    }
}
