/*
 * Runs a writing drill for one lesson: its words are loaded, shuffled and dealt in rounds of up to
 * six, and for each term shown the learner types its definition, which is accepted the moment the
 * typed text matches. A hint briefly shows the definition and makes that word a mistake. At the
 * end of a round a dashboard shows the counts and a percentage, then offers the next round or a
 * restart. The listeners set up in onCreate share currentWords, remainingWords, currentIndex, the
 * counters and hintUsed. Terms are spoken through the two engines held by TtsManager, which are
 * released on stop and set up again on restart.
 */
package com.ixlatra.kazakhurdutranslator;

import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.ixlatra.kazakhurdutranslator.model.Word;
import com.startapp.sdk.ads.banner.Banner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import com.ixlatra.kazakhurdutranslator.ClickableResetCallback;
import database.WordRepository;
import app.translator.ui.LearnWritingAdListener;
import app.translator.ui.LearnWritingBannerCallback;
import util.AdManager;
import util.TtsManager;
import util.ViewUtils;

/**
 * All game state lives in these fields. It is set in onCreate and then changed by the click and
 * text listeners registered there.
 */
public class LearnWritingActivity extends TTMABaseActivity {

    public AdView adView;
    public Banner startAppBanner;
    RelativeLayout rootLayout;

    WordRepository wordRepository;

    TextView wordText;
    TextView definitionText;
    ImageView closeButton;
    ImageView speakButton;
    TextView showHintText;
    ImageView hintButton;
    TextView correctCountText;
    TextView mistakeCountText;
    ImageView correctIcon;
    ImageView mistakeIcon;
    ProgressBar progressBar;
    TextView progressPercentText;

    /**
     * Utterance ids for the first and second engine, picked by the word's language in speakWord
     * and showCurrentWord. The progress listeners below do not read them.
     */
    private String firstLanguageUtteranceId = "6873";
    private String secondLanguageUtteranceId = "6874";

    private int lessonId;

    EditText answerInput;

    LinearLayout dashboard;
    public LinearLayout gameContent;

    Button nextButton;
    Button restartButton;

    TextView correctAnswerText;
    TextView incorrectAnswerText;
    TextView progressText;

    /**
     * Every word of the lesson, kept unchanged so restart can refill remainingWords from it.
     */
    ArrayList<Word> allWords;

    /**
     * Words of the current round in play order; currentIndex points into this list.
     */
    ArrayList<Word> currentWords;
    /**
     * Words not yet dealt into any round. Each round removes the words it takes.
     */
    ArrayList<Word> remainingWords;

    /**
     * totalWords comes from the repository's word count, and processedCount grows by wordsPerRound
     * at the end of each round. When the two are equal, restart takes the next button's place.
     * Example: 14 words give rounds of 6, 6 and 2, so processedCount goes 6, 12, 14.
     */
    int totalWords;
    int processedCount;
    int currentIndex;
    int correctCount;
    int mistakeCount;
    int wordsPerRound;

    /**
     * True once a hint has been shown for the current word. It stops a second mistake being
     * counted and stops a correct answer counting for that word. It is reset only on moving to the
     * next word or starting a round.
     */
    boolean hintUsed = false;

    private AdManager adManager = null;

