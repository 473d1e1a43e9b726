/*
 * Edits one lesson: its name, its icon and its word rows, each row a DefinitionItemView backed by
 * a Word; it then saves everything through WordRepository or deletes the lesson. Rows call back
 * here for speech input, image search, OCR capture, removal and moving to another lesson. Each
 * request records its row in speechDefinitionView, imageDefinitionView or ocrDefinitionView, and
 * the answer returns through onActivityResult under the request code that started it. Missing OCR
 * data is fetched by DownloadConfirmListener and DownloadPollRunnable, which work on this
 * activity's public download fields, and installed by TessdataInstallTask. Typing a lesson name
 * starts ImageSearchTask, whose IconSaveCallback stores the found picture as the icon.
 */
package com.ixlatra.kazakhurdutranslator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.text.TextRecognizer;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.ixlatra.kazakhurdutranslator.model.Lesson;
import com.ixlatra.kazakhurdutranslator.model.Word;
import com.ixlatra.kazakhurdutranslator.view.DefinitionItemView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import app.translator.ui.CaptureSourceListener;
import app.translator.ui.PlayServicesErrorListener;
import app.translator.ui.PreferenceStore;

import database.WordRepository;
import listeners.AddToLessonListener;
import listeners.DefinitionSpeechListener;
import listeners.ImageSearchListener;
import listeners.OcrLanguageListener;
import listeners.RemoveDefinitionListener;
import listeners.WordSpeechListener;
import util.OcrDataManager;
import util.ViewUtils;

/**
 * Provides functionality for updating lesson data from database
 */
