/*
 * Shows one comment with its replies. The comment passed to start is drawn as a list header, and
 * the replies under it are fetched page by page from PostsRepository.getReplies into a
 * CommentAdapter. onCreate reads the post id and comment from the intent, builds the header and
 * calls getComment for page 1; the adapter's load-more callback then advances mPage and calls
 * getComment again. Liking the comment or posting a reply calls PostsRepository, updates the
 * screen and mComment in place, and posts an UpdateCommentEvent on RxBus so listening activities
 * can refresh. Every subscription is passed to addDisposable.
 */
package com.misaren.tomatoaspect.activity.mine;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.activity.base.BaseActivity;
import com.misaren.tomatoaspect.activity.general.WebViewCommentActivity;
import com.misaren.tomatoaspect.adapter.CommentAdapter;
import com.misaren.tomatoaspect.data.repository.PostsRepository;
import com.misaren.tomatoaspect.data.user.Comment;
import com.misaren.tomatoaspect.data.user.CommentCount;
import com.misaren.tomatoaspect.event.UpdateCommentEvent;
import com.misaren.tomatoaspect.net.ResponseWrapper;
import com.misaren.tomatoaspect.utils.LogHelper;
import com.misaren.tomatoaspect.utils.RxBus;
import com.misaren.tomatoaspect.utils.ToastUtils;
import com.misaren.tomatoaspect.utils.Utils;
import com.misaren.tomatoaspect.utils.app.DialogUtils;
import com.misaren.tomatoaspect.utils.app.GlideUtils;
import com.misaren.tomatoaspect.view.SimpleDividerDecoration;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class CommentActivity extends BaseActivity {
    /**
     * 1-based page of replies last requested. Load-more raises it, and a failed later page lowers
     * it again so a retry asks for the same page.
     */
    private int mPage = 1;
    private CommentAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private TextView mWriteCommentLayout;
    /**
     * Post id from the intent, or -1 when the extra is missing; it is sent with every like, reply
     * and replies request.
     */
    private int mPid;
    private ImageView mActionRepost;
    /**
     * The comment being viewed; its likes, thumbs_up and reply_count are changed here and then
     * posted in an UpdateCommentEvent.
     */
    private Comment mComment;
    /**
     * Total reply count from the latest page response; only used in the toolbar title.
     */
    private int mCountAll;
    public static final String EXTRA_IS_PID = "extra_is_pid";
    public static final String EXTRA_COMMENT = "extra_comment";

    public static void start(Context context, int pid, Comment comment) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra(EXTRA_IS_PID, pid);
        intent.putExtra(EXTRA_COMMENT, comment);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        setToolbar("评论详情");
        mPid = getIntent().getIntExtra(EXTRA_IS_PID, -1);
        // onCreate reads mComment with no null check, so the activity must be started with a
        // comment extra, as start does.
        mComment = getIntent().getParcelableExtra(EXTRA_COMMENT);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mWriteCommentLayout = (TextView) findViewById(R.id.write_comment_layout);
        mActionRepost = (ImageView) findViewById(R.id.action_repost);
        List<Comment> mDatas = new ArrayList<>();
        // The adapter starts empty and is filled by getComment; it gets the parent comment, the
        // post id and the shared CompositeDisposable.
        mAdapter = new CommentAdapter(mDatas, mComment, mPid, getCompositeDisposable(), true);
        // The parent comment is a header view, so adapter data index 0 appears at list position 1,
        // which is why this class scrolls to position 1.
        final View headerView = View.inflate(this, R.layout.item_comment_replay, null);
        ImageView ivAvatar = headerView.findViewById(R.id.ivAvatar);
        TextView ssUser = headerView.findViewById(R.id.ss_user);
        TextView content = headerView.findViewById(R.id.content);
        TextView tvTime = headerView.findViewById(R.id.tv_time);
        final TextView tvLikeCount = headerView.findViewById(R.id.tvLikeCount);
        // Header views are filled once from mComment; later only the like label is changed, by the
        // like handler.
        GlideUtils.cropCircleLoadImageView(this, mComment.getFrom_user_avatar(), ivAvatar);
        ssUser.setText(mComment.getFrom_user_nickname());
        content.setText(mComment.getContent());
        tvTime.setText(mComment.getCreate_time());
        tvLikeCount.setText(String.valueOf(mComment.getLikes()));
        mAdapter.addHeaderView(headerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this));
        mRecyclerView.setAdapter(mAdapter);
        // Loads page 1 and installs the load-more listener that fetches later pages.
        getComment();
        // The icon shows whether the current user already liked the comment; bounds are set
        // because setCompoundDrawables draws nothing without them.
        if (mComment.isThumbs_up()) {
            Drawable drawable = getResources().getDrawable(R.drawable.comment_like_icon_press);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvLikeCount.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.comment_like_icon_night);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvLikeCount.setCompoundDrawables(drawable, null, null, null);
        }
        tvLikeCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success, the shown count and mComment.likes both go from n to n+1, e.g. 4 to
                // 5; the label is set before setLikes, so both use the old value plus one.
                // Failures only toast and log, and nothing on screen changes.
                Disposable disposable = PostsRepository.thumbUp(mPid, mComment.getId())
                        .subscribe(new Consumer<ResponseWrapper>() {
                            @Override
                            public void accept(ResponseWrapper responseWrapper) {
                                tvLikeCount.setText(String.valueOf(mComment.getLikes() + 1));
                                Drawable drawable = getResources().getDrawable(R.drawable.comment_like_icon_press);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                tvLikeCount.setCompoundDrawables(drawable, null, null, null);
                                mComment.setThumbs_up(true);
                                mComment.setLikes(mComment.getLikes() + 1);
                                // Subscribers such as UpdateStatusActivity subclasses receive the
                                // updated comment.
                                RxBus.post(new UpdateCommentEvent(mComment));
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                ToastUtils.show(throwable.getMessage());
                                LogHelper.e("error", throwable);
                            }
                        });
                addDisposable(disposable);
            }
        });
        mActionRepost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share data is read from static fields of WebViewCommentActivity, so it is
                // whatever that class last stored; this activity adds only mPid.
                DialogUtils.shareUDialog(CommentActivity.this, WebViewCommentActivity.mTitle, WebViewCommentActivity.mUrl,
                        WebViewCommentActivity.mImageUrl, WebViewCommentActivity.description, mPid,false);
            }
        });
        mWriteCommentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply dialog is built only when Utils.loginIfNeed returns false.
                if (!Utils.loginIfNeed(CommentActivity.this)) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(CommentActivity.this, R.style.MyDialog);
                    final LayoutInflater factory = LayoutInflater.from(CommentActivity.this);
                    final View view = factory.inflate(R.layout.dialog_comment, null);
                    final EditText mEtContent = view.findViewById(R.id.et_content);
                    final Button mBtnRelease = view.findViewById(R.id.btn_release);
                    final AlertDialog myDialog = builder.create();
                    Window window = myDialog.getWindow();
                    myDialog.setView(view);
                    // The dialog sits at the bottom of the screen; its width and padding are
                    // changed after show() below.
                    window.setGravity(Gravity.BOTTOM);
                    myDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            // The keyboard is requested in onShow so the edit text is already in a
                            // visible window.
                            inputManager.showSoftInput(mEtContent, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                    mBtnRelease.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only empty text is rejected; whitespace-only input passes
                            // TextUtils.isEmpty and is sent.
                            if (TextUtils.isEmpty(mEtContent.getText().toString())) {
                                ToastUtils.show("请输入内容");
                            } else {
                                // The dialog is dismissed right after subscribing, without waiting
                                // for the request, so on failure the typed text is gone and only a
                                // toast remains.
                                Disposable disposable = PostsRepository.posReply(mPid, mEtContent.getText().toString(), mComment.getId())
                                        .subscribe(new Consumer<Comment>() {
                                            @Override
                                            public void accept(final Comment comment) {
                                                // The placeholder only exists while the first page
                                                // is the only one loaded.
                                                if (mPage == 1) {
                                                    for (int i = 0; i < mAdapter.getData().size(); i++) {
                                                        if (mAdapter.getData().get(i).getItemType() == 3) {
                                                            mAdapter.remove(i);
                                                        }
                                                    }
                                                }
                                                // The new reply goes to data index 0, just below the
                                                // header, with item type 1 like loaded replies;
                                                // reply_count goes up by one and the change is
                                                // broadcast.
                                                mRecyclerView.smoothScrollToPosition(1);
                                                comment.setItemType(1);
                                                mAdapter.addData(0, comment);
                                                mComment.setReply_count(mComment.getReply_count() + 1);
                                                RxBus.post(new UpdateCommentEvent(mComment));
                                            }
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) {
                                                LogHelper.e("error", throwable);
                                                ToastUtils.show(throwable.getMessage());
                                            }
                                        });
                                addDisposable(disposable);
                                myDialog.dismiss();
                            }
                        }
                    });
                    myDialog.show();
                    // MATCH_PARENT width and zero decor padding make the dialog span the screen
                    // width; they are applied to the window after show().
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.getDecorView().setPadding(0, 0, 0, 0);
                    myDialog.onWindowAttributesChanged(params);
                    mRecyclerView.smoothScrollToPosition(1);
                }
            }
        });

    }

    /**
     * Requests page mPage of replies and appends it to the adapter. It is called once from
     * onCreate, then from the load-more callback, which increments mPage first. Each call sets the
     * load-more listener again.
     */
    public void getComment() {
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                mPage++;
                getComment();
            }
        }, mRecyclerView);
        Disposable disposable = PostsRepository.getReplies(mPid, mComment.getId(), mPage)
                .flatMap(new Function<CommentCount, ObservableSource<List<Comment>>>() {
                    @Override
                    public ObservableSource<List<Comment>> apply(CommentCount commentCount) {
                        // Each page response refreshes the count; when the count is 0 the title
                        // keeps its plain form.
                        mCountAll = commentCount.getCount();
                        if (mCountAll > 0) {
                            setToolbar("评论详情（" + mCountAll + "）");
                        }
                        return Observable.just(commentCount.getComments());
                    }
                })
                .subscribe(new Consumer<List<Comment>>() {
                    @Override
                    public void accept(List<Comment> comments) {
                        // Loaded replies get item type 1, the normal reply row.
                        for (int i = 0; i < comments.size(); i++) {
                            comments.get(i).setItemType(1);
                        }
                        // item type 3 is the placeholder shown when the first page is empty
                        if (mPage == 1 && comments.size() == 0) {
                            Comment c = new Comment();
                            c.setItemType(3);
                            comments.add(0, c);
                        }
                        mAdapter.addData(comments);
                        // Fewer than 10 items counts as the last page. A page of 7 replies calls
                        // loadMoreEnd; a full page of 10 calls loadMoreComplete, so scrolling can
                        // request mPage + 1. An empty first page arrives as the single
                        // placeholder, and load-more is then switched off instead of ended.
                        if (comments.size() < 10) {
                            boolean isShowNullView = false;
                            for (int i = 0; i < mAdapter.getData().size(); i++) {
                                if (mAdapter.getData().get(i).getItemType() == 3) {
                                    isShowNullView = true;
                                }
                            }
                            if (!isShowNullView) {
                                mAdapter.loadMoreEnd();
                            } else
                                mAdapter.setEnableLoadMore(false);
                        } else {
                            mAdapter.loadMoreComplete();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A failed later page rolls mPage back and marks load-more failed so the
                        // adapter can retry the same page; a failed first page only toasts and
                        // logs.
                        if (mPage > 1) {
                            mPage--;
                            mAdapter.loadMoreFail();
                        }
                        ToastUtils.show(throwable);
                        LogHelper.e("error", throwable);
                    }
                });
        addDisposable(disposable);
    }
}
