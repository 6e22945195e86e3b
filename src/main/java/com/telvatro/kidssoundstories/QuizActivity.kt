/*
 * Runs a three-round fill-in-the-blank quiz over the sentences of one story read from the assets
 * folder. onCreate checks the story id from the intent, loads every non-empty line into answers,
 * wires the views and calls nextQuestion. Each round blanks one word of a random sentence and puts
 * it among two words drawn from random sentences. A circle tap goes to showAnswer, which scores
 * and plays a sound, and the next button goes back to nextQuestion. After the third round
 * nextQuestion shows the end layer with an image and message chosen by score, and may show an
 * interstitial ad.
 */
package com.telvatro.kidssoundstories

import android.graphics.Typeface
import android.media.MediaPlayer
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.telvatro.app.App
import java.io.IOException
import java.io.BufferedReader
import java.util.Random

class QuizActivity : AppCompatActivity() {
    /**
     * Key in answers of the sentence asked this round; set by pickQuestion.
     */
    private var currentIndex = 0
    /**
     * Which choice, 1 to 3, holds the blanked word this round.
     */
    private var correctChoice = 0
    /**
     * Rounds started so far; nextQuestion asks while it is below 3, so three questions come before
     * the end screen.
     */
    private var roundCount = 0
    /**
     * Correct answers, at most one per round, so 0 to 3.
     */
    private var score = 0
    private var storyId = 0
    private var questionText:TextView? = null
    private var completeText:TextView? = null
    private var choiceCircle1:ImageView? = null
    private var choiceCircle2:ImageView? = null
    private var choiceCircle3:ImageView? = null
    private var answerText1:TextView? = null
    private var answerText2:TextView? = null
    private var answerText3:TextView? = null
    private var nextButton:ImageView? = null
    private var homeButton:ImageView? = null
    private var questionLayer:RelativeLayout? = null
    private var endLayer: RelativeLayout? = null
    private var endImage:ImageView? = null
    private var endText:TextView? = null

    /**
     * Holds only the latest sound; playSound releases the old player before creating the next, and
     * onDestroy releases the last.
     */
    private var mediaPlayer:MediaPlayer? = null

    /**
     * Sentences keyed 0 to n-1 with no gaps, because loadStory numbers only non-empty lines;
     * randomInt(0, size-1) relies on this to land on a real key.
     */
    private var answers:SparseArray<String> = SparseArray()

    /**
     * Stays null unless the block-ad setting is above zero in onCreate.
     */
    private var interstitialAd: InterstitialAd? = null

    /**
     * Inclusive at both ends: randomInt(1, 3) calls nextInt(3), which gives 0 to 2, and adding 1
     * gives 1 to 3.
     */
    private fun randomInt(min:Int, max:Int):Int {
        return Random().nextInt((max - min) + 1) + min
    }

    /**
     * Scores only on the correct choice. On a wrong pick the chosen circle is marked wrong and the
     * correct one is still highlighted. Only the first pick of a round counts: once answered, the
     * next button shows until nextQuestion hides it.
     */
    private fun showAnswer(choice:Int){
        if (nextButton?.visibility == View.VISIBLE) return
        if(choice == correctChoice){
            score += 1
            playSound(R.raw.correct)
            when(choice){
                1 -> {
                    choiceCircle1?.setImageResource(R.drawable.circle_chosen)
                }
                2 -> {
                    choiceCircle2?.setImageResource(R.drawable.circle_chosen)
                }
                3 -> {
                    choiceCircle3?.setImageResource(R.drawable.circle_chosen)
                }
            }
        }else{
            playSound(R.raw.wrong)
            // Choice is wrong
            when(choice){
                1 -> {
                    choiceCircle1?.setImageResource(R.drawable.circle_wrong)
                }
                2 -> {
                    choiceCircle2?.setImageResource(R.drawable.circle_wrong)
                }
                3 -> {
                    choiceCircle3?.setImageResource(R.drawable.circle_wrong)
                }
            }
            // Display correct choice
            when(correctChoice){
                1 -> {
                    choiceCircle1?.setImageResource(R.drawable.circle_chosen)
                }
                2 -> {
                    choiceCircle2?.setImageResource(R.drawable.circle_chosen)
                }
                3 -> {
                    choiceCircle3?.setImageResource(R.drawable.circle_chosen)
                }
            }
        }
        // Replaces the blanked sentence with the full one, so the missing word is shown in place.
        questionText?.text = answers.get(currentIndex)
        nextButton?.visibility = View.VISIBLE
    }

    /**
     * MediaPlayer.create returns a player that is already prepared, or null, so start is called at
     * once; the previous player is stopped and released first, so two sounds do not play together.
     */
    private fun playSound(resourceId: Int){
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = MediaPlayer.create(this,resourceId)
        mediaPlayer?.start()
        mediaPlayer?.setOnPreparedListener(PreparedListener)
    }

