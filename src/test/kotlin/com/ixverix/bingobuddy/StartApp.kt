/*
 * The app's start in its host, not a test (its name keeps it out of the test run): starts the servers'
 * stand-ins, launches MainActivity in Robolectric as Android launches it, and prints the text on the screen.
 * -Dtaps="A|B" taps the texts A, then B, printing the screen after each. README "Start" has the command.
 */
package com.ixverix.bingobuddy

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.ixverix.bingobuddy.stubs.StandIns
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule(order = 0) val standIns = object : ExternalResource() {
        override fun before() = StandIns.start()
    }

    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        show("started")
        System.getProperty("taps").orEmpty().split('|').filter { it.isNotBlank() }.forEach { text ->
            app.onAllNodesWithText(text).onFirst().performClick()
            show("tapped \"$text\"")
        }
    }

    private fun show(step: String) {
        Thread.sleep(1500) // lets the background work (config, update check) answer
        app.waitForIdle()
        println("== screen ($step) ==")
        app.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { root ->
            root.texts().forEach(::println)
        }
    }

    private fun SemanticsNode.texts(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + children.flatMap { it.texts() }
}
