/*
 * Shows the signed-in user's profile and lets them edit it: avatar, nickname, sex, birthday, and
 * phone and WeChat binding. The displayed values come from the profile cached by StorageHelper.
 * Each edit sends a request through PostsRepository, and on success it updates the row text and
 * writes the changed field back into the cached profile. A new avatar goes through a storage
 * permission check, then the Matisse picker, then onActivityResult, then an upload. WeChat binding
 * takes two steps: onClick sends an auth request through the WeChat SDK, and a WXLoginEvent
 * received on RxBus later triggers the bind call. Every subscription is handed to addDisposable,
 * and one shared loading dialog brackets each request.
 */
package com.misaren.tomatoaspect.activity.mine;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.OptionPicker;
import cn.qqtheme.framework.picker.SexPicker;

import com.misaren.tomatoaspect.MainApp;
import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.activity.base.PermissionsActivity;
import com.misaren.tomatoaspect.activity.general.ImagePreviewActivity;
import com.misaren.tomatoaspect.data.repository.PostsRepository;
import com.misaren.tomatoaspect.data.user.ImagePath;
import com.misaren.tomatoaspect.data.user.UserInfoDetail;
import com.misaren.tomatoaspect.event.UpdateAvatarEvent;
import com.misaren.tomatoaspect.event.UpdateBindEvent;
import com.misaren.tomatoaspect.event.WXLoginEvent;
import com.misaren.tomatoaspect.net.ResponseWrapper;
import com.misaren.tomatoaspect.utils.FileUtils;
import com.misaren.tomatoaspect.utils.LogHelper;
import com.misaren.tomatoaspect.utils.RxBus;
import com.misaren.tomatoaspect.utils.ToastUtils;
import com.misaren.tomatoaspect.utils.app.DialogUtils;
import com.misaren.tomatoaspect.utils.app.GlideUtils;
import com.misaren.tomatoaspect.utils.app.MyGlideEngine;
import com.misaren.tomatoaspect.utils.app.StorageHelper;
import com.misaren.tomatoaspect.view.CustomDialog;
import com.misaren.tomatoaspect.view.LSettingItem;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Every clickable view uses this activity as its listener, and onClick sends each one to its
 * handler by view id.
 */
public class UserInfoActivity extends PermissionsActivity implements View.OnClickListener {

    private static final int RC_STORAGE_PERM = 124;
    /**
     * Request code for the Matisse picker, checked in onActivityResult to recognise a finished
     * image choice.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;

    /**
     * Shared by every network action. It is created in intiView, shown before a request starts,
     * and dismissed in both the success and the error callback.
     */
    private CustomDialog mLoadingDialog;

