/*
 * Shows a withdrawal screen that loads the user's task info to display an amount, and sends a
 * withdraw request when the rl_wx_friends row is tapped. Both network calls are RxJava
 * subscriptions whose Disposables are handed to BaseActivity's addDisposable. onCreate runs
 * initView before getTomato, because the task-info callback writes into tvMoney, which is only
 * assigned in initView.
 */
package com.misaren.tomatoaspect.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.activity.base.BaseActivity;
import com.misaren.tomatoaspect.data.repository.PostsRepository;
import com.misaren.tomatoaspect.data.user.TaskInfo;
import com.misaren.tomatoaspect.net.ResponseWrapper;
import com.misaren.tomatoaspect.utils.LogHelper;
import com.misaren.tomatoaspect.utils.ToastUtils;
import com.misaren.tomatoaspect.utils.Utils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class WxReflectActivity extends BaseActivity {

    private TextView tvRecording,tvMoney;
    private RelativeLayout rlWxFriends;


    /**
     * A true result from Utils.loginIfNeed stops the launch, so no Intent is built or started in
     * that case.
     */
    public static void start(Context context) {
        if (!Utils.loginIfNeed(context)) {
            Intent starter = new Intent(context, WxReflectActivity.class);
            context.startActivity(starter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_reflect);
        // Must run before getTomato: it assigns tvMoney, which the task-info callback writes into.
        initView();
        setToolbar("兑换提现");
        getTomato();
        tvRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    private void initView() {
        tvRecording =findViewById(R.id.tv_recording);
        tvMoney =findViewById(R.id.tv_money);
        rlWxFriends =findViewById(R.id.rl_wx_friends);
        rlWxFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap sends a new withdraw request with the same fixed arguments. Success
                // shows only a toast and does not reload the amount in tvMoney.
                Disposable disposable = PostsRepository.withdraw("1","张三").subscribe(new Consumer<ResponseWrapper>() {
                    @Override
                    public void accept(ResponseWrapper responseWrapper) {
                        ToastUtils.show("提现成功");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        ToastUtils.show(throwable.getMessage());
                        LogHelper.e("error",throwable);
                    }
                });
                // The withdraw subscription goes to the same BaseActivity addDisposable path that
                // getTomato uses.
                addDisposable(disposable);
            }
        });
    }

    public void getTomato() {
        Disposable disposable =
                PostsRepository.getTaskInfo().subscribe(new Consumer<TaskInfo>() {
                    @Override
                    public void accept(TaskInfo taskInfo) {
                        // The tomato count is divided by 1000 before the 元 suffix is added. With
                        // an integer count, 2500 gives 2元, because the remainder is dropped.
                        tvMoney.setText((taskInfo.getTomato() / 1000)+"元");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Unlike the withdraw error path, this passes the Throwable itself to
                        // ToastUtils.show, not its message.
                        ToastUtils.show(throwable);
                        LogHelper.e("error",throwable);
                    }
                });
        addDisposable(disposable);
    }
}