    /**
     * Shows the interstitial only when this ad type is enabled and an ad has finished loading,
     * then requests a fresh one for a later show. A null ad, when the setting was off at creation,
     * does nothing.
     */
    private fun showInterstitialAd() {
        val ad = interstitialAd
        if (App.instanceHolder.instance.getLongSetting("admob_block_status") > 0) {
            if (ad != null) {
                if (ad.isLoaded()) {
                    ad.show()
                    ad.loadAd(AdRequest.Builder().build())
                }
            }
        }
    }

    private fun pickQuestion(){
        // Any sentence may be picked. The cleaning below only decides whether it is long enough,
        // because only currentIndex is kept and nextQuestion rereads the raw sentence.
        currentIndex = randomInt(0, answers.size()-1)
        var text = answers.get(currentIndex)
        text = text.replace("،","")
        text = text.replace(".","")
        text = text.replace(":","")
        text = text.replace("\\s{2,}".toRegex()," ")
        text = text.trim()

        // Example: "Go home." loses its period and splits into two words, so it is rejected and
        // another sentence is picked by recursion; three or more words are accepted.
        val words = text.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if(words.size <= 2)
            pickQuestion()
    }

    /**
     * Draws a distractor word: first a random sentence, then up to words.size random word picks
     * from it.
     */
    private fun pickAnswerText():String{
        var text = answers.get(randomInt(0, answers.size()-1))
        val words = text.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // Picks may repeat, so a long word in the sentence can still be missed; the recursion
        // below then tries another random sentence.
        for(i in 0..words.size-1){
            text = words[randomInt(0, words.size-1)]
            text = text.replace("،","")
            text = text.replace(".","")
            text = text.replace(":","")

            // Make sure text is more than 3 characters
            if(text.trim().length > 3){
                return text.trim()
            }
        }
        // Couldn't find a valid word in this sentence, try again
        return pickAnswerText()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz)

        // Views are looked up before any listener or the nextQuestion call uses them.
        endLayer = findViewById<View>(R.id.endLayer) as RelativeLayout
        endImage = findViewById<View>(R.id.endImage) as ImageView
        endText = findViewById<View>(R.id.endText) as TextView
        homeButton = findViewById<View>(R.id.ButtonHome) as ImageView
        nextButton = findViewById<View>(R.id.ButtonNext) as ImageView
        questionText = findViewById<View>(R.id.textbox) as TextView
        completeText = findViewById<View>(R.id.complete) as TextView

        answerText1 = findViewById<View>(R.id.choice1) as TextView
        answerText2 = findViewById<View>(R.id.choice2) as TextView
        answerText3 = findViewById<View>(R.id.choice3) as TextView

        choiceCircle1 = findViewById<View>(R.id.circle1) as ImageView
        choiceCircle2 = findViewById<View>(R.id.circle2) as ImageView
        choiceCircle3 = findViewById<View>(R.id.circle3) as ImageView

        questionLayer = findViewById<View>(R.id.widget30) as RelativeLayout

        // Both the end button and the home button just close the activity.
        findViewById<View>(R.id.endButton)?.setOnClickListener{
            finish()
        }

        homeButton?.setOnClickListener{
            finish()
        }

        nextButton?.setOnClickListener{
            nextQuestion()
        }

        // finish() does not return from onCreate, so each check returns: a quiz without a story
        // has no sentences to ask.
        storyId = intent.getIntExtra("storyId", 0)
        if(storyId == 0){
            finish()
            return
        }

        // An id unknown to CatItemStore also finishes, so loadStory only runs for listed stories.
        if (!CatItemStore.instance.containsId(storyId)) {
            finish()
            return
        }

        // Must run before nextQuestion below, which samples answers.
        loadStory()

        // The font comes from assets and is applied to the question, completion, choice and end
        // texts.
        val typeface = Typeface.createFromAsset(assets, "fonts/Dubai-Regular.ttf")
        questionText?.typeface = typeface
        completeText?.typeface = typeface
        answerText1?.typeface = typeface
        answerText2?.typeface = typeface
        answerText3?.typeface = typeface
        endText?.typeface = typeface

        choiceCircle1?.setOnClickListener{
            showAnswer(1)
        }

        choiceCircle2?.setOnClickListener{
            showAnswer(2)
        }

        choiceCircle3?.setOnClickListener{
            showAnswer(3)
        }
        // Starts round one, which moves roundCount to 1.
        nextQuestion()

        // The interstitial is created after round one is on screen; only the end branch of
        // nextQuestion shows it.
        if (App.instanceHolder.instance.getLongSetting("admob_block_status") > 0) {
            interstitialAd = InterstitialAd(this)
            interstitialAd?.setAdUnitId(App.instanceHolder.instance.getStringSetting("admob_block"))
            interstitialAd?.loadAd(AdRequest.Builder().build())
        }

