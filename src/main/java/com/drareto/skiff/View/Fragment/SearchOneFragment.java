/*
 * search clears the list and starts one background thread. The thread fetches pages in order,
 * highlights each with BoilerpipeUtils.highlightBody, and parses it with the list parser the
 * search-type setting selects. It posts each page's entries to the main thread, which appends them
 * and advances the counter. Swipe-to-refresh reruns search, and the search-view setting picks a
 * two-column grid or a single list when the view is created.
 */
package com.drareto.skiff.View.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.appbar.AppBarLayout;
import com.drareto.skiff.Adapter.RecyclerViewAdapter.MenuAdapter;
import com.drareto.skiff.Bean.HomeBean.DataEntity;
import com.drareto.skiff.DataUtils.LocalUtils.SharedPreferencesUtils;
import com.drareto.skiff.DataUtils.RemoteUtils.BoilerpipeUtils;
import com.drareto.skiff.Help.MyLinearLayoutManager;
import com.drareto.skiff.R;
import com.drareto.skiff.View.Fragment.About.SettingsBetaFragment;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Search results: pages 1 to N of the search URL ({QZPage} is the page), each highlighted and
 * parsed with the list parser the settings pick. tvHavelode counts the pages loaded of
 * tvLoadingsum.
 */
public class SearchOneFragment extends Fragment {
    RecyclerView mRecyclerView;
    TextView tvHavelode;
    TextView tvLoadingsum;
    AppBarLayout appbar;
    SwipeRefreshLayout mSearchRefresh;
    private Unbinder unbinder;
    private MenuAdapter mAdapter;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static SearchOneFragment newInstance(String url) {
        SearchOneFragment fragment = new SearchOneFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_one, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Index 1 of searchview_items means the two-column grid; any other index means the list.
        boolean grid = SharedPreferencesUtils.readSetting(SettingsBetaFragment.SEARCH_VIEW, requireContext()) == 1;
        mRecyclerView.setLayoutManager(grid ? new GridLayoutManager(getContext(), 2) : new MyLinearLayoutManager(getContext()));
        mAdapter = new MenuAdapter(R.layout.menu_item);
        mRecyclerView.setAdapter(mAdapter);
        mSearchRefresh.setOnRefreshListener(this::search);
        search();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void search() {
        // An empty url, which MainActivity gives on a fresh start, only stops the spinner and
        // loads nothing.
        String url = requireArguments().getString("url", "");
        if (url.isEmpty()) {
            mSearchRefresh.setRefreshing(false);
            return;
        }
        // The page count is the text of the chosen serachloadsum_items item, so each item must
        // parse as an int; for example, "3" loads pages 1, 2 and 3.
        int sum = Integer.parseInt(getResources().getStringArray(R.array.serachloadsum_items)
                [SharedPreferencesUtils.readSetting(SettingsBetaFragment.SEARCH_LOAD_SUM, requireContext())]);
        int type = SharedPreferencesUtils.readSetting(SettingsBetaFragment.SEARCH_TYPE, requireContext());
        mAdapter.setNewData(new ArrayList<>());
        tvHavelode.setText("0");
        tvLoadingsum.setText(String.valueOf(sum));
        mSearchRefresh.setRefreshing(true);
        new Thread(() -> {
            // Pages are fetched one after another on this one thread, so entries are appended in
            // page order. For sum 3, {QZPage} is replaced by 1, 2 and 3 in turn.
            for (int page = 1; page <= sum; page++) {
                String pageUrl = url.replace("{QZPage}", String.valueOf(page));
                Vector<DataEntity> entries = parse(type, BoilerpipeUtils.highlightBody(pageUrl, true), pageUrl);
                int loaded = page;
                mainHandler.post(() -> {
                    // the screen may be gone by now
                    if (tvHavelode != null) {
                        mAdapter.addData(entries);
                        tvHavelode.setText(String.valueOf(loaded));
                        // The spinner keeps running until the last page posts. With sum 3, pages 1
                        // and 2 leave it on, and page 3 turns it off because 3 < 3 is false.
                        mSearchRefresh.setRefreshing(loaded < sum);
                    }
                });
            }
        }).start();
    }

    /**
     * Search type 1 selects getHomeLast, 2 getHomeBlocks, 3 getTable and 4 getDLDD; 0 and any
     * other value fall to getHomeFirst.
     */
    private static Vector<DataEntity> parse(int type, String html, String url) {
        switch (type) {
            case 1:
                return BoilerpipeUtils.getHomeLast(html, url);
            case 2:
                return BoilerpipeUtils.getHomeBlocks(html, url);
            case 3:
                return BoilerpipeUtils.getTable(html, url);
            case 4:
                return BoilerpipeUtils.getDLDD(html, url);
            default:
                return BoilerpipeUtils.getHomeFirst(html, url);
        }
    }
}
