/*
 * Builds the Appearance settings block: a live preview, a theme swatch row, a Light/Dark toggle, a
 * dauber ink row and a see-through switch. No selection is held locally; each control reads its
 * selected state from the `Appearance` fields on every recomposition and writes changes back
 * through the matching `Appearance.update…` call. Every tap plays the same haptic before that
 * update runs. The private helpers take a `selected` flag and animate a ring, a scale pop or
 * colours when it flips. `SplitCircle` paints the two-colour theme disc that the swatches show.
 */
package com.ixverix.bingobuddy.ui.screens

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Brush
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.DarkMode
import androidx.compose.material.icons.rounded.LightMode
import androidx.compose.material.icons.rounded.Opacity
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixverix.bingobuddy.model.BallType
import com.ixverix.bingobuddy.model.BingoCard
import com.ixverix.bingobuddy.ui.components.BingoGrid
import com.ixverix.bingobuddy.ui.theme.Appearance
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.ColorTheme
import com.ixverix.bingobuddy.ui.theme.DauberInk
import com.ixverix.bingobuddy.ui.theme.nunito

/** Appearance settings:
 *  - Color theme: a row of split-circle swatches
 *  - Mode: a Light / Dark toggle
 *  - Dauber color: Match (theme) or a fixed ink
 *  - See-through daubs: translucent vs solid marks
 *
 *  A preview card at the top reflects the current choices.
 */
@Composable
fun AppearanceSection() {
    // The haptic handle is read once per composition, and every control shares `onTap`, so every
    // change gives the same ContextClick feedback before its state update.
    val haptic = LocalHapticFeedback.current
    val onTap = { haptic.performHapticFeedback(HapticFeedbackType.ContextClick) }

    SectionLabel("Appearance")
    SettingsCard {
        // The preview reads the same `Appearance` fields as the controls below it, so its text and
        // grid describe whatever they last set.
        PreviewCard()

        HorizontalDivider(color = BingoColors.line)
        SubLabel("Color theme")
        // `horizontalScroll` comes before `padding`, so the 10dp inset belongs to the scrolling
        // content and moves with the swatches instead of staying fixed at the edges.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Swatches follow the enum's declaration order, and selection is an equality test
            // against one non-null value, so exactly one swatch is selected.
            ColorTheme.entries.forEach { theme ->
                ThemeSwatch(
                    theme = theme,
                    selected = Appearance.theme == theme,
                    onClick = { onTap(); Appearance.updateTheme(theme) },
                )
            }
        }

        Spacer(Modifier.height(12.dp))
        HorizontalDivider(color = BingoColors.line)
        SubLabel("Mode")
        // Modifier order shapes the toggle: the outer 16dp padding sets the track's margin, `clip`
        // and `background` paint the rounded track, and the inner 4dp padding insets both options
        // inside it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(BingoColors.toggle)
                .padding(4.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Both options take weight 1f, so each gets half the track, and both derive their
            // selection from the single `dark` flag, so exactly one is selected.
            ModeOption(
                label = "Light",
                icon = Icons.Rounded.LightMode,
                selected = !Appearance.dark,
                modifier = Modifier.weight(1f),
                onClick = { onTap(); Appearance.updateDark(false) },
            )
            ModeOption(
                label = "Dark",
                icon = Icons.Rounded.DarkMode,
                selected = Appearance.dark,
                modifier = Modifier.weight(1f),
                onClick = { onTap(); Appearance.updateDark(true) },
            )
        }

        Spacer(Modifier.height(16.dp))
        HorizontalDivider(color = BingoColors.line)
        SubLabel("Dauber color")
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // The Match entry has no colour of its own; `InkDot` gives it the theme's primary
            // colour, so this row also changes when the theme changes.
            DauberInk.entries.forEach { ink ->
                InkDot(
                    ink = ink,
                    selected = Appearance.dauber == ink,
                    onClick = { onTap(); Appearance.updateDauber(ink) },
                )
            }
        }

        Spacer(Modifier.height(12.dp))
        HorizontalDivider(color = BingoColors.line)
        // `onChange` receives the switch's new checked value as `it`, which is passed straight to
        // `updateSeeThrough`.
        SwitchRow(
            icon = Icons.Rounded.Opacity,
            title = "See-through daubs",
            checked = Appearance.seeThrough,
            onChange = { onTap(); Appearance.updateSeeThrough(it) },
        )
    }
}

@Composable
private fun SubLabel(text: String) {
    Text(
        text,
        modifier = Modifier.padding(start = 16.dp, top = 14.dp, bottom = 10.dp),
        color = BingoColors.ink,
        fontSize = 15.sp,
        fontWeight = FontWeight.ExtraBold,
        fontFamily = nunito,
    )
}

