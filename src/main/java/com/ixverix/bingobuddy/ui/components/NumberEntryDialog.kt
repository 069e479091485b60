package com.ixverix.bingobuddy.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.lilitaOne
import com.ixverix.bingobuddy.ui.theme.nunito

/**
 * Dialog for typing in a number of up to two digits, shown large and centered,
 * with a line of context and a validation message, on the app's colors and type.
 *
 * @param title dialog heading.
 * @param supporting one line of context shown above the field.
 * @param initial the current number, pre-filled when positive, or null to start blank.
 * @param confirmLabel the primary action label.
 * @param validate maps a number to an error message, or null when it's valid.
 * @param onConfirm called with a valid number when the action succeeds.
 * @param onDismiss called when the dialog is dismissed.
 * @param onClear when non-null, its action replaces the cancel action.
 */
@Composable
fun NumberEntryDialog(
    title: String,
    supporting: String,
    initial: Int?,
    confirmLabel: String,
    validate: (Int) -> String?,
    onConfirm: (Int) -> Unit,
    onDismiss: () -> Unit,
    onClear: (() -> Unit)? = null,
) {
    // Pre-filled only when positive, so null, 0 or a negative number starts blank. A pre-filled
    // value is not cut to two digits until the first edit.
    var text by remember { mutableStateOf(initial?.takeIf { it > 0 }?.toString() ?: "") }
    var error by remember { mutableStateOf<String?>(null) }
    val focus = remember { FocusRequester() }
    // Focus the number field on open so the keypad comes up ready to type.
    LaunchedEffect(Unit) { focus.requestFocus() }

    // The Done key and the confirm button share this path, so both validate the same way.
    fun submit() {
        // Since edits keep only digits, n is null only when the field is empty.
        val n = text.trim().toIntOrNull()
        if (n == null) {
            error = "Enter a number"; return
        }
        // A validation message blocks onConfirm and stays shown until the next edit.
        val problem = validate(n)
        if (problem != null) {
            error = problem; return
        }
        // The dialog never closes itself on success, so hiding it is up to the caller's onConfirm.
        onConfirm(n)
    }

    // Tapping outside or pressing back always calls onDismiss, even when Clear takes the place of
    // Cancel.
    AlertDialog(
        onDismissRequest = onDismiss,
        shape = RoundedCornerShape(28.dp),
        containerColor = BingoColors.paper,
        title = {
            Text(
                title, color = BingoColors.red,
                fontFamily = lilitaOne, fontSize = 26.sp
            )
        },
        text = {
            Column {
                Text(
                    supporting, color = BingoColors.inkMuted, fontSize = 15.sp,
                    fontFamily = nunito
                )
                Spacer(Modifier.height(14.dp))
                // Edits keep digits only and at most two of them, so pasting "1a23" leaves "12"
                // and any edit clears the error. The number-password keyboard brings up a plain
                // digit keypad.
                OutlinedTextField(
                    value = text,
                    onValueChange = { raw -> text = raw.filter(Char::isDigit).take(2); error = null },
                    modifier = Modifier.focusRequester(focus),
                    textStyle = TextStyle(
                        color = BingoColors.ink,
                        fontSize = 34.sp,
                        fontWeight = FontWeight.Black,
                        fontFamily = nunito,
                        textAlign = TextAlign.Center
                    ),
                    isError = error != null,
                    supportingText = error?.let {
                        {
                            // This slot is passed only while an error is set and is null
                            // otherwise, so no message line shows.
                            Text(it)
                        }
                    },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.NumberPassword,
                        imeAction = ImeAction.Done
                    ),
                    keyboardActions = KeyboardActions(onDone = { submit() }),
                    singleLine = true,
                    shape = RoundedCornerShape(16.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = BingoColors.red,
                        unfocusedBorderColor = BingoColors.line,
                        focusedContainerColor = BingoColors.surface,
                        unfocusedContainerColor = BingoColors.surface,
                        cursorColor = BingoColors.red
                    )
                )
            }
        },
        confirmButton = {
            TextButton(onClick = { submit() }) {
                Text(
                    confirmLabel, color = BingoColors.red,
                    fontWeight = FontWeight.ExtraBold
                )
            }
        },
        dismissButton = {
            if (onClear != null) {
                // Clear calls only onClear, not onDismiss, so the caller must close the dialog
                // there too.
                TextButton(onClick = onClear) {
                    Text(
                        "Clear", color = BingoColors.inkMuted, fontFamily =
                            nunito, fontWeight = FontWeight.Bold
                    )
                }
            } else {
                TextButton(onClick = onDismiss) {
                    Text(
                        "Cancel", color = BingoColors.inkMuted,
                        fontFamily = nunito, fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    )
}
