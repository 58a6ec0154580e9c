/*
 * Binds a list of Comment items of three view types: 1 is a comment row, 2 is a native express ad,
 * and 3 is an empty layout with nothing bound. For comment rows, isReplay picks between two
 * behaviours. When it is true, a tap opens a bottom reply dialog, and a like rewrites the row in
 * place through setNewData. When it is false, a tap opens CommentActivity, and a like is broadcast
 * as an UpdateCommentEvent on RxBus. Every like and reply request carries pid, and its
 * subscription is added to the CompositeDisposable passed in by the caller.
 */
package com.misaren.tomatoaspect.adapter;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.activity.mine.CommentActivity;
import com.misaren.tomatoaspect.data.repository.PostsRepository;
import com.misaren.tomatoaspect.data.user.Comment;
import com.misaren.tomatoaspect.event.UpdateCommentEvent;
import com.misaren.tomatoaspect.net.ResponseWrapper;
import com.misaren.tomatoaspect.utils.LogHelper;
import com.misaren.tomatoaspect.utils.RxBus;
import com.misaren.tomatoaspect.utils.TimeUtils;
import com.misaren.tomatoaspect.utils.ToastUtils;
import com.misaren.tomatoaspect.utils.Utils;
import com.misaren.tomatoaspect.utils.app.GlideUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class CommentAdapter extends BaseMultiItemQuickAdapter<Comment, BaseViewHolder> {
    /**
     * Post id sent with every thumbUp and posReplyReply call. It is fixed at construction.
     */
    private int pid;
    /**
     * Supplied by the caller. Each like and reply subscription is added here, but the ad-click
     * subscription is not.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Parent comment whose reply count is raised by one and broadcast after a reply is posted from
     * the dialog.
     */
    private final Comment mMainComment;
    /**
     * Chooses the comment-row behaviour: true gives the reply dialog and in-place likes, false
     * gives CommentActivity and like events on RxBus.
     */
    private boolean isReplay;


    /**
     * Maps each item type to its layout, so a Comment's getItemType must be 1, 2 or 3. The
     * callbacks below reset items to 1 for this reason before putting them back in the list.
     */
    public CommentAdapter(List<Comment> data, Comment mainComment, int pid, CompositeDisposable compositeDisposable, boolean isReplay) {
        super(data);
        this.mMainComment = mainComment;
        this.compositeDisposable = compositeDisposable;
        this.pid = pid;
        this.isReplay = isReplay;
        this.addItemType(1, R.layout.item_comment);
        this.addItemType(2, R.layout.item_express_ad_comment);
        this.addItemType(3, R.layout.subscribe_list_empty_view);
    }

    @Override
    protected void convert(final BaseViewHolder baseViewHolder, final Comment mComment) {
        if (baseViewHolder.getItemViewType() == 1) {

            GlideUtils.cropCircleLoadImageView(mContext,mComment.getFrom_user_avatar(), (ImageView) baseViewHolder.getView(R.id.ivAvatar));
            baseViewHolder.setText(R.id.ss_user, mComment.getFrom_user_nickname())
                    .setText(R.id.tvLikeCount, "" + mComment.getLikes());

            // The creation time is shown as text relative to today, through TimeUtils.fromToday.
            baseViewHolder.setText(R.id.tv_time, TimeUtils.fromToday(mComment.getCreate_time()));

            // The like icon follows isThumbs_up. Bounds are set by hand because
            // setCompoundDrawables, unlike the WithIntrinsicBounds variant, draws nothing for a
            // drawable without bounds.
            if (mComment.isThumbs_up()) {
                Drawable drawable = baseViewHolder.itemView.getContext().getResources().getDrawable(R.drawable.comment_like_icon_press);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                ((TextView) baseViewHolder.getView(R.id.tvLikeCount)).setCompoundDrawables(drawable, null, null, null);
            } else {
                Drawable drawable = baseViewHolder.itemView.getContext().getResources().getDrawable(R.drawable.comment_like_icon_night);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                ((TextView) baseViewHolder.getView(R.id.tvLikeCount)).setCompoundDrawables(drawable, null, null, null);
            }
            // Rows with reply_type 1 hide the like count and the reply link and ignore taps. Their
            // text takes the form 回复@nickname:content.
            if (mComment.getReply_type() == 1) {
                baseViewHolder.getView(R.id.tvLikeCount).setVisibility(View.GONE);

                String text = "回复@" + mComment.getTo_user_nickname() + ":" + mComment.getContent();
                SpannableStringBuilder builder = new SpannableStringBuilder(text);

                // The blue span starts at index 2 and ends at the length of 回复@ plus the nickname.
                // For a nickname Li, the text is 回复@Li:..., and the span 2..5 colours @Li.
                builder.setSpan(new ForegroundColorSpan(baseViewHolder.itemView.getContext().getResources().getColor(R.color.blue)), 2, ("回复@" + mComment.getTo_user_nickname().toString()).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView) baseViewHolder.getView(R.id.content)).setText(builder);
                baseViewHolder.getView(R.id.tv_reply).setVisibility(View.GONE);

                // A recycled holder may still carry a click listener from an earlier bind. Making
                // the view unclickable keeps taps from reaching that listener.
                baseViewHolder.itemView.setClickable(false);
            } else {
                // Clickability and visibility are restored here, because this holder may last have
                // shown a reply_type 1 row.
                baseViewHolder.itemView.setClickable(true);
                ((TextView) baseViewHolder.getView(R.id.content)).setText(mComment.getContent());
                baseViewHolder.getView(R.id.tv_reply).setVisibility(View.VISIBLE);
                baseViewHolder.getView(R.id.tvLikeCount).setVisibility(View.VISIBLE);

                // A positive count shows as, for example, 3条回复. Zero or less shows the plain 回复
                // label.
                if (mComment.getReply_count() > 0) {
                    baseViewHolder.setText(R.id.tv_reply, mComment.getReply_count() + "条回复");
                } else {
                    baseViewHolder.setText(R.id.tv_reply, "回复");
                }
                if (isReplay) {

                    baseViewHolder.getView(R.id.tvLikeCount).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Nothing is sent when loginIfNeed returns true. The same gate guards
                            // every tap handler in this adapter.
                            if (Utils.loginIfNeed(baseViewHolder.itemView.getContext()))
                                return;
                            // In this mode the like request also carries the comment's comment_id,
                            // beside pid and the row id.
                            Disposable disposable = PostsRepository.thumbUp(pid, mComment.getId(), mComment.getComment_id()).subscribe(new Consumer<ResponseWrapper>() {
                                @Override
                                public void accept(ResponseWrapper wrapper) {
                                    // These setters change the list item itself. The loop finds
                                    // the row by id and calls setNewData, which redraws the list
                                    // with the new like state. Likes go up by exactly one locally.
                                    mComment.setThumbs_up(true);
                                    mComment.setItemType(1);
                                    mComment.setLikes(mComment.getLikes() + 1);
                                    for (int i = 0; i < getData().size(); i++) {
                                        Comment item = getData().get(i);
                                        if (item.getId() == mComment.getId()) {
                                            List<Comment> mCOmentList = getData();
                                            mComment.setItemType(1);
                                            mCOmentList.set(i, mComment);
                                            setNewData(mCOmentList);
                                        }
                                    }

                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    ToastUtils.show(throwable.getMessage());
                                    LogHelper.e("error", throwable);
                                }
                            });
                            compositeDisposable.add(disposable);
                        }
                    });

                    // A tap on the row opens a bottom-anchored dialog for replying to this
                    // comment.
                    baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Utils.loginIfNeed(baseViewHolder.itemView.getContext()))
                                return;
                            final AlertDialog.Builder builder = new AlertDialog.Builder(baseViewHolder.itemView.getContext(),
                                    R.style.MyDialog);
                            View view = LayoutInflater.from(baseViewHolder.itemView.getContext())
                                    .inflate(R.layout.dialog_comment, null);

                            final EditText mEtContent = (EditText) view.findViewById(R.id.et_content);
                            Button mBtnRelease = (Button) view.findViewById(R.id.btn_release);

                            // The dialog is created first and then given the view, so window and
                            // view settings act on this one instance.
                            final AlertDialog myDialog = builder.create();
                            Window window = myDialog.getWindow();

                            myDialog.setView(view);
                            window.setGravity(Gravity.BOTTOM);
                            // The keyboard is requested in onShow, once the dialog's window exists
                            // and the EditText can take input.
                            myDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialog) {
                                    InputMethodManager imm = (InputMethodManager) baseViewHolder.itemView.getContext().getSystemService(baseViewHolder.itemView.getContext().INPUT_METHOD_SERVICE);
                                    imm.showSoftInput(mEtContent, InputMethodManager.SHOW_IMPLICIT);
                                }
                            });

                            mBtnRelease.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // TextUtils.isEmpty rejects only an empty string. Text made
                                    // only of spaces is still sent.
                                    if (TextUtils.isEmpty(mEtContent.getText().toString())) {
                                        ToastUtils.show("请输入内容");
                                        return;
                                    }
                                    // The reply request carries pid, the typed text, this
                                    // comment's id and its reply_id.
                                    Disposable disposable = PostsRepository.posReplyReply(pid, mEtContent.getText().toString(), mComment.getId(), mComment.getReply_id()).subscribe(new Consumer<Comment>() {
                                        @Override
                                        public void accept(Comment comment) {
                                            // Removes the placeholder row (type 3) so the new
                                            // reply does not sit beside the empty view.
                                            for (int i = 0; i < getData().size(); i++) {
                                                if (getData().get(i).getItemType() == 3) {
                                                    remove(i);
                                                }
                                            }
                                            // The returned comment is set to type 1 so it binds
                                            // with the comment layout, and it is inserted at the
                                            // top.
                                            comment.setItemType(1);
                                            addData(0, comment);
                                            notifyDataSetChanged();

                                            // The main comment's reply count goes up by one, and
                                            // the change is posted as an UpdateCommentEvent for
                                            // other listeners of RxBus.
                                            mMainComment.setItemType(1);
                                            // The count is raised locally by one on the shared
                                            // mMainComment object, and is not read back from the
                                            // server.
                                            mMainComment.setReply_count(mMainComment.getReply_count() + 1);
                                            RxBus.post(new UpdateCommentEvent(mMainComment));

                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) {
                                            LogHelper.e("error", throwable);
                                            ToastUtils.show(throwable.getMessage());
                                        }
                                    });
                                    compositeDisposable.add(disposable);
                                    // The dialog closes as soon as the request is subscribed,
                                    // before any result arrives. A failure then shows only a
                                    // toast.
                                    myDialog.dismiss();
                                }
                            });

                            myDialog.show();
                            //dialog的宽高必须要放在show之后，否则不起作用
                            android.view.WindowManager.LayoutParams params =
                                    window.getAttributes();
                            params.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
                            params.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
                            // Removing the decor view's padding lets the MATCH_PARENT width span
                            // the whole window.
                            myDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);

                            // Applies the edited width and height to the window that is already
                            // showing.
                            myDialog.onWindowAttributesChanged(params);
                        }
                    });

                } else {
                    // Outside replay mode, a tap opens CommentActivity with pid and this comment,
                    // instead of a dialog.
                    baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Utils.loginIfNeed(baseViewHolder.itemView.getContext()))
                                return;
                            CommentActivity.start(baseViewHolder.itemView.getContext(), pid, mComment);
                        }

                    });

                    baseViewHolder.getView(R.id.tvLikeCount).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Utils.loginIfNeed(baseViewHolder.itemView.getContext()))
                                return;
                            // This like request carries only pid and the comment id.
                            Disposable disposable = PostsRepository.thumbUp(pid, mComment.getId()).subscribe(new Consumer<ResponseWrapper>() {
                                @Override
                                public void accept(ResponseWrapper wrapper) {

                                    mComment.setThumbs_up(true);
                                    mComment.setItemType(1);
                                    mComment.setLikes(mComment.getLikes() + 1);
                                    // Here the like changes only the Comment object and posts an
                                    // event. setNewData is not called as in replay mode, so the
                                    // row is redrawn only when the list is bound again or an event
                                    // listener refreshes it.
                                    RxBus.post(new UpdateCommentEvent(mComment));
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    ToastUtils.show(throwable.getMessage());
                                    LogHelper.e("error", throwable);
                                }
                            });
                            compositeDisposable.add(disposable);
                        }
                    });
                }
            }

        } else if (baseViewHolder.getItemViewType() == 2) {
            // Each bind of an ad row builds a new NativeExpressAD and requests an ad into this
            // container.
            final ViewGroup container = (ViewGroup) baseViewHolder.getView(R.id.express_ad_container);
            ADSize adSize = new ADSize(ViewGroup.LayoutParams.MATCH_PARENT, 320);
            NativeExpressAD mADManager = new NativeExpressAD(baseViewHolder.itemView.getContext(), adSize, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID", new NativeExpressAD.NativeExpressADListener() {
                @Override
                public void onADLoaded(List<NativeExpressADView> list) {
                    // When an ad arrives, the container is made visible and any previous ad view
                    // is cleared. The first returned view is then added and rendered.
                    if (container.getVisibility() != View.VISIBLE) {
                        container.setVisibility(View.VISIBLE);
                    }
                    if (container.getChildCount() > 0) {
                        container.removeAllViews();
                    }
                    NativeExpressADView view = list.get(0);
                    container.addView(view);
                    view.render();
                }

                @Override
                public void onRenderFail(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADExposure(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADClicked(NativeExpressADView nativeExpressADView) {
                    // An ad click is reported only for a logged-in user, and its subscription is
                    // not added to compositeDisposable.
                    if (Utils.isLogin())
                        PostsRepository.clickAdvertising().subscribe(new Consumer<ResponseWrapper>() {
                            @Override
                            public void accept(ResponseWrapper responseWrapper) {
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                LogHelper.e("throwable", throwable);
                                ToastUtils.show(throwable.getMessage());
                            }
                        });
                }

                @Override
                public void onADClosed(NativeExpressADView nativeExpressADView) {
                    // Closing the ad removes its view and hides the container, so the row no
                    // longer shows an empty space.
                    if (container != null && container.getChildCount() > 0) {
                        container.removeAllViews();
                        container.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onNoAD(AdError adError) {

                }

                @Override
                public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

                }
            });
            // Video ads are set to play muted under auto-play policy 0.
            mADManager.setVideoOption(new VideoOption.Builder()
                    .setAutoPlayPolicy(0)
                    .setAutoPlayMuted(true)
                    .build());

            // Requests a single ad, matching onADLoaded, which uses only list.get(0).
            mADManager.loadAD(1);
        } else if (baseViewHolder.getItemViewType() == 3) {

        }

    }
}
