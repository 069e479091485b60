/*
 * Holds fixed pieces of settings-screen UI as top-level composable lambdas, so each is built once
 * and the same instance is passed to layouts on every recomposition. They cover the title, back
 * icon, three navigation rows, the cancel-subscription dialog text and several button labels. None
 * takes parameters, so all text, colors and fonts are fixed. Lambdas with a RowScope receiver can
 * only be invoked where a RowScope is in scope, such as button content slots.
 */
package com.ixverix.bingobuddy.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.CreditCard
import androidx.compose.material.icons.rounded.Gavel
import androidx.compose.material.icons.rounded.Shield
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.lilitaOne
import com.ixverix.bingobuddy.ui.theme.nunito

internal val settingsTitle: @Composable (() -> Unit) = { Text(text = "Settings", color = BingoColors.red, fontSize = 26.sp, fontFamily = lilitaOne) }
internal val backIcon: @Composable (() -> Unit) = { Icon(imageVector = Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "Back", tint = BingoColors.ink) }
/**
 * The 60 dp minimum height includes the 12 dp vertical padding applied after it, so at least 36 dp
 * (60 minus 2 × 12) stays for the icon and text.
 */
internal val termsOfUseRow: @Composable (() -> Unit) = { Row(
	modifier = Modifier
		.fillMaxWidth()
		.heightIn(min = 60.dp)
		.padding(horizontal = 16.dp, vertical = 12.dp),
	horizontalArrangement = Arrangement.Start,
	verticalAlignment = Alignment.CenterVertically,

	) { 
	RowIcon(icon = Icons.Rounded.Gavel)
	// Weight 1f gives this column all width left over after the two icons, which pushes the arrow
	// to the far end and makes long text wrap rather than crowd the arrow out.
	Column(
		verticalArrangement = Arrangement.Top,
		horizontalAlignment = Alignment.Start,
		modifier = Modifier.weight(weight = 1f)
		) { 
		Text(text = "Terms of Use", color = BingoColors.ink, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold, fontFamily = nunito)
		Text(text = "Last updated September 26, 2026", color = BingoColors.inkMuted, fontSize = 13.sp, fontFamily = nunito)
	}
	// A null contentDescription makes accessibility services skip the arrow, since the row's text
	// already describes it.
	Icon(imageVector = Icons.AutoMirrored.Rounded.KeyboardArrowRight, contentDescription = null, tint = BingoColors.inkMuted)
}}
internal val privacyPolicyRow: @Composable (() -> Unit) = { Row(
	modifier = Modifier
		.fillMaxWidth()
		.heightIn(min = 60.dp)
		.padding(horizontal = 16.dp, vertical = 12.dp),
	horizontalArrangement = Arrangement.Start,
	verticalAlignment = Alignment.CenterVertically,

	) { 
	// Same layout as the terms row, with only the icon and strings changed, so a layout change
	// must be repeated in all three rows.
	RowIcon(icon = Icons.Rounded.Shield)
	Column(
		verticalArrangement = Arrangement.Top,
		horizontalAlignment = Alignment.Start,
		modifier = Modifier.weight(weight = 1f)
		) { 
		Text(text = "Privacy Policy", color = BingoColors.ink, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold, fontFamily = nunito)
		Text(text = "What we collect and why", color = BingoColors.inkMuted, fontSize = 13.sp, fontFamily = nunito)
	}
	Icon(imageVector = Icons.AutoMirrored.Rounded.KeyboardArrowRight, contentDescription = null, tint = BingoColors.inkMuted)
}}
/**
 * Red marks the cancel action, while the keep label below is muted, so the two dialog choices look
 * different.
 */
internal val cancelSubscriptionButton: @Composable (RowScope.() -> Unit) = { Text(
	text = "Cancel subscription",
	color = BingoColors.red,
	fontWeight = FontWeight.ExtraBold,
	fontFamily = nunito,

	) }
internal val keepSubscriptionButton: @Composable (RowScope.() -> Unit) = { Text(
	text = "Keep subscription",
	color = BingoColors.inkMuted,
	fontWeight = FontWeight.ExtraBold,
	fontFamily = nunito,

	) }
internal val cancelSubscriptionTitle: @Composable (() -> Unit) = { Text(text = "Cancel subscription?", color = BingoColors.red, fontSize = 22.sp, fontFamily = lilitaOne) }
/**
 * A 20 sp line height on 15 sp text adds spacing between the wrapped lines of this explanation.
 */
internal val cancelSubscriptionBody: @Composable (() -> Unit) = { Text(
	text = "You'll keep full access until your renewal date, then the app locks. You can resume any time before that.",
	color = BingoColors.ink,
	fontSize = 15.sp,
	lineHeight = 20.sp,
	fontFamily = nunito,

	) }
internal val managePaymentRow: @Composable (() -> Unit) = { Row(
	modifier = Modifier
		.fillMaxWidth()
		.heightIn(min = 60.dp)
		.padding(horizontal = 16.dp, vertical = 12.dp),
	horizontalArrangement = Arrangement.Start,
	verticalAlignment = Alignment.CenterVertically,

	) { 
	// Third copy of the shared row layout, with the card icon and payment text.
	RowIcon(icon = Icons.Rounded.CreditCard)
	Column(
		verticalArrangement = Arrangement.Top,
		horizontalAlignment = Alignment.Start,
		modifier = Modifier.weight(weight = 1f)
		) { 
		Text(text = "Manage payment", color = BingoColors.ink, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold, fontFamily = nunito)
		Text(text = "Change your card, see receipts", color = BingoColors.inkMuted, fontSize = 13.sp, fontFamily = nunito)
	}
	Icon(imageVector = Icons.AutoMirrored.Rounded.KeyboardArrowRight, contentDescription = null, tint = BingoColors.inkMuted)
}}
/**
 * These two labels set their own font size, unlike the dialog labels, which take their size from
 * the surrounding text style.
 */
internal val resumeRenewalButton: @Composable (RowScope.() -> Unit) = { Text(text = "Resume renewal", color = BingoColors.red, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold, fontFamily = nunito) }
internal val signOutButton: @Composable (RowScope.() -> Unit) = { Text(text = "Sign out", color = BingoColors.inkMuted, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold, fontFamily = nunito) }
