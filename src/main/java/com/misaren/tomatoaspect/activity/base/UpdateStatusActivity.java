/*
 * Passes every UpdateCommentEvent posted on RxBus to the subclass's updateStatus, for as long as
 * the activity's subscription lives. The subscription starts in onCreate after the base setup. It
 * is handed to addDisposable, so the base activity controls when it ends.
 */
package com.misaren.tomatoaspect.activity.base;

import android.os.Bundle;

import com.misaren.tomatoaspect.data.user.Comment;
import com.misaren.tomatoaspect.event.UpdateCommentEvent;
import com.misaren.tomatoaspect.utils.RxBus;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public abstract class UpdateStatusActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Disposable disposable = RxBus.register(UpdateCommentEvent.class).subscribe(new Consumer<UpdateCommentEvent>() {
            @Override
            public void accept(UpdateCommentEvent updateCommentEvent) {
                updateStatus(updateCommentEvent.getComment());
            }
        });
        addDisposable(disposable);
    }

    protected abstract void updateStatus(Comment comment);
}
