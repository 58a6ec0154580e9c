package com.misaren.tomatoaspect.net.api;

import com.misaren.tomatoaspect.data.Advertising;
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
import com.misaren.tomatoaspect.data.weixin.WXUserInfo;
import com.misaren.tomatoaspect.data.weixin.WxTokenInfo;
import com.misaren.tomatoaspect.data.wordpress.CategoryPost;
import com.misaren.tomatoaspect.data.wordpress.CollectionState;
import com.misaren.tomatoaspect.data.wordpress.PostsBean;
import com.misaren.tomatoaspect.data.wordpress.SearchBean;
import com.misaren.tomatoaspect.net.ResponseWrapper;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Api接口
 */

public interface Api {
    /**
     * @param mid
     * @return
     */
    @GET("media/state")
    Observable<ResponseWrapper<CollectionState>> getFollowStatus(@Query("mid") int mid);

    /**
     * @return
     */
    @GET("user/follows")
    Observable<ResponseWrapper<List<Follows>>> getFollowList(@Query("size") int size, @Query("page") int page);

    /**
     * @return
     */
    @GET("user/favorites")
    Observable<ResponseWrapper<List<Favorites>>> getFavorites(@Query("size") int size, @Query("page") int page);

    /**
     *
     * @return
     */
    @GET("user/get_tomato")
    Observable<ResponseWrapper<TomatoAll>> getTomato();

    /**
     *
     * @return
     */
    @GET("user/get_order_withdraw_info")
    Observable<ResponseWrapper<WithdrawInfo>> getWithdrawInfo();

    /**
     *
     * @return
     */
    @GET("user/get_order_withdraw")
    Observable<ResponseWrapper<List<WithdrawBean>>> getOrderWithdraw(@Query("size") int size, @Query("page") int page, @Query("status") String status);

    /**
     *
     * @param code
     * @return
     */
    @GET("https://api.weixin.qq.com/sns/oauth2/access_token?grant_type=authorization_code")
    Observable<WxTokenInfo> getWxAccessToken(@Query("appid") String appid, @Query("secret") String secret, @Query("code") String code);

    /**
     * 获取微信用户信息
     *
     * @param access_token
     * @param openid
     */
    @GET("https://api.weixin.qq.com/sns/userinfo?lang=zh_CN")
    Observable<WXUserInfo> getWxUserInfo(@Query("access_token") String access_token, @Query("openid") String openid);

    /**
     * 获取广告
     *
     * @param version
     * @return
     */
    @GET("https://ads.example/ads/getmsg.ashx")
    Observable<ResponseWrapper<List<Advertising>>> getAdvertising(@Query("imei") String imei, @Query("ua") String ua, @Query("ver") int version, @Query("imsi") String imsi, @Query("limit") int recommendNumber);

    /**
     * 获取红包
     *
     * @return
     */
    @GET("redbag")
    Observable<ResponseWrapper<RedBag>> redBag();

    /**
     * 获取任务详情
     *
     * @return
     */
    @GET("task/info")
    Observable<ResponseWrapper<TaskInfo>> getTaskInfo();

    /**
     * 获取收益详情
     *
     * @return
     */
    @GET("user/income_details")
    Observable<ResponseWrapper<IncomeDate>> getIncomeDetails(@Query("size") int size, @Query("page") int page);

    /**
     * 获取邀请收益
     *
     * @return
     */
    @GET("user/invite_income")
    Observable<ResponseWrapper<List<InvitationBenefits>>> getInviteIncome(@Query("size") int size, @Query("page") int page);

    /**
     * 获取ip
     *
     * @return
     */
    @GET("ip")
    Observable<ResponseWrapper<IP>> getIp(@Header("w") String ip_channel);

    /**
     * 获取推荐的短视频
     *
     * @param size
     * @param down
     * @return
     */
    @GET("/v2/recommend")
    Observable<ResponseWrapper<List<PostsBean>>> getV2Recommend(@Query("size") int size, @Query("down") int down);

    /**
     * 获取推荐的短视频
     *
     * @param size
     * @param down
     * @param timeline
     * @return
     */
    @GET("/v2/recommend")
    Observable<ResponseWrapper<List<PostsBean>>> getV2Recommend(@Query("size") int size, @Query("down") int down, @Query("timeline") int timeline);

    /**
     * 获取自媒体文章
     *
     * @param mid
     * @return
     */
    @GET("media/posts")
    Observable<ResponseWrapper<List<PostsBean>>> getMediaPosts(@Query("size") int size, @Query("page") int page, @Query("mid") int mid);

    /**
     * 获取推荐
     *
     * @param maxTime
     * @param minTime
     * @param vTime
     * @param size
     * @param up
     * @return
     */
    @GET("recommend")
    Observable<ResponseWrapper<CategoryPost>> getRecommend(@Query("maxTime") int maxTime, @Query("minTime") int minTime, @Query("vTime") int vTime, @Query("size") int size, @Query("up") int up);

