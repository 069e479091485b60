package com.ixverix.bingobuddy

import androidx.compose.runtime.Composable
import com.ixverix.bingobuddy.ui.navigation.AppNavigation
import com.ixverix.bingobuddy.ui.theme.AppTheme

/** The app's root: the theme around the navigation host. */
@Composable
fun RorkApp() {
    AppTheme { AppNavigation() }
}
