/*
 * Shows the terms of use as a full page, with a cream top bar and back arrow above a scrollable
 * column that holds TermsContent. The screen keeps no state of its own beyond the scroll position,
 * and leaving the screen is up to the onBack callback.
 */
package com.ixverix.bingobuddy.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ixverix.bingobuddy.ui.components.TermsContent
import com.ixverix.bingobuddy.ui.theme.BingoColors

/**
 * TopAppBar is experimental in Material 3, which is why this opt-in is needed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TermsScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The bar and the scaffold use the same cream, so no colour edge shows between them.
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("Terms of Use", fontWeight = FontWeight.SemiBold
                ) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The "Back" description is what accessibility services read for this
                        // icon.
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Back",
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = BingoColors.cream,
                ),
            )
        },
        containerColor = BingoColors.cream,
    ) { innerPadding ->
        // Static content; it depends on nothing but the scaffold padding.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
        ) {
            // In the modifier chain, the scaffold inset comes before the scroll and stays outside
            // it, while the 20 dp padding comes after and scrolls with the text.
            TermsContent()
        }
    }
}
