package com.misaren.tomatoaspect.data.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.misaren.tomatoaspect.TestBackend;
import com.misaren.tomatoaspect.data.Constants;
import com.misaren.tomatoaspect.data.collection.Favorites;
import com.misaren.tomatoaspect.data.collection.Follows;
import com.misaren.tomatoaspect.data.user.Comment;
import com.misaren.tomatoaspect.data.user.CommentCount;
import com.misaren.tomatoaspect.data.user.Income;
import com.misaren.tomatoaspect.data.user.UserInfoDetail;
import com.misaren.tomatoaspect.data.wordpress.CategoryPost;
import com.misaren.tomatoaspect.data.wordpress.PostsBean;
import com.misaren.tomatoaspect.listener.OnclickRefreshListener;
import com.misaren.tomatoaspect.net.ApiCodeException;
import com.misaren.tomatoaspect.utils.app.StorageHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import backend.BackendServer;

/**
 * The app's PostsRepository against the backend stand-in, one test per group of endpoints, as a
 * new user would go: ask for a code, log in with it, read, comment, like, favourite, follow, earn.
 */
@RunWith(RobolectricTestRunner.class)
public class PostsRepositoryTest {
    private static int sPhone = 0;
    private BackendServer mBackend;

    @Before
    public void setUp() {
        mBackend = TestBackend.start();
        StorageHelper.removeUserInfo();
    }

    @Test
    public void postsPageByTimeAndChannel() {
        final boolean[] reset = new boolean[1];
        OnclickRefreshListener listener = new OnclickRefreshListener() {
            @Override
            public void onClick(int position, Object object) {
                reset[0] = true;
            }
        };
        List<PostsBean> first = get(PostsRepository.getV2Recommend(1, 0, listener));
        assertEquals(10, first.size());
        assertFalse(reset[0]);
        // the next batch follows the last post's timeline and holds other posts
        List<PostsBean> next = get(PostsRepository.getV2Recommend(1, first.get(9).getTimeline(), listener));
        assertTrue(reset[0]);
        assertFalse(ids(first).contains(next.get(0).getId()));

        CategoryPost tech = get(PostsRepository.getTypeInformation(0, 0, 2, 0, 0));
        assertFalse(tech.getPosts().isEmpty());
        for (PostsBean post : tech.getPosts()) assertEquals(2, post.getCategory_id());
        PostsBean newest = tech.getPosts().get(0);
        assertEquals(newest.getTimeline(), tech.getMaxTime());
        // paging down from the oldest one gives nothing older in this small channel
        assertTrue(get(PostsRepository.getTypeInformation(tech.getMaxTime(), tech.getMinTime(), 2, 1, 0)).getPosts().isEmpty());

        for (PostsBean video : get(PostsRepository.getTypeInformation(0, 0, Constants.RECOMMENDED_VIDEO, 0, 0)).getPosts()) {
            assertTrue(video.getHas_video());
            assertTrue(video.getImages().get(0).startsWith("http://127.0.0.1:"));
        }
        for (PostsBean post : get(PostsRepository.getMediaPosts(1, newest.getMedia_id()))) {
            assertEquals(newest.getMedia_id(), post.getMedia_id());
        }
        List<PostsBean> found = get(PostsRepository.search("足球", 1)).getPosts();
        assertFalse(found.isEmpty());
        for (PostsBean post : found) assertTrue((post.getTitle() + post.getKeywords()).contains("足球"));

        get(PostsRepository.click(newest.getId()));
        assertEquals(newest.getViews() + 1, get(PostsRepository.getTypeInformation(0, 0, 2, 0, 0)).getPosts().get(0).getViews());
    }

