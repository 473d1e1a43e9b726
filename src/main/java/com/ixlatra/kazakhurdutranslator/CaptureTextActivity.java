/*
 * Reads text from an image and lets the user pick one line of it. onCreate builds a bare list.
 * RecognizeTask then opens the image, installs the language into this activity's own
 * OcrDataManager and runs recognition off the UI thread. onPostExecute fills the shared lines
 * list, and the tap listener returns the chosen entry.
 */
package com.ixlatra.kazakhurdutranslator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;

import util.OcrDataManager;

/**
 * Reads the text of the image at IMAGE_URI in FROM_LANGUAGE and shows it line by line; the line
 * tapped is returned as SELECTED_TEXT.
 */
public class CaptureTextActivity extends TTMABaseActivity {
    public OcrDataManager ocrDataManager;
    public ArrayList<String> lines = new ArrayList<>();
    public ArrayAdapter<String> linesAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is the whole content view, with no layout file.
        ListView linesView = new ListView(this);
        setContentView(linesView);
        linesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines);
        linesView.setAdapter(linesAdapter);
        linesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes lines directly because the adapter wraps that same list.
                setResult(RESULT_OK, new Intent().putExtra("SELECTED_TEXT", lines.get(position)));
                finish();
            }
        });
        ocrDataManager = new OcrDataManager(this);
        new RecognizeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                (Uri) getIntent().getParcelableExtra("IMAGE_URI"), getIntent().getStringExtra("FROM_LANGUAGE"));
    }

    @Override
    public void onDestroy() {
        ocrDataManager.release();
        super.onDestroy();
    }

    /**
     * Recognizes the image off the UI thread; the text is "" when it can't be read.
     */
    public final class RecognizeTask extends AsyncTask<Object, Void, String> {
        @Override
        protected String doInBackground(Object... params) {
            // try-with-resources closes the stream whether recognition succeeds or fails.
            try (InputStream in = getContentResolver().openInputStream((Uri) params[0])) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                ocrDataManager.installLocalData((String) params[1]);
                ocrDataManager.tessBaseAPI.setImage(bitmap);
                return ocrDataManager.tessBaseAPI.getUTF8Text();
            } catch (Exception e) {
                // Any failure, from opening the URI through recognition, yields "" and so leads to
                // the no-text toast.
                return "";
            }
        }

        @Override
        protected void onPostExecute(String text) {
            // Lines are trimmed and blank ones dropped: "  Hi \n\n there" gives "Hi" and "there".
            for (String line : text.split("\n")) {
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim());
                }
            }
            if (lines.isEmpty()) {
                Toast.makeText(CaptureTextActivity.this, getString(R.string.no_text_found), Toast.LENGTH_LONG).show();
            }
            // The adapter is notified once, after all lines are added, on the UI thread.
            linesAdapter.notifyDataSetChanged();
        }
    }
}
