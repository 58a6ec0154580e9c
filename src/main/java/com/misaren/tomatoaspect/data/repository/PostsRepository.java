/*
 * Gathers every call the app makes to its content and user service into static methods that each
 * return an RxJava Observable. Each method gets the service from RetrofitManager and passes fixed
 * page sizes or identity fields. It then composes one of two RxRepository transformers: unWrap,
 * which yields the payload type, or verify, which keeps the ResponseWrapper. Many calls read the
 * current user's id and share id from MainApp at call time, so a user must be loaded first. Calls
 * that award or post against a post id add a signature built by setIid.
 */
package com.misaren.tomatoaspect.data.repository;

import android.os.Build;

import com.misaren.tomatoaspect.MainApp;
import com.misaren.tomatoaspect.data.Advertising;
import com.misaren.tomatoaspect.data.Constants;
import com.misaren.tomatoaspect.data.WithdrawBean;
import com.misaren.tomatoaspect.data.WithdrawInfo;
import com.misaren.tomatoaspect.data.app.AppUpdate;
import com.misaren.tomatoaspect.data.app.IP;
import com.misaren.tomatoaspect.data.collection.Favorites;
import com.misaren.tomatoaspect.data.collection.Follows;
import com.misaren.tomatoaspect.data.user.Comment;
import com.misaren.tomatoaspect.data.user.CommentCount;
import com.misaren.tomatoaspect.data.user.ImagePath;
import com.misaren.tomatoaspect.data.user.IncomeDate;
import com.misaren.tomatoaspect.data.user.InvitationBenefits;
import com.misaren.tomatoaspect.data.user.Promotion;
import com.misaren.tomatoaspect.data.user.RedBag;
import com.misaren.tomatoaspect.data.user.TaskInfo;
import com.misaren.tomatoaspect.data.user.TomatoAll;
import com.misaren.tomatoaspect.data.user.UserInfoDetail;
import com.misaren.tomatoaspect.data.wordpress.CategoryPost;
import com.misaren.tomatoaspect.data.wordpress.CollectionState;
import com.misaren.tomatoaspect.data.wordpress.PostsBean;
import com.misaren.tomatoaspect.data.wordpress.SearchBean;
import com.misaren.tomatoaspect.listener.OnclickRefreshListener;
import com.misaren.tomatoaspect.net.ResponseWrapper;
import com.misaren.tomatoaspect.net.RetrofitManager;
import com.misaren.tomatoaspect.utils.LogHelper;
import com.misaren.tomatoaspect.utils.Utils;
import com.misaren.tomatoaspect.utils.app.ExceptionUtils;
import com.misaren.tomatoaspect.utils.luban.Luban;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostsRepository {

    /**
     * Page size is fixed at 12 on both branches. The recommended-video category uses a different
     * endpoint that takes no category id and no random flag, so random is ignored there.
     */
    public static Observable<CategoryPost> getTypeInformation(int maxTime, int minTime, int category_id, int up, int random) {
        Observable<CategoryPost> observable;
        if (category_id == Constants.RECOMMENDED_VIDEO) {
            observable = RetrofitManager.getWordPressService()
                    .getVideo(maxTime, minTime, 12, up).compose(RxRepository.unWrap());
        } else {
            // Logs only on the non-video branch.
            LogHelper.i("onResume", "getTypeInformation");
            observable = RetrofitManager.getWordPressService()
                    .getTypeInformation(maxTime, minTime, category_id, 12, up, random)
                    .compose(RxRepository.unWrap());
        }

        return observable;
    }

    /**
     * Posts of one media account, fifteen per page.
     */
    public static Observable<List<PostsBean>> getMediaPosts(int page, int mid) {
        return RetrofitManager.getWordPressService().getMediaPosts(15, page, mid).compose(RxRepository.unWrap());
    }

    /**
     * A timeline of 0 means a first load: the request goes out without a timeline argument and the
     * listener is left alone. Any other value fires the listener with (0, null) at once, while the
     * Observable is being built and before anyone subscribes. The listener may therefore be null
     * only when timeline is 0.
     */
    public static Observable<List<PostsBean>> getV2Recommend(int down, int timeline, OnclickRefreshListener onclickRefreshListener) {
        LogHelper.i("timeline", "timeline=" + timeline);
        Observable<List<PostsBean>> observable;
        if (timeline == 0) {
            observable = RetrofitManager.getWordPressService()
                    .getV2Recommend(10, down).compose(RxRepository.unWrap());
        } else {
            onclickRefreshListener.onClick(0, null);
            observable = RetrofitManager.getWordPressService()
                    .getV2Recommend(10, down, timeline).compose(RxRepository.unWrap());
        }
        return observable;
    }

    /**
     * Sends a fixed page value of 15, the version string "1.1.4" and the platform "android", and
     * schedules itself on io and main instead of using unWrap.
     */
    public static Observable<AppUpdate> getAppUpdate() {
        return RetrofitManager.getWordPressService().appUpdate(15, "1.1.4", "android")
                .flatMap(new Function<ResponseWrapper<AppUpdate>, ObservableSource<AppUpdate>>() {
                    @Override
                    public ObservableSource<AppUpdate> apply(ResponseWrapper<AppUpdate> appUpdateResponseWrapper) throws Exception {
                        // The API code is checked before the data is touched, so a server error
                        // reaches onError instead of an empty update.
                        ExceptionUtils.throwApiCodeException(appUpdateResponseWrapper);
                        // RxJava 2 rejects null in Observable.just, so missing data is replaced
                        // with an empty AppUpdate whose must_update is false and version_code is
                        // 0.
                        if (appUpdateResponseWrapper.getData() == null) {
                            appUpdateResponseWrapper.setData(new AppUpdate());
                        }
                        return Observable.just(appUpdateResponseWrapper.getData());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Phone login and WeChat login share the same delayInterval(1000L) then unWrap chain, so both
     * give back the user detail in the same way.
     */
    public static Observable<UserInfoDetail> login(String inviteCode, String phone, String psw) {
        return RetrofitManager.getWordPressService().userLogin(inviteCode, phone, psw)
                .compose(RxRepository.delayInterval(1000L))
                .compose(RxRepository.unWrap());
    }

    public static Observable<UserInfoDetail> wxLogin(String inviteCode, String code) {
        return RetrofitManager.getWordPressService().WxLogin(inviteCode, code)
                .compose(RxRepository.delayInterval(1000L))
                .compose(RxRepository.unWrap());
    }

    /**
     * Reads the logged-in user's id and share id when called, so MainApp.getUserInfo() must not be
     * null.
     */
    public static Observable<ResponseWrapper> wxBind(String code) {
        return RetrofitManager.getWordPressService()
                .wxBind(code, MainApp.getUserInfo().getId(), MainApp.getUserInfo().getShare_id())
                .compose(RxRepository.verify());
    }

    public static Observable<ResponseWrapper> withdraw(String amount, String re_user_name) {
        return RetrofitManager.getWordPressService()
                .withdraw(MainApp.getUserInfo().getId(), MainApp.getUserInfo().getShare_id(), amount, re_user_name)
                .compose(RxRepository.verify());
    }

    /**
     * Withdrawal orders filtered by status, ten per page.
     */
    public static Observable<List<WithdrawBean>> getOrderWithdraw(String status, int page) {
        return RetrofitManager.getWordPressService()
                .getOrderWithdraw(10, page, status).compose(RxRepository.unWrap());
    }

    /**
     * Unlike most calls, this one checks Utils.isLogin() and sends uid 0 for guests, so feedback
     * works without a user. The version "1.1.4" and Build.MODEL go along with it.
     */
    public static Observable<ResponseWrapper> feedback(String phone, String content) {
        return RetrofitManager.getWordPressService()
                .feedback(phone, content, Utils.isLogin() ? MainApp.getUserInfo().getId() : 0, 1, "1.1.4", Build.MODEL)
                .compose(RxRepository.verify());
    }

    /**
     * Builds the request signature by salting and MD5-hashing the phone number, upper-casing the
     * result, then salting and hashing that again. Only the second hash is sent, next to the plain
     * phone number.
     */
    public static Observable<ResponseWrapper> getPhoneCode(String phone) {
        String iid = Utils.stringMD5(phone + "SIGN_SALT_PLACEHOLDER").toUpperCase();
        String iidMd5 = Utils.stringMD5(iid + "SIGN_SALT_PLACEHOLDER").toUpperCase();
        return RetrofitManager.getWordPressService()
                .getPhoneCode(iidMd5, phone)
                .compose(RxRepository.verify());
    }

    public static Observable<ResponseWrapper> addCollect(int pid) {
        return RetrofitManager.getWordPressService().addCollection(pid)
                .compose(RxRepository.verify());
    }

    public static Observable<ResponseWrapper> thumbUp(int pid, int commentId) {
        return RetrofitManager.getWordPressService().thumbUp(pid, commentId)
                .compose(RxRepository.verify());
    }

    /**
     * Same as the two-argument thumbUp but also passes rid, the reply being liked.
     */
    public static Observable<ResponseWrapper> thumbUp(int pid, int commentId, int rid) {
        return RetrofitManager.getWordPressService().thumbUp(pid, commentId, rid)
                .compose(RxRepository.verify());
    }

    public static Observable<ResponseWrapper> addFollow(int mid) {
        return RetrofitManager.getWordPressService().addFollow(mid).compose(RxRepository.verify());
    }

    public static Observable<ResponseWrapper> cancelCollection(int pid) {
        return RetrofitManager.getWordPressService()
                .cancelCollection(pid).compose(RxRepository.verify());
    }

    public static Observable<ResponseWrapper> cancelFollow(int mid) {
        return RetrofitManager.getWordPressService().cancelFollow(mid).compose(RxRepository.verify());
    }

    public static Observable<ResponseWrapper> bindPhone(String phone, String code) {
        return RetrofitManager.getWordPressService().bindPhone(phone, code).compose(RxRepository.verify());
    }

    /**
     * Follow status reuses CollectionState as its result type.
     */
    public static Observable<CollectionState> getCollectionState(int pid) {
        return RetrofitManager.getWordPressService()
                .getCollectionState(pid).compose(RxRepository.unWrap());
    }

    public static Observable<CollectionState> getFollowStatus(int mid) {
        return RetrofitManager.getWordPressService()
                .getFollowStatus(mid).compose(RxRepository.unWrap());
    }

    /**
     * Page sizes differ per list: follows 30, comments 10, replies 20, search 10, invite income
     * 30, income details 30, favourites 15.
     */
    public static Observable<List<Follows>> getFollowList(int page) {
        return RetrofitManager.getWordPressService()
                .getFollowList(30, page).compose(RxRepository.unWrap());
    }

    public static Observable<CommentCount> getCommentList(int pid, int page) {
        return RetrofitManager.getWordPressService()
                .getCommentList(pid, 10, page).compose(RxRepository.unWrap());
    }


    public static Observable<CommentCount> getReplies(int pid, int cid, int page) {
        return RetrofitManager.getWordPressService()
                .getReplies(pid, cid, 20, page).compose(RxRepository.unWrap());
    }

    public static Observable<SearchBean> search(String keyword, int page) {
        return RetrofitManager.getWordPressService().search(keyword, 10, page)
                .compose(RxRepository.unWrap());
    }

    public static Observable<List<InvitationBenefits>> getInviteIncome(int page) {
        return RetrofitManager.getWordPressService().getInviteIncome(30, page)
                .compose(RxRepository.unWrap());
    }

    public static Observable<IncomeDate> getIncomeDetails(int page) {
        return RetrofitManager.getWordPressService().getIncomeDetails(30, page)
                .compose(RxRepository.unWrap());
    }

    public static Observable<TaskInfo> getTaskInfo() {
        return RetrofitManager.getWordPressService().getTaskInfo()
                .compose(RxRepository.unWrap());
    }

    public static Observable<List<Favorites>> getFavorites(int page) {
        return RetrofitManager.getWordPressService().getFavorites(15, page)
                .compose(RxRepository.unWrap());
    }

    public static Observable<ResponseWrapper> updateName(String name) {
        return RetrofitManager.getWordPressService().updateName(name).compose(RxRepository.verify());
    }

    //签到
    public static Observable<ResponseWrapper> userSignIn() {
        return RetrofitManager.getWordPressService().userSignIn()
                .compose(RxRepository.verify());
    }

    public static Observable<RedBag> redBag() {
        return RetrofitManager.getWordPressService().redBag().compose(RxRepository.unWrap());
    }

    public static Observable<Promotion> promotion() {
        return RetrofitManager.getWordPressService().promotion().compose(RxRepository.unWrap());
    }

    /**
     * Post-keyed reward and share calls send the signature from setIid(pid) along with the post
     * id.
     */
    public static Observable<ResponseWrapper> addVideoRed(int pid) {
        return RetrofitManager.getWordPressService().addVideoRed(setIid(pid), pid).compose(RxRepository.verify());
    }

    public static Observable<WithdrawInfo> getWithdrawInfo() {
        return RetrofitManager.getWordPressService().getWithdrawInfo().compose(RxRepository.unWrap());
    }

    /**
     * The device fields and limit are passed through as given; the payload is the unwrapped
     * advertising list.
     */
    public static Observable<List<Advertising>> getAdvertising(String imei, String ua, int ver, String imsi, int limit) {
        return RetrofitManager.getWordPressService().getAdvertising(imei, ua, ver, imsi, limit).compose(RxRepository.unWrap());
    }    

    public static Observable<ResponseWrapper> updateUserMsg(int sex, String birthday, int city_id, String description) {
        return RetrofitManager.getWordPressService()
                .updateUserMsg(MainApp.getUserInfo().getId(), MainApp.getUserInfo().getShare_id(),
                        sex, birthday, city_id, description).compose(RxRepository.verify());
    }

    /**
     * The service receives the fixed tag "tomato".
     */
    public static Observable<IP> getIp() {
        return RetrofitManager.getWordPressService().getIp("tomato").compose(RxRepository.unWrap());
    }

    public static Observable<ResponseWrapper> addShare(int pid) {
        return RetrofitManager.getWordPressService().addShare(setIid(pid), pid).compose(RxRepository.verify());
    }

    /**
     * These three calls use neither verify nor unWrap. They only switch to io for the request and
     * to the main thread for results, so an error code inside the wrapper reaches the subscriber
     * as normal data.
     */
    public static Observable<ResponseWrapper> click(int pid) {
        return RetrofitManager.getWordPressService().click(pid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ResponseWrapper> clickAdvertising() {
        return RetrofitManager.getWordPressService().clickAdvertising()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ResponseWrapper> openIncomeDetail() {
        return RetrofitManager.getWordPressService().openIncomeDetail()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Threads are set before unWrap, so unWrap applies to the stream after observeOn has placed it
     * on the main thread.
     */
    public static Observable<TomatoAll> getTomato() {
        return RetrofitManager.getWordPressService()
                .getTomato()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepository.unWrap());
    }

    /**
     * Comment, reply and reply-to-reply posts all sign with setIid(pid) and send the share id and
     * user id in the order each service method expects; the argument order differs between
     * posComment and the two reply calls.
     */
    public static Observable<Comment> posComment(int pid, String content) {
        return RetrofitManager.getWordPressService()
                .posComment(setIid(pid), pid, MainApp.getUserInfo().getShare_id(), content, MainApp.getUserInfo().getId())
                .compose(RxRepository.unWrap());
    }

    public static Observable<Comment> posReply(int pid, String content, int commentId) {
        return RetrofitManager.getWordPressService()
                .posReply(setIid(pid), pid, MainApp.getUserInfo().getShare_id(), MainApp.getUserInfo().getId(),
                        content, commentId)
                .compose(RxRepository.unWrap());
    }

    public static Observable<Comment> posReplyReply(int pid, String content, int replyId, int commentId) {
        return RetrofitManager.getWordPressService()
                .posReplyReply(setIid(pid), pid, MainApp.getUserInfo().getShare_id(), MainApp.getUserInfo().getId(),
                        content, replyId, commentId)
                .compose(RxRepository.unWrap());
    }

    /**
     * Compresses the image with Luban at THIRD_GEAR and then uploads the compressed file. The
     * inner file parameter hides the outer one, so the multipart body is built from Luban's
     * output, not from the original path.
     */
    public static Observable<ImagePath> uploadImage(String filePath) {
        final File file = new File(filePath);
        return Luban.compress(MainApp.getInstance(), file)
                .putGear(Luban.THIRD_GEAR)      //设置压缩档次
                .asObservable().flatMap(new Function<File, ObservableSource<ImagePath>>() {
                    @Override
                    public ObservableSource<ImagePath> apply(File file) {
                        // Every upload is labelled image/jpeg, whatever the source format.
                        RequestBody body = RequestBody.create(
                                MediaType.parse("image/jpeg"), file);
                        MultipartBody.Part avatar = MultipartBody.Part.createFormData(
                                "avatar", file.getName(), body);
                        // The share id and user id go as extra form fields next to the avatar
                        // part. The user id is turned into text with String.valueOf.
                        MultipartBody.Part sid = MultipartBody.Part.createFormData(
                                "sid", MainApp.getUserInfo().getShare_id());
                        MultipartBody.Part uid = MultipartBody.Part.createFormData(
                                "uid", String.valueOf(MainApp.getUserInfo().getId()));
                        return RetrofitManager.getWordPressService()
                                .uploadImage(avatar, sid, uid)
                                .compose(RxRepository.unWrap());
                    }
                });
    }

    // 请求签名：加盐 MD5 两次并转大写
    private static String setIid(int pid) {
        // Concatenates pid, the salt constant, the share id and the user id with no separators.
        // For pid 5, share id "ab" and id 7 this is "5" + salt + "ab7". That string is MD5-hashed
        // and upper-cased.
        String iid = Utils.stringMD5(pid + "SIGN_SALT_PLACEHOLDER" + MainApp.getUserInfo().getShare_id()
                + MainApp.getUserInfo().getId())
                .toUpperCase();
        // A second pass adds the same salt to the first hash and hashes and upper-cases again. The
        // signature depends on the user, so it changes when MainApp's user changes.
        return Utils.stringMD5(iid + "SIGN_SALT_PLACEHOLDER").toUpperCase();
    }
}
