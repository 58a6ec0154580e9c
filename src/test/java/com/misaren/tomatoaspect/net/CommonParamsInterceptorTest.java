package com.misaren.tomatoaspect.net;

import com.misaren.tomatoaspect.MainApp;
import com.misaren.tomatoaspect.TestBackend;
import com.misaren.tomatoaspect.data.repository.PostsRepository;
import com.misaren.tomatoaspect.data.user.UserInfoDetail;
import com.misaren.tomatoaspect.utils.Utils;
import com.misaren.tomatoaspect.utils.app.StorageHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.misaren.tomatoaspect.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The app's requests (PostsRepository through RetrofitManager) reach the backend stand-in with the
 * common parameters: uid and sid only once a user is stored. Answers arrive unwrapped on the main
 * thread, error codes as ApiCodeException.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonParamsInterceptorTest {

    private static final String PHONE = "15900000417";

    @BeforeClass
    public static void startBackend() {
        // Before the app is created: MainApp.onCreate already makes the first request.
        TestBackend.start();
    }

    @Test
    public void signInCarriesTheStoredUser() throws Exception {
        assertSame(MainApp.getInstance(), RuntimeEnvironment.getApplication());

        ResponseWrapper sent = (ResponseWrapper) await(PostsRepository.getPhoneCode(PHONE));
        assertEquals(200, sent.getCode());
        Matcher code = Pattern.compile("\\d{4}").matcher(TestBackend.start().lastSms(PHONE));
        assertTrue(code.find());

        UserInfoDetail info = (UserInfoDetail) await(PostsRepository.login("", PHONE, code.group()));
        assertTrue(info.getId() > 0);
        assertNotNull(info.getShare_id());

        // Without a user the interceptor adds no uid/sid, and the server refuses the sign-in.
        assertFalse(Utils.isLogin());
        ApiCodeException anonymous = (ApiCodeException) await(PostsRepository.userSignIn());
        assertEquals(401, anonymous.getCode());
        assertEquals("请先登录", anonymous.getMessage());

        StorageHelper.saveUserMsg(info);
        assertTrue(Utils.isLogin());
        assertEquals(info.getId(), StorageHelper.getUserMsg().getId());

        ResponseWrapper signedIn = (ResponseWrapper) await(PostsRepository.userSignIn());
        assertEquals(200, signedIn.getCode());
        assertTrue(signedIn.getMsg(), signedIn.getMsg().startsWith("签到成功"));
    }
}
