/*
 * Finds pictures for a word and returns the one chosen. The search URL template comes from
 * preferences or from ImageSearchHelper's default, and its {1} is filled with the source language.
 * SearchTask appends the encoded word, fetches the page and extracts image URLs off the UI thread.
 * Those URLs fill the shared imageUrls list, which the grid's adapter shows and the tap listener
 * returns from.
 */
package com.ixlatra.kazakhurdutranslator;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Searches images of INPUT_TEXT in FROM_LANGUAGE and shows them; the one tapped is returned as
 * IMAGE_URL.
 */
public class GoogleImageChooserActivity extends TTMABaseActivity {
    public ArrayList<String> imageUrls = new ArrayList<>();
    public ArrayAdapter<String> imageAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GridView imagesView = new GridView(this);
        // Three columns, matching the cell height of a third of the screen width set below.
        imagesView.setNumColumns(3);
        setContentView(imagesView);
        // Resource id 0 is passed because getView builds each ImageView itself instead of
        // inflating one.
        imageAdapter = new ArrayAdapter<String>(this, 0, imageUrls) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = (ImageView) convertView;
                // Square cells a third of the screen wide. A recycled cell keeps the layout params
                // the grid marked while measuring, or it is never attached to the window.
                if (imageView == null) {
                    imageView = new ImageView(getContext());
                    imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            getResources().getDisplayMetrics().widthPixels / 3));
                }
                // Glide loads each URL into its cell, cropping the image to fill it.
                Glide.with(GoogleImageChooserActivity.this).load(getItem(position)).centerCrop().into(imageView);
                return imageView;
            }
        };
        imagesView.setAdapter(imageAdapter);
        imagesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("IMAGE_URL", imageUrls.get(position)));
                finish();
            }
        });
        // The template must end where the query goes, because the encoded text is appended to it
        // as is.
        String searchUrl = getSharedPreferences("preference_translator_key", Context.MODE_PRIVATE)
                .getString("IMAGE_SEARCH_URL", ImageSearchHelper.DEFAULT_SEARCH_URL)
                .replace("{1}", getIntent().getStringExtra("FROM_LANGUAGE"));
        new SearchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchUrl, getIntent().getStringExtra("INPUT_TEXT"));
    }

    /**
     * Reads the result page off the UI thread and shows the images in it.
     */
    public final class SearchTask extends AsyncTask<String, Void, ArrayList<String>> {
        @Override
        protected ArrayList<String> doInBackground(String... params) {
            try {
                // The word is URL-encoded as UTF-8, so "red apple" is appended as "red+apple".
                return ImageSearchHelper.findImageUrls(ImageSearchHelper.getPageText(params[0] + URLEncoder.encode(params[1], "UTF-8")));
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<String> urls) {
            imageUrls.addAll(urls);
            imageAdapter.notifyDataSetChanged();
        }
    }
}
