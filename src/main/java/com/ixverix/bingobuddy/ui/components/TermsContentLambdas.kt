/*
 * Builds the terms notice header. It is a 16dp-padded column holding a red heading, followed by
 * one bold paragraph for each entry in TermsOfUse.notice, with 8dp between items.
 */
package com.ixverix.bingobuddy.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixverix.bingobuddy.data.TermsOfUse
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.lilitaOne
import com.ixverix.bingobuddy.ui.theme.nunito

private val termsNoticeTitle: @Composable () -> Unit = {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Marking this text as a heading lets screen-reader users jump to it through heading
        // navigation.
        Text(
            text = "IMPORTANT USER NOTICE",
            color = BingoColors.red,
            fontSize = 20.sp,
            fontFamily = lilitaOne,
            modifier = Modifier.semantics { heading() }
        )
        // Each string becomes its own Text in iteration order. An empty notice leaves only the
        // heading.
        for (bullet in TermsOfUse.notice) {
            // A 20sp line height on 14sp text adds spacing between wrapped lines within one entry.
            Text(
                text = bullet,
                color = BingoColors.ink,
                fontSize = 14.sp,
                fontWeight = FontWeight.ExtraBold,
                fontFamily = nunito,
                lineHeight = 20.sp
            )
        }
    }
}
