/*
 * Shows and edits the app's settings. Each row's text is the string-array item at the index stored
 * under that row's key. Tapping a row opens a single-choice dialog that stores the new index and
 * refreshes the text, and for the theme row it also switches night mode at once. Backup copies the
 * database file to msc/skiff.db on external storage and recover copies it back, with the shared
 * helper closed first. ButterKnife.bind runs in onCreateView and is undone in onDestroyView.
 */
package com.drareto.skiff.View.Fragment.About;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drareto.skiff.DataUtils.LocalUtils.SQLiteUtils;
import com.drareto.skiff.DataUtils.LocalUtils.SharedPreferencesUtils;
import com.drareto.skiff.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The settings screen: each choice row keeps the index of its string-array item; backup and
 * recover copy the database to and from external storage.
 */
public class SettingsBetaFragment extends Fragment {
    /**
     * These strings are also the preference names that SearchOneFragment and SkiffApplication
     * read, so renaming one loses the stored choice.
     */
    public static final String THEME = "theme";
    public static final String LOAD_SETTING = "loadsetting";
    public static final String SEARCH_VIEW = "searchview";
    public static final String SEARCH_LOAD_SUM = "serachloadsum";
    public static final String SEARCH_TYPE = "searchtype";
    public static final String IMG_LOAD = "imgloada";

    LinearLayout theme;
    LinearLayout loadsetting;
    LinearLayout backup;
    LinearLayout recover;
    LinearLayout searchview;
    LinearLayout serachloadsum;
    LinearLayout searchtype;
    LinearLayout imgloada;
    TextView themeText;
    TextView loadText;
    TextView tvViewtype;
    TextView tvLoadsum;
    TextView tvSearchtype;
    TextView ImgLoadText;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_beta, container, false);
        unbinder = ButterKnife.bind(this, view);
        // show indexes each array with the stored value, which is 0 on a fresh install. If an
        // array is shortened below a stored index, the lookup throws
        // ArrayIndexOutOfBoundsException.
        show(THEME, R.array.theme_items, themeText);
        show(LOAD_SETTING, R.array.loadsetting_items, loadText);
        show(SEARCH_VIEW, R.array.searchview_items, tvViewtype);
        show(SEARCH_LOAD_SUM, R.array.serachloadsum_items, tvLoadsum);
        show(SEARCH_TYPE, R.array.searchtype_items, tvSearchtype);
        show(IMG_LOAD, R.array.imgloada_items, ImgLoadText);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the binding made in onCreateView once the view hierarchy is gone.
        unbinder.unbind();
    }

    void onViewClicked(View view) {
        // database is the live file behind SQLiteUtils and backupFile its copy under external
        // storage. Backup copies the first onto the second, and recover copies the second over the
        // app's own database.
        File database = requireContext().getDatabasePath(SQLiteUtils.DB_NAME);
        File backupFile = new File(Environment.getExternalStorageDirectory() + "/msc/" + SQLiteUtils.DB_NAME);
        switch (view.getId()) {
            case R.id.theme:
                choose(THEME, R.array.theme_items, themeText);
                break;
            case R.id.loadsetting:
                choose(LOAD_SETTING, R.array.loadsetting_items, loadText);
                break;
            case R.id.backup:
                copy(database, backupFile, R.string.backup_done);
                break;
            case R.id.recover:
                copy(backupFile, database, R.string.recover_done);
                break;
            case R.id.searchview:
                choose(SEARCH_VIEW, R.array.searchview_items, tvViewtype);
                break;
            case R.id.serachloadsum:
                choose(SEARCH_LOAD_SUM, R.array.serachloadsum_items, tvLoadsum);
                break;
            case R.id.searchtype:
                choose(SEARCH_TYPE, R.array.searchtype_items, tvSearchtype);
                break;
            case R.id.imgloada:
                choose(IMG_LOAD, R.array.imgloada_items, ImgLoadText);
                break;
        }
    }

    private void choose(String key, int items, TextView text) {
        new AlertDialog.Builder(requireContext())
                .setSingleChoiceItems(items, SharedPreferencesUtils.readSetting(key, requireContext()), (dialog, which) -> {
                    SharedPreferencesUtils.writeSetting(key, which, requireContext());
                    show(key, items, text);
                    if (THEME.equals(key)) {
                        // Only the theme takes effect at once. The other choices apply the next
                        // time the screens that read them run; for example, SearchOneFragment
                        // reads SEARCH_VIEW in onCreateView.
                        applyTheme(which);
                    }
                    dialog.dismiss();
                })
                .show();
    }

    /** The theme row's choice: 1 is night, anything else day. */
    public static void applyTheme(int which) {
        // For example, a stored 0 or 2 gives MODE_NIGHT_NO and 1 gives MODE_NIGHT_YES.
        AppCompatDelegate.setDefaultNightMode(which == 1
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    private void show(String key, int items, TextView text) {
        text.setText(getResources().getStringArray(items)[SharedPreferencesUtils.readSetting(key, requireContext())]);
    }

    /** The database is closed first, so that the file holds every change. */
    private void copy(File from, File to, int done) {
        // getWritableDatabase creates the file on a first run, so a backup always has a source.
        // The later close makes the helper reopen on its next use, after the copy has replaced the
        // file.
        SQLiteUtils.getInstance().getWritableDatabase();
        SQLiteUtils.getInstance().close();
        // On backup this makes msc; on recover it is the database directory. If the directory
        // can't be made, FileOutputStream throws and the failure toast shows.
        to.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            Toast.makeText(requireContext(), done, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            // A missing source, such as recover before any backup exists, fails in FileInputStream
            // and shows that exception's message.
            Toast.makeText(requireContext(), getString(R.string.copy_failed, e.getMessage()), Toast.LENGTH_SHORT).show();
        }
    }
}
