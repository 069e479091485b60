package com.ixverix.bingobuddy.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.PhotoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.nunito

// The compiler already makes each @Composable literal below a ComposableLambda; it is taken as it is. Wrapped
// again, the runtime would cast it to a Function3, and Kotlin's checked cast to a FunctionN counts a
// ComposableLambda (which implements every arity) as a Function2.
private fun composableLambdaInstance(key: Int, tracked: Boolean, block: Any) = block as ComposableLambda

// For the same reason the three-argument lambdas take their declared type unchecked.
@Suppress("UNCHECKED_CAST")
private fun <T> ComposableLambda.typed(): T = this as T

// Capture-free composable lambdas of the scan screen, created once and shared.
internal object ComposableSingletonsScanScreen {
    /**
     * The key identifies this lambda's group in the composition, so it must stay unique within
     * this object. Passing false for tracked is fine because the lambda captures nothing and never
     * needs to update.
     */
    internal val closeIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -439371127, // int key
        false, // boolean tracked
        @Composable { ->
            Icon(
                Icons.Rounded.Close,
                contentDescription = "Close scanner"
            );
        }
    ) as Function2<Composer, Int, Unit>;

    /**
     * The AnimatedVisibilityScope receiver lets this lambda serve as AnimatedVisibility content,
     * so the overlay enters and exits with that animation.
     */
    internal val readingOverlay: Function3<AnimatedVisibilityScope, Composer, Int, Unit> = composableLambdaInstance(
        1036367285, // int key
        false, // boolean tracked
        @Composable { // Function3<AnimatedVisibilityScope, Composer, Int, Unit>
                // The scope is accepted but not used; the overlay takes no animation modifiers.
                it: AnimatedVisibilityScope ->
            ReadingOverlay();
        }
    ).typed();

    internal val pickGameLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        772069829, // int key
        false, // boolean tracked
        @Composable { _: RowScope ->
            Text(
                "Pick the Game",
                color = BingoColors.red,
                fontSize = 15.sp,
                fontWeight = FontWeight.ExtraBold
            );
        }
    ).typed();

    /**
     * Fixed padding of 14 dp sides and 12 dp top and bottom; nothing here depends on screen size.
     */
    internal val backupScannerNotice: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -2018338375, // int key
        false, // boolean tracked
        @Composable { ->
            Column(
                modifier = Modifier.padding(
                                horizontal = 14.dp,
                                vertical = 12.dp
                            ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    "Read by the backup scanner",
                    color = BingoColors.ink,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.ExtraBold,
                    fontFamily = nunito
                );
                // The body tells the user to check every card by hand, because these results come
                // from the backup scanner.
                Text(
                    "The main card reader isn't available right now, so your phone read these on its own. Tap each card to check its numbers and fix any square that's wrong or blank.",
                    color = BingoColors.ink,
                    fontSize = 13.sp,
                    fontFamily = nunito
                );
            }
        }
    ) as Function2<Composer, Int, Unit>;

    /**
     * The icon has a null contentDescription, so screen readers skip it and announce only the
     * "From photos" text beside it.
     */
    internal val fromPhotosLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        1003466980, // int key
        false, // boolean tracked
        @Composable { _: RowScope ->
            Icon(
                Icons.Rounded.PhotoLibrary,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = BingoColors.red
            );
            // A 6 dp gap between the 18 dp icon and the label.
            Spacer(Modifier.width(6.dp));
            Text("From photos", color = BingoColors.red, fontWeight = FontWeight.Bold);
        }
    ).typed();

    internal val choosePhotoLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1328183328, // int key
        false, // boolean tracked
        @Composable { _: RowScope ->
            Text("Choose a photo instead", color = BingoColors.amberGlow, fontWeight = FontWeight.Bold);
        }
    ).typed();

}
