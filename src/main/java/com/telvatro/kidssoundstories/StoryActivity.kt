/*
 * Plays one story's audio and keeps a line of text and a picture in step with it. onCreate reads
 * the story id from the intent, loads the timed text and image cues from the story's asset folder
 * into maps with sorted key sets, and starts a 500 ms handler loop. While the player is playing,
 * that loop moves the seek bar and applies the last cue at or before the current position. The
 * player is created on the first play tap, and reaching the end swaps the playing layout for an
 * end layout with home and quiz buttons.
 */
package com.telvatro.kidssoundstories

import android.content.Intent
import android.graphics.Typeface
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.util.SparseArray
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.telvatro.app.App

import java.io.IOException
import java.util.TreeSet

class StoryActivity : AppCompatActivity(){
    var storyId: Int = 0
        private set
    var mediaPlayer: MediaPlayer? = null
        private set
    var textBox: TextView? = null
        private set
    var imageView: ImageView? = null
        private set
    var playingLayout: RelativeLayout? = null
        private set
    var endLayout: LinearLayout? = null
        private set
    /**
     * Counts onResume calls so the first one, which follows onCreate, shows no interstitial.
     */
    private var resumeCount: Int = 0

    private var mediaPosition: TextView? = null
    private var seekBar: SeekBar? = null
    private var playStopButton: ImageView? = null
    private var lastPosition: Int = 0
    private var interstitialAd :  InterstitialAd? = null

    private fun showInterstitialAd(){
        // Needs both the setting and an ad object made in onCreate; after an ad is shown, the next
        // one is requested so a later resume has one ready.
        if(App.instanceHolder.instance.getLongSetting("admob_block_status") > 0 && interstitialAd != null){
            val ad = interstitialAd as InterstitialAd
            if(ad.isLoaded()){
                ad.show()
                ad.loadAd(AdRequest.Builder().build())
            }
        }
    }

    // converts "m:s" into milliseconds
    fun parseTimestamp(time: String) : Int {
        // Only minutes and seconds are read: "1:05" gives 60000 + 5000 = 65000 ms, and text
        // without a colon maps to 0.
        if (!time.contains(":")) return 0
        val parts : Array<String> = time.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        return parts[0].toInt() * 60000 + parts[1].toInt() * 1000
    }

    // load timed images and texts
    private val textMap : SparseArray<String> = SparseArray()
    private val imageMap : SparseArray<String> = SparseArray()
    /**
     * Sorted copies of the map keys, so that lower() can find the last cue before a position that
     * has no exact entry.
     */
    private val textKeys : TreeSet<Int> = TreeSet()
    private val imageKeys : TreeSet<Int> = TreeSet()

    fun loadStoryData(type: Int) {
        try {
            // Type 0 reads CAT<storyId>/text.txt into the text cues and any other value reads
            // img.txt into the image cues; a missing file ends in the IOException handler with no
            // cues added.
            val stream = this.assets.open("CAT" + storyId + "/" + if(type == 0) "text.txt" else "img.txt")
            if (stream != null) {
                val lines = stream.bufferedReader().use { it.readText() }
                stream.close()
                // Each non-blank line has the form [m:s]payload, so "[0:12]Once upon a time"
                // stores "Once upon a time" under 12000; a later line with the same time replaces
                // the earlier payload.
                for(rawLine: String in lines.split("\n")){
                    val line = rawLine.trim()
                    if (!line.isEmpty()) {
                        val beginIndex : Int
                        val endIndex : Int
                        beginIndex = line.indexOf("[") + 1
                        endIndex = line.indexOf("]")
                        val pos = parseTimestamp(line.substring(beginIndex, endIndex))
                        if(type == 0) {
                            val data = line.substring( line.indexOf("]") + 1 )
                            textMap.put(pos, data)
                            textKeys.add(pos)
                        }else{
                            val data = line.substring( line.indexOf("]") + 1 )
                            imageMap.put(pos, data)
                            imageKeys.add(pos)
                        }
                    }
                }
            }
        } catch(e: IOException) {}
    }

    fun updateText(pos: Int) {
        var p = pos
        // With no exact cue, the last cue strictly before pos is used: with cues at 0, 5000 and
        // 12000, pos 7300 shows the 5000 text. Before the first cue it falls back to key 0, which
        // shows nothing if no cue sits there.
        if (textMap.indexOfKey(p) <= -1 ) {
            p = if(textKeys.lower(p) != null) textKeys.lower(p) else 0
        }
        textBox?.text = textMap.get(p)
    }

