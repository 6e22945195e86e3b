/*
 * Builds the main screen: an optional banner and an optional interstitial ad, each switched on by
 * a long setting read from the app instance, a category list fed by the item store, and an image
 * that opens a store page. Tapping a category shows the interstitial if it is ready and opens
 * StoryActivity with that item's id. Pressing back asks for confirmation before closing. The
 * interstitial field stays null until the end of onCreate, and stays null for good when its
 * setting is zero or below.
 */
package com.telvatro.kidssoundstories

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.telvatro.app.App
import com.telvatro.kidssoundstories.CatItemStore

import java.util.Random

class MainActivity : AppCompatActivity() {
  private var interstitialAd: InterstitialAd? = null

  private fun showInterstitial() {
    // The setting is checked again here, so a loaded ad is never shown while its setting is zero
    // or below.
    if (App.instanceHolder.instance.getLongSetting("admob_block_status") > 0 &&
        interstitialAd != null && interstitialAd!!.isLoaded) {
      interstitialAd?.show()
      // Loading the next ad straight after showing one leaves an ad ready for the next call.
      interstitialAd?.loadAd(AdRequest.Builder().build())
    }
  }

  public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_main)

    val adContainer = findViewById<RelativeLayout>(R.id.adView)

    // Any value above zero turns the banner on; with zero or a negative value the container is
    // hidden and takes no space.
    if (App.instanceHolder.instance.getLongSetting("admob_banner_status") > 0) {
      val adView = AdView(this)
      adView.setAdSize(AdSize.SMART_BANNER)
      adView.setAdUnitId(App.instanceHolder.instance.getStringSetting("admob_banner"))

      adView.loadAd(AdRequest.Builder().build())

      adContainer?.visibility = View.VISIBLE
      adContainer?.addView(adView)
    } else {
      adContainer?.visibility = View.GONE
    }

    // The store must be filled before the adapter below reads its size.
    CatItemStore.instance.populateItems()

    val listview = findViewById<View>(R.id.listView_main) as ListView

    val appPackages = arrayOf(
        "com.telvatro.KidStories",
        "com.telvatro.anasheed",
        "com.telvatro.kidstube",
        "com.telvatro.kidssoundstories",
        "com.telvatro.KidStories.joha",
        "com.telvatro.KidAnimalPuzzle",
        "com.telvatro.candyrage"
    )


    val extraApp = findViewById<View>(R.id.extraApp) as ImageView
    // The index is drawn once per onCreate, so every tap opens the same package until the activity
    // is recreated; with seven packages, nextInt(7) gives 0 to 6.
    val randomIndex = Random().nextInt(appPackages.size)

    extraApp.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        val appPackageName = appPackages[randomIndex]
        try {
          // If no installed app handles the market scheme, the catch opens the same page as a web
          // link instead.
          startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)))
        } catch (anfe: ActivityNotFoundException) {
          startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)))
        }

      }
    })

    listview.adapter = CatItemAdapter(this, CatItemStore.instance.getItems().size)

    listview.onItemClickListener = object : AdapterView.OnItemClickListener {
      override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // List positions start at 0 while ids are asked for from 1, so the first row looks up item
        // 1; a returned id of 0 means nothing happens.
        val catId = CatItemStore.instance.getItemById(position + 1).id
        if (catId != 0) {
          showInterstitial()

          val myIntent = Intent(applicationContext, StoryActivity::class.java)

          myIntent.putExtra("storyId", catId)

          startActivity(myIntent)

          // Replaces the default transition into the story screen with the middle-in and
          // middle-out animations.
          overridePendingTransition(R.anim.from_middle, R.anim.to_middle)
        }
      }
    }

    // The ad is created last, so a tap before this point finds the field null and shows nothing.
    if (App.instanceHolder.instance.getLongSetting("admob_block_status") > 0) {
      interstitialAd = InterstitialAd(this)
      interstitialAd?.setAdUnitId(App.instanceHolder.instance.getStringSetting("admob_block"))
      interstitialAd?.loadAd(AdRequest.Builder().build())
    }

  }

  override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
    var onKeyDown: Boolean

    // Returning true consumes the back press, so the activity is not closed by default and only
    // closes through the dialog.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      val builder = AlertDialog.Builder(this)
      builder.setTitle(getString(R.string.app_name))
      builder.setIcon(R.mipmap.ic_launcher)
      builder.setMessage("هل تريد اغلاق البرنامج؟")
      builder.setPositiveButton("نعم", object : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface?, i: Int) {
          showInterstitial()
          finish()
        }
      })
      builder.setNegativeButton("قيم البرنامج", object : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface?, i: Int) {
          // The rating button opens the store page of this app's own package, with the same web
          // fallback.
          val appPackageName = getPackageName()
          try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)))
          } catch (anfe: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)))
          }

        }
      })
      builder.show()
      onKeyDown = true
    } else {
      onKeyDown = super.onKeyDown(keyCode, event)
    }
    return onKeyDown
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // An empty bundle gets one boolean, so the saved state is never empty.
    if (outState.isEmpty()) {
      outState.putBoolean("bug:fix", true)
    }
  }
}
