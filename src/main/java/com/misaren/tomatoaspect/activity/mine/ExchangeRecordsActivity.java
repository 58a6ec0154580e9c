/*
 * Lets a logged-in user turn tomato points into a WeChat cash withdrawal. getData builds the
 * selectable amounts from the stored first-withdrawal flag. getTomato fetches the tomato balance,
 * and both feed the submit button's state through the shared fields mMoneyEntity and mTomatoAll.
 * Submitting checks the real-name field and the stored phone and WeChat binding flags, and opens a
 * phone-binding dialog or a WeChat authorization when one is missing. RxBus events for a bind or a
 * WeChat login code lead to cash, which posts the withdrawal and then reloads the balance and the
 * amounts.
 */
package com.misaren.tomatoaspect.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.github.nukc.stateview.StateView;
import com.misaren.tomatoaspect.MainApp;
import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.activity.base.BaseActivity;
import com.misaren.tomatoaspect.adapter.MoneyAdapter;
import com.misaren.tomatoaspect.adapter.base.OnItemClickListener;
import com.misaren.tomatoaspect.data.repository.PostsRepository;
import com.misaren.tomatoaspect.data.user.Money;
import com.misaren.tomatoaspect.data.user.TaskInfo;
import com.misaren.tomatoaspect.data.user.UserInfoDetail;
import com.misaren.tomatoaspect.event.UpdateBindEvent;
import com.misaren.tomatoaspect.event.UpdateTomatoEvent;
import com.misaren.tomatoaspect.event.WXLoginEvent;
import com.misaren.tomatoaspect.net.ResponseWrapper;
import com.misaren.tomatoaspect.utils.LogHelper;
import com.misaren.tomatoaspect.utils.RxBus;
import com.misaren.tomatoaspect.utils.StringUtils;
import com.misaren.tomatoaspect.utils.ToastUtils;
import com.misaren.tomatoaspect.utils.Utils;
import com.misaren.tomatoaspect.utils.app.DialogUtils;
import com.misaren.tomatoaspect.utils.app.StorageHelper;
import com.misaren.tomatoaspect.view.LoadingDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class ExchangeRecordsActivity extends BaseActivity {

    private Button btnSubmit;
    private AppCompatEditText etName;
    private RecyclerView mRecyclerView;
    private TextView tvText;

    private MoneyAdapter mAdapter;

    //提现时的加载对话框
    private LoadingDialog dialog;
    //用户的积分数,用于实时切换状态
    private int mTomatoAll;
    // 获取的金额实体类
    private Money mMoneyEntity;
    /**
     * Shows the tomato cost of the selected amount, which is always the amount times 1000.
     */
    private TextView tvTomatoPoints;
    /**
     * Shows the user's total tomato balance; getTomato fills it and makes it visible.
     */
    private TextView tvTomatoPointsAll;

    //Loading.
    private StateView mStatView;

    /**
     * The activity is started only when Utils.loginIfNeed returns false; a true result launches
     * nothing here.
     */
    public static void start(Context context) {
        boolean willLogin = Utils.loginIfNeed(context);
        if (!willLogin) {
            Intent starter = new Intent(context, ExchangeRecordsActivity.class);
            context.startActivity(starter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_records);
        setToolbar("微信提现");
        // The loading view stays until getTomato reports success (showContent) or failure
        // (showRetry).
        mStatView = StateView.inject(this, true);
        mStatView.showLoading();

        // initView must run first because getData fills mAdapter and getTomato's callback writes
        // to the views it looks up. getData also sets mMoneyEntity synchronously, before the
        // asynchronous getTomato result reads it.
        initView();
        getData();
        getTomato();

        //设置主要功能操作
        setListener();
        // Both RxBus subscriptions go through addDisposable, like every request in this class.
        onUpdateBindEvent();

        onWXLoginEvent();
    }

    private void initView() {
        etName = (AppCompatEditText) findViewById(R.id.et_name);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        tvTomatoPoints = (TextView) findViewById(R.id.tv_tomato_points);
        tvText = (TextView) findViewById(R.id.tv_text);
        tvTomatoPointsAll = (TextView) findViewById(R.id.tv_tomato_points_all);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        // Amount cards are laid out in a two-column grid.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mAdapter = new MoneyAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // Rejects the whole inserted text when any of its characters fails StringUtils.isChinese.
        // Returning an empty string drops the insertion, while returning null keeps it unchanged,
        // so pasting a name mixed with one Latin letter inserts nothing. Deletions pass because
        // start equals end and the loop does not run.
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                boolean isChinese = false;
                for (int i = start; i < end; i++) {
                    isChinese = StringUtils.isChinese(source.charAt(i));

                    if (!isChinese) {
                        return "";
                    }
                }
                return null;
            }
        };

        // setFilters replaces the whole filter array, so any filters set on this field before are
        // dropped.
        etName.setFilters(new InputFilter[]{inputFilter});
    }

    /**
     * Rebuilds the amount list from scratch, and cash calls it again after a withdrawal, which
     * resets the selection to the default. If the stored profile still has the first-withdrawal
     * flag, the list is 1 (preselected), 10, 30 and 50; otherwise it is 10 (preselected), 30 and
     * 50. The preselected entry becomes mMoneyEntity and its cost is shown, e.g. 10 gives 10000.
     */
    public void getData() {
        List<Money> monies = new ArrayList<>();

        StorageHelper.getUserMsg();
        if (StorageHelper.getUserMsg().isFirst_withdraw()) {
            mMoneyEntity = new Money(1, true);
            tvTomatoPoints.setText(String.valueOf(mMoneyEntity.getMoney() * 1000));
            Money money10 = new Money(10, false);

            monies.add(mMoneyEntity);
            monies.add(money10);
        } else {
            mMoneyEntity = new Money(10, true);
            tvTomatoPoints.setText(String.valueOf(mMoneyEntity.getMoney() * 1000));
            monies.add(mMoneyEntity);
        }

        // 30 and 50 are offered in both cases, unselected.
        Money money30 = new Money(30, false);
        Money money50 = new Money(50, false);

        monies.add(money30);
        monies.add(money50);

        mAdapter.refresh(monies);
    }

    private void setListener() {
        mAdapter.setOnItemClickListener(new OnItemClickListener<Money>() {
            @Override
            public void onClick(Money money, final int position) {
                // The clicked Money becomes the amount that cash sends and that getTomato compares
                // against.
                mMoneyEntity = money;
                // Marks the clicked position as selected and clears every other, so the highlight
                // moves rather than accumulates.
                for (int i = 0; i < mAdapter.getDataList().size(); i++) {
                    if (position == i) {
                        mAdapter.getDataList().get(i).setSelect(true);
                    } else {
                        mAdapter.getDataList().get(i).setSelect(false);
                    }
                }
                //通知更新数据但无动画效果
                mAdapter.notifyDataSetChanged();

                //判断积分是否满足按钮
                if (mTomatoAll < (money.getMoney() * 1000) || mTomatoAll == 0) {
                    // The button is disabled when the balance is below the cost or is zero.
                    // mTomatoAll stays 0 until getTomato's first success, so any click before then
                    // disables it. Example: a balance of 25000 with 30 selected needs 30000 and is
                    // disabled, while with 10 selected (10000) it is enabled.
                    btnSubmit.setText("番茄不足");
                    btnSubmit.setClickable(false);
                    btnSubmit.setBackgroundDrawable(ContextCompat.getDrawable(ExchangeRecordsActivity.this, R.drawable.bg_select_round_gay));
                } else {
                    btnSubmit.setText("提现");
                    btnSubmit.setClickable(true);
                    btnSubmit.setBackgroundDrawable(ContextCompat.getDrawable(ExchangeRecordsActivity.this, R.drawable.bg_select_round));
                }

                // The cost display follows the clicked amount.
                tvTomatoPoints.setText(String.valueOf(money.getMoney() * 1000));
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty real name stops the submit and shows an error on the field instead.
                if (!TextUtils.isEmpty(etName.getText().toString())) {
                    //提现前先检查手机和微信的绑定状态
                    UserInfoDetail userInfoDetail = StorageHelper.getUserMsg();
                    // Phone binding is checked before WeChat binding, and cash runs here only when
                    // the stored profile has both. Otherwise the missing binding is started, and
                    // cash can run later through the UpdateBindEvent or WXLoginEvent subscriptions
                    // set up in onCreate.
                    if (!userInfoDetail.isPhone_is_bind()) {
                        DialogUtils.showBindPhoneDialog(ExchangeRecordsActivity.this, getCompositeDisposable());
                    } else if (!userInfoDetail.isWx_is_bind()) {
                        IWXAPI iwxapi = MainApp.getWxapi();
                        if (!iwxapi.isWXAppInstalled()) {
                            ToastUtils.show("您还未安装微信客户端");
                        } else {
                            // The auth request only opens WeChat; this screen acts on the result
                            // when a WXLoginEvent arrives through RxBus.
                            SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = "tomato";
                            iwxapi.sendReq(req);
                        }
                    } else {
                        cash();
                    }
                } else {
                    etName.setError("请输入真实姓名");
                }
            }
        });
    }

    //监听微信登录的回调事件,调用绑定方法
    private void onWXLoginEvent() {
        // Any WXLoginEvent on the bus binds its code to the account and, on success, starts the
        // withdrawal; a failed bind only shows a toast and logs.
        Disposable disposable = RxBus.register(WXLoginEvent.class)
                .subscribe(new Consumer<WXLoginEvent>() {
                    @Override
                    public void accept(WXLoginEvent wxLoginEvent) {
                        LogHelper.i("getCode", "ExchangeRecordsActivity");
                        // The inner bind request gets its own addDisposable so it is tracked
                        // together with the outer subscription.
                        Disposable disposable = PostsRepository.wxBind(wxLoginEvent.getCode())
                                .subscribe(new Consumer<ResponseWrapper>() {
                                    @Override
                                    public void accept(ResponseWrapper responseWrapper) {
                                        ToastUtils.show("已绑定");
                                        // After binding, cash sends whatever name and amount the
                                        // form currently holds.
                                        cash();
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) {
                                        ToastUtils.show(throwable);
                                        LogHelper.e("error", throwable);
                                    }
                                });
                        addDisposable(disposable);
                    }
                });
        addDisposable(disposable);
    }


    private void onUpdateBindEvent() {
        Disposable disposable = RxBus.register(UpdateBindEvent.class)
                .subscribe(new Consumer<UpdateBindEvent>() {
                    @Override
                    public void accept(UpdateBindEvent updateBindEvent) {
                        // Any UpdateBindEvent starts a withdrawal with the current form values.
                        cash();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        ToastUtils.show(throwable);
                        LogHelper.e("error", throwable);
                    }
                });
        addDisposable(disposable);
    }

    /**
     * Sends the selected amount as a plain number string, e.g. 10 becomes 10, together with the
     * entered name. A loading dialog is shown meanwhile, and both outcomes dismiss it.
     */
    private void cash() {
        dialog = new LoadingDialog(this);
        dialog.show();
        Disposable disposable = PostsRepository.withdraw(String.valueOf(mMoneyEntity.getMoney()), etName.getText().toString())
                .subscribe(new Consumer<ResponseWrapper>() {
                    @Override
                    public void accept(ResponseWrapper wrapper) {
                        dialog.dismiss();
                        ToastUtils.show(wrapper.getMsg());
                        // On success the first-withdrawal flag is cleared in the stored profile
                        // before getData runs. The 1 option therefore disappears and 10 becomes
                        // the default, and getTomato reloads the balance.
                        UserInfoDetail userInfoDetail = StorageHelper.getUserMsg();
                        userInfoDetail.setFirst_withdraw(false);
                        StorageHelper.saveUserMsg(userInfoDetail);
                        getTomato();
                        getData();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dialog.dismiss();
                        ToastUtils.show(throwable.getMessage());
                        LogHelper.e("error", throwable);
                    }
                });
        addDisposable(disposable);
    }

    /**
     * Fetches the balance and stores it in mTomatoAll, which item clicks compare against. This
     * path can only disable the button: when the balance covers the current cost, the button keeps
     * whatever state it had. Every success also posts an UpdateTomatoEvent with the balance for
     * other subscribers.
     */
    public void getTomato() {
        Disposable disposable = PostsRepository.getTaskInfo()
                .subscribe(new Consumer<TaskInfo>() {
                    @Override
                    public void accept(TaskInfo taskInfo) {
                        mStatView.showContent();
                        mTomatoAll = taskInfo.getTomato();
                        if (taskInfo.getTomato() < (mMoneyEntity.getMoney() * 1000) || taskInfo.getTomato() == 0) {
                            btnSubmit.setText("番茄不足");
                            btnSubmit.setClickable(false);
                            btnSubmit.setBackgroundDrawable(ContextCompat.getDrawable(ExchangeRecordsActivity.this, R.drawable.bg_select_round_gay));
                        }
                        tvTomatoPointsAll.setText(String.valueOf(taskInfo.getTomato()));
                        tvText.setVisibility(View.VISIBLE);
                        tvTomatoPointsAll.setVisibility(View.VISIBLE);
                        RxBus.post(new UpdateTomatoEvent(taskInfo.getTomato()));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // On failure the screen is left on the retry view, and the error is shown
                        // and logged.
                        mStatView.showRetry();
                        ToastUtils.show(throwable);
                        LogHelper.e("error", throwable);
                    }
                });
        addDisposable(disposable);
    }


}