    /**
     * 获取收藏状态
     *
     * @param pid
     * @return
     */
    @GET("post/state")
    Observable<ResponseWrapper<CollectionState>> getCollectionState(@Query("pid") int pid);

    /**
     * 获取资讯
     *
     * @param maxTime
     * @param minTime
     * @param size
     * @param up
     * @return
     */
    @GET("articles")
    Observable<ResponseWrapper<CategoryPost>> getArticles(@Query("maxTime") int maxTime, @Query("minTime") int minTime, @Query("size") int size, @Query("up") int up);

    /**
     * 获取视频
     *
     * @param maxTime
     * @param minTime
     * @param size
     * @param up
     * @return
     */
    @GET("videos")
    Observable<ResponseWrapper<CategoryPost>> getVideo(@Query("maxTime") int maxTime, @Query("minTime") int minTime, @Query("size") int size, @Query("up") int up);

    /**
     * 喜点
     *
     * @param pid
     * @param cid
     * @return
     */
    @GET("user/thumbs_up")
    Observable<ResponseWrapper> thumbUp(@Query("pid") int pid, @Query("cid") int cid);

    /**
     * 喜点
     *
     * @param pid
     * @param cid
     * @return
     */
    @GET("user/thumbs_up")
    Observable<ResponseWrapper> thumbUp(@Query("pid") int pid, @Query("cid") int cid, @Query("rid") int rid);

    /**
     * 获取推广
     *
     * @return
     */
    @GET("http://promo.example/promotion/invite")
    Observable<ResponseWrapper<Promotion>> promotion();

    /**
     * 反馈
     *
     * @param contact
     * @param content
     * @param uid
     * @param platform
     * @param version_name
     * @param model
     * @return
     */
    @FormUrlEncoded
    @POST("feedback")
    Observable<ResponseWrapper> feedback(@Field("phone") String contact, @Field("content") String content, @Field("uid") int uid, @Field("platform") int platform, @Field("version_name") String version_name, @Field("model") String model);

    /**
     * 提交评论
     *
     * @param pid
     * @param sid
     * @return
     */
    @FormUrlEncoded
    @POST("v2/post/comment")
    Observable<ResponseWrapper<Comment>> posComment(@Header("iid") String iid, @Field("pid") int pid, @Field("sid") String sid, @Field("content") String content, @Field("uid") int uid);

    /**
     * 获取评论列表
     *
     * @param pid
     * @param size
     * @param page
     * @return
     */
    @GET("v2/post/comments")
    Observable<ResponseWrapper<CommentCount>> getCommentList(@Query("pid") int pid, @Query("size") int size, @Query("page") int page);

    /**
     * 提交回复
     *
     * @param pid
     * @param sid
     * @param uid
     * @param content
     * @param commentId
     * @return
     */
    @FormUrlEncoded
    @POST("v2/post/reply")
    Observable<ResponseWrapper<Comment>> posReply(@Header("iid") String iid, @Field("pid") int pid, @Field("sid") String sid, @Field("uid") int uid, @Field("content") String content, @Field("comment_id") int commentId);

    /**
     * 回复回复
     *
     * @param pid
     * @param sid
     * @param uid
     * @param content
     * @param replyId
     * @param commentId
     * @return
     */
    @FormUrlEncoded
    @POST("v2/post/reply")
    Observable<ResponseWrapper<Comment>> posReplyReply(@Header("iid") String iid, @Field("pid") int pid, @Field("sid") String sid, @Field("uid") int uid, @Field("content") String content, @Field("reply_id") int replyId, @Field("comment_id") int commentId);

    /**
     * 获取回复列表
     *
     * @param pid
     * @param cid
     * @param size
     * @param page
     * @return
     */
    @GET("v2/post/replies")
    Observable<ResponseWrapper<CommentCount>> getReplies(@Query("pid") int pid, @Query("cid") int cid, @Query("size") int size, @Query("page") int page);

    /**
     * 绑定手机号
     *
     * @param phone
     * @param code
     * @return
     */
    @GET("user/bind_phone")
    Observable<ResponseWrapper> bindPhone(@Query("phone") String phone, @Query("code") String code);

    /**
     * 提现
     *
     * @param uid
     * @param sid
     * @param amount
     * @param re_user_name
     * @return
     */
    @FormUrlEncoded
    @POST("wx/withdraw")
    Observable<ResponseWrapper<UserInfoDetail>> withdraw(@Field("uid") int uid, @Field("sid") String sid, @Field("amount") String amount, @Field("re_user_name") String re_user_name);