    //头像
    private RelativeLayout mRlAuthor;
    private ImageView mIvAuthor;
    //name
    private LSettingItem mItemName;
    //男女
    private LSettingItem mItemSex;
    //生日
    private LSettingItem mItemDate;
    //地区
    private LSettingItem mItemArea;
    //绑定手机号
    private LSettingItem mItemPhone;
    //绑定微信
    private LSettingItem mItemWx;
    //支付宝账号
    private LSettingItem mItemAliPay;
    public static void start(Context context) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        context.startActivity(intent);
    }

    /**
     * The order matters: intiView must run before initData, because initData writes into the views
     * and uploads use mLoadingDialog. The two RxBus subscriptions are made here so events arriving
     * while the screen exists are handled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        setToolbar("用户信息");
        intiView();
        initData();
        onWXLoginEvent();
        onUpdateBindEvent();
    }

    /**
     * Sex is encoded as 2 for female and anything else for male, so a cached 0 or 1 both show "男".
     * setSex writes the same encoding back.
     */
    private void initData() {
        UserInfoDetail user = StorageHelper.getUserMsg();
        mItemName.setRightText(user.getNickname());
        mItemSex.setRightText(user.getSex() == 2 ? "女" : "男");
        mItemDate.setRightText(user.getBirthday());
        GlideUtils.cropCircleLoadImageView(this, user.getAvatar(), mIvAuthor);
        mItemWx.setRightText(user.isWx_is_bind() ? "已绑定" : "点击绑定");
        mItemPhone.setRightText(user.isPhone_is_bind() ? "已绑定" : "点击绑定");
    }

    /**
     * The event's contents are ignored. Any UpdateBindEvent just marks the phone row as bound.
     */
    private void onUpdateBindEvent() {
        Disposable disposable = RxBus.register(UpdateBindEvent.class)
                .subscribe(new Consumer<UpdateBindEvent>() {
                    @Override
                    public void accept(UpdateBindEvent updateBindEvent) {
                        mItemPhone.setRightText("已绑定");
                    }
                });
        addDisposable(disposable);
    }

    /**
     * If both storage permissions are already held, the picker opens straight away. Otherwise
     * EasyPermissions asks for them, and after a grant it calls this method again through the
     * annotation.
     */
    @AfterPermissionGranted(RC_STORAGE_PERM)
    public void cameraTask() {
        String[] perms = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            selectImage();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera),
                    RC_STORAGE_PERM, perms);
        }
    }

    /**
     * Limits the choice to JPEG and PNG. The chosen URIs come back to onActivityResult under
     * REQUEST_CODE_CHOOSE.
     */
    private void selectImage() {

        Matisse.from(this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .countable(true)
                .theme(R.style.Matisse_Dracula)
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(new MyGlideEngine())
                .forResult(REQUEST_CODE_CHOOSE);
    }

    /**
     * Any result that is not a successful pick, including a cancelled one, falls into the else
     * branch. There the code re-checks storage access and shows a warning only if either
     * permission is still missing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            List<Uri> obtainResult = Matisse.obtainResult(data);
            // Only the first chosen image is uploaded. A null or empty result does nothing.
            if (obtainResult != null && obtainResult.size() > 0) {
                uploadFile(obtainResult.get(0));
            }
        } else {
            String[] perms = {READ_EXTERNAL_STORAGE,WRITE_EXTERNAL_STORAGE};
            boolean hasPerms = EasyPermissions.hasPermissions(this, perms);
            if (!hasPerms) {
                String permissionDeniedText = "获取权限失败，请允许相机和存储权限";
                ToastUtils.show(permissionDeniedText, Toast.LENGTH_LONG);
            }

        }
    }


    /**
     * 上传文件
     *
     * @param uri
     */
    private void uploadFile(Uri uri) {
        // The URI is turned into a file path before upload. On success the new avatar URL is
        // shown, broadcast and saved into the cached profile, so later screens read it.
        mLoadingDialog.show();
        Disposable disposable = PostsRepository
                .uploadImage(FileUtils.getRealPathFromUri(this, uri))
                .subscribe(new Consumer<ImagePath>() {
                    @Override
                    public void accept(ImagePath imagePath) {
                        mLoadingDialog.dismiss();
                        GlideUtils.cropCircleLoadImageView(UserInfoActivity.this, imagePath.getAvatar(), mIvAuthor);
                        // The nickname slot is null because only the avatar changed; updateName
                        // posts the opposite pairing.
                        RxBus.post(new UpdateAvatarEvent(imagePath.getAvatar(), null));
                        UserInfoDetail userInfoDetail = StorageHelper.getUserMsg();
                        userInfoDetail.setAvatar(imagePath.getAvatar());
                        StorageHelper.saveUserMsg(userInfoDetail);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        mLoadingDialog.dismiss();
                        ToastUtils.show(throwable);
                        LogHelper.e("error", throwable);
                    }
                });
        addDisposable(disposable);
    }

    /**
     * 更新昵称
     */
    private void updateName() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        final EditText eTv = new EditText(this);
        eTv.setMaxLines(1);
        eTv.setHint(mItemName.getRightText());
        dlg.setMessage("请输入您要修改的昵称");
        dlg.setView(eTv);
        dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                final String name = eTv.getText().toString();
                // Empty input sends no request.
                if (TextUtils.isEmpty(name)) {
                    mLoadingDialog.dismiss();
                } else {
                    dialogInterface.dismiss();
                    mLoadingDialog.show();
                    // The request runs on the io scheduler and its callbacks run on the main
                    // thread, so the view and the cache are updated safely from the UI thread.
                    Disposable s = PostsRepository.updateName(name)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<ResponseWrapper>() {
                                @Override
                                public void accept(ResponseWrapper responseWrapper) {
                                    mItemName.setRightText(name);
                                    UserInfoDetail userInfoDetail = StorageHelper.getUserMsg();
                                    userInfoDetail.setNickname(name);
                                    StorageHelper.saveUserMsg(userInfoDetail);
                                    RxBus.post(new UpdateAvatarEvent(null, name));
                                    mLoadingDialog.dismiss();
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    mLoadingDialog.dismiss();
                                    LogHelper.e(throwable.getMessage());
                                    ToastUtils.show("昵称修改失败");
                                }
                            });
                    addDisposable(s);
                }
            }
        });
        dlg.show();

    }

    /**
     * The picker offers only male and female. The chosen label maps to the stored code: "女" gives
     * 2, anything else gives 1.
     */
    private void setSex() {
        SexPicker sexPicker = new SexPicker(this);
        sexPicker.onlyMaleAndFemale();
        sexPicker.setLineColor(getResources().getColor(R.color.colorPrimary));
        sexPicker.setTextColor(getResources().getColor(R.color.colorPrimary));
        sexPicker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(final String sex) {
                final int sexId = sex.equals("女") ? 2 : 1;
                // Birthday and description are null and city_id is 1. Only the sex value is meant
                // to change.
                Disposable disposable = updateUserMsg(sexId, null, 1, null)
                        .subscribe(new Consumer<ResponseWrapper>() {
                            @Override
                            public void accept(ResponseWrapper responseWrapper) {
                                ToastUtils.show("修改成功");
                                mItemSex.setRightText(sex);
                                UserInfoDetail userInfoDetail = StorageHelper.getUserMsg();
                                userInfoDetail.setSex(sexId);
                                StorageHelper.saveUserMsg(userInfoDetail);
                                mLoadingDialog.dismiss();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                LogHelper.e(throwable.getMessage());
                                ToastUtils.show("修改失败,请检查网络");
                                mLoadingDialog.dismiss();
                            }
                        });
                addDisposable(disposable);
            }
        });
        sexPicker.show();
    }

    /**
     * Years run from 1940 to 2100 and the picker opens on 2000-01-01. The chosen date is sent as
     * the picker's year, month and day strings joined with hyphens.
     */
    private void setData() {
        DatePicker dataPicker = new DatePicker(this);
        dataPicker.setRange(1940, 2100);                            //年份范围
        dataPicker.setSelectedItem(2000, 1, 1);
        dataPicker.setLineColor(getResources().getColor(R.color.colorPrimary));
        dataPicker.setTextColor(getResources().getColor(R.color.colorPrimary));
        dataPicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                final String birthday = year + "-" + month + "-" + day;
                // The cached sex is sent again because updateUserMsg always carries a sex value.
                // Reusing the stored one keeps it unchanged while the birthday is updated.
                Disposable disposable = updateUserMsg(StorageHelper.getUserMsg().getSex(), birthday, 1, null)
                        .subscribe(new Consumer<ResponseWrapper>() {
                            @Override
                            public void accept(ResponseWrapper responseWrapper) {
                                mItemDate.setRightText(birthday);
                                UserInfoDetail userInfoDetail = StorageHelper.getUserMsg();
                                userInfoDetail.setBirthday(birthday);
                                StorageHelper.saveUserMsg(userInfoDetail);
                                ToastUtils.show("修改成功");
                                mLoadingDialog.dismiss();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                LogHelper.e(throwable.getMessage());
                                mLoadingDialog.dismiss();
                                ToastUtils.show("修改失败,请检查网络");
                            }
                        });
                addDisposable(disposable);
            }
        });
        dataPicker.show();
    }

    /**
     * Shows the loading dialog as a side effect before returning the request. Every caller must
     * therefore dismiss it in both its success and its error callback.
     */
    private Observable<ResponseWrapper> updateUserMsg(int sex, String birthday, int city_id, String description) {
        mLoadingDialog.show();
        return PostsRepository.updateUserMsg(sex, birthday, city_id, description);
    }

    /**
     * The cached profile is read once per click so the phone and WeChat rows can check their bind
     * flags.
     */
    @Override
    public void onClick(View view) {
        UserInfoDetail user = StorageHelper.getUserMsg();
        switch (view.getId()) {
            case R.id.iv_author:
                // The preview uses the avatar from MainApp.getUserInfo rather than from the
                // StorageHelper profile.
                ImagePreviewActivity.start(this, MainApp.getUserInfo().getAvatar());
                break;
            case R.id.rl_author:
                cameraTask();
                break;
            case R.id.item_name:
                updateName();
                break;
            case R.id.item_sex:
                setSex();
                break;
            case R.id.item_date:
                setData();
                break;
            case R.id.item_phone:
                // The bind-phone dialog opens only while the phone is unbound, and it receives
                // this activity's disposable container for its requests.
                if (!user.isPhone_is_bind()) {
                    DialogUtils.showBindPhoneDialog(this, getCompositeDisposable());
                }
                break;
            case R.id.item_wx:
                // An account that is already bound returns with no action.
                if (user.isWx_is_bind()) {
                    return;
                }
                IWXAPI wxapi = MainApp.getWxapi();
                if (!wxapi.isWXAppInstalled()) {
                    ToastUtils.show("您还未安装微信客户端");
                } else {
                    // Asks the WeChat client for authorization with the user-info scope. The
                    // resulting code is handled in onWXLoginEvent when a WXLoginEvent is received.
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "tomato";
                    wxapi.sendReq(req);
                }
                break;
        }
    }

    /**
     * Each WXLoginEvent received while subscribed starts a wxBind call with the event's code. On
     * success the row label and the cached bind flag are set. The inner request is added to the
     * disposables as well as the outer subscription.
     */
    private void onWXLoginEvent() {
        Disposable disposable = RxBus.register(WXLoginEvent.class).subscribe(new Consumer<WXLoginEvent>() {
            @Override
            public void accept(WXLoginEvent wxLoginEvent) {
                LogHelper.i("getCode", "UserInfoActivity");
                Disposable disposable = PostsRepository.wxBind(wxLoginEvent.getCode())
                        .subscribe(new Consumer<ResponseWrapper>() {
                            @Override
                            public void accept(ResponseWrapper responseWrapper) {
                                mItemWx.setRightText("已绑定");
                                UserInfoDetail userInfoDetail = StorageHelper.getUserMsg();
                                userInfoDetail.setWx_is_bind(true);
                                StorageHelper.saveUserMsg(userInfoDetail);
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
        addDisposable(disposable);
    }

    private void intiView() {
        // The loading dialog is created first, because every later network action shows it.
        mLoadingDialog = DialogUtils.showLoadingDialog(this);
        mRlAuthor = (RelativeLayout) findViewById(R.id.rl_author);
        mIvAuthor = (ImageView) findViewById(R.id.iv_author);

        mItemName = (LSettingItem) findViewById(R.id.item_name);
        mItemSex = (LSettingItem) findViewById(R.id.item_sex);
        mItemDate = (LSettingItem) findViewById(R.id.item_date);
        mItemArea = (LSettingItem) findViewById(R.id.item_area);
        mItemPhone = (LSettingItem) findViewById(R.id.item_phone);
        mItemWx = (LSettingItem) findViewById(R.id.item_wx);
        mItemAliPay = (LSettingItem) findViewById(R.id.item_aliPay);

        mRlAuthor.setOnClickListener(this);
        mItemName.setOnClickListener(this);
        mItemSex.setOnClickListener(this);
        mItemDate.setOnClickListener(this);
        mItemArea.setOnClickListener(this);
        mItemPhone.setOnClickListener(this);
        mItemWx.setOnClickListener(this);
        mItemAliPay.setOnClickListener(this);
        mIvAuthor.setOnClickListener(this);

        // Makes the avatar image focusable, including in touch mode.
        mIvAuthor.setFocusable(true);
        mIvAuthor.setFocusableInTouchMode(true);
    }
}
