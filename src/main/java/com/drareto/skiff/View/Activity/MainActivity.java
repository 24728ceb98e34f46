/*
 * Hosts one fragment at a time in R.id.content. Each editor action on the toolbar's search field
 * replaces it with a SearchOneFragment for the field's trimmed text, and the settings menu item
 * replaces it with SettingsBetaFragment.
 */
package com.drareto.skiff.View.Activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.drareto.skiff.R;
import com.drareto.skiff.View.Fragment.About.SettingsBetaFragment;
import com.drareto.skiff.View.Fragment.SearchOneFragment;

/**
 * The launcher: a search field in the toolbar, the search screen below it, and the settings
 * screen from the toolbar's menu.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        EditText searchField = findViewById(R.id.search_field);
        searchField.setOnEditorActionListener((view, actionId, event) -> {
            // The trimmed text becomes SearchOneFragment's url argument, whose {QZPage} is
            // replaced by each page number; empty text loads nothing.
            show(SearchOneFragment.newInstance(view.getText().toString().trim()));
            return true;
        });
        // Only on a fresh start. After recreation the fragment manager restores whatever fragment
        // was showing, and adding one here would swap it for an empty search.
        if (savedInstanceState == null) {
            show(SearchOneFragment.newInstance(""));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mainmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings) {
            show(new SettingsBetaFragment());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void show(Fragment fragment) {
        // replace removes whatever fragment is showing, and commit schedules the change on the
        // main thread rather than running it at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }
}
