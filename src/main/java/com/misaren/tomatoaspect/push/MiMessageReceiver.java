/*
 * Turns Xiaomi push SDK messages into app behaviour. Pass-through messages of type video, article
 * or url become a local notification. Tapping it opens MainActivity with WebViewCommentActivity on
 * top, carrying the URL, image, post id and, for video, a PostsBean. Other pass-through types get
 * a plain notification. Clicks on notifications shown by the SDK open WebViewCommentActivity
 * directly, while the arrival, register and command callbacks only log or defer to the superclass.
 */
package com.misaren.tomatoaspect.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.misaren.tomatoaspect.activity.MainActivity;
import com.misaren.tomatoaspect.activity.general.WebViewCommentActivity;
import com.misaren.tomatoaspect.data.wordpress.PostsBean;
import com.misaren.tomatoaspect.utils.LogHelper;
import com.misaren.tomatoaspect.utils.NotificationUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.ArrayList;
import java.util.List;

public class MiMessageReceiver extends PushMessageReceiver {
    private static final String TAG = LogHelper.makeLogTag(MiMessageReceiver.class);

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
        // The sender's type in the extras map picks the branch below; a message without this key
        // fails every equals check and gets the plain notification.
        String type = message.getExtra().get("extra_type");
        // 接收服务器推送的透传消息
        LogHelper.i(TAG, "用来接收服务器发送的透传消息-" + message.getNotifyId()+ "---content" + message.getContent()+ "---type=" + type);
        if ("video".equals(type)|| "article".equals(type)|| "url".equals(type)){
            LogHelper.i("onReceivePassThroughMessage",message.getExtra().get("extra_url"));
            LogHelper.i("onReceivePassThroughMessage",message.getExtra().get("extra_pid"));
            Intent webViewIntent = new Intent(context,WebViewCommentActivity.class);
            // SINGLE_TOP lets a WebViewCommentActivity already on top receive this intent instead
            // of stacking a second copy.
            webViewIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            webViewIntent.putExtra("extra_url", message.getExtra().get("extra_url"));
            webViewIntent.putExtra("extra_image_url", message.getExtra().get("extra_img_url"));
            // extra_pid must be a decimal integer. Otherwise no notification is posted for this
            // message.
            int pid;
            try {
                pid = Integer.parseInt(message.getExtra().get("extra_pid"));
            } catch (NumberFormatException e) {
                return;
            }
            // Only reached with a valid pid, so the activity always gets an int id here, together
            // with the headline flag and the message description.
            webViewIntent.putExtra("extra_is_pid",pid);
            webViewIntent.putExtra("extra_is_headlines",true);
            webViewIntent.putExtra("extra_is_description",message.getDescription());
            String video_path = message.getExtra().get("extra_video_path");
            LogHelper.i("onReceivePassThroughMessage",video_path);
            // Only video messages carry a PostsBean, built from the message fields alone: the
            // single image URL serves as both the image list and media_avatar, and type_id is
            // fixed at 0.
            if ("video".equals(type)) {
                webViewIntent.putExtra("extra_hasVideo",true);
                PostsBean postsBean = new PostsBean();
                postsBean.setAbstractX(message.getDescription());
                postsBean.setVideo_path(video_path);
                List<String> images = new ArrayList<>();
                images.add(message.getExtra().get("extra_img_url"));
                postsBean.setImages(images);
                postsBean.setTitle(message.getTitle());
                postsBean.setType_id(0);
                postsBean.setMedia_avatar(message.getExtra().get("extra_img_url"));
                postsBean.setId(pid);
                postsBean.setUrl(message.getExtra().get("extra_url"));
                webViewIntent.putExtra("extra_PostBean", postsBean);
            }
            Intent mainIntent = new Intent(context,MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // getActivities starts these in order, so MainActivity sits beneath the web view and
            // Back from the article lands on the main screen.
            Intent[] intents = {mainIntent,webViewIntent};
            // The notify id doubles as the request code, and with FLAG_UPDATE_CURRENT a later
            // message with the same id replaces the extras of the earlier pending intent.
            PendingIntent pendingIntent = PendingIntent.getActivities(context,message.getNotifyId(),intents,PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationUtils utils = new NotificationUtils(context);
            utils.sendNotificationPendingIntent(message.getTitle(),message.getDescription(),pendingIntent);
        }else {
            // Any other type, including a missing one, still posts a notification, but only title
            // and description are passed and no pending intent.
            NotificationUtils utils = new NotificationUtils(context);
            utils.sendNotification(message.getTitle(),message.getDescription());
        }

    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        // These extras are read only for logging; the click action below uses content and
        // description.
        String url = message.getExtra().get("extra_url");
        String image_url = message.getExtra().get("extra_img_url");
        String type = message.getExtra().get("extra_type");
        LogHelper.i("消息内容","url="+url +"image_url="+image_url+"type="+type);
        super.onNotificationMessageClicked(context, message);
        // 用户点击通知栏时触发
        LogHelper.i(TAG, "用户点击通知栏时触发-" + message.getAlias()+ "---" + message.getContent());
        // A pass-through value of 0 marks a notification message shown by the SDK; pass-through
        // messages got their own pending intent in onReceivePassThroughMessage, so they are
        // ignored here.
        if (message.getPassThrough() == 0){
            //通知消息点击后的动作
            WebViewCommentActivity.start(context,message.getContent(),message.getDescription(),true,true);
        }
    }
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        // Arrival is only logged; nothing is displayed or stored by this method.
        super.onNotificationMessageArrived(context, message);
        String url = message.getExtra().get("extra_url");
        String image_url = message.getExtra().get("extra_img_url");
        String type = message.getExtra().get("extra_type");
        LogHelper.i("消息内容","url="+url +"image_url="+image_url+"type="+type);
          //消息到达客户端时触发
           LogHelper.i(TAG, "消息到达客户端时触发"
            + message.getAlias()+ "--- content=" + message.getContent()+ "--- type=" + message.getPassThrough()
                   +"getDescription==="+message.getDescription()+"title==="+message.getTitle()+"msgType===="+message.getMessageType());
    }


    /**
     * Registration and command responses are left to the superclass; no result is inspected here.
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        super.onReceiveRegisterResult(context, message);
        // 用来接收服务器向客户端发送注册命令消息后返回的响应.
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        super.onCommandResult(context, message);
        // 用来接收服务器向客户端发送命令消息后返回的响应
    }
}