    fun updateImage(pos: Int) {
        // Same lookup as updateText, but the picture name falls back to "1" when no cue applies or
        // the stored name is null.
        val imgName = if(imageMap.indexOfKey(pos) > -1){
            imageMap.get(pos) ?: "1"
        } else if (imageKeys.lower(pos) != null) {
            imageMap.get(imageKeys.lower(pos)) ?: "1"
        }else{
            "1"
        }

        // The name selects CAT<storyId>/<name>.png in assets, and Picasso shows the placeholder
        // until that picture is loaded into imageView.
        Picasso.with(this.getApplicationContext())
        .load(Uri.parse("file:///android_asset/CAT" + storyId + "/" + imgName + ".png"))
        .placeholder(R.drawable.placeholder)
        .into(imageView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_story)

        // Keeps the screen on for the whole time the activity is shown, not only while audio
        // plays.
        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        findViewById<View?>(R.id.ButtonHome)?.setOnClickListener { v -> finish() }
        findViewById<View?>(R.id.ButtonReplay)?.setOnClickListener { v -> togglePlayback() }
        findViewById<View?>(R.id.ButtonHomeEnd)?.setOnClickListener { v -> finish() }
        findViewById<View?>(R.id.ButtonQuiz)?.setOnClickListener { v ->
            val intent = Intent(this, QuizActivity::class.java)
            intent.putExtra("storyId", storyId)
            startActivity(intent)
            overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
        }
        playStopButton = findViewById<View>(R.id.ButtonPlayStop) as ImageView
        textBox = findViewById<View>(R.id.textbox) as TextView
        mediaPosition = findViewById<View>(R.id.mediapos) as TextView
        seekBar = findViewById<View>(R.id.SeekBar) as SeekBar
        imageView = findViewById<View>(R.id.imgbox) as ImageView
        playingLayout = findViewById<View>(R.id.widget33) as RelativeLayout
        endLayout = findViewById<View>(R.id.widget32) as LinearLayout

        playStopButton?.setOnClickListener { v-> togglePlayback() }

        // 0 is the default when the extra is absent and is treated as no story.
        storyId = intent.getIntExtra("storyId", 0)

        if (storyId == 0) {
            finish()
        }

        if (!CatItemStore.instance.containsId(storyId)) {
            finish()
        }

        loadStoryData(0)
        loadStoryData(1)

        // The loop runs from here until onDestroy whether or not audio plays; updateProgress does
        // nothing while paused.
        handler.postDelayed(progressRunnable, 500)

        // Stays disabled until togglePlayback has a prepared player, so the bar cannot be dragged
        // while there is nothing to seek.
        seekBar?.isEnabled = false

        // Seek the player when the user drags the bar
        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStopTrackingTouch(seekBar: SeekBar) {
            } //intentionally left blank

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            } //intentionally left blank

