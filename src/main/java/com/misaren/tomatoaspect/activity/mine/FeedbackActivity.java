/*
 * Collects a feedback text and a QQ or phone contact and posts both through
 * PostsRepository.feedback. Launch goes through the same login check as ExchangeRecordsActivity.
 * The submit button's own label records a successful send and is used to stop repeat submissions.
 */
package com.misaren.tomatoaspect.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.activity.base.BaseActivity;
import com.misaren.tomatoaspect.data.repository.PostsRepository;
import com.misaren.tomatoaspect.net.ResponseWrapper;
import com.misaren.tomatoaspect.utils.LogHelper;
import com.misaren.tomatoaspect.utils.ToastUtils;
import com.misaren.tomatoaspect.utils.Utils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class FeedbackActivity extends BaseActivity {

    private EditText etContent;
    private EditText etPhone;
    private Button btnSubmit;

    /**
     * Opens only when Utils.loginIfNeed returns false.
     */
    public static void start(Context context) {
        boolean willLogin = Utils.loginIfNeed(context);
        if (!willLogin) {
            Intent starter = new Intent(context, FeedbackActivity.class);
            context.startActivity(starter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setToolbar("问题反馈");

        initView();
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击提交时判断
                submit();
            }
        });
    }

    /**
     * Checks run in order: the already-sent label, then empty content, then an empty contact, and
     * the request is made only when all three pass. The label changes only on a successful
     * response, so after a failure, or while a request is still pending, another click sends
     * again.
     */
    private void submit() {
        if (btnSubmit.getText().toString().equals("反馈已提交")) {
            ToastUtils.show("请不要重复提交");
        } else if (TextUtils.isEmpty(etContent.getText().toString())) {
            etContent.setError("请输入反馈内容");
        } else if (TextUtils.isEmpty(etPhone.getText().toString())) {
            etPhone.setError("请输入QQ/手机号码");
        } else {
            // The text colour changes as soon as the request starts, whether or not it later
            // succeeds.
            btnSubmit.setTextColor(getResources().getColor(R.color.white_f));
            Disposable disposable = PostsRepository.feedback(etPhone.getText().toString(), etContent.getText().toString())
                    .subscribe(new Consumer<ResponseWrapper>() {
                        @Override
                        public void accept(ResponseWrapper wrapper) {
                            ToastUtils.show("您的反馈我们已经收到");
                            // The first check in submit compares against this exact label, so the
                            // two strings must stay identical.
                            btnSubmit.setText("反馈已提交");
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

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void initView() {
        etContent = (EditText) findViewById(R.id.et_content);
        etPhone = (EditText) findViewById(R.id.et_phone);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
    }
}
