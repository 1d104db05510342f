/*
 * A single shared instance keeps the pool and both sample ids. Every play call runs init first, so
 * a play after release builds a new pool and loads both sounds again. init returns early while a
 * pool exists, so repeated calls never load the sounds twice.
 */
package com.ob.cslive.base

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import com.ob.cslive.R

/**
 * One SoundPool for the chat room's send and receive sounds; init loads them, release frees
 * them.
 */
class SoundManager private constructor() {

    private var soundPool: SoundPool? = null
    private var sendSoundId = 0
    private var receiveSoundId = 0

    fun init(context: Context) {
        if (soundPool != null) return
        val attributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        // Two streams let a send sound and a receive sound play at the same time.
        soundPool = SoundPool.Builder().setMaxStreams(2).setAudioAttributes(attributes).build().also {
            // The application context is used because the shared instance outlives any one screen.
            sendSoundId = it.load(context.applicationContext, R.raw.cs_send_sound, 1)
            receiveSoundId = it.load(context.applicationContext, R.raw.cs_receive_sound, 1)
        }
    }

    fun playSendSound(context: Context) {
        init(context)
        // Full volume on both channels, priority 1, no loop, normal rate.
        soundPool?.play(sendSoundId, 1f, 1f, 1, 0, 1f)
    }

    fun playReceiveSound(context: Context) {
        init(context)
        soundPool?.play(receiveSoundId, 1f, 1f, 1, 0, 1f)
    }

    fun release() {
        soundPool?.release()
        // Clearing the field lets the next init build a fresh pool.
        soundPool = null
    }

    companion object {
        @JvmField
        val instance = SoundManager()

        fun getInstance() = instance
    }
}
