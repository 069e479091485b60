/*
 * Shows a modal terms screen that stays up until the user taps the agree button, which calls
 * onAgree. Back presses and taps outside do nothing, because onDismissRequest is empty and both
 * dismiss flags are off. A saveable boolean switches the scrolling middle area between a welcome
 * summary built from TermsOfUse.welcome and the full TermsContent. The bunting header and the
 * button footer stay fixed around that area, and the footer's text button flips the boolean.
 */
package com.ixverix.bingobuddy.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.ixverix.bingobuddy.data.TermsOfUse
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.lilitaOne
import com.ixverix.bingobuddy.ui.theme.nunito

/** Terms dialog that can't be dismissed — the user MUST agree to continue. */
@Composable
fun WelcomeTermsDialog(onAgree: () -> Unit) {
    // rememberSaveable keeps the chosen view across configuration changes such as rotation, so a
    // user reading the full terms stays on them.
    var viewFull by rememberSaveable { mutableStateOf(false) }
    // Caps the card at 86% of screen height. For example, an 800dp-tall screen gives a maxH of
    // 688dp. Because heightIn only sets a maximum, short content still lets the card shrink.
    val maxH = (LocalConfiguration.current.screenHeightDp * 0.86f).dp

    // usePlatformDefaultWidth = false hands width control to the Surface's 18dp side padding and
    // fillMaxWidth instead of the platform's default dialog width.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        ),
    ) {
        Surface(
            modifier = Modifier.padding(horizontal = 18.dp).fillMaxWidth().heightIn(max = maxH),
            shape = RoundedCornerShape(28.dp), color = BingoColors.paper, shadowElevation = 8.dp,
        ) {
            Column {
                // Clipping the bunting to the card's 28dp top corners keeps it inside the rounded
                // Surface.
                Box(Modifier.fillMaxWidth().height(40.dp)
                    .clip(RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp))) { Bunting(height = 40.dp) }

                // weight(1f, fill = false) gives this area only the height left after the header
                // and footer. Long content therefore scrolls while both buttons stay visible.
                // Because fill is false, short content does not stretch the card up to maxH.
                Column(Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState())
                    .padding(horizontal = 22.dp, vertical = 8.dp)) {
                    if (viewFull) {
                        TermsContent()
                    } else {
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.Top) {
                            BingoBall("B", BingoColors.red, 40.dp)
                            Spacer(Modifier.width(6.dp))
                            BingoBall("5", BingoColors.amber, 32.dp, modifier = Modifier.padding(top = 10.dp))
                        }
                        Spacer(Modifier.height(10.dp))
                        Text("Welcome to Bingo Buddy", color = BingoColors.red, fontSize = 28.sp,
                            fontFamily = lilitaOne, textAlign = TextAlign.Center, lineHeight = 32.sp,
                            modifier = Modifier.fillMaxWidth().semantics { heading() })
                        Text("Please read before using Bingo Buddy.", color = BingoColors.inkMuted,
                            fontSize = 15.sp, fontWeight = FontWeight.ExtraBold, fontFamily = nunito,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.fillMaxWidth().padding(top = 4.dp, bottom = 14.dp))

                        // Only the entry at index 1 is styled as the key term, with deep red bold
                        // text in a tinted rounded box. If the list has fewer than two entries,
                        // nothing is highlighted.
                        TermsOfUse.welcome.forEachIndexed { i, term ->
                            val isKey = i == 1
                            // Modifier order matters here. The 10dp bottom padding comes first, so
                            // it sits outside the tinted box as spacing. The 12dp padding comes
                            // after the background, so it is inside the tint.
                            Text(term, color = if (isKey) BingoColors.redDeep else BingoColors.ink,
                                fontSize = 15.sp, fontWeight = if (isKey) FontWeight.ExtraBold else FontWeight.Normal,
                                fontFamily = nunito, lineHeight = 21.sp,
                                modifier = Modifier.padding(bottom = 10.dp).then(
                                    if (isKey) Modifier.clip(RoundedCornerShape(14.dp))
                                        .background(BingoColors.redTint).padding(12.dp) else Modifier))
                        }
                    }
                }

                HorizontalDivider(color = BingoColors.line)

                Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally) {
                    TextButton(onClick = { viewFull = !viewFull }) {
                        // The back arrow appears only in the full view. Its null content
                        // description marks it as decorative, since the text beside it already
                        // names the action.
                        if (viewFull) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, null, tint = BingoColors.red); Spacer(Modifier.width(6.dp)) }
                        Text(if (viewFull) "Back to summary" else "Read the full Terms of Use",
                            color = BingoColors.red, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold, fontFamily = nunito)
                    }
                    Spacer(Modifier.height(4.dp))
                    // The dialog never hides itself. The caller must stop composing it when
                    // onAgree runs, otherwise it stays on screen.
                    FestiveButton("I Agree & Continue", onAgree,
                        height = 56.dp)
                }
            }
        }
    }
}
