/*
 * Loads and shows the image pages of one chapter in a list, lets the reader page through a chapter
 * and move between chapters, and keeps reading progress. The chapter list arrives as a sticky
 * EventBus event, and the page source settings arrive as intent extras. getImagList fetches a
 * chapter in one of two ways: directly through ReadModeUtils, or by fetching the HTML and running
 * a script in Rhino that can call back into Java through bridge functions. Background threads
 * write the shared fields data, url, title and the page counters, and the results are applied on
 * the UI thread. The menu sort flag in SharedPreferences decides both the order of the chapter
 * list and which way the next chapter is chosen.
 */
package com.drareto.skiff.View.Activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.drareto.skiff.Adapter.RecyclerViewAdapter.ImgAdapter;
import com.drareto.skiff.Adapter.RecyclerViewAdapter.MenuAdapter;
import com.drareto.skiff.Bean.HomeBean.DataEntity;
import com.drareto.skiff.Bean.HomeBean.MsgEvent;
import com.drareto.skiff.Bean.SimpleBean;
import com.drareto.skiff.DataUtils.LocalUtils.SQLiteUtils;
import com.drareto.skiff.DataUtils.LocalUtils.SharedPreferencesUtils;
import com.drareto.skiff.DataUtils.RemoteUtils.AnalysisUtils;
import com.drareto.skiff.DataUtils.RemoteUtils.NetUtils;
import com.drareto.skiff.DataUtils.RemoteUtils.ReadModeUtils;
import com.drareto.skiff.Help.AESUtil;
import com.drareto.skiff.Help.CustomLoadMoreView;
import com.drareto.skiff.Help.LogUtil;
import com.drareto.skiff.Help.MyLinearLayoutManager;
import com.drareto.skiff.Help.SmallUtils;
import com.drareto.skiff.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Scanner;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.WrappedException;
import org.seimicrawler.xpath.JXDocument;
import org.seimicrawler.xpath.exception.XpathSyntaxErrorException;

/**
 * Screen state is spread over plain fields: url and title name the chapter being shown, selindex
 * and fromindex locate it in mMenuDataEntity, and page and pagecount track paging inside it.
 * Handlers and worker threads read and overwrite these fields without locking.
 */
