/*
 * Reports user actions to Umeng analytics, with one static method per action. Each method builds a
 * fresh one-entry map that pairs the Name key with a Chinese label for the action. It then calls
 * MobclickAgent.onEventValue with a fixed event id and the constant mdDu. The methods share only
 * the two constants and can be called in any order wherever a Context is available.
 */
package com.misaren.tomatoaspect.utils.app;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UMengUtils {
    /**
     * Every event's map uses this single attribute key, so all labels are reported under the same
     * attribute.
     */
    private static final String Name = "advertisementName";
    /**
     * Sent as the numeric value of every event, so each call reports exactly 1.
     */
    private static final int mdDu = 1;

    //视频点击
    public static void video(Context context) {
        // A new map is built on every call, so events never share or accumulate attributes.
        Map<String, String> map = new HashMap<>();
        map.put(Name, "视频点击");
        // The event id string, not the method name, identifies the event; "video" is counted apart
        // from "moreVideo".
        MobclickAgent.onEventValue(context, "video", map, mdDu);
    }

    //文章
    public static void article(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put(Name, "文章");
        // Reported as "article", a different id from the one browse sends, so the two counts stay
        // apart.
        MobclickAgent.onEventValue(context, "article", map, mdDu);
    }

    //加油卡充值
    public static void fuelCard(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put(Name, "加油卡充值");
        // The id "FuelCard" starts with a capital letter unlike the method, and changing its
        // casing would report under a different id.
        MobclickAgent.onEventValue(context, "FuelCard", map, mdDu);
    }

    //车险
    public static void insurance(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put(Name, "车险");
        MobclickAgent.onEventValue(context, "insurance", map, mdDu);
    }

    //证件查分
    public static void checkpoints(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put(Name, "证件查分");
        // The id here is "Checkpoints", capitalised, while the method name is lowercase.
        MobclickAgent.onEventValue(context, "Checkpoints", map, mdDu);
    }

    //道路救援
    public static void rescue(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put(Name, "道路救援");
        // The id is "Rescue", again capitalised, unlike the method name.
        MobclickAgent.onEventValue(context, "Rescue", map, mdDu);
    }

    //积分商城
    public static void mall(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put(Name, "积分商城");
        // Reported under "mall", whose label names the points store.
        MobclickAgent.onEventValue(context, "mall", map, mdDu);
    }

    //抽奖
    public static void lottery(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put(Name, "抽奖");
        MobclickAgent.onEventValue(context, "lottery", map, mdDu);
    }

    //常见问题
    public static void commonProblem(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put(Name, "常见问题");
        // Both the id and the method use "commonProblem".
        MobclickAgent.onEventValue(context, "commonProblem", map, mdDu);
    }


    //添加闹钟
    public static void addAlarmClock(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put(Name, "添加闹钟");
        MobclickAgent.onEventValue(context, "addAlarmClock", map, mdDu);
    }

    //证件扫描识别
    public static void documentsScanning(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put(Name, "证件扫描识别");
        // The id "documentsScanning" matches the method name exactly.
        MobclickAgent.onEventValue(context, "documentsScanning", map, mdDu);
    }

    //支付宝支付
    public static void aliPay(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put(Name, "支付宝支付");
        // aliPay and weixinPay send separate ids, so the two payment channels are counted
        // separately.
        MobclickAgent.onEventValue(context, "aliPay", map, mdDu);
    }

    //微信支付
    public static void weixinPay(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put(Name, "微信支付");
        // The id is "WeixinPay" with a capital W, while the method is weixinPay.
        MobclickAgent.onEventValue(context, "WeixinPay", map, mdDu);
    }

    //提交订单
    public static void submitOrder(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put(Name, "提交订单");
        // "SubmitOrder" is counted separately from the two payment ids, so submitted orders and
        // started payments can be compared.
        MobclickAgent.onEventValue(context, "SubmitOrder", map, mdDu);
    }

    //查询车辆
    public static void inquire(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put(Name, "查询车辆");
        // The id "Inquire" differs from the label's meaning of looking up a vehicle, so reports
        // must be read by this id.
        MobclickAgent.onEventValue(context, "Inquire", map, mdDu);
    }

    //客户中心
    public static void customer(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put(Name, "客户中心");
        MobclickAgent.onEventValue(context, "customer", map, mdDu);
    }

    //浏览文章
    public static void browse(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put(Name, "浏览文章");
        // The id "browse" is distinct from "article" even though both labels concern articles.
        MobclickAgent.onEventValue(context, "browse", map, mdDu);
    }

    //天气详情
    public static void weatherDetails(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put(Name, "天气详情");
        MobclickAgent.onEventValue(context, "weatherDetails", map, mdDu);
    }

    //城市选择
    public static void citySelect(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put(Name, "城市选择");
        // Both the id and the method use "citySelect".
        MobclickAgent.onEventValue(context, "citySelect", map, mdDu);
    }

    //分享点击
    public static void shareClick(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put(Name, "分享点击");
        // Share clicks and completed shares use separate ids, so the two counts can be compared.
        MobclickAgent.onEventValue(context, "shareClick", map, mdDu);
    }

    //分享成功
    public static void shareSuccess(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put(Name, "分享成功");
        // Sent under "shareSuccess", the counterpart of "shareClick".
        MobclickAgent.onEventValue(context, "shareSuccess", map, mdDu);
    }

    //我的车库
    public static void myGarage(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put(Name, "我的车库");
        MobclickAgent.onEventValue(context, "myGarage", map, mdDu);
    }

    //订单记录
    public static void orderRecording(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put(Name, "订单记录");
        // Both the id and the method use "orderRecording".
        MobclickAgent.onEventValue(context, "orderRecording", map, mdDu);
    }

    //领取优惠券
    public static void getCoupon(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put(Name, "领取优惠券");
        MobclickAgent.onEventValue(context, "getCoupon", map, mdDu);
    }

    //个人中心
    public static void mine(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put(Name, "个人中心");
        MobclickAgent.onEventValue(context, "mine", map, mdDu);
    }

    //修改昵称
    public static void updateName(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put(Name, "修改昵称");
        // updateName and updatePhoto report separate ids for the two profile edits.
        MobclickAgent.onEventValue(context, "updateName", map, mdDu);
    }

    //更换头像
    public static void updatePhoto(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put(Name, "更换头像");
        MobclickAgent.onEventValue(context, "updatePhoto", map, mdDu);
    }

    //微信登录
    public static void weixinLogin(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put(Name, "微信登录");
        // The id is "weixinLogin" in lowercase, unlike the capitalised "WeixinPay".
        MobclickAgent.onEventValue(context, "weixinLogin", map, mdDu);
    }

    //修改车辆
    public static void updateCar(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put(Name, "修改车辆");
        MobclickAgent.onEventValue(context, "updateCar", map, mdDu);
    }

    //被引导注册
    public static void registered(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put(Name, "被引导注册");
        // The id "registered" is fixed, whatever screen does the guiding.
        MobclickAgent.onEventValue(context, "registered", map, mdDu);
    }

    //意见反馈
    public static void feedback(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put(Name, "意见反馈");
        MobclickAgent.onEventValue(context, "feedback", map, mdDu);
    }

    //点击推荐好友
    public static void toFriends(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put(Name, "点击推荐好友");
        // Both the id and the method use "toFriends".
        MobclickAgent.onEventValue(context, "toFriends", map, mdDu);
    }

    //更多视频点击
    public static void moreVideo(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put(Name, "更多视频点击");
        MobclickAgent.onEventValue(context, "moreVideo", map, mdDu);
    }

    //应用推荐点击
    public static void appRecommend(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put(Name, "应用推荐点击");
        // Last of the events, all built the same way with the Name key and a value of 1.
        MobclickAgent.onEventValue(context, "appRecommend", map, mdDu);
    }

}