/** Live preview of the current appearance choices on a sample card. */
@Composable
private fun PreviewCard() {
    // Remembered so the sample card is built once and not on every recomposition. Its id and
    // createdAt are fixed values that only this preview uses.
    val card = remember {
        // Each column's values stay inside its own 15-number band (first column 1–15, second
        // 16–30, and so on up to 61–75), with 0 in the centre cell.
        BingoCard(
            id = "preview",
            label = 1,
            type = BallType.B75,
            cells = listOf(
                4, 19, 33, 52, 67,
                11, 23, 41, 48, 61,
                7, 16, 0, 55, 74,
                2, 28, 38, 59, 70,
                14, 21, 44, 47, 63,
            ),
            createdAt = 0L,
        )
    }
    // A line across the middle row, plus a few more daubed cells.
    val base = remember { setOf(10, 11, 12, 13, 14) }
    // The numbers list is row-major, five per row, so indices 10..14 are the middle row and index
    // 12 is the centre cell, stored as 0. The extras are 1 (19), 8 (48), 17 (38) and 24 (63). The
    // line is also passed on its own as the winning cells.
    val extended = remember { base + setOf(1, 8, 17, 24) }
    // The grid has a fixed 176dp width, and the text column's weight of 1f lets it take all of the
    // remaining width after the 14dp spacer.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(BingoColors.cream)
            .padding(horizontal = 16.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The marked set holds nine cells and the winning set is a five-cell subset of it, so the
        // preview shows both ordinary daubs and a highlighted line.
        BingoGrid(
            card = card,
            modifier = Modifier.width(176.dp),
            marked = extended,
            winningCells = base,
        )
        Spacer(Modifier.width(14.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                "Preview",
                color = BingoColors.red,
                fontSize = 13.sp,
                fontWeight = FontWeight.Black,
                fontFamily = nunito,
                letterSpacing = 1.sp,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                Appearance.theme.label,
                color = BingoColors.ink,
                fontSize = 16.sp,
                fontWeight = FontWeight.ExtraBold,
                fontFamily = nunito,
                lineHeight = 19.sp,
            )
            Spacer(Modifier.height(6.dp))
            // For example, dark mode with Match and see-through on gives "Dark · Theme ink,
            // see-through", and light mode with a fixed ink and see-through off gives "Light ·
            // <that ink's label> ink, solid".
            Text(
                "${if (Appearance.dark) "Dark" else "Light"} · " +
                    (if (Appearance.dauber == DauberInk.Match) "Theme ink"
                    else "${Appearance.dauber.label} ink") +
                    (if (Appearance.seeThrough) ", see-through" else ", solid"),
                color = BingoColors.inkMuted,
                fontSize = 13.sp,
                fontFamily = nunito,
                lineHeight = 17.sp,
            )
        }
    }
}