        // The banner goes into this container only when enabled; otherwise the container is set to
        // GONE and takes no space.
        val adView = findViewById<View>(R.id.adView) as RelativeLayout
        if (App.instanceHolder.instance.getLongSetting("admob_banner_status") > 0) {
            val mAdView = AdView(this)
            mAdView.setAdSize(AdSize.SMART_BANNER)
            mAdView.setAdUnitId(App.instanceHolder.instance.getStringSetting("admob_banner"))
            mAdView.loadAd(AdRequest.Builder().build())
            adView.visibility = View.VISIBLE
            adView.addView(mAdView)
        } else {
            adView.visibility = View.GONE
        }
    }

    //load text file from assets dir
    fun loadStory(){
        try {
            // Reads CAT<storyId>/text.txt; a failed open is caught and leaves answers empty.
            val fin = assets.open("CAT" + storyId + "/text.txt")
            if (fin != null) {
                val text = fin.bufferedReader().use(BufferedReader::readText)
                fin.close()
                var i = 0
                // Lines are trimmed, so a carriage return before the newline is dropped, and blank
                // lines are skipped without using up a key.
                for(rawLine in text.split("\n")){
                    val line = rawLine.trim()
                    if(line.isEmpty()) continue
                    // A line may start with a bracketed tag: "[12]Hello" has "]" at 3, so
                    // substring(4) gives "Hello"; with no "]", indexOf gives -1 and substring(0)
                    // keeps the whole line.
                    val startIndex = line.indexOf("]")
                    val sentence = line.substring(startIndex+1)
                    answers.put(i, sentence)
                    i += 1
                }
            }
        } catch (e: IOException) {

        }
    }

    /**
     * Either sets up the next round or, after three rounds, shows the end screen; called from
     * onCreate and the next button.
     */
    fun nextQuestion(){
        if(roundCount < 3){
            questionLayer?.visibility = View.VISIBLE
            endLayer?.visibility = View.GONE
            nextButton?.visibility = View.GONE
            roundCount += 1
            // Circles are reset to plain. All three choice texts then get distractors, and one of
            // them is overwritten with the correct word below.
            choiceCircle1?.setImageResource(R.drawable.circle)
            choiceCircle2?.setImageResource(R.drawable.circle)
            choiceCircle3?.setImageResource(R.drawable.circle)
            answerText1?.text = pickAnswerText()
            answerText2?.text = pickAnswerText()
            answerText3?.text = pickAnswerText()
            //SELECT QUESTION
            pickQuestion()
            var text = answers.get(currentIndex)
            text = text.replace("\\s{2,}".toRegex()," ")
            text = text.trim()
            val words = text.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            var random_word = ""
            var selected_index = 0
            // Tries up to words.size random positions for a word of three or more characters. The
            // raw sentence keeps its punctuation, so the picked word can include it.
            for(i in 0..words.size - 1){
                selected_index = randomInt(0, words.size - 1)
                if(words[selected_index].length >= 3){
                    random_word = words[selected_index]
                    break
                }
            }
            //DISPLAY QUESTION
            var display_question = ""
            // Rebuilds the sentence with the selected position blanked: words "The cat sat" with
            // selected_index 1 give "The ....... sat".
            for(i in 0..words.size - 1){
                if(display_question != ""){
                    display_question += " "
                }
                val current_word = if (i == selected_index) "......." else words[i]
                display_question += current_word
            }
            questionText?.text = display_question
            //FILL IN THE ANSWERS
            correctChoice = randomInt(1, 3)
            when(correctChoice){
                1 -> {
                    answerText1?.text = random_word
                }
                2 -> {
                    answerText2?.text = random_word
                }
                3 -> {
                    answerText3?.text = random_word
                }
            }
        }else{
            //SHOW END IMAGE AND SCORE

            showInterstitialAd()

            // Three rounds with one scored pick each make 3 the top score; each score from 0 to 3
            // has its own image and message.
            when{
                score >= 3 -> {
                    endImage?.setImageResource(R.drawable.good)
                    endText?.text = "رائع، لقد قمت بحل جميع الأسئلة بشكل صحيح، أحسنت."
                }
                score == 2 -> {
                    endImage?.setImageResource(R.drawable.umm)
                    endText?.text = "جميل، لقد قمت بحل سؤالين و لم تعرف الثالث .. قم بقراءة القصة من جديد و ستعرف أكثر."
                }
                score == 1 -> {
                    endImage?.setImageResource(R.drawable.bad)
                    endText?.text = "لا بأس، لقد أجبت عن سؤال واحد بشكل صحيح و لكنك لم تعرف باقي الأسئلة! قم بقراءة القصة بشكل جدي ياصديقي و أعد الأختبار مجدداً "
                }
                score == 0 -> {
                    endImage?.setImageResource(R.drawable.verybad)
                    endText?.text = "أنا حزين! لم تقم بحل أي سؤال بشكل صحيح، يبد أنك كنت نائماً أثناء القصة... قم بقراءة القصة من جديد و أعد الأختبار."
                }
            }
            // With next hidden, nextQuestion cannot be called again, so the end screen stays.
            nextButton?.visibility = View.GONE
            homeButton?.visibility = View.GONE
            questionLayer?.visibility = View.GONE
            endLayer?.visibility = View.VISIBLE
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the last sound player; playSound has already released earlier ones.
        mediaPlayer?.release()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Adds one boolean entry only when nothing else was saved, so the bundle passed on is
        // never empty; nothing in this class reads it back.
        if (outState.isEmpty) {
            outState.putBoolean("bug:fix", true)
        }
    }
}