    @Test
    public void accountLogsInWithTheSentCodeOnly() {
        String phone = nextPhone();
        get(PostsRepository.getPhoneCode(phone));
        assertEquals("验证码错误", refused(PostsRepository.login("", phone, wrong(code(phone)))));
        UserInfoDetail user = get(PostsRepository.login("", phone, code(phone)));
        assertEquals(phone, user.getPhone());
        assertTrue(user.isPhone_is_bind());
        // a code serves once
        assertEquals("验证码错误", refused(PostsRepository.login("", phone, code(phone))));
        StorageHelper.saveUserMsg(user);

        get(PostsRepository.updateName("番茄读者"));
        get(PostsRepository.updateUserMsg(2, "1990-01-02", 0, "爱看新闻"));
        get(PostsRepository.userSignIn());
        assertEquals("今天已经签到过了", refused(PostsRepository.userSignIn()));
        get(PostsRepository.wxBind("wx-code-1"));

        // logging in again gives the same account with its changes
        get(PostsRepository.getPhoneCode(phone));
        UserInfoDetail again = get(PostsRepository.login("", phone, code(phone)));
        assertEquals(user.getId(), again.getId());
        assertEquals(user.getShare_id(), again.getShare_id());
        assertEquals("番茄读者", again.getNickname());
        assertEquals(2, again.getSex());
        assertEquals("爱看新闻", again.getDescription());
        assertTrue(again.isWx_is_bind());
        // the WeChat account bound above logs in to the same user
        assertEquals(user.getId(), get(PostsRepository.wxLogin("", "wx-code-1")).getId());

        String other = nextPhone();
        get(PostsRepository.getPhoneCode(other));
        assertEquals("验证码错误", refused(PostsRepository.bindPhone(other, wrong(code(other)))));
        assertEquals("请输入正确的手机号码", refused(PostsRepository.getPhoneCode("12345")));
    }

    @Test
    public void commentsRepliesAndLikesShowInLaterLists() {
        UserInfoDetail user = logIn();
        PostsBean post = get(PostsRepository.getV2Recommend(1, 0, null)).get(0);
        int before = get(PostsRepository.getCommentList(post.getId(), 1)).getCount();

        assertEquals("请输入内容", refused(PostsRepository.posComment(post.getId(), "")));
        Comment comment = get(PostsRepository.posComment(post.getId(), "写得真好"));
        assertEquals(user.getNickname(), comment.getFrom_user_nickname());

        get(PostsRepository.thumbUp(post.getId(), comment.getId()));
        assertEquals("您已经点过赞了", refused(PostsRepository.thumbUp(post.getId(), comment.getId())));
        CommentCount list = get(PostsRepository.getCommentList(post.getId(), 1));
        assertEquals(before + 1, list.getCount());
        Comment shown = list.getComments().get(0);
        assertEquals(comment.getId(), shown.getId());
        assertEquals(1, shown.getLikes());
        assertTrue(shown.isThumbs_up());

        Comment reply = get(PostsRepository.posReply(post.getId(), "同意", comment.getId()));
        Comment replyToReply = get(PostsRepository.posReplyReply(post.getId(), "再说一句", reply.getId(), reply.getReply_id()));
        assertEquals(1, replyToReply.getReply_type());
        assertEquals(user.getNickname(), replyToReply.getTo_user_nickname());
        get(PostsRepository.thumbUp(post.getId(), reply.getId(), comment.getId()));

        CommentCount replies = get(PostsRepository.getReplies(post.getId(), comment.getId(), 1));
        assertEquals(2, replies.getCount());
        assertEquals(replyToReply.getId(), replies.getComments().get(0).getId());
        assertEquals(1, replies.getComments().get(1).getLikes());
        assertEquals(2, get(PostsRepository.getCommentList(post.getId(), 1)).getComments().get(0).getReply_count());
    }

    @Test
    public void favouritesAndFollowsNeedAUserAndShowInLaterLists() {
        PostsBean post = get(PostsRepository.getV2Recommend(1, 0, null)).get(1);
        assertEquals("请先登录", refused(PostsRepository.addCollect(post.getId())));

        logIn();
        assertFalse(get(PostsRepository.getCollectionState(post.getId())).getIsCollected());
        get(PostsRepository.addCollect(post.getId()));
        get(PostsRepository.addFollow(post.getMedia_id()));
        assertTrue(get(PostsRepository.getCollectionState(post.getId())).getIsCollected());
        assertTrue(get(PostsRepository.getCollectionState(post.getId())).getIsFollowed());
        assertTrue(get(PostsRepository.getFollowStatus(post.getMedia_id())).getIsFollowed());

        List<Favorites> favorites = get(PostsRepository.getFavorites(1));
        assertEquals(1, favorites.size());
        assertEquals(post.getTitle(), favorites.get(0).getPost().getTitle());
        List<Follows> follows = get(PostsRepository.getFollowList(1));
        assertEquals(1, follows.size());
        assertEquals(post.getMedia_name(), follows.get(0).getMedia().getName());

        get(PostsRepository.cancelCollection(post.getId()));
        get(PostsRepository.cancelFollow(post.getMedia_id()));
        assertTrue(get(PostsRepository.getFavorites(1)).isEmpty());
        assertTrue(get(PostsRepository.getFollowList(1)).isEmpty());
        assertFalse(get(PostsRepository.getCollectionState(post.getId())).getIsFollowed());
    }

