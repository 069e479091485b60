/*
 * Draws a screen's festive top area and masthead, plus bingo-ball graphics used in and beyond the
 * header. FestiveTopArea reads the status bar inset and sizes Bunting to cover it. It overlays
 * BrandHeader, padded below that inset. BrandHeader centres either a caller title with optional
 * subtitle, or the default wordmark with BallLogo, and puts caller actions at the trailing edge of
 * the same Box. BingoBall draws a shaded circle with a white inner disc and a label scaled from
 * the ball diameter and label length; BallLogo and RecentCallBalls both reuse it.
 */
package com.ixverix.bingobuddy.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.lilitaOne
import com.ixverix.bingobuddy.ui.theme.nunito

/**
 * Top area of a screen: a bunting strip behind the status bar with the [BrandHeader] placed below the inset.
 */
@Composable
fun FestiveTopArea(
    modifier: Modifier = Modifier,
    title: String? = null,
    subtitle: String? = null,
    actions: @Composable RowScope.() -> Unit = ComposableSingletonsBrandHeader.emptyTopAreaActions,
) {
    // The status bar height comes back as a Dp, and both the bunting height and the header padding
    // add to it. With a 24dp bar, the bunting is 68dp tall and the header starts 46dp down, so the
    // header always sits below the bar.
    val topInset = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    Box(modifier = modifier.fillMaxWidth()) {
        // Box draws children in order, so the bunting is drawn first and BrandHeader paints over
        // it.
        Bunting(height = 44.dp + topInset)
        BrandHeader(
            modifier = Modifier.padding(top = topInset + 22.dp),
            title = title,
            subtitle = subtitle,
            actions = actions,
        )
    }
}

/**
 * Festival masthead showing the app wordmark/logo.
 *
 * @param title optional centred title. When null, the default "Bingo Buddy" logo block is rendered centred instead.
 * @param subtitle optional caption rendered underneath [title] (small uppercase, letter-spaced). Ignored when
 *                 [title] is null.
 * @param actions composable to render on the right side of the header.
 */
@Composable
fun BrandHeader(
    modifier: Modifier = Modifier,
    title: String? = null,
    subtitle: String? = null,
    actions: @Composable RowScope.() -> Unit = ComposableSingletonsBrandHeader.emptyHeaderActions,
) {
    // The centred content and the trailing actions Row are siblings in this one Box, so they can
    // overlap. Only the title column's 48dp side padding keeps clear space at the edges.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        if (title != null) {
            // Centred large title
            Column(
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = 48.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Two lines are allowed before ellipsis. A 34sp line height against 32sp text
                // keeps a wrapped title compact. The heading semantics let accessibility services
                // navigate to it.
                Text(
                    text = title,
                    color = BingoColors.red,
                    fontSize = 32.sp,
                    fontFamily = lilitaOne,
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    lineHeight = 34.sp,
                    modifier = Modifier.semantics { heading() },
                )
                // The subtitle is only reachable inside the title branch, so it is dropped
                // whenever title is null. It is uppercased when drawn, not when stored.
                if (subtitle != null) {
                    Text(
                        text = subtitle.uppercase(),
                        color = BingoColors.inkMuted,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.ExtraBold,
                        fontFamily = nunito,
                        letterSpacing = 1.2.sp,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        } else {
            // Unlike the title column, the logo row reserves no side padding.
            Row(
                modifier = Modifier.align(Alignment.Center),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                BallLogo()
                Spacer(Modifier.width(10.dp))
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // When there is no title, this wordmark takes the heading semantics instead.
                    Text(
                        text = "Bingo Buddy",
                        color = BingoColors.red,
                        fontSize = 32.sp,
                        fontFamily = lilitaOne,
                        modifier = Modifier.semantics { heading() },
                    )
                    // softWrap false with maxLines 1 keeps the tagline on one line. No overflow is
                    // set, so the default clipping applies if it is too wide.
                    Text(
                        text = "Your Live Bingo Assistant",
                        color = BingoColors.ink,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.ExtraBold,
                        fontFamily = nunito,
                        letterSpacing = 0.3.sp,
                        softWrap = false,
                        maxLines = 1,
                    )
                }
            }
        }

        // Trailing actions
        Row(
            modifier = Modifier.align(Alignment.CenterEnd),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Actions run in RowScope, so callers can use weight and alignment. The row is aligned
            // to the end, inside the Box's 8dp horizontal padding.
            actions()
        }
    }
}

