package com.ixverix.bingobuddy.util

import android.content.Context
import android.media.AudioAttributes
import android.os.Build
import android.os.VibrationAttributes
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.speech.tts.TextToSpeech
import android.util.Log
import java.util.Locale

/**
 * A bingo win earns more than a confetti burst. Speak "Bingo!" out loud
 * and buzz the phone in a little rhythm.
 */
object WinEffects {
    /**
     * The flags only move forward. ready and failed are never reset, so one failed start disables
     * speech for the process.
     */
    private var engine: TextToSpeech? = null
    private var ready = false
    private var failed = false
    private var pending = false

    /**
     * Speak "Bingo!", starting the TTS engine first if it isn't ready yet.
     * Returns false only if speech is known to be unavailable.
     */
    fun sayBingo(context: Context): Boolean {
        val tts = engine
        if (ready && tts != null) {
            return speak(tts)
        } else if (!failed) {
            // The engine's init callback checks pending and speaks once it is ready. Until then
            // this returns true before any speech is confirmed.
            pending = true
            // If warmUp already created the engine, only pending is set. Its callback does the
            // speaking.
            if (tts == null) {
                engine = TextToSpeech(context.applicationContext) { status ->
                    if (status == TextToSpeech.SUCCESS) {
                        ready = true
                        if (pending) {
                            pending = false
                            engine?.let { speak(it) }
                        }
                    } else {
                        // Clearing engine together with failed makes later sayBingo calls return
                        // false and warmUp do nothing.
                        failed = true
                        engine = null
                    }
                }
            }
            return true
        } else {
            return false
        }
    }

    /**
     * Initialize TTS ahead of time so the first "Bingo!" doesn't wait for
     * the engine to start.
     */
    fun warmUp(context: Context) {
        if (engine != null || failed) return
        // This callback must match the one in sayBingo, because either may be the one that creates
        // the engine.
        engine = TextToSpeech(context.applicationContext) { status ->
            if (status == TextToSpeech.SUCCESS) {
                ready = true
                if (pending) {
                    pending = false
                    engine?.let { speak(it) }
                }
            } else {
                failed = true
                engine = null
            }
        }
    }

    private fun speak(
        tts: TextToSpeech,
    ): Boolean {
        // Only LANG_NOT_SUPPORTED aborts here. Other setLanguage results still try to speak.
        if (tts.setLanguage(Locale.US) == TextToSpeech.LANG_NOT_SUPPORTED) return false

        // QUEUE_FLUSH cuts off any shout still playing, so quick repeat wins don't stack.
        return tts.speak(
            "Bingo!",
            TextToSpeech.QUEUE_FLUSH,
            null,
            "bingo-shout",
        ) != TextToSpeech.ERROR
    }

    /**
     * Buzz the phone in a short celebratory rhythm. Uses waveform
     * amplitude control where the hardware supports it and plays a clean
     * fixed-length buzz pattern where it doesn't.
     */
    fun celebrate(context: Context): Boolean {
        val vibrator: Vibrator? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager)
                    ?.defaultVibrator
            } else {
                @Suppress("DEPRECATION")
                context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            }
        // This returns false when there is no vibrator service or no vibrator hardware.
        val pulse = vibrator ?: return false
        if (!pulse.hasVibrator()) return false

        // The pattern alternates off and on in milliseconds: three 180 ms pulses, then a 750 ms
        // buzz, 1690 ms in all. The amplitudes line up index for index, so both arrays must keep
        // the same length. A repeat index of -1 plays it once.
        val rhythm = longArrayOf(0, 180, 110, 180, 110, 180, 180, 750)
        val amplitudes = intArrayOf(0, 255, 0, 255, 0, 255, 0, 255)
        // Any exception from vibrate is logged by class name and returns false.
        return runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val waveform = if (pulse.hasAmplitudeControl()) {
                    VibrationEffect.createWaveform(rhythm, amplitudes, -1)
                } else {
                    VibrationEffect.createWaveform(rhythm, -1)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    pulse.vibrate(waveform, VibrationAttributes.createForUsage(VibrationAttributes.USAGE_ALARM))
                } else {
                    @Suppress("DEPRECATION")
                    pulse.vibrate(
                        waveform,
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ALARM)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build()
                    )
                }
            } else {
                @Suppress("DEPRECATION")
                pulse.vibrate(rhythm, -1)
            }
        }.onFailure {
            Log.w("WinEffects", "Vibration failed: ${it.javaClass.simpleName}")
        }.isSuccess
    }
}
