package com.ixverix.bingobuddy.ui.theme

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J5: the appearance choices change the palette and survive a restart. */
@RunWith(RobolectricTestRunner::class)
class AppearanceTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /** What a new process sees: Appearance at its defaults and not yet loaded, the saved preferences on disk. */
    private fun restart() {
        Appearance::class.java.getDeclaredField("prefs").apply { isAccessible = true }.set(Appearance, null)
        Appearance.updateTheme(ColorTheme.Classic)  // not persisted before load()
        Appearance.updateDark(false)
        Appearance.updateDauber(DauberInk.Match)
        Appearance.updateSeeThrough(true)
        Appearance.load(context)
    }

    @Test
    fun choicesChangeThePaletteAndSurviveARestart() {
        restart()
        val light = Appearance.palette
        val other = ColorTheme.entries.first { it != ColorTheme.Classic }
        Appearance.updateTheme(other)
        Appearance.updateDark(true)
        Appearance.updateDauber(DauberInk.Blue)
        Appearance.updateSeeThrough(false)
        assertNotEquals(light.cream, Appearance.palette.cream)
        assertEquals(Appearance.buildPalette(other, true), Appearance.palette)

        restart()
        assertEquals(other, Appearance.theme)
        assertEquals(true, Appearance.dark)
        assertEquals(DauberInk.Blue.color, Appearance.dauberColor)
        assertEquals(false, Appearance.seeThrough)
    }
}