    @Test
    public void rewardsAddUpAndAWithdrawalChecksTheBalance() {
        UserInfoDetail inviter = logIn();
        int start = get(PostsRepository.getTomato()).getTomato();
        get(PostsRepository.userSignIn());
        PostsBean post = get(PostsRepository.getV2Recommend(1, 0, null)).get(2);
        get(PostsRepository.addVideoRed(post.getId()));
        assertEquals("该奖励已领取", refused(PostsRepository.addVideoRed(post.getId())));
        get(PostsRepository.addShare(post.getId()));
        int earned = get(PostsRepository.getTomato()).getTomato();
        assertTrue(earned > start);
        assertEquals(1, get(PostsRepository.getTaskInfo()).getView_count());
        List<Income> incomes = get(PostsRepository.getIncomeDetails(1)).getData();
        int sum = 0;
        for (Income income : incomes) sum += income.getTomato();
        assertEquals(earned, sum);

        assertEquals("请先绑定微信", refused(PostsRepository.withdraw("1", "张三")));
        get(PostsRepository.wxBind("wx-code-2"));
        assertEquals("番茄不足", refused(PostsRepository.withdraw("10", "张三")));
        get(PostsRepository.withdraw("1", "张三"));
        assertEquals(earned - 1000, get(PostsRepository.getTomato()).getTomato());
        assertEquals(1000, get(PostsRepository.getOrderWithdraw(null, 1)).get(0).getTomato());
        assertEquals(1000, get(PostsRepository.getWithdrawInfo()).getTotal());
        assertEquals("1元提现仅限首次", refused(PostsRepository.withdraw("1", "张三")));

        // a friend who logs in with the invitation code earns the inviter a reward
        StorageHelper.removeUserInfo();
        String phone = nextPhone();
        get(PostsRepository.getPhoneCode(phone));
        get(PostsRepository.login(inviter.getShare_id(), phone, code(phone)));
        StorageHelper.saveUserMsg(inviter);
        assertEquals("番茄用户" + phone.substring(7), get(PostsRepository.getInviteIncome(1)).get(0).getBe_invited_user_nickname());
        assertTrue(get(PostsRepository.getTomato()).getTomato() > earned - 1000);
    }

    @Test
    public void othersAnswerFromTheRequest() {
        assertEquals("请输入反馈内容", refused(PostsRepository.feedback("13800000000", "")));
        get(PostsRepository.feedback("13800000000", "很好用"));
        assertTrue(get(PostsRepository.getAppUpdate()).getVersion_code() > 15);
        // the new-user red bag is offered to guests only
        assertFalse(get(PostsRepository.redBag()).getImage().isEmpty());
        logIn();
        assertNull(get(PostsRepository.redBag()).getImage());
    }

    // ---- helpers

    private UserInfoDetail logIn() {
        String phone = nextPhone();
        get(PostsRepository.getPhoneCode(phone));
        UserInfoDetail user = get(PostsRepository.login("", phone, code(phone)));
        StorageHelper.saveUserMsg(user);
        return user;
    }

    private static String nextPhone() {
        return String.format("1366600%04d", ++sPhone);
    }

    /** The code from the text message the stand-in sent to this phone. */
    private String code(String phone) {
        Matcher m = Pattern.compile("\\d{4,}").matcher(mBackend.lastSms(phone));
        assertTrue(m.find());
        return m.group();
    }

    private static String wrong(String code) {
        return code.equals("0000") ? "1111" : "0000";
    }

    private static Set<Integer> ids(List<PostsBean> posts) {
        Set<Integer> ids = new HashSet<>();
        for (PostsBean post : posts) ids.add(post.getId());
        return ids;
    }

    private static <T> T get(Observable<T> observable) {
        Object result = await(observable);
        if (result instanceof Throwable) throw new AssertionError((Throwable) result);
        return (T) result;
    }

    private static String refused(Observable<?> observable) {
        Object result = await(observable);
        assertTrue("refused: " + result, result instanceof ApiCodeException);
        assertNotEquals(200, ((ApiCodeException) result).getCode());
        return ((ApiCodeException) result).getMessage();
    }

    /** Subscribes and runs the main looper (where the answers arrive) until one comes, for at most 15 s. */
    private static Object await(Observable<?> observable) {
        final AtomicReference<Object> result = new AtomicReference<>();
        observable.subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object value) {
                result.set(value);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                result.set(throwable);
            }
        });
        long end = System.currentTimeMillis() + 15000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("no answer in time", result.get() != null);
        return result.get();
    }
}
