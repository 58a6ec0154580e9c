/*
 * Lets the user search posts by keyword, listing up to five stored past queries until a search
 * runs. One RecyclerView carries two adapters in turn. setHistoryView installs a history adapter
 * with a header label and a clear-button footer, and search swaps in a paged posts adapter built
 * by getLoad. Pages are requested by setSearchData, which reads the text field and mPage at call
 * time. Each new query is stored once in the local ORM store, and tapping a history row runs it
 * again.
 */
package com.misaren.tomatoaspect.activity.mine;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.nukc.recycleradapter.ItemWrapper;
import com.github.nukc.stateview.StateView;
import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.activity.base.BaseActivity;
import com.misaren.tomatoaspect.activity.general.WebViewCommentActivity;
import com.misaren.tomatoaspect.adapter.SearchAdapter;
import com.misaren.tomatoaspect.adapter.base.WrapperAdapter;
import com.misaren.tomatoaspect.data.LocalDataSource;
import com.misaren.tomatoaspect.data.repository.PostsRepository;
import com.misaren.tomatoaspect.data.wordpress.PostsBean;
import com.misaren.tomatoaspect.data.wordpress.SearchBean;
import com.misaren.tomatoaspect.data.wordpress.SearchHistory;
import com.misaren.tomatoaspect.holder.PostGalleryHolder;
import com.misaren.tomatoaspect.holder.PostHolder;
import com.misaren.tomatoaspect.holder.PostImageHolder;
import com.misaren.tomatoaspect.holder.PostVideoHolder;
import com.misaren.tomatoaspect.interfaces.OnPostListener;
import com.misaren.tomatoaspect.listener.OnclickRefreshListener;
import com.misaren.tomatoaspect.utils.LogHelper;
import com.misaren.tomatoaspect.utils.ToastUtils;
import com.misaren.tomatoaspect.utils.Utils;
import com.misaren.tomatoaspect.view.SimpleDividerDecoration;
import com.misaren.tomatoaspect.view.video.NiceVideoPlayerManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchActivity extends BaseActivity {
    private AppCompatEditText mEdSearch;
    private Button mBtnSearch;

    /**
     * Last page number asked for. search sets it to 0 and onLoadMore raises it to 1 before the
     * first request, so the result handler treats 1 as the first page.
     */
    private int mPage;

    /**
     * Replaced by a new instance on every search, so it only holds rows of the current query.
     */
    private WrapperAdapter<PostsBean> mWrapperAdapter;

    private RecyclerView mRecycler;
    private StateView stateView;
    private SearchAdapter searchAdapter;
    /**
     * recyclerViewAddView overwrites this with a new button on each call, so listeners must be set
     * after that call.
     */
    private Button button;

    private OnPostListener mOnPostListener = new OnPostListener() {
        @Override
        public void onPostClick(int position) {
            // getItem may give null, hence the guard. The comment page gets the first image, or an
            // empty string when the post has none, plus the abstract and id.
            PostsBean post = mWrapperAdapter.getItem(position);
            if (post != null) {
                WebViewCommentActivity.start(SearchActivity.this, post.getUrl(), post.getImages()!=null&&post.getImages().size()!=0?post.getImages().get(0):"",post.getAbstractX(), post.getId(), true);
            }
        }
    };

    /**
     * The context must be an Activity, because it is cast after startActivity to apply the fade
     * transition.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        setToolbar("搜索");

        mEdSearch = (AppCompatEditText) findViewById(R.id.ed_search);
        mBtnSearch = (Button) findViewById(R.id.btn_search);
        mRecycler = (RecyclerView) findViewById(R.id.recycler);

        stateView = StateView.inject(this, true);
        setHistoryView();
        setListener();
    }

    /**
     * Builds a fresh paged adapter and sets it on the recycler, replacing whatever adapter was
     * there, either the history list or earlier results.
     */
    private void getLoad() {
        mWrapperAdapter = new WrapperAdapter<PostsBean>(mOnPostListener) {
            @Override
            public ItemWrapper getItemHolder(int position) {
                PostsBean post = getItem(position);
                // post must be non-null here. Video wins over images. Exactly 1 image gives the
                // image layout and exactly 3 gives the gallery. 2, 4 or more, or no images fall
                // back to the plain post layout.
                return post.getHas_video() ?
                        new ItemWrapper(R.layout.item_post_video, PostVideoHolder.class)
                        :
                        (post.getImages() != null && post.getImages().size() != 0) ?
                                    (post.getImages().size()==1 ?
                                            new ItemWrapper(R.layout.item_post_image, PostImageHolder.class)
                                            :
                                            (post.getImages().size()==3 ?
                                                    new ItemWrapper(R.layout.item_post_gallery, PostGalleryHolder.class)
                                                    :
                                                    new ItemWrapper(R.layout.item_post, PostHolder.class)))
                                :
                                new ItemWrapper(R.layout.item_post, PostHolder.class);

            }

            @Override
            public void onLoadMore() {
                // The page goes up before the request, and the error handler steps it back if a
                // later page fails.
                mPage++;
                setSearchData();
            }
        };
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mRecycler.setAdapter(mWrapperAdapter);
    }

    private void setSearchData() {
        // The query comes from the field at request time, not from the text passed to search, so
        // later pages follow whatever the field holds then.
        Disposable disposable = PostsRepository.search(mEdSearch.getText().toString(), mPage)
                .flatMap(new Function<SearchBean, ObservableSource<List<PostsBean>>>(){

                    @Override
                    public ObservableSource<List<PostsBean>> apply(SearchBean searchBean) throws Exception {
                        return Observable.just(searchBean.getPosts());
                    }
                })
                .subscribe(new Consumer<List<PostsBean>>() {
                    @Override
                    public void accept(List<PostsBean> posts) throws Exception {
                        stateView.showContent();
                        // For the first page, an empty result shows the empty screen and a
                        // non-empty one replaces the list via refresh.
                        if (mPage == 1) {
                            if (posts.size() == 0) {
                                stateView.showEmpty();
                            } else {
                                mWrapperAdapter.refresh(posts);
                            }
                        } else {
                            // An empty later page turns load-more off, and addAll still runs with
                            // the empty list.
                            if (posts.size() == 0) {
                                mWrapperAdapter.setLoadMoreEnabled(false);
                            }

                            mWrapperAdapter.addAll(posts);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed later page is stepped back so the next load-more asks for it
                        // again: page 3 fails, mPage becomes 2, and the next onLoadMore asks for
                        // 3. Page 1 is kept, so retry re-requests page 1.
                        if (mPage > 1) {
                            mPage--;
                        }
                        LogHelper.e("error", throwable);
                        ToastUtils.show(throwable);
                        // With no rows, the whole-screen retry view is shown. Otherwise the
                        // existing rows stay and the adapter is told through isLoadFailed.
                        if (mWrapperAdapter.getCount() == 0) {
                            stateView.showRetry();
                        } else {
                            mWrapperAdapter.isLoadFailed();
                        }
                    }
                });
        addDisposable(disposable);
    }

    private void setHistoryView() {
        List<SearchHistory> histories = new LocalDataSource().getmLiteOrm().query(SearchHistory.class);
        // Reversing before taking five shows the rows the store returns last, at positions 0 to 4.
        // The loop walks every row but adds only indexes below 5.
        Collections.reverse(histories);

        searchAdapter = new SearchAdapter(new ArrayList<>());
        for(int i=0;i<histories.size();i++) {
            if(i<5) {
                searchAdapter.add(i, histories.get(i));
            }
        }

        // The divider decoration is added only here. It stays on the recycler when getLoad later
        // swaps adapters.
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mRecycler.addItemDecoration(new SimpleDividerDecoration(this));
        mRecycler.setAdapter(searchAdapter);
        // Must come before button.setOnClickListener below, since this call creates that button.
        recyclerViewAddView();
        searchAdapter.setOnclickRefreshListener(new OnclickRefreshListener() {
            @Override
            public void onClick(int position, Object object) {
                SearchHistory history = (SearchHistory) object;
                // The field must hold the query because setSearchData reads it from there. The
                // cursor is moved to the end of the text.
                mEdSearch.setText(history.getContent());
                mEdSearch.setSelection(history.getContent().length());
                Utils.closeKeybord(mEdSearch, SearchActivity.this);
                search(history.getContent());
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept so the OK handler can attach this same listener to the replacement button.
                final View.OnClickListener clear = this;
                new AlertDialog.Builder(SearchActivity.this).setMessage("是否清空历史记录?")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                // Deletes every stored history row. It then shows a new empty
                                // adapter and rebuilds its header and footer, which replaces the
                                // button field with a new button that clears in the same way.
                                new LocalDataSource().getmLiteOrm().delete(SearchHistory.class);
                                searchAdapter = new SearchAdapter(new ArrayList<>());
                                mRecycler.setAdapter(searchAdapter);
                                recyclerViewAddView();
                                button.setOnClickListener(clear);
                                ToastUtils.show("已清空");
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops any playing video.
        NiceVideoPlayerManager.instance().stop();
    }

    /**
     * setBackground needs API 16, hence TargetApi. Each call adds a header label and a footer
     * button to the current searchAdapter and overwrites the button field. Margins are raw pixels:
     * 70 left, 20 top.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void recyclerViewAddView() {
        TextView textView = new TextView(this);
        textView.setText("最近搜索");
        textView.setTextColor(getResources().getColor(R.color.divider_color));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(70,20,0,0);
        textView.setLayoutParams(layoutParams);
        searchAdapter.addHeaderView(textView);

        button = new Button(this);
        button.setText("清空历史记录");
        button.setTextColor(getResources().getColor(R.color.blue));
        button.setBackground(null);
        RelativeLayout.LayoutParams layoutParamsBtn = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        button.setLayoutParams(layoutParamsBtn);
        button.setGravity(Gravity.CENTER_HORIZONTAL);
        searchAdapter.addFooterView(button);
    }

    private void setListener() {
        stateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                // Retries the current mPage, which is still 1 after a first-page failure.
                setSearchData();
            }
        });
        mEdSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled and consumed. Other actions return
                // false and get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // search
                    Utils.closeKeybord(mEdSearch, SearchActivity.this);
                    search(v.getText().toString());
                    return true;
                }
                return false;
            }
        });

        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.closeKeybord(mEdSearch, SearchActivity.this);
                search(mEdSearch.getText().toString());
            }
        });
    }

    /**
     * Empty text only shows a toast. Otherwise this shows loading, installs a fresh posts adapter
     * and records the query. No request is sent here, because pages are fetched through
     * onLoadMore.
     */
    private void search(String text) {
        if (TextUtils.isEmpty(text)) {
            ToastUtils.show("请输入搜索内容");
        } else {
            stateView.showLoading();
            // a new search asks for its own first page
            mPage = 0;
            getLoad();

            // Scans every stored row for an exact, case-sensitive match and saves the query only
            // when none matches, so repeated searches add no duplicate rows.
            boolean isExist = false;
            List<SearchHistory> histories = new LocalDataSource().getmLiteOrm().query(SearchHistory.class);
            if(histories.size()!=0) {
                for (int i = 0; i < histories.size(); i++) {
                    if (histories.get(i).getContent().equals(text)) {
                        isExist = true;
                    }
                }
            }
            if(!isExist) {
                new LocalDataSource().getmLiteOrm().save(new SearchHistory(text));
            }
        }
    }
}
