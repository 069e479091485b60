/*
 * Draws one cell of the scans grid. It looks up the card at the given index, reads whether the
 * card is in play and whether it is selected, and draws it as a CardTile. The tile's two callbacks
 * are kept in the composer's remembered slots and rebuilt only when their inputs change, so
 * recomposition reuses the same objects. The boxed invoke unwraps the index and flags into the
 * primitive overload.
 */
package com.ixverix.bingobuddy.ui.screens;

import androidx.compose.foundation.lazy.grid.LazyGridItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import com.ixverix.bingobuddy.model.BingoCard;
import com.ixverix.bingobuddy.ui.GameViewModel;

import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

// Item content of the scans grid: renders one CardTile per card, with its
// in-play and selection state. Takes the Composer and changed flags explicitly.
final class SingleCardsContent implements Function4<LazyGridItemScope, Integer, Composer, Integer, Unit> {
    /**
     * These are captured from the enclosing grid call, and items is indexed by the grid's index
     * argument.
     */
    private final List<BingoCard> items;
    private final GameViewModel viewModel;
    private final Function1 onOpenCard;
    /**
     * This is passed to ScansScreenKt.scansState, which supplies the set of in-play ids.
     */
    private final State state;
    private final Function1 toggleSelected;
    private final MutableState<Boolean> selecting;
    private final MutableState<? extends Set<?>> selected;

    SingleCardsContent(List<BingoCard> items, GameViewModel viewModel, Function1 onOpenCard, State state,
            Function1 toggleSelected, MutableState<Boolean> selecting, MutableState<? extends Set<?>> selected) {
        this.items = items;
        this.viewModel = viewModel;
        this.onOpenCard = onOpenCard;
        this.state = state;
        this.toggleSelected = toggleSelected;
        this.selecting = selecting;
        this.selected = selected;
    }

    @Override
    public Unit invoke(LazyGridItemScope scope, Integer index, Composer composer, Integer changed) {
        invoke(scope, index.intValue(), composer, changed.intValue());
        return Unit.INSTANCE;
    }

    public void invoke(LazyGridItemScope scope, int index, Composer composer, int changed) {
        int dirty = changed;
        // The caller gave no information for the scope slot (mask 0x6), so the composer is asked:
        // 0x4 means changed and 0x2 means unchanged.
        if ((changed & 0x6) == 0) {
            dirty |= composer.changed(scope) ? 0x4 : 0x2;
        }
        // The index slot (mask 0x30) works the same way: 0x20 means changed and 0x10 means
        // unchanged.
        if ((changed & 0x30) == 0) {
            dirty |= composer.changed(index) ? 0x20 : 0x10;
        }
        // The body runs unless the masked flags equal 0x92. For example, with changed = 0 and both
        // slots unchanged, dirty is 0x12, which is still 0x12 after masking, so the body runs.
        if (composer.shouldExecute((dirty & 0x93) != 0x92, dirty & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(
                        -1117249557,
                        dirty,
                        -1,
                        "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:539)");
            }
            // The index must lie within items, or List.get throws.
            BingoCard card = items.get(index);
            composer.startReplaceGroup(-844045920);
            boolean inPlay = ScansScreenKt.scansState(state).getInPlayIds().contains(card.getId());

            // The non-short-circuit | makes both checks run every time, so each one records its
            // value in the composer.
            boolean toggleInPlayChanged = composer.changedInstance(viewModel) | composer.changedInstance(card);
            Object onToggleInPlay = composer.rememberedValue();
            // Empty means nothing has been remembered yet, as on a first composition.
            if (toggleInPlayChanged || onToggleInPlay == Composer.Companion.getEmpty()) {
                onToggleInPlay = new CardInPlayToggle(viewModel, card);
                composer.updateRememberedValue(onToggleInPlay);
            }

            boolean tileTapChanged = composer.changedInstance(card) | composer.changed(onOpenCard);
            Object onTileTap = composer.rememberedValue();
            if (tileTapChanged || onTileTap == Composer.Companion.getEmpty()) {
                onTileTap = new CardTapAction(toggleSelected, card, onOpenCard, selecting);
                composer.updateRememberedValue(onTileTap);
            }

            // Both selection values are read from MutableState during composition, so a change to
            // either recomposes this cell.
            ScansScreenKt.CardTile(
                    card,
                    inPlay,
                    (Function1) onToggleInPlay,
                    (Function0) onTileTap,
                    selecting.getValue(),
                    selected.getValue().contains(card.getId()),
                    composer,
                    0,
                    0);
            composer.endReplaceGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            // Neither input changed, so this cell's earlier output is kept.
            composer.skipToGroupEnd();
        }
    }
}