    /**
     * Builds the whole screen: ad banners, views, the first round of words and every listener.
     * Then it starts TTS and shows the first word, so the first term can be spoken if an engine is
     * already ready.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_learn_writing);

        gameContent = (LinearLayout) findViewById(R.id.rl_game_content);

        // initialize ad components
        adManager = new AdManager(this);
        adView = (AdView) findViewById(R.id.adView);
        startAppBanner = (Banner) findViewById(R.id.startappAdView);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_learn_writing);

        // When ads are off, the AdMob view is hidden and removed and the StartApp banner keeps a
        // listener. Otherwise AdMob loads AdManager's request and the StartApp banner is removed,
        // so only one banner view stays in the layout.
        if (!adManager.isAdEnabled()) {
            if (this.adView != null) {
                this.adView.setVisibility(View.GONE);
                if (rootLayout != null) {
                    rootLayout.removeView(this.adView);
                }
            }

            if (this.startAppBanner != null) {
                this.startAppBanner.setBannerListener(new LearnWritingAdListener(this));
            }
        } else {
            // initialize and load admob banner ad
            this.adView.loadAd(adManager.adRequest);
            if (adView != null) {
                adView.setAdListener(new LearnWritingBannerCallback(this));
            }

            // hide start app banner
            if (startAppBanner != null) {
                startAppBanner.setVisibility(View.GONE);

                if (rootLayout != null) {
                    rootLayout.removeView(this.startAppBanner);
                }
            }
        }

        wordRepository =
                new WordRepository(getApplicationContext());

        closeButton = (ImageView) findViewById(R.id.iv_close);
        speakButton = (ImageView) findViewById(R.id.iv_speak);
        correctCountText = (TextView) findViewById(R.id.tv_current_correct);
        mistakeCountText = (TextView) findViewById(R.id.tv_current_mistake);
        hintButton = (ImageView) findViewById(R.id.iv_show_hint);
        correctIcon = (ImageView) findViewById(R.id.iv_correct);
        mistakeIcon = (ImageView) findViewById(R.id.iv_mistake);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressPercentText = (TextView) findViewById(R.id.text_view_progress);

        processedCount = 0;

        // Defaults to lesson 1 when the intent carries no LESSON_ID.
        lessonId = getIntent().getIntExtra("LESSON_ID", 1);

        allWords = wordRepository.getWords(lessonId);

        remainingWords =
                new ArrayList<>();
        currentWords =
                new ArrayList<>();

        // The lesson is shuffled once, and at most its first six words become round one.
        remainingWords.addAll(allWords);
        Collections.shuffle(remainingWords);

        int count = 0;
        for (Word word :
                remainingWords) {
            currentWords.add(word);

            // The pre-increment ends the loop right after the sixth word. A lesson with fewer
            // words puts all of them in the first round.
            if (++count == 6) {
                break;
            }
        }

        // Picked words are removed from remainingWords, so later rounds draw only unused words.
        // List.remove takes out the first element equal to each one.
        for (Word word :
                currentWords) {
            remainingWords.remove(word);
        }

        // Usually 6, and less for a last or small round. processedCount grows by this when the
        // round ends.
        wordsPerRound = currentWords.size();
        totalWords = wordRepository.getWordCount(lessonId);

        wordText = (TextView) findViewById(R.id.tv_word);
        definitionText = (TextView) findViewById(R.id.tv_definition);
        showHintText = (TextView) findViewById(R.id.tv_show_hint);
        answerInput = (EditText) findViewById(R.id.edt_definition);

        dashboard = (LinearLayout) findViewById(R.id.ll_dashboard);

        nextButton = (Button) findViewById(R.id.btn_next);

        correctAnswerText = (TextView) findViewById(R.id.tv_correct_answer);
        incorrectAnswerText = (TextView) findViewById(R.id.tv_incorrect_answer);

        restartButton = (Button) findViewById(R.id.btn_restart);
        progressText = (TextView) findViewById(R.id.tv_learning_progress);

        currentIndex = 0;
        correctCount = 0;
        mistakeCount = 0;

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LearnWritingActivity.this.onBackPressed();
            }
        });

        // The hint text and the hint button do the same thing. The definition replaces the input
        // for 2000 ms, and only the first hint on a word adds a mistake.
        showHintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                definitionText.setVisibility(View.VISIBLE);
                answerInput.setVisibility(View.GONE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        definitionText.setVisibility(View.GONE);
                        answerInput.setVisibility(View.VISIBLE);
                    }
                }, 2000);

                if (!hintUsed)
                    ++mistakeCount;
                hintUsed = true;
            }
        });

        hintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Animates the button, then runs the same hint steps as the hint text.
                ViewUtils.animateClick(getApplicationContext(), hintButton);
                definitionText.setVisibility(View.VISIBLE);
                answerInput.setVisibility(View.GONE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        definitionText.setVisibility(View.GONE);
                        answerInput.setVisibility(View.VISIBLE);
                    }
                }, 2000);

                if (!hintUsed)
                    ++mistakeCount;
                hintUsed = true;
            }
        });

        answerInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
                // This runs on every edit, including the setText("") below. There is no submit
                // step: the answer is accepted as soon as the text matches. A lesson without
                // words has nothing to check.
                if (currentWords.size() == 0) {
                    return;
                }
                // currentIndex stays below currentWords.size() because it only grows in the branch
                // below, which checks that first.
                final Word currentWord = currentWords.get(currentIndex);
                final String definition = currentWord.definition;

                // The typed text and the definition are both lowercased and trimmed before the
                // comparison.
                if (charSequence.toString().toLowerCase().trim().contentEquals(definition.toLowerCase().trim())) {
                    // A word answered after a hint adds to neither count here, since the hint
                    // already counted it as a mistake. So correct plus mistakes equals the number
                    // of words finished in the round.
                    if (!hintUsed)
                        ++correctCount;

                    // Matching the last word ends the round. The game views give way to the
                    // dashboard with both counts, and the hint controls, counters and icons are
                    // hidden.
                    if ((currentIndex >= (currentWords.size() - 1))) {
                        gameContent.setVisibility(View.GONE);
                        dashboard.setVisibility(View.VISIBLE);

                        correctAnswerText.setText(String.format(getString(R.string.correct_answer_count), correctCount));
                        incorrectAnswerText.setText(String.format(getString(R.string.incorrect_answer_count), mistakeCount));

                        processedCount += wordsPerRound;

                        // Once every word of the lesson has been dealt there is no next round, so
                        // restart is shown instead.
                        if (processedCount == totalWords) {
                            nextButton.setVisibility(View.GONE);

                            restartButton.setVisibility(View.VISIBLE);
                        }

                        showHintText.setVisibility(View.GONE);
                        hintButton.setVisibility(View.GONE);
                        correctIcon.setVisibility(View.GONE);
                        mistakeIcon.setVisibility(View.GONE);
                        correctCountText.setVisibility(View.GONE);
                        mistakeCountText.setVisibility(View.GONE);

                        // Percent correct among the words finished. 100 * correctCount is an int,
                        // the division is done in double, and the cast truncates. Example: 4
                        // correct and 2 mistakes give 400 / 6.0 = 66.67, shown as 66 %. The sum is
                        // at least 1 here because a word has just been finished.
                        double percent = (100 * correctCount / (double)(correctCount + mistakeCount));
                        progressBar.setProgress((int)percent);
                        progressPercentText.setText(String.format("%d %%", (int)percent));

                        answerInput.clearFocus();

                        // The keyboard is hidden through whatever view still holds focus after
                        // clearFocus. With no focused view it is left as it is.
                        if (getCurrentFocus() != null) {
                            /* Hide the soft keyboard */
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        }
                    } else {
                        // Moves to the next word and clears the hint flag for it. showCurrentWord
                        // runs before the reset, but it does not read the flag.
                        if (currentIndex < (currentWords.size() - 1)) {
                            ++currentIndex;
                            showCurrentWord();
                            hintUsed = false;
                        }
                    }
                    // Clearing the box fires onTextChanged again with empty text, which is then
                    // checked against the word now shown.
                    answerInput.setText("");
                }
            }

            @Override
            public void afterTextChanged(final Editable editable) {

            }
        });

        // Starts the next round from remainingWords: index and counters reset, up to six more
        // words are dealt, and the game views return. processedCount is kept because it spans the
        // whole lesson.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hintUsed = false;
                currentIndex = 0;
                correctCount = 0;
                mistakeCount = 0;

                currentWords.clear();
                Collections.shuffle(remainingWords);

                int count = 0;

                for (Word word :
                        remainingWords) {
                    currentWords.add(word);

                    if (++count == 6) {
                        break;
                    }
                }

                for (Word word :
                        currentWords) {
                    remainingWords.remove(word);
                }

                wordsPerRound = currentWords.size();

                // showCurrentWord is only called for a round with words; it also checks this
                // itself.
                if (currentWords.size() > 0) {
                    showCurrentWord();
                }

                gameContent.setVisibility(View.VISIBLE);
                dashboard.setVisibility(View.GONE);
                definitionText.setVisibility(View.GONE);

                // The progress line is set to word 1 of the new round size; showCurrentWord writes
                // the same text when it runs.
                progressText.setText(String.format(getString(R.string.learning_writing_progress), 1, currentWords.size()));

                hintButton.setVisibility(View.VISIBLE);
                correctIcon.setVisibility(View.VISIBLE);
                mistakeIcon.setVisibility(View.VISIBLE);
                correctCountText.setVisibility(View.VISIBLE);
                mistakeCountText.setVisibility(View.VISIBLE);
            }
        });

        // Restart also resets processedCount and refills remainingWords from allWords, so the
        // whole lesson is dealt again in a new shuffled order. The next button returns and restart
        // is hidden.
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hintUsed = false;
                currentIndex = 0;
                correctCount = 0;
                mistakeCount = 0;
                processedCount = 0;

                currentWords.clear();
                remainingWords.clear();
                remainingWords.addAll(allWords);

                Collections.shuffle(remainingWords);

                int count = 0;

                for (Word nw :
                        remainingWords) {
                    currentWords.add(nw);

                    if (++count == 6) {
                        break;
                    }
                }

                for (Word word :
                        currentWords) {
                    remainingWords.remove(word);
                }

                wordsPerRound = currentWords.size();

                gameContent.setVisibility(View.VISIBLE);
                dashboard.setVisibility(View.GONE);
                definitionText.setVisibility(View.GONE);

                nextButton.setVisibility(View.VISIBLE);
                restartButton.setVisibility(View.GONE);

                hintButton.setVisibility(View.VISIBLE);
                correctIcon.setVisibility(View.VISIBLE);
                mistakeIcon.setVisibility(View.VISIBLE);
                correctCountText.setVisibility(View.VISIBLE);
                mistakeCountText.setVisibility(View.VISIBLE);

                progressText.setText(String.format(getString(R.string.learning_writing_progress), 1, currentWords.size()));

                if (currentWords.size() > 0) {
                    showCurrentWord();
                }
            }
        });

        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speakWord();

                ViewUtils.animateClick(getApplicationContext(), speakButton);
            }
        });

        initTextToSpeech();

        showCurrentWord();
    }

    /**
     * Speaks the current term when the speak button is tapped. Unlike the automatic speech in
     * showCurrentWord, it returns at once if the matching engine is not ready. When the volume is
     * off it shows a toast instead of staying silent.
     */
    private void speakWord() {
        if (currentWords.size() == 0) {
            return;
        }
        final Word word = currentWords.get(currentIndex);
        final String text = word.term;
        // The word's termLanguage is used directly as the locale language code.
        final Locale locale = new Locale(word.termLanguage);

        TextToSpeech tts = null;
        String utteranceId = "";

        // The word's language selects which of the two TTS engines speaks it, and which utterance
        // id is sent. A termLanguage that matches neither leaves tts null, so nothing is spoken.
        if (word.termLanguage.contentEquals(getResources().getString(R.string.first_language_id))) {
            tts = TtsManager.getFirstTextToSpeech();
            utteranceId = firstLanguageUtteranceId;

            // Exit if TTS engine not ready
            if (!TtsManager.isFirstEngineReady())
                return;
        } else if (word.termLanguage.contentEquals(getResources().getString(R.string.second_language_id))) {
            tts = TtsManager.getSecondTextToSpeech();
            utteranceId = secondLanguageUtteranceId;

            // Exit if TTS engine not ready
            if (!TtsManager.isSecondEngineReady())
                return;
        }

        if (tts != null) {
            int languageCheck = tts.isLanguageAvailable(locale);

            // isLanguageAvailable returns a status code, and any code other than missing data or
            // not supported counts as usable. The rate is set to normal speed before speaking.
            if ((languageCheck != TextToSpeech.LANG_MISSING_DATA) && (languageCheck != TextToSpeech.LANG_NOT_SUPPORTED)) {
                tts.setSpeechRate(1.0f);

                // Check if the volume is off - if so - ask to turn on the sound
                if (ViewUtils.isVolumeOff(LearnWritingActivity.this)) {
                    Toast.makeText(LearnWritingActivity.this,
                            getString(R.string.volume_is_off), Toast.LENGTH_SHORT).show();
                }
                else {
                    // From Lollipop on, the four-argument speak sends the utterance id; older
                    // versions use the three-argument form with no parameters. QUEUE_FLUSH drops
                    // anything still queued on that engine.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
                    }
                    else {
                        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                    }
                }
            } else {
                Toast.makeText(LearnWritingActivity.this,
                        getResources().getString(R.string.language_not_supported),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Tears down in order. The repository is closed, both banners lose their listeners and leave
     * the layout, and the AdMob view and AdManager are destroyed. Then the TTS engines are stopped
     * and their listeners detached before the base class runs.
     */
    @Override
    protected void onDestroy() {
        if (wordRepository != null)
            wordRepository.close();

        if (adView != null) {
            adView.setAdListener(null);
            if (rootLayout != null) {
                rootLayout.removeView(this.adView);
            }
            adView.destroy();
        }

        if (startAppBanner != null) {
            startAppBanner.setBannerListener(null);
            if (rootLayout != null) {
                rootLayout.removeView(this.startAppBanner);
            }
        }

        // destroy ads
        adManager.destroy();

        destroyTextToSpeech();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The AdMob view is paused and resumed with the activity; the StartApp banner gets no such
        // calls here.
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }

        super.onResume();
    }

    /**
     * The shared TTS engines are stopped and released on every stop. The checks in speakWord and
     * showCurrentWord then see engines that are not ready until onRestart initialises them again.
     */
    @Override
    protected void onStop() {
        TtsManager.getInstance().stop();
        TtsManager.getInstance().release();

        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebuilds the engines released in onStop, passing the same listeners and callbacks.
        initTextToSpeech();
    }

    /**
     * Puts the word at currentIndex on screen with its definition hidden behind the hint. It sets
     * the progress text from currentIndex + 1 and the round size, speaks the term automatically
     * and refreshes both counters. Does nothing for an empty round.
     */
    private void showCurrentWord() {
        if (currentWords.size() > 0) {

            Word currentWord = currentWords.get(currentIndex);
            wordText.setText(currentWord.term);
            definitionText.setText(currentWord.definition);

            definitionText.setVisibility(View.GONE);
            showHintText.setVisibility(View.VISIBLE);

            progressText.setText(String.format(getString(R.string.learning_writing_progress), (currentIndex + 1), currentWords.size()));

            // Automatic speech runs only when either engine is ready. A word whose own engine is
            // not ready is skipped by setting tts to null rather than returning, so the counters
            // below are still updated.
            if (TtsManager.isFirstEngineReady() || TtsManager.isSecondEngineReady()) {
                TextToSpeech tts = null;
                String utteranceId = "";
                String text = "";

                currentWord = currentWords.get(currentIndex);
                text = currentWord.term;
                Locale locale = new Locale(currentWord.termLanguage);

                if (currentWord.termLanguage.contentEquals(getResources().getString(R.string.first_language_id))) {
                    tts = TtsManager.getFirstTextToSpeech();
                    utteranceId = firstLanguageUtteranceId;

                    // Skip speaking if TTS engine not ready
                    if (!TtsManager.isFirstEngineReady())
                        tts = null;
                } else if (currentWord.termLanguage.contentEquals(getResources().getString(R.string.second_language_id))) {
                    tts = TtsManager.getSecondTextToSpeech();
                    utteranceId = secondLanguageUtteranceId;

                    // Skip speaking if TTS engine not ready
                    if (!TtsManager.isSecondEngineReady())
                        tts = null;
                }

                if (tts != null) {
                    int languageCheck = tts.isLanguageAvailable(locale);

                    if ((languageCheck != TextToSpeech.LANG_MISSING_DATA) && (languageCheck != TextToSpeech.LANG_NOT_SUPPORTED)) {
                        tts.setSpeechRate(1.0f);

                        // Speak only if the volume is not off
                        if (!ViewUtils.isVolumeOff(LearnWritingActivity.this)) {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
                            } else {
                                // Before Lollipop, the utterance id travels in the params map
                                // under KEY_PARAM_UTTERANCE_ID.
                                HashMap<String, String> map = new HashMap<>();
                                map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);

                                tts.speak(text, TextToSpeech.QUEUE_FLUSH, map);
                            }
                        }
                    } else {
                        Toast.makeText(LearnWritingActivity.this,
                                getResources().getString(R.string.language_not_supported),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }

            correctCountText.setText(String.valueOf(correctCount));
            mistakeCountText.setText(String.valueOf(mistakeCount));
        }
    }

    /**
     * Hands both progress listeners and both clickable callbacks to the TtsManager singleton,
     * which owns the engines. Called from onCreate and onRestart.
     */
    private void initTextToSpeech() {
        // initialize TTS engines
        TtsManager.getInstance().init(getApplicationContext(),
                firstSpeechListener,
                secondSpeechListener,
                firstClickCallback,
                secondClickCallback);
    }

    /**
     * Reads the engine fields straight from TtsManager, and either one may be null. A speaking
     * engine is stopped before its progress listener is cleared.
     */
    private void destroyTextToSpeech() {
        // stop both TTS engines and detach their progress listeners
        TextToSpeech firstTts = TtsManager.firstTextToSpeech;
        if (firstTts != null) {
            if (firstTts.isSpeaking()) {
                TtsManager.firstTextToSpeech.stop();
            }
            TtsManager.firstTextToSpeech.setOnUtteranceProgressListener(null);
        }

        TextToSpeech secondTts = TtsManager.secondTextToSpeech;
        if (secondTts != null) {
            if (secondTts.isSpeaking()) {
                TtsManager.secondTextToSpeech.stop();
            }
            TtsManager.secondTextToSpeech.setOnUtteranceProgressListener(null);
        }
    }

    /**
     * The speak button is disabled while an utterance plays and enabled again on done or error.
     * The engine may call these methods off the main thread, so each view change goes through
     * runOnUiThread.
     */
    UtteranceProgressListener firstSpeechListener = new UtteranceProgressListener() {
        @Override
        public void onDone(String utteranceId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    speakButton.setEnabled(true);
                }
            });
        }

        @Override
        public void onStart(String utteranceId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    speakButton.setEnabled(false);
                }
            });
        }

        @Override
        public void onError(String utteranceId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    speakButton.setEnabled(true);
                }
            });
        }
    };

    /**
     * Works the same as firstSpeechListener, for the second engine; both act on the one speak
     * button.
     */
    UtteranceProgressListener secondSpeechListener = new UtteranceProgressListener() {
        @Override
        public void onDone(String utteranceId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    speakButton.setEnabled(true);
                }
            });
        }

        @Override
        public void onStart(String utteranceId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    speakButton.setEnabled(false);
                }
            });
        }

        @Override
        public void onError(String utteranceId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    speakButton.setEnabled(true);
                }
            });
        }
    };

    /**
     * Passed to TtsManager; each callback makes the speak button clickable again when onReset is
     * called.
     */
    ClickableResetCallback firstClickCallback = new ClickableResetCallback() {
        @Override
        public void onReset() {
            speakButton.setClickable(true);
        }
    };

    ClickableResetCallback secondClickCallback = new ClickableResetCallback() {
        @Override
        public void onReset() {
            speakButton.setClickable(true);
        }
    };
}
