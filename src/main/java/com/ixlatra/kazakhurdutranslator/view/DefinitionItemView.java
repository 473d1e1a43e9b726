/*
 * Shows one editable word row built from a Word and keeps that Word in step: each edit of the term
 * or definition field is written straight into it, and getSelectedItem hands back the same object.
 * Button taps are routed by view id to the listeners the owning screen set on the public fields,
 * and release clears them all. Images come either from a picked URL, which Glide loads and which
 * is saved as a JPEG whose name becomes imagePath, or from an already stored file name.
 */
package com.ixlatra.kazakhurdutranslator.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixlatra.kazakhurdutranslator.R;
import com.ixlatra.kazakhurdutranslator.model.Word;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import listeners.AddToLessonListener;
import listeners.DefinitionSpeechListener;
import listeners.ImageSearchListener;
import listeners.OcrLanguageListener;
import listeners.RemoveDefinitionListener;
import listeners.WordSpeechListener;

/**
 * One word row of a lesson: term, definition, image, and buttons that hand speech, OCR, image,
 * remove and move requests to the listeners set on it.
 */
public class DefinitionItemView extends LinearLayout implements View.OnClickListener {
    public DefinitionSpeechListener speechDefinitionListener;
    public ImageSearchListener imageSearchListener;
    public OcrLanguageListener ocrLanguageListener;
    public WordSpeechListener wordSpeechListener;
    public AddToLessonListener addToLessonListener;
    public RemoveDefinitionListener removeDefinitionListener;
    private final Word word;
    private final EditText termInput;
    private final EditText definitionInput;
    private final ImageView imageView;

    public DefinitionItemView(Context context, Word word) {
        super(context);
        // The row edits this Word in place, so the caller sees every change without reading the
        // fields back.
        this.word = word;
        LayoutInflater.from(context).inflate(R.layout.item_definition, this, true);
        // Rows share their child ids and are rebuilt from their words, so no view state is kept.
        setSaveFromParentEnabled(false);
        termInput = findViewById(R.id.edt_term);
        definitionInput = findViewById(R.id.edt_definition);
        imageView = findViewById(R.id.img_word_image);
        // setText runs before the watchers are added, so filling the fields here does not write
        // back into the word.
        termInput.setText(word.term);
        definitionInput.setText(word.definition);
        termInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit overwrites the term, including setWord calls, which go through setText
                // and so also reach this watcher.
                DefinitionItemView.this.word.term = editable.toString();
            }
        });
        definitionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                DefinitionItemView.this.word.definition = editable.toString();
            }
        });
        // Every button shares this one listener; onClick tells them apart by view id, and
        // btn_move, never tested by name there, falls to its last branch.
        for (int id : new int[]{R.id.btn_term_speech, R.id.btn_definition_speech, R.id.btn_term_ocr,
                R.id.btn_definition_ocr, R.id.img_word_image, R.id.btn_remove, R.id.btn_move}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * A new row in termLanguage, its definition in the other language of the pair.
     */
    public DefinitionItemView(Context context, String termLanguage) {
        // The new Word keeps id 0, the mark of a word not stored yet.
        this(context, newWord(context, termLanguage));
    }

    private static Word newWord(Context context, String termLanguage) {
        Word word = new Word();
        word.termLanguage = termLanguage;
        // termLanguage must be non-null, since equals is called on it. Only the first language id
        // maps to the second; any other value, the second included, gets the first language as its
        // definition language.
        word.definitionLanguage = termLanguage.equals(context.getString(R.string.first_language_id))
                ? context.getString(R.string.second_language_id) : context.getString(R.string.first_language_id);
        return word;
    }

    /**
     * Hands a button's request to its listener.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_term_speech) {
            speechDefinitionListener.requestDefinitionSpeech(this);
        } else if (id == R.id.btn_definition_speech) {
            wordSpeechListener.requestWordSpeech(this);
        } else if (id == R.id.btn_term_ocr) {
            ocrLanguageListener.onOcrLanguageSelected(this, 1);
        } else if (id == R.id.btn_definition_ocr) {
            ocrLanguageListener.onOcrLanguageSelected(this, 2);
        } else if (id == R.id.img_word_image) {
            imageSearchListener.requestImageSearch(this);
        } else if (id == R.id.btn_remove) {
            removeDefinitionListener.removeDefinitionItem(this);
        } else if (addToLessonListener != null) {
            // A row added after the screen opened has no move listener.
            addToLessonListener.showAddToLessonDialog(word, this);
        }
    }

    public Word getSelectedItem() {
        return word;
    }

    public void setWord(String term) {
        termInput.setText(term);
    }

    public void setDefinition(String definition) {
        definitionInput.setText(definition);
    }

    /**
     * Shows the image at url and writes it into getFilesDir(), under the word's image name or a
     * new one.
     */
    public void setImageUrl(String url) {
        // The URL is recorded at once, before the load finishes, so it is set even if the image
        // never arrives.
        word.imageUrl = url;
        Glide.with(getContext()).asBitmap().load(Uri.parse(url)).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                // A word that already has a stored image reuses its file name, so the new picture
                // overwrites the old file; otherwise a random UUID names a new one.
                String fileName = TextUtils.isEmpty(word.imagePath) ? UUID.randomUUID().toString() : word.imagePath;
                try (FileOutputStream out = new FileOutputStream(new File(getContext().getFilesDir(), fileName))) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    // imagePath is set only after compress returns without an IOException, so a
                    // failed write leaves the word with its previous file name or none.
                    word.imagePath = fileName;
                } catch (IOException ignored) {
                }
                // The bitmap is shown even when saving it failed.
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    /**
     * Shows the stored image, a bare file name inside getFilesDir().
     */
    public void setImage(String imagePath) {
        // imagePath is a bare name resolved against getFilesDir(), the same folder setImageUrl
        // writes to.
        Glide.with(getContext()).load(new File(getContext().getFilesDir(), imagePath)).into(imageView);
    }

    /**
     * Drops every listener reference, so the row stops holding the objects that set them.
     */
    public void release() {
        speechDefinitionListener = null;
        imageSearchListener = null;
        ocrLanguageListener = null;
        wordSpeechListener = null;
        addToLessonListener = null;
        removeDefinitionListener = null;
    }
}
