/*
 * Shows a chapter of images in a scrolling list, with a side drawer that lists the chapters. The
 * chapter list and the selected index arrive as a sticky EventBus event, and the intent extras
 * carry the source rules: the XPath or script, host, charset and next-page pattern. getImagList
 * fetches the current url on a worker thread, either by running a Rhino script function named
 * getQZImgList or by delegating to ReadModeUtils.getContent2, and each result is handed to
 * Img2Adapter on the UI thread. The fields selindex, fromindex, page, pagecount, url and title are
 * shared by the first load, pull-to-refresh, drawer clicks and load-more, which pages within a
 * chapter or moves to the next chapter. onPause stores selindex as reading progress in SQLite.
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
import com.drareto.skiff.Adapter.RecyclerViewAdapter.Img2Adapter;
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
import java.lang.reflect.Method;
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
import org.mozilla.javascript.ClassShutter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrappedException;
import org.seimicrawler.xpath.JXDocument;
import org.seimicrawler.xpath.exception.XpathSyntaxErrorException;

public class Img2Activity extends AppCompatActivity {
    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.nav_view)
    NavigationView navView;
    @BindView(R.id.results_list)
    RecyclerView mReadRecyclerView;
    @BindView(R.id.menu_list)
    RecyclerView mMenuRecyclerView;
    @BindView(R.id.list_title)
    TextView mupTitle;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.sort)
    ImageView sortImageView;
    private MenuAdapter mMenuAdapter;
    Img2Adapter mImgAdapter;
    MenuItem item;
    /**
     * Paired with upTitle as the key under which onPause records reading progress.
     */
    private String qzSourcesName;
    /**
     * Chapter list taken from the sticky MsgEvent. The same Vector is handed to the menu adapter,
     * and the sort button, onPause and onResume reverse it in place, so any index into it depends
     * on the current sort.
     */
    Vector<DataEntity> mMenuDataEntity;
    /**
     * 点击需要阅读的章节
     */
    private int selindex = 0;
    /**
     * Index of the chapter the reading list was loaded from. Pull-to-refresh reloads this chapter,
     * and the scroll listener adds the first visible position to it.
     */
    int fromindex = 0;
    /**
     * Counts next-page loads that came back empty or failed. Once it exceeds 3, load-more shows
     * the end footer.
     */
    int pagecount = 0;
    /**
     * One-based page within the current chapter, substituted into the next-page pattern. It is
     * reset to 1 whenever a new chapter is loaded.
     */
    int page = 1;

    /**
     * Written on a worker thread and then read inside the runOnUiThread callback that follows, so
     * each load overwrites the previous result before it is displayed.
     */
    List<SimpleBean> data;
    String title;
    String readHost;
    String readCharset;
    String url;
    private String upTitle;
    String content;
    /**
     * Holds either an XPath rule or script source. If it contains getQZImgList, getImagList
     * appends it to the helper scripts and calls that function.
     */
    String contentXpath;
    private static final String TAG = "ImgActivity";

    MyLinearLayoutManager myLinearLayoutManagerRead;

    /**
     * JavaScript prepended to every script run by getImagList. It reads the global base64hash that
     * runScript puts into the scope, so it only works inside that scope.
     */
    private static final String ATOB = "function atob (s) {\n" +
            "            s = s.replace(/\\s|=/g, '');\n" +
            "            var cur,\n" +
            "                prev,\n" +
            "                mod,\n" +
            "                i = 0,\n" +
            "                result = [];\n" +
            "\n" +
            "\n" +
            "            while (i < s.length) {\n" +
            "                cur = base64hash.indexOf(s.charAt(i));\n" +
            "                mod = i % 4;\n" +
            "\n" +
            "\n" +
            "                switch (mod) {\n" +
            "                    case 0:\n" +
            "                        //TODO\n" +
            "                        break;\n" +
            "                    case 1:\n" +
            "                        result.push(String.fromCharCode(prev << 2 | cur >> 4));\n" +
            "                        break;\n" +
            "                    case 2:\n" +
            "                        result.push(String.fromCharCode((prev & 0x0f) << 4 | cur >> 2));\n" +
            "                        break;\n" +
            "                    case 3:\n" +
            "                        result.push(String.fromCharCode((prev & 3) << 6 | cur));\n" +
            "                        break;\n" +
            "                        \n" +
            "                }\n" +
            "\n" +
            "\n" +
            "                prev = cur;\n" +
            "                i ++;\n" +
            "            }\n" +
            "\n" +
            "\n" +
            "            return result.join('');\n" +
            "        }";
    String qzReadAjax;
    /**
     * Script-side wrappers whose names map onto the Java statics that runScript registers. Jxpath
     * calls getXpathbyJS, Jpost calls getPostbyJS, Jlogd calls logd, aJax calls loadUrl and Jaes
     * calls aes.
     */
    private static final String JS_CALL_JAVA_FUNCTION = "function Jxpath(html,xpath){return getXpathbyJS(html,xpath); } function Jpost(url,postdata){return getPostbyJS(url,postdata); } function Jlogd(logcontent){ logd(logcontent); } function aJax(url){ return loadUrl(url); } function Jaes(data,key,iv,isgbk){ return aes(data,key,iv,isgbk); }";
    /**
     * Sort flags stored through SharedPreferencesUtils. NEGATIVE means the chapter Vector is
     * currently reversed.
     */
    private static final String POSITIVE = "正";
    private static final String NEGATIVE = "反";
    /**
     * Next-page pattern. Containing "value" makes load-more fetch further pages of the same
     * chapter; otherwise load-more moves to the next chapter.
     */
    String readNextPage;


    //信使传的内容
    @Subscribe(threadMode = ThreadMode.POSTING, sticky = true)
    public void onMsgEvent(MsgEvent event) {
        // Sticky events are delivered during register, so this runs inside onCreate before
        // bindData. Both indices start at the chapter the user picked.
        if (event != null) {
            mMenuDataEntity = event.getContent();
            selindex = event.getSelIndex();
            fromindex = event.getSelIndex();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img);
        ButterKnife.bind(this);
        // Must come before bindEvent, because menuEvent and load-more read mMenuDataEntity and
        // selindex, which the sticky event fills in during this call.
        EventBus.getDefault().register(this);
        bindData();
        bindView();
        bindEvent();

    }

    /**
     * 标题，链接传输
     */
    private void bindData() {
        title = getIntent().getStringExtra("qzTitle");
        readHost = getIntent().getStringExtra("qzReadHost");
        readCharset = getIntent().getStringExtra("qzCharset");
        contentXpath = getIntent().getStringExtra("qzReadXpath");
        url = getIntent().getStringExtra("qzLink");
        upTitle = getIntent().getStringExtra("qzUpTitle");
        content = getIntent().getStringExtra("qzContent");
        readIndex = getIntent().getIntExtra("readIndex", 0);
        qzSourcesName = getIntent().getStringExtra("qzSourcesName");
        readNextPage = getIntent().getStringExtra("qzReadNextPage");
        qzReadAjax = getIntent().getStringExtra("qzReadIsAjax");
        //默认正序
        SharedPreferencesUtils.writeDataSort(POSITIVE, Objects.requireNonNull(getApplicationContext()));
    }


    private void bindView() {
        ButterKnife.bind(this);
        mToolbar.setTitle(title);
        setSupportActionBar(mToolbar);
        mToolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_more_vert_black_24dp));//设置右上角的填充菜单
        mToolbar.setNavigationIcon(R.drawable.ic_menu_black_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selindex is clamped into the list before scrolling. For example, -1 after
                // stepping back past the first chapter becomes 0, and with 10 chapters an index of
                // 10 becomes 9.
                drawerLayout.openDrawer(navView);
                if (mMenuAdapter != null) {
                    if (selindex < 0) {
                        selindex = 0;
                    }
                    if (mMenuDataEntity != null) {
                        if (selindex >= mMenuDataEntity.size()) {
                            selindex = mMenuDataEntity.size() - 1;
                        }
                    }
                    mMenuRecyclerView.scrollToPosition(selindex);


                    try {
                        // Partial update of the current chapter row with a payload. An
                        // IndexOutOfBoundsException thrown here is caught and dropped.
                        mMenuAdapter.notifyItemChanged(selindex, "updateok");

                        Log.d(TAG, "onBackPressed: " + selindex);
                    } catch (IndexOutOfBoundsException e) {
                    }


                }

            }
        });

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorLogo1, R.color.colorLogo2, R.color.colorLogo3, R.color.colorLogo4);

        //阅读模式创建LayoutManager
        myLinearLayoutManagerRead = new MyLinearLayoutManager(this);
        mReadRecyclerView.setLayoutManager(myLinearLayoutManagerRead);
        mReadRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mImgAdapter = new Img2Adapter(R.layout.img2_item);
        mReadRecyclerView.setAdapter(mImgAdapter);


        //章节
        MyLinearLayoutManager myLinearLayoutManager = new MyLinearLayoutManager(this);
        mMenuRecyclerView.setLayoutManager(myLinearLayoutManager);
        mMenuRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mMenuAdapter = new MenuAdapter(R.layout.menu_item);
        mMenuRecyclerView.setAdapter(mMenuAdapter);
        // Scrolls the drawer to the chapter index from the readIndex extra. menuEvent later
        // scrolls it again to selindex.
        mMenuRecyclerView.scrollToPosition(readIndex);//记录上一次的目录


    }

    private void bindEvent() {
        // The adapter is bound to the list before its load-more settings are applied. The first
        // load then starts before the refresh, drawer and load-more listeners are installed.
        mImgAdapter.bindToRecyclerView(mReadRecyclerView);
        mImgAdapter.disableLoadMoreIfNotFullPage();
        firstLoadData();

        swipeRefresh();

        menuEvent();

        loadMore();

    }


    /**
     * 滚动更改标题
     */

    private void updateTitle() {
        mReadRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.i(TAG, "--------------------------------------");
                int pos = myLinearLayoutManagerRead.findFirstVisibleItemPosition();
                // Maps the top visible row to a chapter. If the first visible position is 3 and
                // fromindex is 5, the title shown is that of chapter 5 + 3 = 8.
                int allpos = pos + fromindex;
                if (data != null && pos != -1) {
                    if (mMenuDataEntity != null) {
                        if (allpos < mMenuDataEntity.size()) {
                            title = mMenuDataEntity.get(allpos).getTitle();
                            mToolbar.setTitle(title);
                        } else {
                            Log.d(TAG, "onScrolled: 到底了");
                        }
                    }
                } else {
                    Log.d(TAG, "onScrolled: 没有数据");
                }
            }
        });


    }

    /**
     * 左边菜单菜单抽屉
     */
    private void menuEvent() {
        // Without a chapter list from the event, the drawer stays empty and the sort button gets
        // no listener, but the item click listener below is still installed.
        if (mMenuDataEntity != null) {
            mMenuAdapter.setNewData(mMenuDataEntity);

            mupTitle.setText(upTitle);
            mMenuRecyclerView.scrollToPosition(selindex);
            sortImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the stored sort and reverses the shared Vector in place, so position 0
                    // then shows what was the last chapter. selindex is left as it was.
                    if (POSITIVE.equals(SharedPreferencesUtils.readDataSort(Objects.requireNonNull(getApplicationContext())))) {
                        //修改数据为数据为反转（已经是反转的直接显示）

                        Log.d(TAG, "onClick: 底部");
                        SharedPreferencesUtils.writeDataSort(NEGATIVE, getApplicationContext());
                        if (mMenuDataEntity != null) {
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
        //点击事件
        mMenuAdapter.setOnItemClickListener((adapter, view, position) -> {
            // selindex is still the old chapter when "closeok" is sent to its row, and only then is
            // it replaced.
            Log.d(TAG, "onItemClick: ");


            // Read from the adapter's data, which is the possibly reversed Vector, so position
            // indexes the order currently shown.
            DataEntity entity = (DataEntity) adapter.getData().get(position);

            try {
                mMenuAdapter.notifyItemChanged(selindex, "closeok");
                Log.d(TAG, "onBackPressed: " + selindex);
            } catch (IndexOutOfBoundsException e) {
            }

            drawerLayout.closeDrawer(navView);
            // Paging state is reset for the chosen chapter, and fromindex moves with it so
            // pull-to-refresh reloads this chapter.
            mSwipeRefreshLayout.setRefreshing(true);
            url = entity.getLink();
            title = entity.getTitle();
            selindex = position;
            fromindex = position;
            page = 1;
            pagecount = 0;
            // getImagList does network I/O, so it runs off the UI thread and its result is applied
            // in runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    data = getImagList();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (data != null) {
                                // Clears any end-of-list footer left from the previous chapter
                                // before new data or the empty view is shown.
                                mImgAdapter.removeAllFooterView();
                                mImgAdapter.setNewData(data);
                            } else {
                                mImgAdapter.removeAllFooterView();
                                View view = View.inflate(getApplicationContext(), R.layout.empty_layout, null);
                                mImgAdapter.setEmptyView(view);
                            }
                            //值回来了，取消刷新
                            mSwipeRefreshLayout.setRefreshing(false);
                            //更新标题
                            mToolbar.setTitle(title);
                            mReadRecyclerView.scrollToPosition(0);
                        }
                    });
                }
            }).start();
        });

    }

    private void firstLoadData() {
        page = 1;
        pagecount = 0;
        // Posted to the layout's queue so the spinner is switched on after onCreate has finished.
        // The fetch then runs on a new thread.
        mSwipeRefreshLayout.post(() -> {
            //开始时效果
            mSwipeRefreshLayout.setRefreshing(true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    data = getImagList();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //防止用户在加载前退出app
                            if (mSwipeRefreshLayout != null) {
                                //取消加载中效果
                                mSwipeRefreshLayout.setRefreshing(false);
                                if (data != null) {
                                    mImgAdapter.setNewData(data);
                                } else {
                                    mImgAdapter.removeAllFooterView();
                                    View view = View.inflate(getApplicationContext(), R.layout.empty_layout, null);
                                    mImgAdapter.setEmptyView(view);
                                }
                            }
                        }
                    });

                }
            }).start();
        });

    }

    private void swipeRefresh() {
        // The reload starts 1000 ms after the pull gesture.
        mSwipeRefreshLayout.setOnRefreshListener(() -> mSwipeRefreshLayout.postDelayed(() -> {
            mSwipeRefreshLayout.setRefreshing(true);
            page = 1;
            pagecount = 0;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Reloads the chapter at fromindex from the Vector rather than the current
                    // url. The current url may point at a later page or chapter reached through
                    // load-more.
                    if (fromindex != -1 && mMenuDataEntity != null) {
                        url = mMenuDataEntity.get(fromindex).getLink();
                    }
                    data = getImagList();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (data != null) {
                                mImgAdapter.removeAllFooterView();
                                mImgAdapter.setNewData(data);
                            } else {
                                mImgAdapter.removeAllFooterView();
                                View view = View.inflate(getApplicationContext(), R.layout.empty_layout, null);
                                mImgAdapter.setEmptyView(view);
                            }
                            //值回来了，取消刷新
                            mSwipeRefreshLayout.setRefreshing(false);


                        }
                    });
                }
            }).start();
        }, 1000));
    }

    private void loadMore() {
        //添加
        mImgAdapter.setOnLoadMoreListener(() -> {


            // Incremented before branching. The chapter branch below sets it back to 1.
            page++;

            if (readNextPage.indexOf("value") != -1) {
                Log.d(TAG, "loadMore: 进入加载下一页");
                // The NEGATIVE marker is stripped from the field itself, so this happens only on
                // the first next-page load.
                if (readNextPage.indexOf(NEGATIVE) != -1) {
                    readNextPage = readNextPage.replace(NEGATIVE, "");
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "loadMore: readNextPage" + readNextPage);
                        Log.d(TAG, "loadMore: url" + url);
                        // AnalysisUtils builds the next-page url from the current url, the pattern
                        // and the page number. Any {QZPage} placeholder is then filled in, and a
                        // null result skips the replace through the caught NullPointerException.
                        String useUrl = AnalysisUtils.getInstance().processingValue(url, readNextPage, url, page);
                        Log.d(TAG, "loadMore: " + useUrl);
                        try {
                            useUrl = useUrl.replace("{QZPage}", String.valueOf(page));
                        } catch (NullPointerException e) {

                        }

                        // Unless a page is fetched, data is null, which counts as an empty page.
                        data = null;
                        if (useUrl != null) {
                            // Only absolute http(s) results are fetched. Anything else leaves data
                            // null, which counts as an empty page.
                            if (useUrl.startsWith("http")) {
                                Log.d(TAG, "loadMore: " + useUrl);
                                data = ReadModeUtils.getContent2(useUrl, contentXpath, readHost, readCharset, content, qzReadAjax, getApplicationContext());

                                Log.d(TAG, "run: " + data.get(0).getContent());


                            }
                        }


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (data != null) {
                                    // A first bean whose content is "" or " " counts as an empty
                                    // page. Three such pages bring pagecount to 3, which is not
                                    // yet over the limit; a fourth brings it to 4, and the check
                                    // on the following load-more call ends the list.
                                    if (data.get(0).getContent().equals("")) {
                                        pagecount = pagecount + 1;
                                    }
                                    if (data.get(0).getContent().equals(" ")) {
                                        pagecount = pagecount + 1;
                                    }
                                    // Appends to the current chapter's images rather than
                                    // replacing them.
                                    mImgAdapter.addData(data);

                                    mImgAdapter.loadMoreComplete();


                                } else {
                                    pagecount = pagecount + 1;
                                    mImgAdapter.loadMoreComplete();

                                }
                            }
                        });
                    }
                }).start();


            } else {
                Log.d(TAG, "loadMore: 进入加载下一章");
                // Moving to a new chapter resets the page counter and the empty-page count.
                pagecount = 0;
                page = 1;
                if (mMenuDataEntity != null) {
                    //避免只有一章
                    if (mMenuDataEntity.size() <= 1) {
                        //没有更多了
                        mImgAdapter.setFooterView(LayoutInflater.from(getApplicationContext()).inflate(R.layout.footer_loadover, mReadRecyclerView, false));
                        mImgAdapter.loadMoreEnd(true);
                    } else {
                        try {
                            mMenuAdapter.notifyItemChanged(selindex, "closeok");
                            Log.d(TAG, "onBackPressed: " + selindex);
                        } catch (IndexOutOfBoundsException e) {
                        }


                        // In NEGATIVE order the Vector is reversed, so the next chapter in reading
                        // order sits one index lower. For example, with 10 chapters reversed, the
                        // chapter at index 3 is followed by the one at index 2.
                        if (POSITIVE.equals(SharedPreferencesUtils.readDataSort(Objects.requireNonNull(getApplicationContext())))) {
                            selindex = selindex + 1;
                        } else {
                            selindex = selindex - 1;

                        }


                        // Stepping past either end of the list shows the end footer instead of
                        // loading.
                        if (selindex >= 0 && selindex < mMenuDataEntity.size()) {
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
                                            if (data != null) {
                                                // The next chapter's images are appended below the
                                                // current ones. fromindex still refers to the
                                                // chapter where this list started.
                                                mImgAdapter.addData(data);

                                                mImgAdapter.loadMoreComplete();


                                            }
                                            // The title switches to the new chapter even when its
                                            // load returned null.
                                            mToolbar.setTitle(title);
                                        }
                                    });
                                }
                            }).start();


                        } else {
                            mImgAdapter.setFooterView(LayoutInflater.from(getApplicationContext()).inflate(R.layout.footer_loadover, mReadRecyclerView, false));
                            mImgAdapter.loadMoreEnd(true);
                        }
                    }


                }
            }

            // Runs on the UI thread right after the worker is started, so it sees pagecount from
            // loads that have already finished, not from the one just begun.
            if (pagecount > 3) {
                //没有更多了
                mImgAdapter.setFooterView(LayoutInflater.from(getApplicationContext()).inflate(R.layout.footer_loadover, mReadRecyclerView, false));
                mImgAdapter.loadMoreEnd(true);
            }


        }, mReadRecyclerView);
        mImgAdapter.setLoadMoreView(new CustomLoadMoreView());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.readmenu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Only the default_browser item is handled; it opens the current page url. The method
        // returns false in every case.
        switch (item.getItemId()) {
            case R.id.default_browser:
                SmallUtils.getInstance().openBrowser(url, getApplicationContext());
                break;
        }
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // 在onDestroy中进行解绑
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: " + upTitle + this.qzSourcesName + selindex);
        // Records selindex as progress for this title and source. The returned value is only
        // logged.
        Log.d(TAG, "onDestroy: " + SQLiteUtils.getInstance().updateFavoriteByTitle(upTitle, this.qzSourcesName, selindex));

        // The chapter Vector comes from the event, and the sort button reverses it in place. It is
        // turned back to forward order here when the stored sort is NEGATIVE.
        if (NEGATIVE.equals(SharedPreferencesUtils.readDataSort(Objects.requireNonNull(getApplicationContext())))) {
            if (mMenuDataEntity != null) {
                Collections.reverse(mMenuDataEntity);

            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // After onPause turned the list back, it is reversed again to match the stored NEGATIVE.
        if (NEGATIVE.equals(SharedPreferencesUtils.readDataSort(getApplicationContext())) && mMenuDataEntity != null) {
            Collections.reverse(mMenuDataEntity);
            mMenuAdapter.notifyDataSetChanged();
        }
    }

    //读取assets中的js
    private String loadJs(String fileName) {
        // Returns null when the asset cannot be opened. The IOException is printed and not
        // rethrown.
        try {
            return ReadFile(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    private Scanner scanner;

    /**
     * The \A delimiter matches only at the start of input, so next() returns the whole stream as
     * one token. Closing the scanner also closes the asset stream.
     */
    protected String ReadFile(String fileName) throws IOException {
        InputStream inputStream = getAssets().open(fileName);
        scanner = new Scanner(inputStream, "UTF-8");

        String buffer = scanner.useDelimiter("\\A").next();
        scanner.close();
        return buffer;
    }

    private int readIndex;

    /**
     * 执行js，返回图片列表
     *
     * @param jsCode     js代码
     * @param jsFuncName 运行的js函数名
     * @return 图片列表
     */
    public List<SimpleBean> runScript(String jsCode, String jsFuncName, Object[] jsParas, String html,String qzReadHost,String referer) {
        // Evaluates jsCode in a fresh Rhino scope containing the helper functions and the page
        // html, calls jsFuncName, and converts the result into SimpleBeans. Failures in evaluation
        // or in the call are logged, and leave the list empty.
        List<SimpleBean> mdata = new ArrayList<>();
        // Beans from an array result carry imageStr. It is the host, unless the host contains
        // {QZLink}; then the referer argument is used, which getImagList fills with the page url.
        String imageStr = qzReadHost;
        if (qzReadHost != null){
            if (qzReadHost.indexOf("{QZLink}")!=-1){
                imageStr = referer;
            }
        }
        // Context.enter binds a context to this thread and must be matched by the Context.exit in
        // the finally block. Optimization level -1 selects Rhino's interpreter, which needs no
        // generated bytecode.
        Context cx = Context.enter();
        cx.setOptimizationLevel(-1);
        // The class shutter answers false for every class name, so scripts cannot reach Java
        // classes by name. They can only call the functions registered below.
        cx.setClassShutter(fullClassName -> false);
        try {
            Scriptable scope = cx.initStandardObjects();
            // Each name must match a public static method of this class with exactly these
            // parameter types. Otherwise defineScriptFunction logs the NoSuchMethodException and
            // the script has no such function.
            defineScriptFunction(scope, "loadUrl", String.class);
            defineScriptFunction(scope, "logd", String.class);
            defineScriptFunction(scope, "aes", String.class, String.class, String.class, String.class);
            defineScriptFunction(scope, "getPostbyJS", String.class, String.class);
            defineScriptFunction(scope, "getXpathbyJS", String.class, String.class);
            // Global read by the ATOB script.
            ScriptableObject.putProperty(scope, "base64hash", "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/");

            // The fetched page is exposed to scripts as the global html, in addition to any call
            // arguments.
            ScriptableObject.putProperty(scope, "html", Context.toString(html));

            try {
                // A syntax error is only logged, and the function lookup below still runs against
                // whatever the scope holds.
                cx.evaluateString(scope, jsCode, "MainActivity", 1, null);
            } catch (EvaluatorException e) {
                LogUtil.info("轻舟执行js错误", "错误内容" + e.toString());
            }

            Function jsFunction = null;

            try {
                // When the name is undefined, Rhino returns its NOT_FOUND marker, which is not a
                // Function. The cast then throws, and jsFunction stays null.
                jsFunction = (Function) scope.get(jsFuncName, scope);
            } catch (ClassCastException e) {
                LogUtil.info("轻舟执行js错误", "错误内容" + e.toString());
            }
            Object jsResult = null;
            if (jsFunction != null) {
                try {
                    // The scope serves as both the enclosing scope and this. Errors thrown by the
                    // script are logged and leave jsResult null.
                    jsResult = jsFunction.call(cx, scope, scope, jsParas);

                } catch (StackOverflowError e) {
                    LogUtil.info("轻舟执行js错误", "错误内容" + e.toString());
                } catch (JavaScriptException e) {
                    LogUtil.info("轻舟执行js错误", "错误内容" + e.toString());
                } catch (WrappedException e) {
                    LogUtil.info("轻舟执行js错误", "错误内容" + e.toString());
                } catch (EcmaError e) {
                    LogUtil.info("轻舟执行js错误", "错误内容" + e.toString());
                }
            }
            // A null result gives an empty list. A string, a wrapped Java object or a plain object
            // gives one bean holding its string value, without imageStr. An array gives one bean
            // per element.
            if (jsResult == null) {
                return mdata;
            }
            if (jsResult instanceof java.lang.String) {
                SimpleBean bean = new SimpleBean();
                bean.setContent((String) jsResult);
                mdata.add(bean);
                return mdata;
            }
            if (jsResult instanceof org.mozilla.javascript.NativeJavaObject) {
                SimpleBean bean = new SimpleBean();

                // Converts the wrapped value to a string through Rhino's default-value hint.
                bean.setContent((String) ((NativeJavaObject) jsResult).getDefaultValue(String.class));
                mdata.add(bean);
                return mdata;
            }
            if (jsResult instanceof NativeObject) {

                SimpleBean bean = new SimpleBean();

                bean.setContent((String) ((NativeObject) jsResult).getDefaultValue(String.class));
                mdata.add(bean);
            } else if (jsResult instanceof NativeArray) {
                NativeArray jsResultArray = (NativeArray) jsResult;
                if (jsResultArray != null) {
                    if (jsResultArray.size() > 0) {
                        Log.d("js获取的图片 js", "" + jsResultArray.size());

                        for (int i = 0; i < jsResultArray.size(); i++) {
                            try {
                                Log.d("js获取的图片 js", jsResultArray.get(i).toString());
                                String url = jsResultArray.get(i).toString();
                                // Strips every backslash, for example img\/1.jpg becomes
                                // img/1.jpg.
                                if (url.indexOf("\\") != -1) {
                                    url = url.replaceAll("\\\\", "");
                                }
                                SimpleBean bean = new SimpleBean();
                                bean.setContent(url);
                                bean.setImageStr(imageStr);
                                mdata.add(bean);

                            } catch (NullPointerException e) {
                                continue;
                            }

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
     * FunctionObject requires a static method. Only public methods are found by getMethod, so each
     * exported helper below is public static.
     */
    private static void defineScriptFunction(Scriptable scope, String name, Class<?>... parameterTypes) {
        try {
            Method method = Img2Activity.class.getMethod(name, parameterTypes);
            ScriptableObject.putProperty(scope, name, new FunctionObject(name, method, scope));
        } catch (NoSuchMethodException e) {
            LogUtil.info("轻舟执行js错误", "错误内容" + e.toString());
        }
    }

    //js请求url
    public static String loadUrl(String url) {

        // The response body is returned to the script as-is.
        return NetUtils.getInstance().getRequest(url, "1");
    }

    public static String getPostbyJS(String url, String data) {
        // postdata must be a JSON object string, whose fields become the POST form map.
        HashMap map = JSON.parseObject(data, HashMap.class);

        return NetUtils.getInstance().requestPost(url, map, null, "3");
    }

    public static String getXpathbyJS(String html, String xpath) {
        // Returns the first match as a string. An empty string comes back when nothing matches or
        // the XPath fails to parse.
        JXDocument doc = JXDocument.create(html);
        List<Object> jxNodes = null;
        try {
            jxNodes = doc.sel(xpath);
        } catch (XpathSyntaxErrorException e) {

        }
        if (jxNodes != null && !jxNodes.isEmpty()) {
            return jxNodes.get(0).toString();
        } else {
            return "";
        }

    }

    /**
     * Delegates to AESUtil. Any exception is printed and yields an empty string, so scripts never
     * receive a Java exception from this call.
     */
    public static String aes(String data, String key, String iv, String isgbk) {
        try {
            return AESUtil.decryptAES(data, key, iv, isgbk);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void logd(String logcontent) {
        LogUtil.info("轻舟调试js", "log为" + logcontent);

    }

    /**
     * Called on worker threads because both paths do network I/O. On the script path, a null page
     * fetch returns an empty list rather than null.
     */
    final List<SimpleBean> getImagList() {
        List<SimpleBean> values = new ArrayList<>();
        if (contentXpath.indexOf("getQZImgList") != -1) {//js处理
            Log.d(TAG, "firstLoadData: 使用新的方式执行js");
            String html = NetUtils.getInstance().getRequest(url, readCharset);
            if (html != null) {
                LogUtil.info("轻舟获取图片", "gg" + html);
                //值传过去
                String newjs = JS_CALL_JAVA_FUNCTION + ATOB + loadJs("real_library/cryptojs.js") + ";" + contentXpath;
                // getQZImgList is called with no arguments and reads the global html. The url is
                // passed as the referer for image beans.
                values = runScript(newjs, "getQZImgList", new String[]{}, html,readHost,url);
                LogUtil.info("执行js", "结果" + values.size());
            } else {
                LogUtil.info("轻舟获取图片", "gg" + url);
            }
        } else {//xpath处理
            values = ReadModeUtils.getContent2(url, contentXpath, readHost, readCharset, content, qzReadAjax, getApplicationContext());
        }
        return values;
    }


}
