package com.ixverix.bingobuddy.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.font.FontWeight
import com.ixverix.bingobuddy.ui.GameViewModel
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.nunito

/**
 * Lists the ways to start the next game. Every option sets dialogOpen to false before acting, so
 * the dialog is not left showing over the game or screen that follows.
 */
@Composable
private fun PlayScreenContent(
    model: GameViewModel,
    onPickGame: () -> Unit,
    onScanNewCards: () -> Unit,
    onDeleteAllCards: () -> Unit,
    gameState: androidx.compose.runtime.State<com.ixverix.bingobuddy.ui.GameUiState>,
    onPlayPackGame: (Int) -> Unit,
    dialogOpen: androidx.compose.runtime.MutableState<Boolean>
) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        val calledLabel = if (gameState.value.called.isEmpty())
            "How do you want to start the next game?"
        else
            "${gameState.value.called.size} numbers have been called. How do you want to start the next game?"
        Text(calledLabel, color = BingoColors.inkMuted, fontSize = 15.sp, fontFamily = nunito)
        Spacer(Modifier.height(12.dp))

        // When a pack game is lined up, offer it as the first choice.
        gameState.value.nextPackGame?.let { n ->
            val cards = gameState.value.packGames.firstOrNull { it.first == n }?.second ?: 0
            NewGameOption(
                title = "Play Game $n of My Pack",
                subtitle = "Its $cards pre-scanned ${if (cards == 1) "card goes" else "cards go"} into play, numbers cleared",
                highlight = true
            ) {
                dialogOpen.value = false
                onPlayPackGame(n)
            }
        }

        NewGameOption(
            title = "Keep Cards, Clear Numbers",
            subtitle = "Same cards, fresh start"
        ) {
            dialogOpen.value = false
            model.newGame()
        }
        NewGameOption(
            title = "Keep Cards, Clear Marks, Change Game",
            subtitle = "Same cards, fresh start — pick a different game"
        ) {
            dialogOpen.value = false
            // Clears the game before onPickGame so the picker starts from unmarked cards.
            model.newGame()
            onPickGame()
        }
        // Keeping numbers is only offered once at least one number has been called.
        if (gameState.value.called.isNotEmpty()) {
            NewGameOption(
                title = "Keep Cards & Numbers",
                subtitle = "Pick the next game, called numbers stay marked"
            ) {
                dialogOpen.value = false
                // Calls prepareContinueGame rather than newGame, so the called numbers survive
                // into the picked game.
                model.prepareContinueGame()
                onPickGame()
            }
        }
        NewGameOption(
            title = "Scan New Cards",
            subtitle = if (gameState.value.hasPack) "Carry on with your pack, or start a new one"
                else "Current cards kept in Scans but stop playing"
        ) {
            dialogOpen.value = false
            onScanNewCards()
        }
        NewGameOption(
            title = "Delete All Cards",
            subtitle = "Permanently removes every card from Scans",
            danger = true
        ) {
            dialogOpen.value = false
            onDeleteAllCards()
        }
    }
}

/**
 * Offers game next once the packed cards are used up. Dismissing calls only onClose, while Cancel
 * also sets secondDialogOpen to false.
 */
@Composable
private fun SecondGameDialog(
    next: Int,
    model: GameViewModel,
    onPlayPackGame: (Int) -> Unit,
    onClose: () -> Unit,
    secondDialogOpen: androidx.compose.runtime.MutableState<Boolean>
) {
    AlertDialog(
        onDismissRequest = onClose,
        containerColor = BingoColors.bg2,
        shape = RoundedCornerShape(20.dp),
        title = {
            Text(
                "Game $next is ready",
                fontSize = 19.sp,
                fontWeight = FontWeight.ExtraBold,
                fontFamily = nunito,
                color = BingoColors.ink
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    "All the packed cards are used up. Start game $next with its cards, keep these numbers marked, or begin fresh.",
                    fontSize = 15.sp,
                    color = BingoColors.ink,
                    fontFamily = nunito
                )
                Spacer(Modifier.height(12.dp))
                NewGameOption(
                    title = "Start Game $next With Its Cards",
                    subtitle = "Its travelling cards go into play, numbers cleared",
                    highlight = true
                ) {
                    secondDialogOpen.value = false
                    // Runs continuePack before handing next to onPlayPackGame.
                    model.continuePack()
                    onPlayPackGame(next)
                }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                secondDialogOpen.value = false
                onClose()
            }) { Text("Cancel", fontFamily = nunito) }
        }
    )
}

@Composable
private fun NewGameOption(
    title: String,
    subtitle: String,
    danger: Boolean = false,
    highlight: Boolean = false,
    onClick: () -> Unit
) {
    // The highlight tint uses the same 16.dp rounding as the button shape, so the tint and the
    // press ripple share one outline.
    TextButton(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .then(
                if (highlight) Modifier.background(
                    BingoColors.amberSoft.copy(alpha = 0.45f),
                    RoundedCornerShape(16.dp)
                ) else Modifier
            ),
        shape = RoundedCornerShape(16.dp)
    ) {
        Column(Modifier.fillMaxWidth()) {
            Text(title, color = if (danger) BingoColors.red else BingoColors.ink,
                fontSize = 16.sp, fontWeight = FontWeight.ExtraBold, fontFamily = nunito)
            Text(subtitle, color = BingoColors.inkMuted, fontSize = 12.sp, fontFamily = nunito)
        }
    }
}