@Composable
private fun ThemeSwatch(theme: ColorTheme, selected: Boolean, onClick: () -> Unit) {
    // The border is always drawn and only its colour animates, so a deselected swatch fades its
    // ring out to transparent instead of losing it at once.
    val ring by animateColorAsState(
        if (selected) BingoColors.ink else Color.Transparent,
        label = "themeRing",
    )
    // A damping ratio below 1 makes the spring overshoot, so a newly selected swatch grows from
    // 0.9 to full size with a small bounce.
    val pop by animateFloatAsState(
        if (selected) 1f else 0.9f,
        spring(dampingRatio = 0.5f, stiffness = 500f),
        label = "themePop",
    )
    // `clip` comes before `selectable`, so the press ripple stays inside the rounded shape, and
    // `padding` comes after it, so the vertical padding is part of the touch area.
    Column(
        modifier = Modifier
            .width(76.dp)
            .clip(RoundedCornerShape(14.dp))
            .selectable(selected, onClick = onClick, role = Role.RadioButton)
            .padding(vertical = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The 56dp box minus 5dp of padding on each side leaves 46dp, exactly the `SplitCircle`
        // diameter, so a 5dp gap separates the disc from the 2.5dp ring.
        Box(
            modifier = Modifier
                .size(56.dp)
                .border(2.5.dp, ring, CircleShape)
                .padding(5.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Half‑and‑half colour wheel: primary upper-left, accent lower-right.
            SplitCircle(
                main = theme.primary,
                accent = theme.accent,
                diameter = 46.dp,
                modifier = Modifier.scale(pop),
            )
            // `Box` stacks its children in order, so this badge is drawn over the disc, and its
            // white fill keeps the primary-tinted check visible on a disc of the same colour.
            if (selected) {
                Box(
                    modifier = Modifier
                        .size(22.dp)
                        .clip(CircleShape)
                        .background(Color.White),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Icons.Rounded.Check,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = theme.primary,
                    )
                }
            }
        }
        Spacer(Modifier.height(6.dp))
        // Setting both `minLines` and `maxLines` to 2 makes every label two lines tall, so
        // swatches with short and long theme names stay aligned.
        Text(
            theme.label,
            color = if (selected) BingoColors.ink else BingoColors.inkMuted,
            fontSize = 12.sp,
            fontWeight = if (selected) FontWeight.ExtraBold else FontWeight.SemiBold,
            fontFamily = nunito,
            textAlign = TextAlign.Center,
            lineHeight = 14.sp,
            maxLines = 2,
            minLines = 2,
        )
    }
}

/** Circle split by a diagonal seam: main colour upper-left, accent
 *  lower-right; a small glossy highlight cues dimension. */
@Composable
private fun SplitCircle(main: Color, accent: Color, diameter: Dp, modifier: Modifier = Modifier) {
    // Drawing order matters here: the full `main` disc comes first, then the `accent` half-disc
    // over it, then the highlight on top of both. Compose measures angles clockwise from 3
    // o'clock, so a sweep from -45° to 135° covers the lower-right half and leaves the seam on the
    // upper-right to lower-left diagonal. At 46dp the highlight has a radius of about 8.3dp,
    // centred about 12.4dp from the seam, so it sits wholly in the main half.
    Canvas(modifier.size(diameter)) {
        drawCircle(color = main)
        drawArc(
            color = accent,
            startAngle = -45f,
            sweepAngle = 180f,
            useCenter = true,
            topLeft = Offset.Zero,
            size = size,
        )
        // Glossy highlight, off the split axis.
        drawCircle(
            color = Color.White.copy(alpha = 0.22f),
            radius = size.minDimension * 0.18f,
            center = Offset(size.width * 0.32f, size.height * 0.30f),
        )
    }
}

@Composable
private fun ModeOption(
    label: String,
    icon: ImageVector,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // When unselected, the background animates to transparent, so the toggle track colour shows
    // through behind that option.
    val bg by animateColorAsState(if (selected) BingoColors.surface else Color.Transparent, label = "modeBg")
    val fg by animateColorAsState(if (selected) BingoColors.red else BingoColors.inkMuted, label = "modeFg")
    // The caller's modifier comes first, so the weight it carries acts in the parent Row before
    // the fixed height and rounded background are applied.
    Row(
        modifier = modifier
            .height(44.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(bg)
            .selectable(selected, onClick = onClick, role = Role.RadioButton),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = fg)
        Spacer(Modifier.width(8.dp))
        Text(label, color = fg, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold, fontFamily = nunito)
    }
}

@Composable
private fun InkDot(ink: DauberInk, selected: Boolean, onClick: () -> Unit) {
    // A null ink colour marks the Match entry, and the fallback makes that dot preview the current
    // theme's primary colour.
    val color = ink.color ?: Appearance.theme.primary
    val ring by animateColorAsState(
        if (selected) BingoColors.ink else Color.Transparent,
        label = "inkRing",
    )
    val pop by animateFloatAsState(
        if (selected) 1f else 0.88f,
        spring(dampingRatio = 0.5f, stiffness = 500f),
        label = "inkPop",
    )
    // The Match dot is 66dp wide and the fixed inks are 54dp; their one-line labels are centred
    // within those widths.
    Column(
        modifier = Modifier
            .width(if (ink == DauberInk.Match) 66.dp else 54.dp)
            .clip(RoundedCornerShape(14.dp))
            .selectable(selected, onClick = onClick, role = Role.RadioButton)
            .padding(vertical = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The 44dp box minus 5dp of padding on each side leaves a 34dp dot inside the ring.
        Box(
            modifier = Modifier
                .size(44.dp)
                .border(2.5.dp, ring, CircleShape)
                .padding(5.dp),
            contentAlignment = Alignment.Center,
        ) {
            // `scale` comes before `clip` and `background`, so the whole dot, fill and outline
            // together, pops while the outer ring keeps its size. With see-through on, only the
            // fill drops to 0.55 alpha; the 2dp border keeps full opacity, so the dot shows a
            // translucent mark with a solid edge.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .scale(pop)
                    .clip(CircleShape)
                    .background(color.copy(alpha = if (Appearance.seeThrough) 0.55f else 1f))
                    .border(2.dp, color, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // The `when` tests `selected` first, so a selected Match dot shows the check
                // instead of the brush, and an unselected fixed ink shows no icon at all.
                when {
                    selected -> Icon(
                        Icons.Rounded.Check, contentDescription = null,
                        modifier = Modifier.size(18.dp), tint = Color.White,
                    )
                    ink == DauberInk.Match -> Icon(
                        Icons.Rounded.Brush, contentDescription = null,
                        modifier = Modifier.size(16.dp), tint = Color.White,
                    )
                }
            }
        }
        Spacer(Modifier.height(4.dp))
        // Match is labelled "Theme" rather than with its own label; every other ink uses its
        // label.
        Text(
            if (ink == DauberInk.Match) "Theme" else ink.label,
            color = if (selected) BingoColors.ink else BingoColors.inkMuted,
            fontSize = 12.sp,
            fontWeight = if (selected) FontWeight.ExtraBold else FontWeight.SemiBold,
            fontFamily = nunito,
            maxLines = 1,
        )
    }
}
