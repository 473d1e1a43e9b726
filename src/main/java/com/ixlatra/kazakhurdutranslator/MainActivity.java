/*
 * Builds the launcher menu in code. Icon resource ids are read from an array resource, then a
 * vertical RecyclerView becomes the whole content, with MenuAdapter given the item titles, icons,
 * app name and developer email.
 */
package com.ixlatra.kazakhurdutranslator;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.translator.ui.MenuAdapter;

/**
 * The launcher: the menu with its header and rows.
 */
public class MainActivity extends TTMABaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TypedArray icons = getResources().obtainTypedArray(R.array.menu_icons);
        int[] menuIcons = new int[icons.length()];
        for (int i = 0; i < menuIcons.length; i++) {
            // An entry that is not a resource reads as 0, so the icon array keeps one slot per
            // entry, matched by index.
            menuIcons[i] = icons.getResourceId(i, 0);
        }
        // The TypedArray is recycled only after every id has been copied out, as it can't be read
        // afterwards.
        icons.recycle();
        RecyclerView menuView = new RecyclerView(this);
        menuView.setLayoutManager(new LinearLayoutManager(this));
        menuView.setAdapter(new MenuAdapter(this, getResources().getStringArray(R.array.menu_items), menuIcons,
                getString(R.string.app_name), getString(R.string.developer_email)));
        setContentView(menuView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The overlay permission's answer (2084) is ignored: the row is tapped again.
        if (requestCode != 2084) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