            // Only user drags seek the player; the updates that updateProgress makes set progress
            // with fromUser false, so they never seek back.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                try {
                    if (mediaPlayer!!.isPlaying || mediaPlayer != null) {
                        if (fromUser) {
                            mediaPlayer!!.seekTo(progress)
                        }
                    } else {
                        if (mediaPlayer == null) {
                            seekBar.progress = 0
                        }
                    }
                } catch (e: Exception) {
                }
            }
        })

        val typeface = Typeface.createFromAsset(getAssets(), "fonts/Dubai-Regular.ttf")
        textBox?.typeface = typeface

        // The story's cover, CATS/CAT<storyId>.png, stays on screen until playback applies the
        // first image cue.
        Picasso.with(this.applicationContext)
                .load(Uri.parse("file:///android_asset/CATS/CAT" + storyId + ".png"))
                .placeholder(R.drawable.placeholder)
                .into(imageView)

        // Both ad units read their ids and on/off switches from App settings, and a status of 0 or
        // less leaves that ad out.
        if(App.instanceHolder.instance.getLongSetting("admob_block_status") > 0){
            interstitialAd = InterstitialAd(this)
            interstitialAd!!.setAdUnitId(App.instanceHolder.instance.getStringSetting("admob_block"))
            interstitialAd!!.loadAd(AdRequest.Builder().build())
        }

        val adContainer = findViewById<RelativeLayout?>(R.id.adView)

        if(App.instanceHolder.instance.getLongSetting("admob_banner_status") > 0 && adContainer != null){
            val adView = AdView(this)
            adView.adSize = AdSize.SMART_BANNER
            adView.adUnitId = App.instanceHolder.instance.getStringSetting("admob_banner")
            adView.loadAd(AdRequest.Builder().build())
            adContainer.visibility = View.VISIBLE
            adContainer.addView(adView)
        } else {
            if (adContainer != null) adContainer.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the repeating callback so it no longer runs for this activity, then frees the
        // player.
        handler.removeCallbacks(progressRunnable)
        if (mediaPlayer != null) {
            mediaPlayer!!.release()
        }
    }

    override fun onPause() {
        super.onPause()
        // Pausing on leave keeps the position, and the icon is reset to play so the next tap
        // resumes from there.
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.pause()
                playStopButton?.setImageResource(R.drawable.play)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if(resumeCount > 0 ) {
            showInterstitialAd()
        }
        resumeCount++
    }

    /**
     * Property initializers run at construction, so handler and progressRunnable exist before
     * onCreate posts the loop.
     */
    private val handler: Handler = Handler()

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // keep the saved state bundle from being empty
        if(outState.isEmpty){
            outState.putBoolean("bug:fix",true)
        }
    }


    private val progressRunnable = object : Runnable{
        override fun run() {
            updateProgress()
            // Reposts itself after every run, giving one update about every 500 ms.
            handler.postDelayed(this, 500 /*ms*/)
        }
    }

    fun updateProgress(){
        if (mediaPlayer != null) {
            // Positions are in milliseconds, the same unit as the cue keys and as the seek bar's
            // max set in togglePlayback.
            if(mediaPlayer!!.isPlaying){
                lastPosition = mediaPlayer!!.currentPosition
                mediaPosition?.text = mediaPlayer!!.currentPosition.toString()
                seekBar?.progress = mediaPlayer!!.currentPosition

                updateText(mediaPlayer!!.currentPosition)
                updateImage(mediaPlayer!!.currentPosition)
            }
        }
    }

    /**
     * The first call creates and synchronously prepares the player from CAT<storyId>/audio.mp3.
     * Later calls only pause or start it, once a player has been prepared.
     */
    fun togglePlayback() {
        if (mediaPlayer == null) {
            var prepared = false
            try {
                this.mediaPlayer = MediaPlayer()
                val asset = this@StoryActivity.getAssets().openFd("CAT" + storyId + "/audio.mp3")
                // openFd gives a descriptor into the packaged asset, so the offset and length mark
                // where the mp3 lies; the descriptor is closed once setDataSource has been given
                // it.
                mediaPlayer!!.setDataSource(asset.fileDescriptor, asset.startOffset, asset.getLength())
                asset.close()
                // prepare() blocks until the player is ready, so the first tap waits on the UI
                // thread.
                mediaPlayer!!.prepare()
                prepared = true
                mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
                mediaPlayer!!.setScreenOnWhilePlaying(true)
                seekBar?.isEnabled = true

                mediaPlayer!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                    // Runs when the audio ends: the text is cleared and the playing layout gives
                    // way to the end layout.
                    override fun onCompletion(mp: MediaPlayer) {
                        imageView?.setImageResource(R.drawable.end_story);
                        textBox?.setText("");
                        playingLayout?.setVisibility(View.GONE);
                        endLayout?.setVisibility(View.VISIBLE);
                    }
                })
            } catch (e1: IllegalArgumentException) {
                e1.printStackTrace()
            } catch (e1: IOException) {
                e1.printStackTrace()
            } catch (e1: IllegalStateException) {
                e1.printStackTrace()
            }
            // A player that failed to prepare cannot start: it is dropped, and the next tap tries
            // again.
            if (!prepared) {
                mediaPlayer?.release()
                mediaPlayer = null
                return
            }
        }
        if (mediaPlayer!!.isPlaying) {
            mediaPlayer!!.pause()
            playStopButton?.setImageResource(R.drawable.play)
        } else {
            // Starting again after completion brings the playing layout back, and the seek bar max
            // becomes the duration in milliseconds so progress values map straight to seek
            // positions.
            mediaPlayer!!.start()
            lastPosition = mediaPlayer!!.currentPosition
            playStopButton?.setImageResource(R.drawable.stop)
            seekBar?.max = mediaPlayer!!.duration
            playingLayout?.visibility = View.VISIBLE
            endLayout?.visibility = View.GONE
        }
    }
}
