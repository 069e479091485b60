/*
 * Lays out the terms text held in TermsOfUse from top to bottom: a title, an update line, the
 * intro lines, then each section's heading followed by its body lines, and finally a bordered
 * contact note. Every intro and body line goes through TermsParagraph, which draws list items as a
 * label-and-text row and anything else as a plain padded paragraph. The caller's modifier is
 * applied only to the outer Column.
 */
package com.ixverix.bingobuddy.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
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

// Renders the in-app Terms of Use with light structure: paragraphs,
// headed sections, "- " bullets, and ordered lists (lines that begin with a
// number and a period, like "3. ").
@Composable
fun TermsContent(modifier: Modifier = Modifier) {
    Column(modifier = modifier) {
        // Heading semantics let accessibility services jump between the title and the section
        // headings.
        Text("Bingo Buddy \u2014 Terms of Use",
            fontFamily = lilitaOne, fontSize = 26.sp, lineHeight = 30.sp,
            color = BingoColors.red,
            modifier = Modifier.semantics { heading() })
        Text("Last Updated: September 26, 2026",
            fontFamily = nunito, fontSize = 13.sp, color = BingoColors.inkMuted,
            fontWeight = FontWeight.ExtraBold,
            modifier = Modifier.padding(top = 2.dp, bottom = 12.dp))
        // Intro lines follow the same bullet and number rules as section bodies.
        TermsOfUse.intro.forEach { TermsParagraph(it) }
        TermsOfUse.sections.forEach { section ->
            Spacer(Modifier.height(14.dp))
            Text(section.heading,
                fontFamily = nunito, fontWeight = FontWeight.Black,
                fontSize = 17.sp, lineHeight = 22.sp,
                color = BingoColors.redDeep,
                modifier = Modifier.padding(bottom = 6.dp).semantics { heading() })
            section.body.forEach { TermsParagraph(it) }
        }
        Spacer(Modifier.height(18.dp))
        // The Surface draws the rounded, tinted box with a red border behind the contact note.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            color = BingoColors.redTint,
            border = BorderStroke(1.5.dp, BingoColors.red)
        ) {
            Text(
                "Questions? Tap the menu (☰) → Contact Us any time.",
                fontFamily = nunito, fontSize = 13.sp,
                color = BingoColors.ink,
                modifier = Modifier.padding(14.dp)
            )
        }
    }
}

/**
 * Group 1 holds the digits and group 2 the text after the period and its whitespace, so "3. Fees"
 * gives "3." and "Fees". "3.Fees" has no space, so it does not match and renders as a plain
 * paragraph.
 */
private val numbered = Regex("^(\\d+)\\.\\s+(.*)$")

@Composable
private fun TermsParagraph(line: String) {
    // A bullet needs the dash and a space, so "-x" stays a plain paragraph.
    val isBullet = line.startsWith("- ")
    val matchedNumber = numbered.find(line)
    if (isBullet || matchedNumber != null) {
        Row(modifier = Modifier.fillMaxWidth().padding(start = 6.dp, bottom = 6.dp)) {
            val label = when {
                isBullet -> "•"
                matchedNumber != null -> "${matchedNumber.groupValues[1]}."
                else -> ""
            }
            val text = when {
                isBullet -> line.removePrefix("- ")
                matchedNumber != null -> matchedNumber.groupValues[2]
                else -> ""
            }
            // The fixed label width keeps the text after it lined up, whether the label is a
            // bullet or a number.
            Text(label, fontFamily = nunito, fontSize = 15.sp, lineHeight = 21.sp,
                color = BingoColors.red,
                fontWeight = FontWeight.Black, modifier = Modifier.width(22.dp))
            Text(text, fontFamily = nunito, fontSize = 15.sp, lineHeight = 21.sp,
                color = BingoColors.ink)
        }
    } else {
        // Plain paragraphs get 8dp below and list rows get 6dp, so consecutive list items sit
        // closer together than paragraphs.
        Text(line, fontFamily = nunito, fontSize = 15.sp, lineHeight = 21.sp,
            color = BingoColors.ink,
            modifier = Modifier.padding(bottom = 8.dp))
    }
}
