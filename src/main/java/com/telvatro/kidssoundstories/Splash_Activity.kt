/*
 * Shows a fullscreen splash screen for about four seconds while a sound plays, then opens
 * MainActivity and closes itself. One of two centre images is picked at random, the bottom image
 * spins and the logo fades in. A background thread does the wait, then stops and releases the
 * media player before finishing, so the sound does not outlive the screen.
 */
package com.telvatro.kidssoundstories

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView

class Splash_Activity : AppCompatActivity() {
  private var mediaPlayer: MediaPlayer? = null

  private fun playSplashSound() {
    // Any earlier player is stopped and released before a new one is created, so only one player
    // is held at a time.
    if (mediaPlayer != null) {
      mediaPlayer!!.stop()
      mediaPlayer!!.release()
    }

    mediaPlayer = MediaPlayer.create(this, R.raw.splash)

    // MediaPlayer.create returns null if the sound cannot be loaded, and in that case nothing
    // plays.
    if (mediaPlayer != null) {
      mediaPlayer!!.start()
      mediaPlayer!!.setOnPreparedListener { player -> player.start() }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // The fullscreen flag is set on the window before the layout is inflated.
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN)
    super.onCreate(savedInstanceState)
    setContentView(R.layout.splash)
    playSplashSound()
    val centerImage = findViewById<View>(R.id.centerimage) as ImageView
    val logo = findViewById<View>(R.id.telvatroLogo) as ImageView

    val bottomImage = findViewById<View>(R.id.splash) as ImageView

    // Math.random gives a value in [0, 1), so each image has an even chance.
    if (Math.random() < 0.5) {
      centerImage.setImageResource(R.drawable.umm)
    } else {
      centerImage.setImageResource(R.drawable.good)
    }

    val fadeInAnimation = AlphaAnimation(0.0f, 1.0f)
    fadeInAnimation.interpolator = AccelerateInterpolator()
    fadeInAnimation.duration = 400


    // Pivots at half the view's width and height, so the image turns one full circle around its
    // own centre every 2500 ms at a steady speed.
    val rotateAnimation = RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF,
        0.5f, Animation.RELATIVE_TO_SELF,
        0.5f)
    rotateAnimation.duration = 2500
    rotateAnimation.interpolator = LinearInterpolator()

    bottomImage.startAnimation(rotateAnimation)
    logo.setAnimation(fadeInAnimation)

    val background = object : Thread() {
      override fun run() {
        try {
          var waited = 0
          // The loop sleeps forty times for 100 ms each, so the splash lasts about 4000 ms.
          while (waited < 4000) {
            sleep(100)
            waited += 100
          }
        } catch (e: InterruptedException) {
          // an interrupted wait still moves on to the main screen below
        } finally {
          // The finally block runs whether the wait ends normally or is interrupted, so the main
          // screen always opens.
          val intent = Intent(applicationContext, MainActivity::class.java)
          startActivity(intent)
          if (mediaPlayer != null) {
            try {
              // Calling stop on a player in a state that forbids it throws IllegalStateException,
              // and the catch lets the release below still run.
              mediaPlayer!!.stop()
            } catch (e: IllegalStateException) {
              e.getStackTrace()
            }

            mediaPlayer!!.release()
          }
          // Finishing removes the splash, so pressing back from the main screen does not return to
          // it.
          finish()
        }
      }
    }

    background.start()
  }
}
