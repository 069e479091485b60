package com.ixverix.bingobuddy

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import com.ixverix.bingobuddy.data.SubscriptionManager
import com.ixverix.bingobuddy.ui.theme.Appearance

class MainActivity : ComponentActivity() {

    private companion object {
        /**
         * Upper bound for the system font scale. Applied via [Density] so it
         * scales text without the UI having to know about it.
         */
        const val MAX_FONT_SCALE = 1.2f
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Load the saved theme before the first frame is composed (no flash of the
        // wrong appearance) and recolor the status/nav bar icons to match it.
        Appearance.load(applicationContext)
        applySystemBars(Appearance.dark)
        if (savedInstanceState == null) {
            // One-time, on first launch only (not on rotation/config changes).
            com.ixverix.bingobuddy.util.Analytics.init(applicationContext)
            com.ixverix.bingobuddy.util.Analytics.track("app_started")
            com.ixverix.bingobuddy.data.AppUpdater.get(applicationContext).checkIfDue()
        }
        val subManager = SubscriptionManager.get(applicationContext)
        subManager.handleCallback(intent?.data)
        setContent {
            // Re-apply status/nav bar icon colors whenever the theme mode changes.
            val dark = Appearance.dark
            LaunchedEffect(dark) { applySystemBars(dark) }
            // Cap the global font scale. See MAX_FONT_SCALE.
            val base = LocalDensity.current
            val capped = Density(base.density, base.fontScale.coerceAtMost(MAX_FONT_SCALE))
            CompositionLocalProvider(LocalDensity provides capped) {
                RorkApp()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Handle links delivered while the activity is already running.
        SubscriptionManager.get(applicationContext).handleCallback(intent.data)
    }

    fun applySystemBars(dark: Boolean) {
        val barColor = android.graphics.Color.TRANSPARENT
        val style = if (dark) SystemBarStyle.dark(barColor) else SystemBarStyle.light(barColor, barColor)
        enableEdgeToEdge(statusBarStyle = style, navigationBarStyle = style)
    }
}