public class UpdateLessonActivity extends TTMABaseActivity implements OcrLanguageListener,
        DefinitionSpeechListener, ImageSearchListener, WordSpeechListener, RemoveDefinitionListener,
        AddToLessonListener {
    /**
     * Opened in onCreate and closed in onDestroy; every lesson and word read or write on this
     * screen goes through it.
     */
    public WordRepository dbHelper;
    public Lesson lesson;
    /**
     * Holds only the remove-word confirmation shown by removeDefinitionItem; onPause and onDestroy
     * dismiss it if it is showing.
     */
    public androidx.appcompat.app.AlertDialog dialog;
    /**
     * Rows in display order, kept in step with definitionsContainer's children; onStart pairs
     * entry i with entry i of words, so adds and removals must change both lists.
     */
    public ArrayList<DefinitionItemView> definitionViews = new ArrayList<>();
    /**
     * Row waiting for a speech result; both speech requests (100 and 101) store their row here, so
     * a second request before the first answers takes over the result.
     */
    public DefinitionItemView speechDefinitionView;
    /**
     * Row waiting for the picture chosen under request 11.
     */
    public DefinitionItemView imageDefinitionView;
    /**
     * Row that receives text recognized under request 10, after a camera (1888) or gallery (1889)
     * image.
     */
    public DefinitionItemView ocrDefinitionView;
    public PreferenceStore settingsHelper;
    public TextInputEditText lessonNameInput;
    public ImageView lessonIconView;
    public Spinner termLanguageSpinner;
    public Spinner definitionLanguageSpinner;
    public LinearLayout definitionsContainer;
    public ScrollView definitionsScroll;
    public FloatingActionButton addDefinitionButton;
    public String termLanguage;
    public String definitionLanguage;
    /**
     * 1 sends recognized text to the row's term, 2 to its definition; set in onOcrLanguageSelected
     * and kept across recreation.
     */
    public int cameraInputType;
    public Toolbar toolbar;
    /**
     * One Word per row; saved to the instance bundle and restored in onCreate and
     * onRestoreInstanceState.
     */
    public ArrayList<Word> words;
    public ImageSearchTask imageSearchTask;
    /**
     * Position of the file now downloading within the language's comma-separated URI list; reset
     * to 0 by DownloadConfirmListener and advanced by DownloadPollRunnable.
     */
    public int downloadIndex = 0;
    /**
     * Number of URIs in that list; the download chain stops when downloadIndex reaches it.
     */
    public int downloadCount = 0;
    /**
     * Created with the activity on the main thread, so Runnables the polling thread posts here run
     * on the main thread.
     */
    public Handler handler = new Handler();
    // Object of ProgressDialog
    public ProgressDialog progressDialog;
    // Object of DownloadManager
    public DownloadManager downloadManager;
    /**
     * One DownloadManager id per URI, filled as each file is enqueued; the slot at downloadIndex
     * is the one polled and the one removed on cancel.
     */
    public long[] downloadIds;
    public SharedPreferences preferences;
    /**
     * Slot 0 holds the speech target's Word, 1 the image target's and 2 the OCR target's; filled
     * in onSaveInstanceState and matched with isSameAs in onCreate to reconnect targets to new
     * rows.
     */
    public Word[] currentWords = new Word[3];
    /**
     * Parallel resource arrays: at one index k, tessdataLanguageCodes holds a language code,
     * tessdataLanguageUris its comma-separated download URIs and tessdataFileLists the
     * comma-separated file names those downloads are written to, in the same order.
     */
    public String[] tessdataLanguageCodes;
    public String[] tessdataLanguageUris;
    public String[] tessdataFileLists;
    /**
     * googleLanguageCodes and googleLanguageNames hold the two halves of each "code,name" entry of
     * the supported language array, at matching indexes.
     */
    public String[] googleLanguageCodes;
    public String[] googleLanguageNames;
    public TessdataInstallTask tessdataInstallTask;
    public Dialog languageDialog;
    public ListView languageListView;
    /**
     * All lessons loaded in onCreate; position i in languageListView is entry i here because its
     * adapter was built from this list in order.
     */
    public ArrayList lessons;
    public OcrDataManager ocrDataManager;
    /**
     * Where the camera app is told to write its picture; read back when result 1888 arrives.
     */
    public Uri captureUri;
    /**
     * Name of the icon file inside getFilesDir(); set whenever a downloaded icon is written, and
     * stored as the lesson's icon_uri on save.
     */
    public String iconFileName;
    /**
     * Address of the icon picked under request 12; saved with the instance state so onStart can
     * load and store it again.
     */
    public String iconUrl;

    /**
     * Shows a dialog describing why Google Play Services can't be used
     */
    public static void showPlayServicesDialog(UpdateLessonActivity activity) {
        // Each listed status code selects its own message resource; any other code leaves the
        // message empty, and the dialog is still shown.
        int statusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity.getApplicationContext());
        String message;
        switch (statusCode) {
            case 1:
                message = activity.getResources().getString(R.string.google_service_missing);
                break;
            case 2:
                message = activity.getResources().getString(R.string.google_service_version_update_required);
                break;
            case 3:
                message = activity.getResources().getString(R.string.google_service_disabled);
                break;
            case 9:
                message = activity.getResources().getString(R.string.google_service_invalid);
                break;
            case 18:
                message = activity.getResources().getString(R.string.google_service_updating);
                break;
            default:
                message = "";
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Google Play Service is out of date!")
                .setIcon(R.drawable.app_icon);
        builder.setPositiveButton(activity.getResources().getString(R.string.showgps_dialog_button_ok),
                new PlayServicesErrorListener(activity, statusCode));
        builder.setNegativeButton(activity.getResources().getString(R.string.showgps_dialog_button_cancel),
                new DismissDialogListener());
        // The message is shown through an inflated layout rather than through setMessage.
        View view = LayoutInflater.from(activity.getApplicationContext())
                .inflate(R.layout.gps_dialog_message, null);
        ((TextView) view.findViewById(R.id.txt_gps_message)).setText(message);
        builder.setView(view);
        builder.create().show();
    }

    /**
     * Lets the user pick a lesson to which the word is saved, then removes it from this one
     */
    public final void showAddToLessonDialog(final Word word, final DefinitionItemView definitionItemView) {
        // A row without a Word has nothing to move.
        if (definitionItemView.getSelectedItem() == null) {
            return;
        }
        // The shared dialog's click listener is replaced on every call, so a pick acts on the word
        // and row of the latest call.
        languageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes lessons directly because the list adapter was built from
                // lessons in the same order in onCreate.
                Lesson selectedLesson = (Lesson) lessons.get(position);
                dbHelper.getWritableDatabase();
                // The word keeps its id, languages, status and image path and gets the current
                // time in milliseconds.
                dbHelper.saveWord(selectedLesson.id, word.id, word.term, word.definition, word.termLanguage,
                        word.definitionLanguage, new Date().getTime(), word.status, word.imagePath);
                // After saving under the chosen lesson, the row leaves the view, the row list and
                // the word list together, so the three stay in step.
                definitionsContainer.removeView(definitionItemView);
                definitionViews.remove(definitionItemView);
                words.remove(word);
                languageDialog.dismiss();
            }
        });
        languageDialog.show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_lesson);
        settingsHelper = new PreferenceStore(this);
        Context applicationContext = getApplicationContext();
        // Warns about low storage when the vision component is unavailable
        boolean isVisionAvailable = new TextRecognizer.Builder(applicationContext).build().isOperational();
        // registerReceiver with a null receiver registers nothing and returns the current sticky
        // ACTION_DEVICE_STORAGE_LOW intent if there is one, so a non-null result means storage is
        // low right now.
        if (!isVisionAvailable
                && registerReceiver(null, new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW)) != null) {
            Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show();
        }
        // Created before the folder check below, which reads its dataPath.
        this.ocrDataManager = new OcrDataManager(this);
        toolbar = findViewById(R.id.toolbar);
        lessonNameInput = findViewById(R.id.edt_lesson_name);
        lessonIconView = findViewById(R.id.img_lesson_icon);
        termLanguageSpinner = findViewById(R.id.term_language_spinner);
        definitionLanguageSpinner = findViewById(R.id.definition_language_spinner);
        preferences = getSharedPreferences("preference_translator_key", Context.MODE_PRIVATE);
        dbHelper = new WordRepository(getApplicationContext());
        // Built once here and reused by showAddToLessonDialog; its entries list the lessons
        // present when the screen was created.
        languageDialog = new Dialog(this);
        languageDialog.setContentView(R.layout.history_type_dialog);
        languageDialog.setTitle(getString(R.string.select_history_type));
        languageListView = (ListView) languageDialog.findViewById(R.id.lv_type_selection);
        lessons = dbHelper.getLessons();
        // Each entry is the add_to string formatted with one lesson's name, in lessons order.
        String typeOptions[] = new String[lessons.size()];
        for (int i = 0; i < lessons.size(); i++) {
            Lesson lesson = (Lesson) lessons.get(i);
            String lessonName = lesson.name;
            typeOptions[i] = String.format(getString(R.string.add_to), lessonName);
        }
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < typeOptions.length; i++) {
            list.add(typeOptions[i]);
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, list);
        languageListView.setAdapter(arrayAdapter);
        // The OCR data folder is created up front; mkdirs also creates missing parent folders.
        String tessdataPath = ocrDataManager.dataPath;
        File appTessdataFolder = new File(tessdataPath);
        if (!appTessdataFolder.exists()) {
            appTessdataFolder.mkdirs();
        }

        getResources().getStringArray(R.array.ocr_supported_language_codes);
        // Index lookups in DownloadConfirmListener, DownloadPollRunnable and onOcrLanguageSelected
        // assume these three arrays share one order.
        this.tessdataLanguageCodes = getResources().getStringArray(R.array.tessdata_array_language_codes);
        this.tessdataLanguageUris = getResources().getStringArray(R.array.tessdata_array_language_uris);
        this.tessdataFileLists = getResources().getStringArray(R.array.tessdata_file_list);
        String[] languageArray = getResources().getStringArray(R.array.google_supported__language_codes);
        this.googleLanguageCodes = new String[languageArray.length];
        this.googleLanguageNames = new String[languageArray.length];
        // Each entry is split at its commas: for "ab,Name" the code is "ab" and the name "Name";
        // an entry without a comma makes index 1 throw.
        for (int i = 0; i < languageArray.length; i++) {
            this.googleLanguageCodes[i] = languageArray[i].split(",")[0];
            this.googleLanguageNames[i] = languageArray[i].split(",")[1];
        }

        addDefinitionButton = findViewById(R.id.fab_add_definition);
        definitionsContainer = findViewById(R.id.ll_definitions);
        definitionsScroll = findViewById(R.id.sv_definitions);
        // Both spinners show the same list; the listeners below treat position 0 as
        // first_language_id and position 1 as second_language_id.
        ArrayList languageArrayList = ViewUtils.getLanguageList(this);
        ArrayAdapter<String> termLanguageAdapter = new ArrayAdapter<String>(getApplicationContext(),
                android.R.layout.simple_spinner_dropdown_item,
                languageArrayList);
        ArrayAdapter<String> definitionLanguageAdapter = new ArrayAdapter<String>(getApplicationContext(),
                android.R.layout.simple_spinner_dropdown_item,
                languageArrayList);
        termLanguageSpinner.setAdapter(termLanguageAdapter);
        definitionLanguageSpinner.setAdapter(definitionLanguageAdapter);
        lessonIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Falls back to "en" when FROM_LANGUAGE is absent or only blanks.
                String inputLanguage = "en";
                if (preferences.getString("FROM_LANGUAGE", null) != null &&
                        !"".equals(preferences.getString("FROM_LANGUAGE", "").trim())) {
                    inputLanguage = preferences.getString("FROM_LANGUAGE", "en");
                }
                Intent intent = new Intent(UpdateLessonActivity.this, GoogleImageChooserActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("INPUT_TEXT", lessonNameInput.getText().toString());
                intent.putExtra("FROM_LANGUAGE", inputLanguage);
                // The chosen picture comes back under request 12, where it becomes the lesson
                // icon.
                UpdateLessonActivity.this.startActivityForResult(intent, 12);
            }
        });
        lessonNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Searches only when the text differs from the stored name: setText with the
                // stored name below starts no search, while a restored, changed name does.
                if (lesson == null || !editable.toString().equals(lesson.name)) {
                    String inputLanguage = "en";
                    if (preferences.getString("FROM_LANGUAGE", null) != null &&
                            !"".equals(preferences.getString("FROM_LANGUAGE", "").trim())) {
                        inputLanguage = preferences.getString("FROM_LANGUAGE", "en");
                    }
                    // Each such edit starts a new task, with the text and the language as its two
                    // arguments.
                    imageSearchTask = new ImageSearchTask(UpdateLessonActivity.this);
                    imageSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, editable.toString(), inputLanguage);
                }
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Extracts lesson's ID from intent
        int lessonId = getIntent().getIntExtra("LESSON_ID", 0);
        // Gets lesson data from database
        lesson = dbHelper.getLesson(lessonId);
        // Sets lesson's name
        if (lesson != null) {
            // With no lesson (lessonId is 0 when LESSON_ID is absent) the title, name and icon
            // stay unset and saving takes the create branch.
            String lessonTitle = lesson.name;
            getSupportActionBar().setTitle(lessonTitle);
            lessonNameInput.setText(lessonTitle);
            iconFileName = lesson.iconFileName;
            // The icon is shown only when the named file still exists in the files folder.
            if (!TextUtils.isEmpty(iconFileName)) {
                File file = new File(getFilesDir() + "/" + iconFileName);
                if (file.exists()) {
                    Glide.with(this).load(Uri.fromFile(file)).into(lessonIconView);
                }
            }
        }
        // Sets selected languages
        if (savedInstanceState != null) {
            // Recreated screen: words and row targets come from the bundle instead of the
            // database.
            words = savedInstanceState.getParcelableArrayList("WORD_DATAS");
            Parcelable[] savedWords = savedInstanceState.getParcelableArray("CURRENT_WORDS");
            // copyOf with Word[].class turns the Parcelable array into Word[]; null slots stay
            // null, and a non-Word element would throw ArrayStoreException.
            currentWords = Arrays.copyOf(savedWords, savedWords.length, Word[].class);
            cameraInputType = savedInstanceState.getInt("CURRENT_CAMERA_INPUT_TYPE");
            String lessonTitle = savedInstanceState.getString("CURRENT_LESSON_NAME");
            lessonNameInput.setText(lessonTitle);
            iconUrl = savedInstanceState.getString("CURRENT_LESSON_ICON_URL");
            // Stored words (id not 0) take their imagePath from the database, replacing the value
            // carried in the bundle.
            for (int i = 0; i < words.size(); i++) {
                if (words.get(i).id != 0) {
                    Word word = dbHelper.getWord(words.get(i).id);
                    if (word != null) {
                        words.get(i).imagePath = word.imagePath;
                    }
                }
            }
        } else {
            // Fresh start: languages come from the first stored word; with no words they come from
            // the preferences, and blank values fall back to the two language ids.
            words = dbHelper.getWords(lessonId);
            if (words.size() > 0) {
                termLanguage = words.get(0).termLanguage;
                definitionLanguage = words.get(0).definitionLanguage;
            } else {
                termLanguage = settingsHelper.getFromLanguage();
                definitionLanguage = settingsHelper.preferences.getString("TO_LANGUAGE", "");
                if ("".equals(termLanguage)) {
                    termLanguage = getString(R.string.first_language_id);
                }
                if ("".equals(definitionLanguage)) {
                    definitionLanguage = getString(R.string.second_language_id);
                }
            }
            // Spinner positions follow the listener mapping: the first language at 0, any other
            // value at 1.
            if (termLanguage.equals(getString(R.string.first_language_id))) {
                termLanguageSpinner.setSelection(0);
            } else {
                termLanguageSpinner.setSelection(1);
            }
            if (definitionLanguage.equals(getString(R.string.first_language_id))) {
                definitionLanguageSpinner.setSelection(0);
            } else {
                definitionLanguageSpinner.setSelection(1);
            }
        }
        // Loads all lesson's words into LinearLayout
        definitionsContainer.removeAllViews();
        // Each row reports back to this activity; a row whose Word matches a saved target becomes
        // that target again.
        for (Word word : words) {
            DefinitionItemView definitionItemView = new DefinitionItemView(this, word);
            definitionItemView.speechDefinitionListener = this;
            definitionItemView.imageSearchListener = this;
            definitionItemView.ocrLanguageListener = this;
            definitionItemView.wordSpeechListener = this;
            definitionItemView.addToLessonListener = this;
            definitionItemView.removeDefinitionListener = this;
            if (currentWords[0] != null && word.isSameAs(currentWords[0])) {
                speechDefinitionView = definitionItemView;
            }
            if (currentWords[1] != null && word.isSameAs(currentWords[1])) {
                imageDefinitionView = definitionItemView;
            }
            if (currentWords[2] != null && word.isSameAs(currentWords[2])) {
                ocrDefinitionView = definitionItemView;
            }
            definitionsContainer.addView(definitionItemView);
            definitionViews.add(definitionItemView);
        }
        // Handles "Add" button's click event
        addDefinitionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new row starts in the current term language; its Word is appended to words so
                // words and definitionViews keep matching indexes.
                DefinitionItemView definitionItemView = new DefinitionItemView(UpdateLessonActivity.this, termLanguage);
                definitionItemView.speechDefinitionListener = UpdateLessonActivity.this;
                definitionItemView.imageSearchListener = UpdateLessonActivity.this;
                definitionItemView.ocrLanguageListener = UpdateLessonActivity.this;
                definitionItemView.wordSpeechListener = UpdateLessonActivity.this;
                definitionItemView.removeDefinitionListener = UpdateLessonActivity.this;
                words.add(definitionItemView.getSelectedItem());
                definitionsContainer.addView(definitionItemView);
                definitionViews.add(definitionItemView);
                // Posted so the scroll runs after the layout pass that adds the new row, letting
                // fullScroll reach it.
                definitionsScroll.post(new Runnable() {
                    @Override
                    public void run() {
                        definitionsScroll.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        });
        // Handles term language spinner's item selection event
        termLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The two spinners stay opposite: position p here sets the other to 1 - p. Both
                // listeners yield the same pair, e.g. term position 0 and definition position 1
                // both mean term = first language, definition = second.
                definitionLanguageSpinner.setSelection(1 - position);
                switch (position) {
                    case 0:
                        termLanguage = getString(R.string.first_language_id);
                        definitionLanguage = getString(R.string.second_language_id);
                        break;
                    case 1:
                        termLanguage = getString(R.string.second_language_id);
                        definitionLanguage = getString(R.string.first_language_id);
                        break;
                }
                // Every row's Word takes the new pair, so words saved later carry it.
                for (DefinitionItemView definitionItemView : definitionViews) {
                    definitionItemView.getSelectedItem().termLanguage = termLanguage;
                    definitionItemView.getSelectedItem().definitionLanguage = definitionLanguage;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Handles definition language spinner's item selection event
        definitionLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Mirror of the term spinner: definition position 0 means term = second language
                // and definition = first.
                termLanguageSpinner.setSelection(1 - position);
                switch (position) {
                    case 0:
                        termLanguage = getString(R.string.second_language_id);
                        definitionLanguage = getString(R.string.first_language_id);
                        break;
                    case 1:
                        termLanguage = getString(R.string.first_language_id);
                        definitionLanguage = getString(R.string.second_language_id);
                        break;
                }
                for (DefinitionItemView definitionItemView : definitionViews) {
                    definitionItemView.getSelectedItem().termLanguage = termLanguage;
                    definitionItemView.getSelectedItem().definitionLanguage = definitionLanguage;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public final void requestDefinitionSpeech(DefinitionItemView definitionItemView) {
        // Recognizes speech in the row's term language and sends the text to the row's word,
        // through request 100.
        Intent speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechDefinitionView = definitionItemView;
        Word selectedItem = definitionItemView.getSelectedItem();
        // The locale is the language plus "_" plus a country code: first_country_code for the
        // first language id, second_country_code for anything else. Language "ab" with country
        // "CD" gives "ab_CD".
        if (selectedItem.termLanguage.equals(getResources().getString(R.string.first_language_id))) {
            speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, selectedItem.termLanguage + "_" + getResources().getString(R.string.first_country_code));
        } else {
            speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, selectedItem.termLanguage + "_" + getResources().getString(R.string.second_country_code));
        }
        speechIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speak_now));
        try {
            // The result arrives in onActivityResult under 100 and goes to speechDefinitionView.
            startActivityForResult(speechIntent, 100);
        } catch (ActivityNotFoundException exception) {
            Toast t = Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.device_not_support_tts),
                    Toast.LENGTH_SHORT);
            t.show();
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://market.android.com/details?id=com.google.android.voicesearch"));
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void requestWordSpeech(DefinitionItemView definitionItemView) {
        // Works like requestDefinitionSpeech, but in the row's definition language and with
        // request 101, whose result fills the definition.
        Intent speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechDefinitionView = definitionItemView;
        Word selectedItem = definitionItemView.getSelectedItem();
        if (selectedItem.definitionLanguage.equals(getResources().getString(R.string.first_language_id))) {
            speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, selectedItem.definitionLanguage + "_" + getResources().getString(R.string.first_country_code));
        } else {
            speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, selectedItem.definitionLanguage + "_" + getResources().getString(R.string.second_country_code));
        }
        speechIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speak_now));
        try {
            startActivityForResult(speechIntent, 101);
        } catch (ActivityNotFoundException exception) {
            Toast t = Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.device_not_support_tts),
                    Toast.LENGTH_SHORT);
            t.show();
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://market.android.com/details?id=com.google.android.voicesearch"));
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void requestImageSearch(DefinitionItemView definitionItemView) {
        // The target is recorded before the null check, so a row without a Word still becomes
        // imageDefinitionView.
        imageDefinitionView = definitionItemView;
        Word word = definitionItemView.getSelectedItem();
        if (word == null) {
            return;
        }
        // The chooser searches with the row's term and term language; its answer comes back under
        // request 11.
        Intent intent = new Intent(UpdateLessonActivity.this, GoogleImageChooserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("INPUT_TEXT", word.term);
        intent.putExtra("FROM_LANGUAGE", word.termLanguage);
        startActivityForResult(intent, 11);
    }

    /**
     * Either offers capture now, when OCR data is present or installable, or offers to download
     * data for the language read: the row's term language for type 1, its definition language for
     * type 2.
     */
    @Override
    public final void onOcrLanguageSelected(DefinitionItemView definitionItemView, int cameraInputType) {
        final String languageCode = cameraInputType == 2 ? definitionItemView.getSelectedItem().definitionLanguage
                : definitionItemView.getSelectedItem().termLanguage;
        this.ocrDefinitionView = definitionItemView;
        // Sets current camera input type
        this.cameraInputType = cameraInputType;
        // Checks if OCR data exist in device's storage
        if (ViewUtils.hasOcrData(this, languageCode)
                || ocrDataManager.hasLocalData(languageCode)) {
            // Either source of data lets capture go ahead; only data found by ocrDataManager is
            // installed first, in the background, while the capture dialog is already showing.
            if (ocrDataManager.hasLocalData(languageCode)) {
                // Installs locally available OCR data in background
                tessdataInstallTask = new TessdataInstallTask();
                tessdataInstallTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, languageCode);
            }
            CharSequence items[] = new CharSequence[]{
                    getResources().getString(R.string.from_camera),
                    getResources().getString(R.string.from_gallery)};
            // Creates the dialog asking for capture option
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // CaptureSourceListener gets the activity and the two labels, to act on the chosen
            // camera or gallery item.
            builder.setTitle(getResources().getString(R.string.app_name))
                    .setIcon(R.drawable.app_icon);
            builder.setItems(items, new CaptureSourceListener(this, items));
            builder.create().show();
        } else {
            // Country code for the "language-country" form: second_country_code only when the
            // language is the second language id, otherwise first_country_code.
            String countryCode = getString(R.string.first_country_code);
            if (languageCode.equals(getString(R.string.second_language_id))) {
                countryCode = getString(R.string.second_country_code);
            }
            int langIndex;
            // Tries the exact code first, then "language-country": for "ab" with country "CD", a
            // list holding only "ab-CD" fails the first lookup and matches the second.
            if (Arrays.asList(tessdataLanguageCodes).indexOf(languageCode) != -1) {
                langIndex = Arrays.asList(tessdataLanguageCodes).indexOf(languageCode);
            } else {
                langIndex = Arrays.asList(tessdataLanguageCodes).indexOf(languageCode + "-" + countryCode);
            }
            // Only a language found in tessdataLanguageCodes is offered for download; the confirm
            // button carries its index so the matching URI list is fetched.
            if (langIndex != -1) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle(getString(R.string.confirm));
                alertDialog.setMessage(getString(R.string.wanna_download_ocr_data));
                alertDialog.setPositiveButton(getString(R.string.yes_button),
                        new DownloadConfirmListener(this, languageCode, countryCode, langIndex));
                alertDialog.setNegativeButton(getString(R.string.no_button),
                        new DismissDialogListener());
                alertDialog.create().show();
            } else {
                Toast.makeText(this, getString(R.string.ocr_not_supported), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public final void removeDefinitionItem(final DefinitionItemView definitionItemView) {
        final Word selectedItem = definitionItemView.getSelectedItem();
        if (selectedItem == null) {
            return;
        }
        // lessonId 0 marks a row not yet stored: it is dropped at once without asking.
        if (selectedItem.lessonId == 0) {
            definitionsContainer.removeView(definitionItemView);
            definitionViews.remove(definitionItemView);
            words.remove(selectedItem);
        } else {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            // Stored rows need confirmation; the message names the term and this lesson.
            String message = String.format(getResources().getString(R.string.remove_word),
                    selectedItem.term, lesson.name);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ok_button),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The word row is deleted by id at once, so it stays deleted even if
                            // the lesson is never saved again.
                            dbHelper.getWritableDatabase().delete("word",
                                    "id = ?", new String[]{Integer.toString(selectedItem.id)});
                            // Its picture file in the files folder is removed too; a failed delete
                            // is only logged.
                            File file = new File(getFilesDir() + "/" + selectedItem.imagePath);
                            if (file.exists()) {
                                if (!file.delete()) {
                                    Log.d("TTMA_LOG", "Can't delete file " + file.getAbsolutePath());
                                }
                            }
                            definitionsContainer.removeView(definitionItemView);
                            definitionViews.remove(definitionItemView);
                            words.remove(selectedItem);
                            dialogInterface.dismiss();
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.cancel_button),
                    new RemoveWordCancelListener());
            dialog = builder.show();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each case is the request code used by the method that started the activity: 100 and 101
        // speech, 11 row picture, 12 lesson icon, 1889 gallery pick, 1888 camera shot, 10
        // recognized text.
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Only the first recognition result is used; it fills the term of the row that
                    // asked.
                    speechDefinitionView.setWord(text.get(0));
                }
                break;
            case 101:
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Only the first result is used; it fills the definition of the row that
                    // asked.
                    speechDefinitionView.setDefinition(text.get(0));
                }
                break;
            case 11:
                if (resultCode == RESULT_OK && data != null) {
                    // Ignored when no row asked or the chooser returned no address.
                    if (imageDefinitionView != null && data.getStringExtra("IMAGE_URL") != null) {
                        String imageUrl = data.getStringExtra("IMAGE_URL");
                        imageDefinitionView.setImageUrl(imageUrl);
                    }
                }
                break;
            case 12:
                if (resultCode == RESULT_OK && data != null) {
                    if (data.getStringExtra("IMAGE_URL") != null) {
                        // The address is kept so the icon survives recreation; the picture is then
                        // loaded as a bitmap and stored.
                        iconUrl = data.getStringExtra("IMAGE_URL");
                        RequestOptions options = new RequestOptions().centerCrop().dontAnimate().disallowHardwareConfig();
                        Glide.with(this).asBitmap().load(Uri.parse(iconUrl))
                                .apply(options).into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onLoadCleared(final Drawable placeholder) {

                            }

                            @Override
                            public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                                // A mutable copy is written to disk; the original bitmap is what
                                // the view shows.
                                Bitmap newBitmap = bitmap.copy(bitmap.getConfig(), true);
                                String fileName = UUID.randomUUID().toString();
                                File file = new File(getFilesDir() + "/" + fileName);
                                // New random names are drawn until one is unused, so an existing
                                // file is never overwritten.
                                while (file.exists()) {
                                    fileName = UUID.randomUUID().toString();
                                    file = new File(getFilesDir() + "/" + fileName);
                                }
                                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                                    int quality = 100;
                                    // Written as JPEG at full quality; iconFileName changes only
                                    // after the stream opens, so a failed open keeps the previous
                                    // icon name.
                                    newBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
                                    iconFileName = fileName;
                                } catch (IOException e) {
                                    Toast.makeText(UpdateLessonActivity.this, getString(R.string.low_storage_error), Toast.LENGTH_SHORT).show();
                                }
                                lessonIconView.setImageBitmap(bitmap);
                            }
                        });
                    }
                }
                break;
            case 1889:
                if (resultCode == RESULT_OK) {
                    // The picked image's URI goes to CaptureTextActivity with the language chosen
                    // by cameraInputType; its text returns under request 10.
                    Uri imageUri = data.getData();
                    Intent intent = new Intent(this, CaptureTextActivity.class);
                    intent.putExtra("IMAGE_URI", imageUri);
                    intent.putExtra("FROM_LANGUAGE", cameraInputType == 2 ? ocrDefinitionView.getSelectedItem().definitionLanguage
                            : ocrDefinitionView.getSelectedItem().termLanguage);
                    startActivityForResult(intent, 10);
                }
                break;
            case 10:
                if (resultCode == RESULT_OK && data != null) {
                    // Type 1 fills the term and type 2 the definition; any other value drops the
                    // text.
                    switch (cameraInputType) {
                        case 1:
                            ocrDefinitionView.setWord(data.getStringExtra("SELECTED_TEXT"));
                            break;
                        case 2:
                            ocrDefinitionView.setDefinition(data.getStringExtra("SELECTED_TEXT"));
                            break;
                    }
                }
                break;
            case 1888:
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(this, CaptureTextActivity.class);
                    // captureUri was set by launchCameraCapture before the camera started; the
                    // camera's result supplies no URI of its own here.
                    intent.putExtra("IMAGE_URI", captureUri);
                    intent.putExtra("FROM_LANGUAGE", cameraInputType == 2 ? ocrDefinitionView.getSelectedItem().definitionLanguage
                            : ocrDefinitionView.getSelectedItem().termLanguage);
                    startActivityForResult(intent, 10);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The Word class loader lets the bundle rebuild Word parcelables.
        outState.setClassLoader(Word.class.getClassLoader());
        // The whole list goes in, unsaved rows included, so they survive recreation.
        outState.putParcelableArrayList("WORD_DATAS", words);
        // A slot is overwritten only when its target exists; otherwise the earlier value survives.
        if (speechDefinitionView != null) {
            currentWords[0] = speechDefinitionView.getSelectedItem();
        }
        if (imageDefinitionView != null) {
            currentWords[1] = imageDefinitionView.getSelectedItem();
        }
        if (ocrDefinitionView != null) {
            currentWords[2] = ocrDefinitionView.getSelectedItem();
        }
        outState.putParcelableArray("CURRENT_WORDS", currentWords);
        outState.putInt("CURRENT_CAMERA_INPUT_TYPE", cameraInputType);
        outState.putString("CURRENT_LESSON_NAME", lessonNameInput.getText().toString());
        outState.putString("CURRENT_LESSON_ICON_URL", iconUrl);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Rereads the same keys as onCreate; the saved name read here is not applied, because
        // onCreate already set it.
        savedInstanceState.setClassLoader(Word.class.getClassLoader());
        words = savedInstanceState.getParcelableArrayList("WORD_DATAS");
        Parcelable[] savedWords = savedInstanceState.getParcelableArray("CURRENT_WORDS");
        currentWords = Arrays.copyOf(savedWords, savedWords.length, Word[].class);
        cameraInputType = savedInstanceState.getInt("CURRENT_CAMERA_INPUT_TYPE");
        savedInstanceState.getString("CURRENT_LESSON_NAME");
        iconUrl = savedInstanceState.getString("CURRENT_LESSON_ICON_URL");
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_update_lesson, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_save:
                String lessonTitle = lessonNameInput.getText().toString();
                // A blank or all-space name saves nothing and returns focus to the name field.
                if (!"".contentEquals(lessonTitle.trim())) {
                    // Checks if lesson exists in database
                    Lesson tempLesson = lesson == null ? null : dbHelper.getLesson(lesson.id);
                    // tempLesson is null when there is no lesson yet or getLesson finds none for
                    // its id; both cases take the create branch.
                    if (tempLesson != null) {
                        // Updates lesson data in database
                        if (TextUtils.isEmpty(iconFileName)) {
                            // Without a new icon file only the name changes; icon_uri keeps its
                            // stored value.
                            int lessonId = lesson.id;
                            String lessonName = lessonTitle.trim();
                            SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.put("name", lessonName);
                            // CONFLICT_IGNORE makes SQLite skip the update, without an error, if
                            // it would break a constraint.
                            writableDatabase.updateWithOnConflict("lesson", values, "id=?",
                                    new String[]{String.valueOf(lessonId)}, SQLiteDatabase.CONFLICT_IGNORE);
                            Lesson updatedLesson = new Lesson();
                            updatedLesson.name = lessonName;
                            updatedLesson.id = lessonId;
                        } else {
                            // With an icon file, name and icon_uri are written together.
                            int lessonId = lesson.id;
                            String lessonName = lessonTitle.trim();
                            String iconName = iconFileName;
                            SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.put("name", lessonName);
                            values.put("icon_uri", iconName);
                            writableDatabase.updateWithOnConflict("lesson", values, "id=?",
                                    new String[]{String.valueOf(lessonId)}, SQLiteDatabase.CONFLICT_IGNORE);
                            Lesson updatedLesson = new Lesson();
                            updatedLesson.name = lessonName;
                            updatedLesson.id = lessonId;
                            // Deletes old lesson icon
                            if (!iconFileName.equals(tempLesson.iconFileName)) {
                                // A new icon replaces the old file, which is deleted; a failed
                                // delete is only logged.
                                File file = new File(getFilesDir() + "/" + tempLesson.iconFileName);
                                if (file.exists()) {
                                    if (!file.delete()) {
                                        Log.d("TTMA_LOG", "Can't delete file " + file.getAbsolutePath());
                                    }
                                }
                            }
                        }
                    } else {
                        // Checks if it is already have lesson with same name
                        Lesson lesson = dbHelper.findLessonByName(lessonTitle.trim());
                        // A lesson with the same trimmed name already exists: nothing is saved and
                        // the screen stays open.
                        if (lesson != null) {
                            // So we do nothing
                            return true;
                        }
                        // Creates a new lesson in database
                        if (TextUtils.isEmpty(iconFileName)) {
                            // addLesson returns the new row's id, which is read back so
                            // this.lesson holds the stored lesson; the local lesson in this branch
                            // is null here.
                            this.lesson = dbHelper.getLesson(dbHelper.addLesson(lessonTitle.trim()));
                        } else {
                            this.lesson = dbHelper.getLesson(dbHelper.addLessonWithIcon(lessonTitle.trim(), iconFileName));
                        }
                    }
                    // Saves all words to database
                    for (DefinitionItemView definitionItemView : definitionViews) {
                        // Only rows with both a non-empty term and a non-empty definition are
                        // saved, all under this.lesson's id; other rows are dropped without
                        // notice.
                        Word word = definitionItemView.getSelectedItem();
                        if (word.term != null && !"".contentEquals(word.term)) {
                            if (word.definition != null && !"".contentEquals(word.definition)) {
                                dbHelper.saveWord(lesson.id, word.id, word.term,
                                        word.definition, word.termLanguage, word.definitionLanguage,
                                        new Date().getTime(), word.status, word.imagePath);
                            }
                        }
                    }
                    // Shows the saved lesson, passing its id and DIRECTION 2;
                    // FLAG_ACTIVITY_CLEAR_TOP removes screens above an existing
                    // LessonDetailActivity.
                    Intent navigationIntent = new Intent(this, LessonDetailActivity.class);
                    navigationIntent.putExtra("LESSON_ID", lesson.id);
                    navigationIntent.putExtra("DIRECTION", 2);
                    navigationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(navigationIntent);
                } else {
                    lessonNameInput.requestFocus();
                }
                return true;
            case R.id.action_delete:
                // A lesson that is not stored has nothing to delete.
                if (lesson == null) {
                    return true;
                }
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                String message = String.format(getString(R.string.remove_lesson), lesson.name);
                builder.setMessage(message);
                builder.setPositiveButton(getResources().getString(R.string.ok_button),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Words are read before deleteLesson so their image paths are
                                // still known after the rows are gone.
                                ArrayList<Word> words = dbHelper.getWords(lesson.id);
                                dbHelper.deleteLesson(lesson.id);
                                ArrayList<String> iconFileNames = new ArrayList<>();
                                if (!TextUtils.isEmpty(lesson.iconFileName)) {
                                    iconFileNames.add(lesson.iconFileName);
                                }
                                for (Word word : words) {
                                    if (!TextUtils.isEmpty(word.imagePath)) {
                                        iconFileNames.add(word.imagePath);
                                    }
                                }
                                // The lesson icon and every word picture are removed from the
                                // files folder; failed deletes are only logged.
                                for (String imageFilePath : iconFileNames) {
                                    File file = new File(getFilesDir() + "/" + imageFilePath);
                                    if (file.exists()) {
                                        if (!file.delete()) {
                                            Log.d("TTMA_LOG", "Can't delete file " + file.getAbsolutePath());
                                        }
                                    }
                                }
                                Intent navigationIntent = new Intent(UpdateLessonActivity.this, YourLessonsActivity.class);
                                // Returns to the lesson list; FLAG_ACTIVITY_CLEAR_TOP ends screens
                                // above an existing instance of it.
                                navigationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(navigationIntent);
                            }
                        });
                builder.setNegativeButton(getResources().getString(R.string.cancel_button),
                        new RemoveLessonCancelListener());
                builder.show();
                return true;
            case android.R.id.home:
                // The toolbar's up arrow behaves like the back key.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 8 goes on to the camera once granted; code 9 opens the gallery picker, whose result
        // returns as 1889. An empty grantResults, as when the request is interrupted, counts as
        // denied.
        if (requestCode == 8) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCameraCapture();
            } else {
                Toast.makeText(this, getString(R.string.permission_camera_rationale), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 9) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // If no app can pick images, nothing happens.
                    startActivityForResult(photoPickerIntent, 1889);
                } catch (ActivityNotFoundException exception) {

                }
            } else {
                Toast.makeText(this, getString(R.string.permission_gallery), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Rows are refreshed by index: a Word's remote imageUrl takes priority over its local
        // imagePath, and the size check stops a longer words list from indexing past the rows.
        for (int i = 0; i < words.size(); i++) {
            if (words.get(i).imageUrl != null) {
                if (i < definitionViews.size()) {
                    if (definitionViews.get(i) != null)
                        definitionViews.get(i).setImageUrl(words.get(i).imageUrl);
                }
            } else if (!TextUtils.isEmpty(words.get(i).imagePath)) {
                if (i < definitionViews.size()) {
                    if (definitionViews.get(i) != null)
                        definitionViews.get(i).setImage(words.get(i).imagePath);
                }
            }
        }
        // Each start with an icon address set loads it again and writes it to a new file under a
        // fresh name, updating iconFileName.
        if (iconUrl != null && !"".equals(iconUrl)) {
            RequestOptions options = new RequestOptions().centerCrop().dontAnimate().disallowHardwareConfig();
            Glide.with(this).asBitmap().load(Uri.parse(iconUrl))
                    .apply(options).into(new CustomTarget<Bitmap>() {
                @Override
                public void onLoadCleared(final Drawable placeholder) {

                }

                @Override
                public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                    // As in the request 12 handler, a mutable copy is saved under an unused random
                    // name and the original is shown.
                    Bitmap newBitmap = bitmap.copy(bitmap.getConfig(), true);
                    String fileName = UUID.randomUUID().toString();
                    File file = new File(getFilesDir() + "/" + fileName);
                    while (file.exists()) {
                        fileName = UUID.randomUUID().toString();
                        file = new File(getFilesDir() + "/" + fileName);
                    }
                    try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                        int quality = 100;
                        newBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
                        iconFileName = fileName;
                    } catch (IOException e) {
                        Toast.makeText(UpdateLessonActivity.this, getString(R.string.low_storage_error), Toast.LENGTH_SHORT).show();
                    }
                    lessonIconView.setImageBitmap(bitmap);
                }
            });
        }
    }

    @Override
    public final void onPause() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        // Teardown order: stop the search, release each row, close the dialog, then close the
        // database and the OCR manager before the base class runs.
        if (imageSearchTask != null) {
            imageSearchTask.cancel(true);
        }
        for (DefinitionItemView definitionItemView : definitionViews) {
            definitionItemView.release();
        }
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
        if (ocrDataManager != null) {
            ocrDataManager.release();
        }
        super.onDestroy();
    }

    @Override
    public final void onStop() {
        // Both background tasks are cancelled when the screen stops; each one checks isCancelled
        // at its start.
        if (tessdataInstallTask != null) {
            tessdataInstallTask.cancel(true);
        }
        if (imageSearchTask != null) {
            imageSearchTask.cancel(true);
        }
        super.onStop();
    }

    /**
     * Starts the camera to capture an image for OCR
     */
    public final void launchCameraCapture() {
        // From API 23 the picture goes to a new temp file in the app cache's images folder, shared
        // through FileProvider; below that, a fixed temp_.jpg in the external cache is reused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            File file = null;
            try {
                File tempFolder = new File(getCacheDir(), "images/");
                if (!tempFolder.exists()) {
                    tempFolder.mkdir();
                }
                // createTempFile puts a unique part between "temp_" and ".jpg", so earlier shots
                // are not overwritten; an IOException leaves file null and no camera is started.
                file = File.createTempFile("temp_", ".jpg", tempFolder);
            } catch (IOException e) {

            }
            if (file != null) {
                try {
                    // The authority is the package name plus ".fileprovider"; getUriForFile throws
                    // IllegalArgumentException if no provider with that authority covers the path.
                    captureUri = FileProvider.getUriForFile(
                            this, getPackageName() + ".fileprovider", file);
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                    startActivityForResult(cameraIntent, 1888);
                } catch (ActivityNotFoundException exception) {
                    Toast.makeText(this, getString(R.string.device_not_support_activity), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            try {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File file = null;
                File dir = getExternalCacheDir();
                file = new File(dir, "temp_.jpg");
                // An existing directory with that name stops the capture; an existing file is
                // reused.
                if (file.exists()) {
                    if (file.isDirectory()) {
                        file = null;
                    }
                } else {
                    try {
                        if (!file.createNewFile()) {
                            file = null;
                        }
                    } catch (IOException e) {
                        // The file is still used when it couldn't be created
                    }
                }
                if (file != null) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, "Cache OCR snapshot");
                    values.put(MediaStore.Images.Media.DESCRIPTION, "Language translator OCR recognizer");
                    captureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    // The camera gets the file's own URI, not the inserted media row, and result
                    // 1888 reads that same URI.
                    captureUri = Uri.fromFile(file);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                    startActivityForResult(cameraIntent, 1888);
                }
            } catch (ActivityNotFoundException exception) {

            }
        }
    }

    /**
     * AsyncTask for installing locally available OCR data in background
     */
    public final class TessdataInstallTask extends AsyncTask<String, Void, Void> {
        /**
         * Held weakly, so a running task does not keep the activity from being collected.
         */
        public WeakReference<UpdateLessonActivity> activityRef;

        protected TessdataInstallTask() {
            this.activityRef = new WeakReference<>(UpdateLessonActivity.this);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(String... strings) {
            String languageCode = strings[0];
            UpdateLessonActivity activity = activityRef.get();
            // Nothing is installed for a collected, destroyed or cancelled activity; these are
            // checked once, before installLocalData.
            if (activity == null
                    || isCancelled()
                    || activity.isDestroyed()) {
                return null;
            }
            try {
                // Failures are printed and dropped; nothing on screen reports them.
                activity.ocrDataManager.installLocalData(languageCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }

    /**
     * AsyncTask for searching image from Internet based on google search query
     */
    public final class ImageSearchTask extends AsyncTask<String, Void, Void> {

        /**
         * Holds the fetched page text, then the image address found in it; an empty string means
         * no result, and onPostExecute skips it.
         */
        public String searchPageHtml = "";
        public WeakReference<UpdateLessonActivity> activityRef;

        public ImageSearchTask(UpdateLessonActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(String... strings) {
            String word = strings[0];
            // strings[0] is the word and strings[1] the language, the order afterTextChanged
            // passes them in.
            String inputLanguage = strings[1];
            UpdateLessonActivity activity = activityRef.get();
            if (activity == null
                    || this.isCancelled()
                    || activity.isDestroyed()) {
                return null;
            }
            try {
                // The address is read from the settings, so a run can point it at another server.
                String imageSearchUrl = activity.preferences.getString("IMAGE_SEARCH_URL",
                        ImageSearchHelper.DEFAULT_SEARCH_URL);
                // {1} in the template becomes the input language and the URL-encoded word is
                // appended: template "P{1}Q" with "en" and "big cat" gives "PenQbig+cat".
                imageSearchUrl = imageSearchUrl.replace("{1}", inputLanguage);
                String searchUrl = imageSearchUrl + URLEncoder.encode(word, "UTF-8");
                // Page text first, then replaced by the image address taken from it.
                searchPageHtml = ImageSearchHelper.getPageText(searchUrl);
                searchPageHtml = ImageSearchHelper.findImageUrl(searchPageHtml);
            } catch (UnsupportedEncodingException e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (!"".contentEquals(searchPageHtml)) {
                UpdateLessonActivity activity = activityRef.get();
                // Checked again on the main thread, since the activity may have gone while the
                // search ran.
                if (activity == null || this.isCancelled()
                        || activity.isDestroyed()) {
                    return;
                }
                try {
                    RequestOptions options = new RequestOptions().centerCrop().dontAnimate().disallowHardwareConfig();
                    // The address is loaded as a bitmap, and IconSaveCallback stores it as the
                    // lesson icon; exceptions from starting the load are swallowed.
                    Glide.with(activity).asBitmap().load(Uri.parse(searchPageHtml))
                            .apply(options).into(new IconSaveCallback(this, activity));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Glide target for the picture found by ImageSearchTask: it saves the picture as a JPEG under
     * a new unused random name in the files folder, records that name in iconFileName and shows
     * the bitmap in the lesson icon view.
     */
    class IconSaveCallback extends CustomTarget<Bitmap> {
        private final ImageSearchTask task;

        private final UpdateLessonActivity activity;

        IconSaveCallback(ImageSearchTask task, UpdateLessonActivity activity) {
            this.task = task;
            this.activity = activity;
        }

        @Override
        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
            // A mutable copy is compressed; the original is the one displayed.
            Bitmap newBitmap = bitmap.copy(bitmap.getConfig(), true);
            String fileName = UUID.randomUUID().toString();
            File file = new File(getFilesDir() + "/" + fileName);
            while (file.exists()) {
                fileName = UUID.randomUUID().toString();
                file = new File(getFilesDir() + "/" + fileName);
            }
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                int quality = 100;
                newBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
                iconFileName = fileName;
            } catch (OutOfMemoryError ignored) {
            } catch (IOException e) {
                // A write failure is reported as low storage through the task's activity; running
                // out of memory while writing is ignored, and iconFileName then keeps its previous
                // value.
                Toast.makeText(task.activityRef.get(), getString(R.string.low_storage_error), Toast.LENGTH_SHORT).show();
            }
            // The bitmap is shown whether or not its file was written.
            this.activity.lessonIconView.setImageBitmap(bitmap);
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {

        }
    }
}
