package com.misaren.tomatoaspect.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.misaren.tomatoaspect.MainApp;
import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.TestBackend;
import com.misaren.tomatoaspect.activity.MainActivity;
import com.misaren.tomatoaspect.data.repository.PostsRepository;
import com.misaren.tomatoaspect.data.user.UserInfoDetail;
import com.misaren.tomatoaspect.event.LoginEvent;
import com.misaren.tomatoaspect.fragment.MineFragment;
import com.misaren.tomatoaspect.net.ResponseWrapper;
import com.misaren.tomatoaspect.utils.RxBus;
import com.misaren.tomatoaspect.utils.app.StorageHelper;
import com.misaren.tomatoaspect.view.LoadingDialog;
import com.misaren.tomatoaspect.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logging in on LoginActivity against the backend stand-in: with a phone and the texted code, and
 * with the answer WeChat sends back to WXEntryActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Every controller start built, in order; destroyScreens walks this list.
     */
    private final List<ActivityController<? extends Activity>> mControllers = new ArrayList<>();

    @BeforeClass
    public static void startBackend() {
        // Once per class; later TestBackend.start calls in the same sandbox hand back the running
        // server.
        TestBackend.start();
    }

    @After
    public void destroyScreens() {
        // RxBus outlives the test: screens left alive would still take the next test's events.
        for (ActivityController<? extends Activity> controller : mControllers) {
            // Drives each screen through the lifecycle in order, pause then stop then destroy.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void phoneCodeLogsInStoresTheUserAndOpensTheMineTab() throws Exception {
        String phone = "13900000701";
        MainActivity main = start(MainActivity.class, null);
        LoginActivity.start(main);
        // LoginActivity is started from MainActivity's own intent, so a MainActivity exists to
        // switch to the Mine tab afterwards.
        final LoginActivity login = start(LoginActivity.class, shadowOf(main).getNextStartedActivity());
        final List<LoginEvent> events = new ArrayList<>();
        // Registered before login so the one LoginEvent is caught; disposed once login finishes.
        Disposable subscription = RxBus.register(LoginEvent.class).subscribe(new Consumer<LoginEvent>() {
            @Override
            public void accept(LoginEvent loginEvent) {
                events.add(loginEvent);
            }
        });

        // Both phone tests press this switch before filling in the phone fields.
        login.findViewById(R.id.btn_switch).performClick();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        final Button sendCode = login.findViewById(R.id.btn_send_code);
        sendCode.performClick();
        // The button turns disabled once the send succeeds; its text then ends with the countdown
        // suffix checked below.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !sendCode.isEnabled();
            }
        });
        assertTrue(sendCode.getText().toString(), sendCode.getText().toString().endsWith("秒后重发"));

        ((EditText) login.findViewById(R.id.et_code)).setText(codeSentTo(phone));
        login.findViewById(R.id.btn_login).performClick();
        // The LoadingDialog is shown at the click itself, before any answer arrives.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        subscription.dispose();

        UserInfoDetail user = StorageHelper.getUserMsg();
        assertEquals(phone, user.getPhone());
        assertEquals(user.getId(), MainApp.getUserInfo().getId());
        assertEquals(1, events.size());
        // Index 3 is the fourth tab, the Mine tab.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        View mine = null;
        // Keeps the view of the last MineFragment found; if there were none, mine stays null and
        // the next lines fail.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MineFragment) {
                mine = fragment.getView();
            }
        }
        assertEquals(user.getNickname(), ((TextView) mine.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(String.valueOf(user.getTomato()), ((TextView) mine.findViewById(R.id.tv_tomato_points)).getText().toString());
        // The server knows who asks only through the uid and sid the interceptor adds.
        final List<ResponseWrapper> renamed = new ArrayList<>();
        // A request that needs the logged-in user; code 200 shows the server knew who asked.
        addTo(renamed, PostsRepository.updateName("番茄701"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !renamed.isEmpty();
            }
        });
        assertEquals(200, renamed.get(0).getCode());
    }

    @Test
    public void badPhoneAndWrongCodeAreRefused() throws Exception {
        // Started without an intent and without a MainActivity behind it.
        final LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.btn_switch).performClick();
        EditText phone = login.findViewById(R.id.et_phone);
        EditText code = login.findViewById(R.id.et_code);
        final Button sendCode = login.findViewById(R.id.btn_send_code);

        phone.setText("1390000");
        sendCode.performClick();
        // The local checks reject a seven-digit number before any request. The send-code check and
        // the login check use different messages.
        assertEquals("请输入正确手机号码", phone.getError().toString());
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入正确的手机号码", phone.getError().toString());

        // Eleven characters pass the screen; the server refuses what is not a mobile number.
        phone.setText("23900000702");
        sendCode.performClick();
        waitForToast("请输入正确的手机号码");
        // After the server refuses, the button is enabled again and its original label is back.
        assertTrue(sendCode.isEnabled());
        assertEquals("获取验证码", sendCode.getText().toString());

        phone.setText("13900000702");
        sendCode.performClick();
        String sent = codeSentTo("13900000702");
        // Picks a four-digit code sure to differ from the one sent.
        code.setText(sent.equals("0000") ? "0001" : "0000");
        login.findViewById(R.id.btn_login).performClick();
        waitForToast("验证码错误");
        // A refused code stores no user and leaves the login screen open.
        assertNull(StorageHelper.getUserMsg());
        assertFalse(login.isFinishing());
    }

    @Test
    public void weChatAnswerToWXEntryActivityLogsInThroughWxLogin() throws Exception {
        final LoginActivity login = start(LoginActivity.class, null);

        // WXEntryActivity finishes at once after handing the answer on; the login itself completes
        // later, on the looper.
        WXEntryActivity entry = start(WXEntryActivity.class, weChatAnswer("auth703"));
        assertTrue(entry.isFinishing());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        UserInfoDetail user = StorageHelper.getUserMsg();
        // A WeChat login gives a user bound to WeChat but not to a phone.
        assertTrue(user.isWx_is_bind());
        assertFalse(user.isPhone_is_bind());
        assertEquals(user.getId(), MainApp.getUserInfo().getId());
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        mControllers.add(controller);
        return controller.get();
    }

    /**
     * The intent WeChat sends back after an auth request: it answers the way its SDK sends
     * messages, to the app's .wxapi.WXEntryActivity with the response and the message checksum.
     */
    public static Intent weChatAnswer(String code) {
        // An OK auth response carrying the given code; the state is a fixed value.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "tomato";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.bundle = bundle;
        // Sends through the SDK's own path and checks that it accepted, then takes the intent it
        // started and checks that it targets WXEntryActivity. The intent is returned to the
        // caller, which starts the activity.
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        return answer;
    }

    /**
     * Subscribes and adds the answer to the list (on the main thread, which the test runs).
     */
    public static <T> void addTo(final List<T> list, Observable<T> observable) {
        observable.subscribe(new Consumer<T>() {
            @Override
            public void accept(T t) {
                // Runs on the thread the answer is delivered on; waitFor idles the main looper
                // until the list fills.
                list.add(t);
            }
        });
    }

    /**
     * The code in the text message the backend stand-in sent to the phone.
     */
    public static String codeSentTo(final String phone) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestBackend.start().lastSms(phone) != null;
            }
        });
        // The code is the first run of four digits in the text.
        Matcher code = Pattern.compile("\\d{4}").matcher(TestBackend.start().lastSms(phone));
        assertTrue(code.find());
        return code.group();
    }

    private static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares only the latest toast's text.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Runs the main looper until the condition holds; fails after 10 s.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles before each check, so a condition that is already true costs one idle.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The deadline is checked only after a failed check; the 10 ms sleep gives background
            // threads time to answer.
            assertTrue("condition not met within 10 s", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }
}