/** Red "B" ball (top-left, large) overlapping a small amber "5" ball (bottom-right). */
@Composable
private fun BallLogo() {
    // In the 58x50dp box, the 38dp B ball is offset 4dp down and spans y 4 to 42. The 30dp 5 ball
    // sits bottom-right, moved 4dp left, spanning x 24 to 54 and y 20 to 50. The two overlap at x
    // 24 to 38, where the later-declared 5 ball is drawn on top. The spark ticks come first, so
    // they sit behind both balls.
    Box(
        modifier = Modifier.size(width = 58.dp, height = 50.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Sparkle ticks in top-right corner
        SparkTicks(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .offset(x = 2.dp, y = (-2).dp),
            color = BingoColors.red,
        )
        // Big red B ball
        BingoBall(
            label = "B",
            color = BingoColors.red,
            size = 38.dp,
            modifier = Modifier
                .align(Alignment.TopStart)
                .offset(y = 4.dp),
        )
        // Small amber 5 ball, slightly inset from the bottom-right corner
        BingoBall(
            label = "5",
            color = BingoColors.amber,
            size = 30.dp,
            modifier = Modifier.align(Alignment.BottomEnd).offset(x = (-4).dp),
        )
    }
}

/** Bingo ball with a centred label on a white inner disc. */
@Composable
fun BingoBall(label: String, color: Color, size: Dp, modifier: Modifier = Modifier) {
    // The label size is a share of the diameter: 0.36 for empty or one-character labels, 0.30 for
    // two characters and 0.25 for longer ones. A 38dp ball with "B" gets 13.68dp, and a 34dp ball
    // with "12" gets 10.2dp. Going through pixels to sp divides out the font scale, so the label
    // keeps that fixed proportion of the ball whatever the user's font scale.
    val textSize = with(LocalDensity.current) {
        val fontFactor = when (label.length) {
            0, 1 -> 0.36f
            2 -> 0.30f
            else -> 0.25f
        }
        (size * fontFactor).toPx().toSp()
    }
    // The shadow is applied before the clip so it renders outside the circle. The background
    // gradient fades from translucent white at the centre into the ball colour.
    Box(
        modifier = modifier
            .size(size)
            .shadow(elevation = 3.dp, shape = CircleShape)
            .clip(CircleShape)
            .background(
                brush = Brush.radialGradient(
                    colors = listOf(
                        Color.White.copy(alpha = 0.55f),
                        color,
                        color,
                    ),
                    radius = size.value * 2.2f,
                ),
            ),
        contentAlignment = Alignment.Center,
    ) {
        // The white disc covers 62% of the ball, or 70% for labels of three or more characters. On
        // a 34dp ball that is about 21.1dp or 23.8dp.
        Box(
            modifier = Modifier
                .fillMaxSize(fraction = if (label.length >= 3) 0.70f else 0.62f)
                .clip(CircleShape)
                .background(Color.White),
            contentAlignment = Alignment.Center,
        ) {
            // The amber ball colour is swapped for onAmber on the label; any other colour is
            // reused as-is. A line height equal to the font size, trimmed on both sides with font
            // padding off, centres the glyphs vertically in the disc without extra leading.
            Text(
                text = label,
                color = if (color == BingoColors.amber) BingoColors.onAmber else color,
                fontSize = textSize,
                fontWeight = FontWeight.Black,
                fontFamily = nunito,
                lineHeight = textSize,
                style = TextStyle(
                    lineHeightStyle = LineHeightStyle(
                        alignment = LineHeightStyle.Alignment.Center,
                        trim = LineHeightStyle.Trim.Both,
                    ),
                    platformStyle = PlatformTextStyle(includeFontPadding = false),
                ),
                softWrap = false,
                maxLines = 1,
            )
        }
    }
}

/** Row of recently called balls, alternating red and amber. */
@Composable
fun RecentCallBalls(labels: List<String>, modifier: Modifier = Modifier) {
    // An empty list renders an empty Row. Each ball is 34dp with 6dp gaps, so n balls take 40n
    // minus 6 dp.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The colour follows index parity, not the label: index 0 is red, 1 is amber, 2 is red,
        // and so on.
        labels.forEachIndexed { index, label ->
            BingoBall(label, if (index % 2 == 0) BingoColors.red else BingoColors.amber, 34.dp)
        }
    }
}
