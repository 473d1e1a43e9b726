/*
 * Creates a lesson from a typed name and hands its new id to UpdateLessonActivity. The name can
 * instead come from OCR: scanName either starts the engine setup and offers camera or gallery, or
 * asks to download the language's tessdata files. A captured or picked image goes to
 * CaptureTextActivity, and the line chosen there fills the name field. The download fields are
 * shared state: DownloadOcrDataListener fills them, DownloadDialogUpdater reads them for its title
 * and its cancel, and OcrDataDownloader receives the listener that holds this activity.
 */
package com.ixlatra.kazakhurdutranslator;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import app.translator.ui.CameraGalleryChoiceListener;
import app.translator.ui.LessonDialogNoOpListener;
import app.translator.ui.OcrDataDownloader;
import database.WordRepository;
import util.OcrDataManager;

/**
 * Names and saves a new lesson, then opens it for editing. The name can be read from a photo.
 */
public class AddLessonActivity extends TTMABaseActivity {
    public static int dialogChoice;
    public WordRepository dbHelper;
    public EditText lessonNameInput;
    /**
     * Released in onDestroy; OcrInitTask installs a language into it off the UI thread.
     */
    public OcrDataManager ocrManager;
    public OcrInitTask ocrInitTask;
    /**
     * The three tessdata arrays, read at the same index for one language.
     */
    public String[] ocrLanguageCodes;
    public String[] ocrDownloadUrls;
    public String[] ocrFileNames;
    /**
     * Parallel arrays from the "code,name" entries.
     */
    public String[] languageIds;
    public String[] languageNames;
    public DownloadManager downloadManager;
    /**
     * Holds one id per file of the language being downloaded. downloadIndex points at the current
     * file, which is the one a cancel removes, and downloadCount is the array's length.
     */
    public long[] downloadIds;
    public int downloadIndex;
    public int downloadCount;
    public ProgressDialog downloadProgressDialog;
    public Handler mainHandler = new Handler();
    /**
     * Kept in a field because the camera result for 1888 carries no image URI; onActivityResult
     * reads it back from here.
     */
    public Uri captureUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_lesson);
        dbHelper = new WordRepository(getApplicationContext());
        ocrManager = new OcrDataManager(this);
        lessonNameInput = findViewById(R.id.edt_lesson_name);
        ocrLanguageCodes = getResources().getStringArray(R.array.tessdata_array_language_codes);
        ocrDownloadUrls = getResources().getStringArray(R.array.tessdata_array_language_uris);
        ocrFileNames = getResources().getStringArray(R.array.tessdata_file_list);
        String[] languages = getResources().getStringArray(R.array.google_supported__language_codes);
        languageIds = new String[languages.length];
        languageNames = new String[languages.length];
        // Every entry needs a comma, or indexing [1] throws. For "code,name" the id is the text
        // before the first comma and the name is the text up to any second one.
        for (int i = 0; i < languages.length; i++) {
            languageIds[i] = languages[i].split(",")[0];
            languageNames[i] = languages[i].split(",")[1];
        }
        findViewById(R.id.btn_ocr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OCR for the lesson name always uses the first language's id.
                scanName(getString(R.string.first_language_id));
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveLesson();
            }
        });
    }

    /**
     * A blank name focuses the field and a name that exists saves nothing.
     */
    public void saveLesson() {
        // The name is trimmed first, so a name of only spaces counts as blank.
        String name = lessonNameInput.getText().toString().trim();
        if (name.isEmpty()) {
            lessonNameInput.requestFocus();
            return;
        }
        if (dbHelper.findLessonByName(name) != null) {
            return;
        }
        Intent intent = new Intent(this, UpdateLessonActivity.class);
        // The editor opens the id returned by addLesson, and finish removes this form so back does
        // not return to it.
        intent.putExtra("LESSON_ID", dbHelper.addLesson(name));
        startActivity(intent);
        finish();
    }

    /**
     * With the language's OCR data, offers camera or gallery; without, offers its download.
     */
    public void scanName(String language) {
        // The engine setup runs in the background while the dialog is already showing, so a pick
        // can come before OcrInitTask has finished.
        if (ocrManager.hasLocalData(language)) {
            ocrInitTask = new OcrInitTask();
            ocrInitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, language);
            CharSequence[] items = new CharSequence[]{getString(R.string.from_camera), getString(R.string.from_gallery)};
            new AlertDialog.Builder(this).setTitle(R.string.app_name)
                    .setItems(items, new CameraGalleryChoiceListener(this, items)).create().show();
            return;
        }
        // DownloadOcrDataListener reads ocrDownloadUrls at the index found here, so the three
        // tessdata arrays must stay aligned. A language missing from them gets a toast instead.
        int index = Arrays.asList(ocrLanguageCodes).indexOf(language);
        if (index == -1) {
            Toast.makeText(this, getString(R.string.ocr_not_supported), Toast.LENGTH_LONG).show();
            return;
        }
        new AlertDialog.Builder(this).setTitle(R.string.confirm).setMessage(R.string.wanna_download_ocr_data)
                .setPositiveButton(R.string.yes_button, new DownloadOcrDataListener(this, language, index))
                .setNegativeButton(R.string.no_button, new DismissDialogListener()).create().show();
    }

    /**
     * Tells that Play services can't be used.
     */
    public static void showServicesUnavailable(AddLessonActivity activity) {
        new AlertDialog.Builder(activity).setTitle(R.string.app_name)
                .setMessage(R.string.google_service_missing)
                .setPositiveButton(R.string.ok_button, LessonDialogNoOpListener.INSTANCE).create().show();
    }

    /**
     * Starts the camera into a new cache file shared through the FileProvider.
     */
    public void openCamera() {
        try {
            // If the folder can't be made, createTempFile throws IOException and the toast below
            // is shown.
            File folder = new File(getCacheDir(), "images/");
            folder.mkdirs();
            // The authority is the package name plus ".fileprovider" and has to match the
            // provider's declared authority for getUriForFile to resolve the file.
            captureUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider",
                    File.createTempFile("temp_", ".jpg", folder));
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, captureUri), 1888);
        } catch (IOException | ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.device_not_support_activity), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == 8) {
            if (granted) {
                openCamera();
            } else {
                Toast.makeText(this, getString(R.string.permission_camera_rationale), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 9) {
            if (granted) {
                try {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1889);
                } catch (ActivityNotFoundException ignored) {
                }
            } else {
                Toast.makeText(this, getString(R.string.permission_gallery), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 1888 camera and 1889 gallery go to CaptureTextActivity; its text (10) becomes the name.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled or failed result, whatever its request code, is dropped here.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1888 || requestCode == 1889) {
            Intent intent = new Intent(this, CaptureTextActivity.class);
            // The camera writes to captureUri, while the gallery returns its pick as the result's
            // data URI.
            intent.putExtra("IMAGE_URI", requestCode == 1888 ? captureUri : data.getData());
            intent.putExtra("FROM_LANGUAGE", getString(R.string.first_language_id));
            startActivityForResult(intent, 10);
        } else if (requestCode == 10 && data != null) {
            lessonNameInput.setText(data.getStringExtra("SELECTED_TEXT"));
        }
    }

    @Override
    public void onDestroy() {
        dbHelper.close();
        ocrManager.release();
        super.onDestroy();
    }

    /**
     * The download confirm's yes: enqueues the language's first file, shows its progress and
     * polls it with OcrDataDownloader.
     */
    public static final class DownloadOcrDataListener implements DialogInterface.OnClickListener {
        public final AddLessonActivity activity;
        public final String language;
        public final int index;

        public DownloadOcrDataListener(AddLessonActivity activity, String language, int index) {
            this.activity = activity;
            this.language = language;
            this.index = index;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            dialogInterface.dismiss();
            activity.downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            // One ocrDownloadUrls entry lists the language's files separated by commas. For an
            // entry of two URLs the count is 2 and downloadIds gets two slots, but only slot 0 is
            // filled here.
            String[] urls = activity.ocrDownloadUrls[index].split(",");
            activity.downloadIds = new long[activity.downloadCount = urls.length];
            activity.downloadIndex = 0;
            // Looked up among the supported language codes, a separate list from the tessdata
            // codes, to get the display name for the titles.
            int languageIndex = Arrays.asList(activity.languageIds).indexOf(language);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urls[0]));
            request.setTitle(String.format(activity.getString(R.string.ocr_data_for), activity.languageNames[languageIndex]));
            activity.downloadIds[0] = activity.downloadManager.enqueue(request);
            // Called directly because this click already runs on the UI thread, so the dialog
            // shows before the background downloader starts.
            new DownloadDialogUpdater(this, languageIndex).run();
            new Thread(new OcrDataDownloader(this, language, index)).start();
        }
    }

    /**
     * Sets the OCR engine up with a language's data in the background; a failure is printed.
     */
    public final class OcrInitTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... languages) {
            try {
                ocrManager.installLocalData(languages[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