public class ImgActivity extends AppCompatActivity {
    /**
     * Position of the current chapter in mMenuDataEntity. It is highlighted in the drawer, moved
     * by the next-chapter load, and saved as progress in onPause.
     */
    private int selindex = 0;
    /**
     * Chapter position used by the scroll listener and by pull-to-refresh to find the chapter
     * link. It is set to selindex when a chapter is picked from the menu, but the next-chapter
     * load does not change it.
     */
    int fromindex = 0;
    /**
     * Value stored by SharedPreferencesUtils when the chapter list is reversed. The same text is
     * also removed from readNextPage before a next-page URL is built.
     */
    private static final String NEGATIVE = "反";
    private static final String POSITIVE = "正";
    MenuItem item;
    /**
     * Result of the most recent getImagList or page fetch. A worker thread writes it and the
     * UI-thread runnable posted right after reads it.
     */
    List<SimpleBean> data;
    /**
     * Chapter list taken from the sticky MsgEvent; it stays null if no event was posted. Its order
     * is reversed in place whenever the sort flag is NEGATIVE.
     */
    Vector<DataEntity> mMenuDataEntity;
    private boolean isLoading;
    /**
     * Number of next-page fetches that came back empty, blank or failed. The load-more handler
     * ends loading once it goes above 3.
     */
    int pagecount = 0;
    String title;
    String url;
    String qzReadAjax;
    private String upTitle;
    private String qzSourcesName;
    MyLinearLayoutManager myLinearLayoutManagerRead;
    ImgAdapter mImgAdapter;
    /**
     * Next-page rule for the source. If it contains "value", load-more fetches further pages of
     * the same chapter; otherwise load-more moves on to the next chapter.
     */
    String readNextPage;
    /**
     * One-based page number inside the current chapter. It is reset to 1 whenever a new chapter or
     * a refresh starts.
     */
    int page = 1;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.appbar)
    AppBarLayout appbar;

    @BindView(R.id.results_list)
    RecyclerView mReadRecyclerView;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;

    @BindView(R.id.menu_list)
    RecyclerView mMenuRecyclerView;

    @BindView(R.id.nav_view)
    NavigationView navView;

    @BindView(R.id.list_title)
    TextView mupTitle;

    @BindView(R.id.sort)
    ImageView sortImageView;

    private MenuAdapter mMenuAdapter;
    private static final String TAG = "ImgActivity";
    /**
     * JavaScript wrappers that are put in front of every script that getImagList runs. They let
     * source scripts call Jxpath, Jpost, Jlogd, aJax and Jaes, which forward to the Java bridge
     * functions that putBridgeFunction registers under the inner names.
     */
    private static final String JS_CALL_JAVA_FUNCTION =
                    "function Jxpath(html,xpath){" +
                    "return getXpathbyJS(html,xpath); " +
                    "} " +
                    "function Jpost(url,postdata){" +
                    "return getPostbyJS(url,postdata); " +
                    "} " +
                    "function Jlogd(logcontent){" +
                    " logd(logcontent); " +
                    "} " +
                    "function aJax(url){" +
                    " return loadUrl(url); " +
                    "} " +

                    "function Jaes(data,key,iv,isgbk){" +
                    " return aes(data,key,iv,isgbk); " +
                    "}";

    /**
     * JavaScript atob that decodes using the base64hash global that runScript defines. For each
     * character it looks up the 6-bit index and joins it with the previous one; for example, at
     * mod 1 with prev 19 and cur 22, it pushes the char code 19<<2 | 22>>4 = 76 | 1 = 77. Every
     * four input characters produce up to three output characters.
     */
    private static final String ATOB =
            "function atob (s) {\n"
            + "            s = s.replace(/\\s|=/g, '');\n"
            + "            var cur,\n"
            + "                prev,\n"
            + "                mod,\n"
            + "                i = 0,\n"
            + "                result = [];\n\n\n"
            + "            while (i < s.length) {\n"
            + "                cur = base64hash.indexOf(s.charAt(i));\n"
            + "                mod = i % 4;\n\n\n"
            + "                switch (mod) {\n"
            + "                    case 0:\n"
            + "                        //TODO\n"
            + "                        break;\n"
            + "                    case 1:\n"
            + "                        result.push(String.fromCharCode("
            + "prev << 2 | cur >> 4));\n"
            + "                        break;\n"
            + "                    case 2:\n"
            + "                        result.push(String.fromCharCode("
            + "(prev & 0x0f) << 4 | cur >> 2));\n"
            + "                        break;\n"
            + "                    case 3:\n"
            + "                        result.push(String.fromCharCode("
            + "(prev & 3) << 6 | cur));\n"
            + "                        break;\n"
            + "                        \n"
            + "                }\n\n\n"
            + "                prev = cur;\n"
            + "                i ++;\n"
            + "            }\n\n\n"
            + "            return result.join('');\n"
            + "        }";

    String contentXpath;
    String readHost;
    String readCharset;
    String content;
    private int readIndex;
    /**
     * Receives the chapter list and the selected position. Because the event is sticky and
     * delivered on the posting thread, registering in onCreate delivers an already-posted event at
     * once, so mMenuDataEntity and selindex are set before menuEvent reads them.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.POSTING)
    public void onMsgEvent(MsgEvent event){
        if(null!=event){
            mMenuDataEntity = event.getContent();
            selindex=event.getSelIndex();
            fromindex = event.getSelIndex();
        }
    }
    /**
     * The order matters: views are bound first, EventBus registration fills the chapter list,
     * bindData reads the extras that the loaders use, and only then do bindView and bindEvent
     * start loading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        bindData();
        bindView();
        bindEvent();
    }

    /**
     * Copies the source configuration and the starting chapter link from the intent. The sort flag
     * is forced back to POSITIVE on each opening, which matches the unreversed order in which the
     * chapter list arrives.
     */
    private void bindData() {
        title = getIntent().getStringExtra("qzTitle");
        readHost = this.getIntent().getStringExtra("qzReadHost");
        readCharset = this.getIntent().getStringExtra("qzCharset");
        contentXpath = this.getIntent().getStringExtra("qzReadXpath");
        url = this.getIntent().getStringExtra("qzLink");
        upTitle = this.getIntent().getStringExtra("qzUpTitle");
        content = this.getIntent().getStringExtra("qzContent");
        readIndex = this.getIntent().getIntExtra("readIndex",0);
        qzSourcesName = this.getIntent().getStringExtra("qzSourcesName");
        readNextPage = this.getIntent().getStringExtra("qzReadNextPage");
        qzReadAjax = this.getIntent().getStringExtra("qzReadIsAjax");
        SharedPreferencesUtils.writeDataSort(POSITIVE, Objects
                .requireNonNull(getApplicationContext()));
    }

    /**
     * Sets up the toolbar, the image list and the drawer chapter list. Adapters are created empty
     * here and filled later by the loaders and by menuEvent.
     */
    private void bindView() {
        ButterKnife.bind(this);
        mToolbar.setTitle(title);
        setSupportActionBar(mToolbar);
        mToolbar.setOverflowIcon(this.getResources().getDrawable(R.drawable.ic_more_vert_black_24dp));
        mToolbar.setNavigationIcon(R.drawable.ic_menu_black_24dp);
        // Opening the drawer clamps selindex into the list before scrolling and highlighting. For
        // example, with 5 chapters and selindex 7, it becomes 4, and a negative index becomes 0.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(navView);
                if (mMenuAdapter != null) {
                    if (selindex < 0){
                        selindex = 0;
                    }
                    if (null != mMenuDataEntity && selindex  >= mMenuDataEntity.size()) {
                        selindex = mMenuDataEntity.size() - 1;
                    }
                    mMenuRecyclerView.scrollToPosition(selindex);
                    try{
                        // Partial update with the "updateok" payload so the adapter can mark the
                        // current chapter. An IndexOutOfBoundsException from an out-of-range
                        // position is swallowed so the drawer still opens.
                        mMenuAdapter.notifyItemChanged(selindex, "updateok");
                        Log.d(TAG, "onBackPressed: " + selindex);
                    }catch (IndexOutOfBoundsException ignored){

                    }
                }
            }
        });
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorLogo1, R.color.colorLogo2, R.color
                .colorLogo3, R.color.colorLogo4);
        // Keeps a reference to the layout manager so that updateTitle can ask for the first
        // visible position.
        myLinearLayoutManagerRead = new MyLinearLayoutManager(this);
        mReadRecyclerView.setLayoutManager(myLinearLayoutManagerRead);
        mReadRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mImgAdapter = new ImgAdapter(R.layout.img_item);
        mReadRecyclerView.setAdapter(mImgAdapter);
        //侧边
        MyLinearLayoutManager myLinearLayoutManager = new MyLinearLayoutManager(this);
        mMenuRecyclerView.setLayoutManager(myLinearLayoutManager);
        mMenuRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mMenuAdapter = new MenuAdapter(R.layout.menu_item);
        mMenuRecyclerView.setAdapter(mMenuAdapter);
        // The drawer list is scrolled to the readIndex extra before any chapter data has been
        // loaded into mMenuAdapter.
        mMenuRecyclerView.scrollToPosition(readIndex);
    }

    /**
     * The image adapter is attached to its RecyclerView before the load-more listener is set.
     * firstLoadData starts the first fetch, and the handlers registered after it only react to
     * later user actions.
     */
    private void bindEvent() {
        mImgAdapter.bindToRecyclerView(mReadRecyclerView);
        mImgAdapter.disableLoadMoreIfNotFullPage();
        firstLoadData();
        swipeRefresh();
        menuEvent();
        loadMore();
    }

    /**
     * Tracks the first visible image and adds fromindex to pick a title from the chapter list. For
     * example, with the first visible item 2 and fromindex 10, the toolbar shows the title of
     * chapter 12 if it exists. The listener does nothing while data is null or nothing is visible.
     */
    private void updateTitle() {
        mReadRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.i(TAG,"--------------------------------------");
                int firstVisibleItem =  myLinearLayoutManagerRead.findFirstVisibleItemPosition();
                int position = firstVisibleItem + fromindex;
                if (data == null || firstVisibleItem== -1){
                    Log.d(TAG, "onScrolled: 没有数据");
                    return;
                }
                if (mMenuDataEntity!=null){
                    if(position <mMenuDataEntity.size()){
                        title = mMenuDataEntity.get(position).getTitle();
                        mToolbar.setTitle(title);
                    }else {
                        Log.d(TAG, "onScrolled: 到底了");
                    }
                }
            }
        });
    }

    /**
     * Fills the drawer with the chapter list and wires the sort toggle. The item-click handler is
     * always set, but the list and the sort icon are set up only when a chapter list arrived.
     */
    private void menuEvent() {
        if (null != mMenuDataEntity) {
            mMenuAdapter.setNewData(mMenuDataEntity);
            mupTitle.setText(upTitle);
            mMenuRecyclerView.scrollToPosition(selindex);
            // Each tap flips the stored flag between POSITIVE and NEGATIVE and reverses the list
            // in place, so two taps restore the original order. After a reversal, position 0 is
            // the former last chapter, so indices held in selindex refer to the new order.
            sortImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (POSITIVE.equals(SharedPreferencesUtils.readDataSort(Objects
                            .requireNonNull(getApplicationContext())))) {
                        Log.d(TAG, "onClick: 底部");
                        SharedPreferencesUtils.writeDataSort(NEGATIVE, getApplicationContext());
                        if (null != mMenuDataEntity) {
                            Collections.reverse(mMenuDataEntity);
                            mMenuAdapter.notifyDataSetChanged();
                            mMenuRecyclerView.scrollToPosition(0);
                        }
                    } else if (NEGATIVE.equals(SharedPreferencesUtils.readDataSort(getApplicationContext()))) {
                        SharedPreferencesUtils.writeDataSort(POSITIVE, getApplicationContext());
                        Collections.reverse(mMenuDataEntity);
                        mMenuAdapter.notifyDataSetChanged();
                        mMenuRecyclerView.scrollToPosition(0);
                        Log.d(TAG, "onClick: 顶部");
                    }
                }
            });
        }
        // Loading a chapter from the menu resets paging, then fetches it on a worker thread and
        // replaces the image list with the result, or shows the empty view if the result is null.
        mMenuAdapter.setOnItemClickListener((adapter, view, position) -> {
            Log.d(TAG, "onItemClick: ");
            DataEntity mData = (DataEntity) adapter.getData().get(position);
            try{
                // The "closeok" payload refreshes the previously selected row before selindex
                // moves to the clicked position.
                mMenuAdapter.notifyItemChanged(selindex, "closeok");
                Log.d(TAG, "onBackPressed: " + selindex);
            }catch (IndexOutOfBoundsException ignored){

            }
            drawerLayout.closeDrawer(navView);
            mSwipeRefreshLayout.setRefreshing(true);
            url = mData.getLink();
            title = mData.getTitle();
            selindex = position;
            // fromindex follows the clicked chapter so that a later pull-to-refresh reloads this
            // chapter's link.
            fromindex = position;
            page = 1;
            pagecount = 0;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    data = getImagList();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (data != null) {
                                mImgAdapter.removeAllFooterView();
                                mImgAdapter.setNewData(data);
                            }else{
                                mImgAdapter.removeAllFooterView();
                                View notDataView = View.inflate(getApplicationContext(), R.layout
                                        .empty_layout, null);
                                mImgAdapter.setEmptyView(notDataView);
                            }

                            mSwipeRefreshLayout.setRefreshing(false);
                            mToolbar.setTitle(title);
                            mReadRecyclerView.scrollToPosition(0);
                        }
                    });
                }
            }).start();
        });
    }

    /**
     * Posting to the refresh layout lets the spinner start once the view is attached. The fetch
     * runs on a worker thread, and the result is applied on the UI thread.
     */
    private void firstLoadData() {
        page = 1;
        pagecount = 0;
        mSwipeRefreshLayout.post(() -> {
            mSwipeRefreshLayout.setRefreshing(true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    data = getImagList();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mSwipeRefreshLayout != null) {
                                mSwipeRefreshLayout.setRefreshing(false);
                                // A single item whose content is not an http link is treated as an
                                // error message rather than an image, so the empty view is shown
                                // instead. A single item with null content or an http link is
                                // shown as a page.
                                if (data != null) {
                                    // 只有一条数据
                                    if (data.size() == 1) {
                                        // 返回内容不为空
                                        if (null != data.get(0).getContent()) {
                                            // 返回内容不为链接，说明出错了
                                            if (!data.get(0).getContent().startsWith("http")) {
                                                mImgAdapter.removeAllFooterView();
                                                View notDataView = View.inflate(getApplicationContext
                                                        (), R.layout.empty_layout, null);
                                                mImgAdapter.setEmptyView(notDataView);
                                            } else {
                                                mImgAdapter.setNewData(data);
                                            }
                                        } else {
                                            mImgAdapter.setNewData(data);
                                        }
                                    } else {
                                        mImgAdapter.setNewData(data);
                                    }
                                }else{
                                    mImgAdapter.removeAllFooterView();
                                    View notDataView = View.inflate(getApplicationContext(), R
                                            .layout.empty_layout, null);
                                    mImgAdapter.setEmptyView(notDataView);
                                }
                            }
                        }
                    });
                }
            }).start();

        });
    }

    /**
     * Pull-to-refresh waits 1000 ms, then reloads the chapter from page 1. When a chapter list
     * exists, the link is taken again from position fromindex, so the refresh reloads that chapter
     * even if url changed after a next-chapter load.
     */
    private void swipeRefresh() {
        mSwipeRefreshLayout.setOnRefreshListener(() -> mSwipeRefreshLayout.postDelayed(() -> {
            mSwipeRefreshLayout.setRefreshing(true);
            page = 1;
            pagecount = 0;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (fromindex != -1){
                        if (null != mMenuDataEntity){
                            url = mMenuDataEntity.get(fromindex).getLink();
                        }
                    }
                    data = getImagList();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (data != null) {
                                mImgAdapter.removeAllFooterView();
                                // Same single-item check as the first load: a non-http single
                                // result shows the empty view, and anything else replaces the
                                // list.
                                if (data.size() == 1) {
                                    if (null != data.get(0).getContent()) {
                                        if (!data.get(0).getContent().startsWith("http")) {
                                            mImgAdapter.removeAllFooterView();
                                            View notDataView = View.inflate
                                                    (getApplicationContext(), R.layout.empty_layout,
                                                            null);
                                            mImgAdapter.setEmptyView(notDataView);
                                        } else {
                                            mImgAdapter.setNewData(data);
                                        }
                                    } else {
                                        mImgAdapter.setNewData(data);
                                    }
                                } else {
                                    mImgAdapter.setNewData(data);
                                }
                            }else{
                                mImgAdapter.removeAllFooterView();
                                View notDataView = View.inflate(getApplicationContext(),
                                        R.layout.empty_layout, null);
                                mImgAdapter.setEmptyView(notDataView);
                            }
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }
            }).start();
        }, 1000));

    }

    /**
     * Load-more has two modes, chosen by readNextPage. It either appends the next page of the
     * current chapter or appends the whole next chapter from the menu list. Both modes fetch on a
     * worker thread and finish the adapter's loading state on the UI thread.
     */
    private void loadMore() {
        mImgAdapter.setOnLoadMoreListener(() -> {
            page++;
            if (readNextPage.indexOf("value") != -1) {
                Log.d(TAG, "loadMore: 进入加载下一页");
                // The NEGATIVE marker is stripped from the rule permanently, because the field
                // itself is overwritten before processingValue sees it.
                if (readNextPage.indexOf(NEGATIVE)!=-1){
                    readNextPage = readNextPage.replace(NEGATIVE,"");
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "loadMore: readNextPage"+readNextPage);
                        Log.d(TAG, "loadMore: url"+url);
                        // AnalysisUtils builds the next-page address from the rule, the current
                        // url and the page number. Any {QZPage} placeholder left in the result is
                        // then replaced with the page number; for example,
                        // ".../list_{QZPage}.html" at page 3 becomes ".../list_3.html". A
                        // NullPointerException from a null result is ignored.
                        String useUrl = AnalysisUtils.getInstance().processingValue(url,readNextPage,url,page);
                        Log.d(TAG, "loadMore: "+useUrl);
                        try {
                            useUrl = useUrl.replace("{QZPage}", String.valueOf(page));
                        }catch (NullPointerException ignored){

                        }
                        // Only http(s) URLs are fetched. Otherwise data is null, which counts as
                        // a failed page.
                        data = null;
                        if (null != useUrl && useUrl.startsWith("http")) {
                            Log.d(TAG, "loadMore: "+useUrl);
                            data = ReadModeUtils.getContent2(useUrl, contentXpath, readHost,
                                    readCharset, content, qzReadAjax,getApplicationContext());
                            Log.d(TAG, "run: "+data.get(0).getContent());
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (data != null) {
                                    // An empty or single-space first item counts as a failed page,
                                    // but it is still appended to the list.
                                    if(data.get(0).getContent().equals("")){
                                        pagecount ++;
                                    }
                                    if(data.get(0).getContent().equals(" ")){
                                        pagecount ++;
                                    }
                                    mImgAdapter.addData(data);
                                    mImgAdapter.loadMoreComplete();
                                }else {
                                    pagecount ++;
                                    mImgAdapter.loadMoreComplete();
                                }
                            }
                        });

                    }
                }).start();
            }else{
                // Chapter mode: paging resets and the next chapter is loaded from mMenuDataEntity.
                // With one chapter or fewer, or no next chapter available, the load-over footer is
                // shown and loading ends.
                Log.d(TAG, "loadMore: 进入加载下一章");
                page = 1;
                pagecount = 0;
                if (mMenuDataEntity !=null){
                    if(mMenuDataEntity.size() <=1){
                        mImgAdapter.setFooterView(LayoutInflater.from(getApplicationContext
                                ()).inflate(R.layout.footer_loadover,mReadRecyclerView,false));
                        mImgAdapter.loadMoreEnd(true);
                    }else{
                        try{
                            mMenuAdapter.notifyItemChanged(selindex, "closeok");
                            Log.d(TAG, "onBackPressed: " + selindex);
                        }catch (IndexOutOfBoundsException ignored){

                        }
                        // The step direction follows the sort flag. In POSITIVE order it moves to
                        // selindex + 1, and in NEGATIVE order to selindex - 1. For example, at
                        // position 4 with a reversed list, the next chapter is at position 3.
                        if (POSITIVE.equals(SharedPreferencesUtils.readDataSort(Objects
                                .requireNonNull(getApplicationContext())))) {
                            selindex = selindex + 1;
                        } else {
                            selindex = selindex - 1;
                        }
                        // Only positions inside the list are loaded. Stepping past either end
                        // shows the load-over footer and ends loading.
                        if (selindex >= 0 && selindex<mMenuDataEntity.size()){
                            mImgAdapter.removeAllFooterView();
                            url = mMenuDataEntity.get(selindex).getLink();
                            title = mMenuDataEntity.get(selindex).getTitle();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    data = getImagList();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A successful chapter is appended below the current
                                            // images, and the toolbar then shows the new title. A
                                            // null result shows the empty view without calling
                                            // loadMoreComplete.
                                            if (data != null) {
                                                if (data.size() == 1) {
                                                    if (null != data.get(0).getContent()) {
                                                        if (!data.get(0).getContent().startsWith
                                                                ("http")) {
                                                            mImgAdapter.removeAllFooterView();
                                                            View notDataView = View.inflate
                                                                    (getApplicationContext(), R
                                                                            .layout.empty_layout, null);
                                                            mImgAdapter.setEmptyView(notDataView);
                                                            mImgAdapter.loadMoreComplete();
                                                        } else {
                                                            mImgAdapter.addData(data);
                                                            mImgAdapter.loadMoreComplete();
                                                            mToolbar.setTitle(title);
                                                        }
                                                    } else {
                                                        mImgAdapter.addData(data);
                                                        mImgAdapter.loadMoreComplete();
                                                        mToolbar.setTitle(title);
                                                    }
                                                } else {
                                                    mImgAdapter.addData(data);
                                                    mImgAdapter.loadMoreComplete();
                                                    mToolbar.setTitle(title);
                                                }
                                            }else{
                                                mImgAdapter.removeAllFooterView();
                                                View notDataView = View.inflate(getApplicationContext
                                                        (), R.layout.empty_layout, null);
                                                mImgAdapter.setEmptyView(notDataView);
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }else {
                            mImgAdapter.setFooterView(LayoutInflater.from(getApplicationContext
                                    ()).inflate(R.layout.footer_loadover,mReadRecyclerView,false));
                            mImgAdapter.loadMoreEnd(true);
                        }
                    }
                }
            }
            // This check runs right after the handler starts its work, so it sees the pagecount
            // from earlier fetches, not from the one just started. With more than 3 failed pages,
            // the footer is shown and load-more is turned off.
            if(pagecount > 3){
                mImgAdapter.setFooterView(LayoutInflater.from(getApplicationContext
                        ()).inflate(R.layout.footer_loadover,mReadRecyclerView,false));
                mImgAdapter.loadMoreEnd(true);
            }
        }, mReadRecyclerView);
        // Replaces the adapter's default load-more row with the app's own view.
        mImgAdapter.setLoadMoreView(new CustomLoadMoreView());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.readmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The overflow item opens the current chapter url in a browser. The method returns false
        // for every item.
        if (item.getItemId()==R.id.default_browser){
            SmallUtils.getInstance().openBrowser(url,getApplicationContext());
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All sticky events are removed, so a later opening of this screen gets a chapter list
        // only if one is posted again.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: "+upTitle+qzSourcesName+selindex);
        // Saves selindex as reading progress for the entry identified by upTitle and
        // qzSourcesName.
        Log.d(TAG, "onDestroy: "+SQLiteUtils.getInstance().updateFavoriteByTitle(upTitle,qzSourcesName,selindex));
        // When the list is in NEGATIVE order, it is put back into its original order while the
        // screen is paused.
        if (NEGATIVE.equals(SharedPreferencesUtils.readDataSort(Objects
                .requireNonNull(getApplicationContext())))&& null!=mMenuDataEntity) {
            Collections.reverse(mMenuDataEntity);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reverses the list again after onPause turned it back, so it matches the stored order.
        if (NEGATIVE.equals(SharedPreferencesUtils.readDataSort(getApplicationContext()))
                && null != mMenuDataEntity) {
            Collections.reverse(mMenuDataEntity);
            mMenuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the asset's text, or null if it cannot be read. getImagList concatenates the result
     * directly into the script.
     */
    private String loadJs(String fileName) {
        try {
            return ReadFile(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private Scanner scanner;

    /**
     * The \A delimiter matches only the start of input, so next() returns the whole stream as one
     * token.
     */
    protected String ReadFile(String fileName) throws IOException {
        InputStream is = getAssets().open(fileName);
        scanner = new Scanner(is, "UTF-8");
        String buffer = scanner.useDelimiter("\\A").next();
        scanner.close();
        return buffer;
    }

    /**
     * Runs a script in a fresh Rhino context and converts the named function's return value into
     * SimpleBean items. Errors while evaluating or calling the script are logged, and an empty or
     * partial list is returned instead of an exception being thrown. The context is always exited
     * in the finally block.
     */
    public List<SimpleBean> runScript(String js, String jsFuncName, Object[] params, String html
            , String imageStr, String referer) {
        List<SimpleBean> mdata = new ArrayList<>();
        // An imageStr containing the {QZLink} placeholder is replaced by the referer, which
        // getImagList passes as the chapter url.
        if (imageStr!=null){
            if (imageStr.indexOf("{QZLink}") != -1) {
                imageStr = referer;
            }
        }
        Context rhino = Context.enter();
        // Optimization level -1 makes Rhino interpret the script instead of compiling it to
        // classes.
        rhino.setOptimizationLevel(-1);
        try {
            // The scope gets the bridge functions, the base64hash alphabet that ATOB uses, and the
            // page source as the global html, all before the script is evaluated.
            Scriptable scope = rhino.initSafeStandardObjects();
            putBridgeFunction(scope, "loadUrl");
            putBridgeFunction(scope, "logd");
            putBridgeFunction(scope, "aes");
            putBridgeFunction(scope, "getPostbyJS");
            putBridgeFunction(scope, "getXpathbyJS");
            //定义base64hash全局变量
            String base64hash = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
            ScriptableObject.putProperty(scope, "base64hash", base64hash);
            //定义html全局变量
            ScriptableObject.putProperty(scope, "html", Context.toString(html));
            try {
                // If evaluation fails, the error is logged and execution continues. The lookup
                // below may then find no function, which results in an empty list.
                rhino.evaluateString(scope, js, "MainActivity", 1, null);
            } catch (EvaluatorException e) {
                LogUtil.info("轻舟执行js错误","错误内容"+e.toString());
            }

            Function jsFunc = null;
            try {
                // scope.get returns Scriptable.NOT_FOUND when the name is missing. That value is
                // not a Function, so the cast fails, the exception is caught, and jsFunc stays
                // null.
                jsFunc = (Function) scope.get(jsFuncName, scope);
            } catch (ClassCastException e) {
                LogUtil.info("轻舟执行js错误","错误内容"+e.toString());
            }
            Object result = null;
            if (jsFunc != null) {
                try {
                    result = jsFunc.call(rhino, scope, scope, params);
                } catch (StackOverflowError e){
                    LogUtil.info("轻舟执行js错误","错误内容"+e.toString());
                } catch (JavaScriptException e) {
                    LogUtil.info("轻舟执行js错误","错误内容"+e.toString());
                } catch (WrappedException e) {
                    LogUtil.info("轻舟执行js错误","错误内容"+e.toString());
                } catch (EcmaError e) {
                    LogUtil.info("轻舟执行js错误","错误内容"+e.toString());
                }
            }
            if (null == result) {
                return mdata;
            }
            // A string or object result becomes a single item holding its string value. An array
            // becomes one item per element, each carrying imageStr so the adapter can use it for
            // that image.
            if (result instanceof String) {
                SimpleBean simple_bean = new SimpleBean();
                simple_bean.setContent((String) result);
                mdata.add(simple_bean);
            } else if (result instanceof NativeJavaObject) {
                SimpleBean simple_bean = new SimpleBean();
                simple_bean.setContent((String) ((NativeJavaObject) result).getDefaultValue(String
                        .class));
                mdata.add(simple_bean);
            } else if (result instanceof NativeObject) {
                SimpleBean simple_bean = new SimpleBean();
                simple_bean.setContent((String) ((NativeObject) result).getDefaultValue(String
                        .class));
                mdata.add(simple_bean);
            } else if (result instanceof NativeArray) {
                NativeArray nativeArray = (NativeArray) result;
                if (nativeArray != null && nativeArray.size() > 0) {
                    Log.d("js获取的图片 js", "" + nativeArray.size());
                    for (int i = 0; i < nativeArray.size(); i++) {
                        try {
                            Log.d("js获取的图片 js", nativeArray.get(i).toString());
                            String imgLink = nativeArray.get(i).toString();
                            if (imgLink.indexOf("\\") != -1) {
                                imgLink = imgLink.replaceAll("\\\\", "");
                            }
                            SimpleBean simple_bean = new SimpleBean();
                            simple_bean.setContent(imgLink);
                            simple_bean.setImageStr(imageStr);
                            mdata.add(simple_bean);
                        } catch (NullPointerException ignored) {
                        }
                    }
                }
            }
        } finally {
            Context.exit();
        }
        return mdata;
    }

    /**
     * Registers one global JavaScript function under the given name, which dispatches to the
     * matching static Java method by name when called. Any name other than the four listed,
     * including "logd", falls to the default branch, which logs the first argument and returns
     * undefined.
     */
    private static void putBridgeFunction(Scriptable scope, final String name) {
        ScriptableObject.putProperty(scope, name, new BaseFunction() {
            @Override
            public Object call(Context cx, Scriptable s, Scriptable thisObj, Object[] args) {
                switch (name) {
                    case "loadUrl":
                        return loadUrl(argAt(args, 0));
                    case "aes":
                        return aes(argAt(args, 0), argAt(args, 1), argAt(args, 2), argAt(args, 3));
                    case "getPostbyJS":
                        return getPostbyJS(argAt(args, 0), argAt(args, 1));
                    case "getXpathbyJS":
                        return getXpathbyJS(argAt(args, 0), argAt(args, 1));
                    default:
                        logd(argAt(args, 0));
                        return Undefined.instance;
                }
            }
        });
    }

    /**
     * Converts a script argument to a Java string. A missing, null or undefined argument becomes
     * null; for example, aes called with two arguments passes null for iv and isGbk.
     */
    private static String argAt(Object[] args, int index) {
        if (args == null || index >= args.length || args[index] == null
                || args[index] == Undefined.instance) {
            return null;
        }
        return Context.toString(args[index]);
    }

    /**
     * Performs a GET request through NetUtils and returns the response body to the script.
     */
    public static String loadUrl(String url) {
        return NetUtils.getInstance().getRequest(url, "1");
    }

    /**
     * The script passes the POST body as a JSON object string. It is parsed into a map of form
     * fields before the request is sent.
     */
    public static String getPostbyJS(String url,String postdata){
        HashMap map = JSON.parseObject(postdata, HashMap.class);
        return NetUtils.getInstance().requestPost(url,map,null,"3");
    }

    /**
     * Returns the text of the first XPath match. An empty string is returned for no match or
     * invalid XPath syntax, so scripts never receive null here.
     */
    public static String getXpathbyJS(String html,String xpath){
        JXDocument doc = JXDocument.create(html);
        List<Object> content = null;
        try {
            content = doc.sel(xpath);
        } catch (XpathSyntaxErrorException ignored) {
        }
        if (content == null || content.isEmpty()){
            return "";
        }else {
            return content.get(0).toString();
        }
    }

    /**
     * Decrypts with AESUtil and returns an empty string if decryption throws.
     */
    public static String aes(String data,String key,String iv,String isGbk){
        String json = "";
        try {
            json = AESUtil.decryptAES(data, key, iv,isGbk);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static void logd(String logcontent) {
        LogUtil.info("轻舟调试js","log为"+logcontent);
    }

    /**
     * Chooses how to fetch the current chapter. If contentXpath contains getQZImgList, it is
     * treated as script source: the page is fetched with readCharset, and the bridge wrappers,
     * ATOB, the bundled cryptojs asset and the source script are joined and run, calling
     * getQZImgList. Otherwise ReadModeUtils extracts the images directly. When the fetched HTML is
     * null, the empty list is returned.
     */
    final List<SimpleBean> getImagList() {
        List<SimpleBean> mdata = new ArrayList<>();
        if (contentXpath.indexOf("getQZImgList") != -1) {
            Log.d(TAG, "firstLoadData: 使用新的方式执行js");
            String html_str = NetUtils.getInstance().getRequest(url, readCharset);
            if (html_str != null) {
                LogUtil.info("轻舟获取图片", "gg" + html_str);
                // readHost is passed as imageStr and the chapter url as referer, so a {QZLink}
                // placeholder in the host rule is resolved to the chapter url.
                mdata = runScript(JS_CALL_JAVA_FUNCTION + ATOB + loadJs("real_library/cryptojs.js") + ";" + contentXpath
                        , "getQZImgList", new String[]{}, html_str, readHost, url);
                LogUtil.info("执行js", "结果" + mdata.size());
            } else {
                LogUtil.info("轻舟获取图片", "gg" + url);
            }
        }else {
            mdata = ReadModeUtils.getContent2(url, contentXpath, readHost, readCharset,
                    content, qzReadAjax,getApplicationContext());
        }
        return mdata;
    }
}
