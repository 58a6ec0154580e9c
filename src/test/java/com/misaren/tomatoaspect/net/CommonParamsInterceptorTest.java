package com.misaren.tomatoaspect.net;

import android.os.Looper;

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

import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

    /**
     * Subscribes and runs the main looper until the item or the error arrives there; returns it.
     */
    private static Object await(Observable<?> observable) throws InterruptedException {
        final AtomicReference<Object> result = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();
        observable.subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                thread.set(Thread.currentThread());
                result.set(o);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                thread.set(Thread.currentThread());
                result.set(throwable);
            }
        });
        long deadline = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull("no answer within 10 s", result.get());
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        return result.get();
    }
}
