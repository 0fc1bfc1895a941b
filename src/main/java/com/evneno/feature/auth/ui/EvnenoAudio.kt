/*
 * Loads short interface sounds from raw resources into a SoundPool, keyed by event name, and plays
 * them on request. Construction loads each asset it finds and skips missing ones with a warning.
 * get() hands out one process-wide instance, so the loading happens once. play() does nothing for
 * an unknown event, and both loading and playback log exceptions instead of throwing them.
 */
package com.evneno.feature.auth.ui

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import android.util.Log
import java.util.HashMap

class EvnenoAudio(context: Context) {
    /**
     * At most three streams play at once, so a fourth overlapping play call can cut one of them
     * off.
     */
    private val soundPool: SoundPool = SoundPool.Builder()
        .setMaxStreams(3)
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
        )
        .build()

    private val sounds = HashMap<String, Int>()

    init {
        // Safe loading for all audio elements
        loadSafeSound(context, "boot", "boot_swell")
        loadSafeSound(context, "equalizer", "equalizer_run")
        loadSafeSound(context, "tick", "success_tick")
        loadSafeSound(context, "thud", "fail_thud")
        loadSafeSound(context, "exit", "power_down")
    }

    private fun loadSafeSound(context: Context, eventKey: String, resName: String) {
        try {
            // Dynamically check if the asset exists in res/raw/
            val resId = context.resources.getIdentifier(resName, "raw", context.packageName)
            if (resId != 0) {
                // The map stores the ID that SoundPool returns, not the resource ID, and play()
                // passes that ID back to SoundPool.
                sounds[eventKey] = soundPool.load(context, resId, 1)
            } else {
                Log.w("EvnenoAudio", "Optional audio asset raw/$resName not found. Skipping initialization.")
            }
        } catch (e: Exception) {
            Log.e("EvnenoAudio", "Failed to safely load audio element: $resName", e)
        }
    }

    fun play(event: String) {
        try {
            val soundId = sounds[event]
            if (soundId != null && soundId != 0) {
                val volume = 0.4f
                // Plays at 0.4 volume on both channels, with priority 1, no loop (0) and the
                // normal rate 1.0.
                soundPool.play(
                    soundId,
                    volume,
                    volume,
                    1,
                    0,
                    1.0f
                )
            }
        } catch (e: Exception) {
            Log.e("EvnenoAudio", "Error attempting execution playing audio event: $event", e)
        }
    }

    companion object {
        @Volatile
        private var shared: EvnenoAudio? = null

        /**
         * The app's one instance, so each sound is loaded once and is ready by the time its event
         * comes round again.
         */
        fun get(context: Context): EvnenoAudio = shared ?: synchronized(this) {
            // The second check inside the lock stops two threads that both saw null from each
            // building an instance.
            shared ?: EvnenoAudio(context.applicationContext).also { shared = it }
        }
    }
}
