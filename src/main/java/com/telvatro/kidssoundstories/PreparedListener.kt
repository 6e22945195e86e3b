/*
 * Starts each MediaPlayer it listens to once preparation completes; one shared, stateless
 * instance.
 */
package com.telvatro.kidssoundstories

import android.media.MediaPlayer

object PreparedListener : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mediaPlayer: MediaPlayer) {
        mediaPlayer.start()
    }
}