    /**
     * 微信绑定
     *
     * @param code
     * @param uid
     * @param sid
     * @return
     */
    @FormUrlEncoded
    @POST("wx/bind")
    Observable<ResponseWrapper<UserInfoDetail>> wxBind(@Field("code") String code, @Field("uid") int uid, @Field("sid") String sid);

    /**
     * 微信登录
     *
     * @param invite_code
     * @param code
     * @return
     */
    @FormUrlEncoded
    @POST("wx/login")
    Observable<ResponseWrapper<UserInfoDetail>> WxLogin(@Field("invite_code") String invite_code, @Field("code") String code);

    /**
     * 点击广告
     *
     * @return
     */
    @GET("user/ad_click")
    Observable<ResponseWrapper> clickAdvertising();

    /**
     * 分享添加红包
     *
     * @param pid
     * @return
     */
    @GET("v2/user/add_share")
    Observable<ResponseWrapper> addShare(@Header("iid") String iid, @Query("pid") int pid);

    /**
     * 获取app最新版本
     *
     * @param version_code
     * @param version
     * @param platform
     * @return
     */
    @GET("android/update")
    Observable<ResponseWrapper<AppUpdate>> appUpdate(@Query("version_code") int version_code, @Query("version") String version, @Query("platform") String platform);

    /**
     * 收藏
     *
     * @param pid
     * @return
     */
    @GET("user/collect")
    Observable<ResponseWrapper> addCollection(@Query("pid") int pid);

    /**
     * 取消收藏
     *
     * @param pid
     * @return
     */
    @GET("user/collect/cancel")
    Observable<ResponseWrapper> cancelCollection(@Query("pid") int pid);

    /**
     * 关注
     *
     * @param mid
     */
    @GET("user/follow")
    Observable<ResponseWrapper> addFollow(@Query("mid") int mid);

    /**
     * 取消关注
     *
     * @param mid
     */
    @GET("user/follow/cancel")
    Observable<ResponseWrapper> cancelFollow(@Query("mid") int mid);

    /**
     * 上传头像
     *
     * @param avatar
     * @param uid
     * @param sid
     */
    @Multipart
    @POST("user/update_avatar")
    Observable<ResponseWrapper<ImagePath>> uploadImage(@Part MultipartBody.Part avatar,
                                                       @Part MultipartBody.Part uid,
                                                       @Part MultipartBody.Part sid);

    /**
     * 更新个人信息
     *
     * @param uid
     * @param sid
     * @param sex
     * @param birthday
     * @param city_id
     * @param description
     */
    @FormUrlEncoded
    @POST("user/update")
    Observable<ResponseWrapper> updateUserMsg(@Field("uid") int uid, @Field("sid") String sid, @Field("sex") int sex, @Field("birthday") String birthday, @Field("city_id") int city_id, @Field("description") String description);

    /**
     * 签到
     *
     * @return
     */
    @GET("user/sign_in")
    Observable<ResponseWrapper> userSignIn();

    /**
     * 观看获取红包
     *
     * @param pid
     * @return
     */
    @GET("v2/user/add_view")
    Observable<ResponseWrapper> addVideoRed(@Header("iid") String iid, @Query("pid") int pid);

    /**
     * 登录
     *
     * @param phone
     * @param code
     * @param inv
     * @return
     */
    @FormUrlEncoded
    @POST("user/login")
    Observable<ResponseWrapper<UserInfoDetail>> userLogin(@Field("invite_code") String inv, @Field("phone") String phone, @Field("code") String code);

    /**
     * 获取验证码
     *
     * @param phone
     * @return
     */
    @GET("v2/send_code")
    Observable<ResponseWrapper> getPhoneCode(@Header("iid") String iid, @Query("phone") String phone);

    /**
     * 获取每日帖子分类
     *
     * @param maxTime
     * @param minTime
     * @param up
     * @param size
     * @return
     */
    @GET("post/category")
    Observable<ResponseWrapper<CategoryPost>> getTypeInformation(@Query("maxTime") int maxTime, @Query("minTime") int minTime, @Query("category_id") int category_id, @Query("size") int size, @Query("up") int up, @Query("random") int random);

    /**
     * 更改名称
     *
     * @param name
     * @return
     */
    @GET("user/update_nickname")
    Observable<ResponseWrapper> updateName(@Query("nickname") String name);

    /**
     * 打开收益明细
     *
     * @return
     */
    @GET("task/open_income_detail")
    Observable<ResponseWrapper> openIncomeDetail();

    /**
     * 点击
     *
     * @param pid
     * @return
     */
    @GET("post/click")
    Observable<ResponseWrapper> click(@Query("pid") int pid);

    /**
     * 搜索
     *
     * @param keyword
     * @param size
     * @param page
     * @return
     */
    @GET("search")
    Observable<ResponseWrapper<SearchBean>> search(@Query("keyword") String keyword, @Query("size") int size, @Query("page") int page);
}
