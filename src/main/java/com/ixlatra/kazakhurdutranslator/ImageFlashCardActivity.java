/*
 * Lists lessons for image flash cards in pages. loadPage records the page, sets isLoading, adds
 * the progress footer and posts FlashCardPageLoader to the list. The scroll listener asks for the
 * next page only when no load is flagged and the previous page came back full. Editing the search
 * field empties the list and starts again from page 1.
 */
package com.ixlatra.kazakhurdutranslator;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixlatra.kazakhurdutranslator.model.Lesson;

import java.io.File;
import java.util.ArrayList;

import app.translator.ui.FlashCardPageLoader;
import database.WordRepository;

/**
 * The lessons for image flash cards, 15 a page as the list reaches its end, filtered by the
 * search field.
 */
public class ImageFlashCardActivity extends TTMABaseActivity {
    public ListView listView;
    public View footerView;
    /**
     * Opened in onCreate and closed in onDestroy.
     */
    public WordRepository database;
    public EditText searchInput;
    public ArrayList<Lesson> lessons = new ArrayList<>();
    public ArrayAdapter<Lesson> lessonAdapter;
    /**
     * Set by loadPage; the scroll listener loads nothing while it is true.
     */
    public boolean isLoading;
    public int page;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_flash_card);
        database = new WordRepository(getApplicationContext());
        listView = findViewById(R.id.lv_lessons);
        searchInput = findViewById(R.id.edt_search);
        // A bare ProgressBar serves as the list footer while a page loads.
        footerView = new ProgressBar(this);
        lessonAdapter = new ArrayAdapter<Lesson>(this, R.layout.item_lesson, lessons) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.item_lesson, parent, false);
                Lesson lesson = getItem(position);
                ((TextView) view.findViewById(R.id.tv_lesson_name)).setText(lesson.name);
                ImageView iconView = view.findViewById(R.id.img_lesson_icon);
                // A null or empty icon name shows the app icon; otherwise the file of that name in
                // the app's files directory is loaded.
                if (TextUtils.isEmpty(lesson.iconFileName)) {
                    iconView.setImageResource(R.drawable.app_icon);
                } else {
                    Glide.with(ImageFlashCardActivity.this).load(new File(getFilesDir(), lesson.iconFileName)).into(iconView);
                }
                return view;
            }
        };
        listView.setAdapter(lessonAdapter);
        // Before the scroll listener, which setOnScrollListener calls at once: page 1 loads once.
        loadPage(1);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A short page was the last one.
                if (!isLoading && firstVisibleItem + visibleItemCount >= totalItemCount && lessons.size() == page * 15) {
                    loadPage(page + 1);
                }
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The list is cleared before page 1 is requested, so the new results replace the
                // old ones rather than being added after them.
                lessons.clear();
                loadPage(1);
            }
        });
    }

    /**
     * Shows the footer and appends the page once the list has drawn it.
     */
    public void loadPage(int page) {
        // The scroll check multiplies this page by 15, so it is set before the load starts.
        this.page = page;
        isLoading = true;
        listView.addFooterView(footerView);
        // Posted, so the page is fetched after the work already queued on the list's UI thread.
        listView.post(new FlashCardPageLoader(this, page));
    }

    @Override
    public void onDestroy() {
        database.close();
        super.onDestroy();
    }
}
