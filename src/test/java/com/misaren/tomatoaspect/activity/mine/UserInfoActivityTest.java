/*
 * Drives UserInfoActivity under Robolectric against TestBackend, which is started once for the
 * whole class. Each test logs in through PostsRepository, saves the user with StorageHelper, and
 * only then starts the screen with start(). start() records the screen's controller so
 * destroyScreens can tear it down after the test. Edits go through the setting items and the
 * dialogs they open. The test then polls with waitFor until the server's answer shows up as the
 * item's right-hand text. The addTo, codeSentTo, waitFor and weChatAnswer helpers are shared with
 * LoginActivityTest.
 */
package com.misaren.tomatoaspect.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.TestBackend;
import com.misaren.tomatoaspect.activity.general.ImagePreviewActivity;
import com.misaren.tomatoaspect.data.repository.PostsRepository;
import com.misaren.tomatoaspect.data.user.UserInfoDetail;
import com.misaren.tomatoaspect.event.UpdateAvatarEvent;
import com.misaren.tomatoaspect.utils.RxBus;
import com.misaren.tomatoaspect.utils.app.StorageHelper;
import com.misaren.tomatoaspect.view.LSettingItem;
import com.misaren.tomatoaspect.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.misaren.tomatoaspect.activity.account.LoginActivityTest.addTo;
import static com.misaren.tomatoaspect.activity.account.LoginActivityTest.codeSentTo;
import static com.misaren.tomatoaspect.activity.account.LoginActivityTest.waitFor;
import static com.misaren.tomatoaspect.activity.account.LoginActivityTest.weChatAnswer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile screen against the backend stand-in: nickname, sex, birthday and avatar are saved by
 * the server, and a phone is bound through the bind dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    private final List<ActivityController<UserInfoActivity>> mControllers = new ArrayList<>();

    @BeforeClass
    public static void startBackend() {
        // All tests share this one backend, so each test logs in with a different phone number or
        // WeChat code.
        TestBackend.start();
    }

    @After
    public void destroyScreens() {
        for (ActivityController<UserInfoActivity> controller : mControllers) {
            // Runs the lifecycle back down (pause, stop, destroy), the reverse of the create,
            // start and resume that setup performed.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void profileChangesAreSavedByTheServerAndShownAgain() throws Exception {
        String phone = "13900000704";
        // The code request is passed in unsubscribed; logIn subscribes to it and waits for it
        // before it logs in with the code.
        logIn(PostsRepository.getPhoneCode(phone), phone);
        final UserInfoActivity screen = start();
        final LSettingItem name = screen.findViewById(R.id.item_name);
        final LSettingItem sex = screen.findViewById(R.id.item_sex);
        final LSettingItem date = screen.findViewById(R.id.item_date);

        name.performClick();
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The nickname EditText is the first child of the AlertDialog's custom panel, found by the
        // appcompat id of that panel.
        ViewGroup custom = nameDialog.findViewById(android.support.v7.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText("番茄704");
        // The item changes only after the server answers, so the check polls instead of reading
        // the text at once.
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForText(name, "番茄704");

        sex.performClick();
        // The sex dialog has a single wheel; value 1 is expected to appear on the item as the text
        // checked below.
        wheels()[0].setValue(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForText(sex, "女");

        date.performClick();
        // The date dialog has three wheels: year, month, day. Values 1990, 5 and 12 must appear as
        // "1990-05-12", so month and day are shown zero-padded.
        NumberPicker[] wheels = wheels();
        wheels[0].setValue(1990);
        wheels[1].setValue(5);
        wheels[2].setValue(12);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForText(date, "1990-05-12");

        final List<UpdateAvatarEvent> avatarEvents = new ArrayList<>();
        // Subscribes before the avatar is picked, so the event published once the upload ends
        // cannot be missed.
        addTo(avatarEvents, RxBus.register(UpdateAvatarEvent.class));
        // Both storage permissions are granted before the avatar row is clicked, and the pick
        // intent is expected straight after the click.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.rl_author).performClick();
        // The pick is started for a result; the same intent is handed back to receiveResult so the
        // screen can match the result to its request.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = new File(screen.getCacheDir(), "picked.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        // Writes a real 300x300 JPEG into the cache directory, so the file: Uri returned below
        // points at a readable image.
        Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The UpdateAvatarEvent arriving is taken as the sign that the upload has finished.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !avatarEvents.isEmpty();
            }
        });
        String avatar = StorageHelper.getUserMsg().getAvatar();
        // The avatar string is also the assertion message, so a failing run shows what the server
        // returned.
        assertTrue(avatar, avatar.contains("img/upload/"));
        screen.findViewById(R.id.iv_author).performClick();
        // Tapping the avatar image starts ImagePreviewActivity as a plain start, not for a result.
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());

        // A restart: the profile comes from the server again, through a new login.
        StorageHelper.removeUserInfo();
        logIn(PostsRepository.getPhoneCode(phone), phone);
        // This second screen reads the user saved by the new login, so every value must match what
        // the first screen sent.
        UserInfoActivity again = start();
        assertEquals("番茄704", ((LSettingItem) again.findViewById(R.id.item_name)).getRightText());
        assertEquals("女", ((LSettingItem) again.findViewById(R.id.item_sex)).getRightText());
        assertEquals("1990-05-12", ((LSettingItem) again.findViewById(R.id.item_date)).getRightText());
        assertEquals(avatar, StorageHelper.getUserMsg().getAvatar());
    }

    @Test
    public void bindingAPhoneMarksItBound() throws Exception {
        // A null code request selects the WeChat branch of logIn, with "wx705" used as the auth
        // code.
        logIn(null, "wx705");
        UserInfoActivity screen = start();
        final LSettingItem phoneItem = screen.findViewById(R.id.item_phone);
        // A user logged in through WeChat starts with no bound phone, so the item shows its
        // unbound text.
        assertEquals("点击绑定", phoneItem.getRightText());

        phoneItem.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_phone)).setText("13900000705");
        // The code is requested before codeSentTo reads it for the same number.
        dialog.findViewById(R.id.btn_send_code).performClick();
        ((EditText) dialog.findViewById(R.id.et_code)).setText(codeSentTo("13900000705"));
        // In this dialog, btn_login submits the phone and code for binding.
        dialog.findViewById(R.id.btn_login).performClick();
        waitForText(phoneItem, "已绑定");
        assertTrue(StorageHelper.getUserMsg().isPhone_is_bind());
        // After a successful bind the dialog must have closed itself.
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void bindingWeChatTakesItsAnswer() throws Exception {
        String phone = "13900000706";
        logIn(PostsRepository.getPhoneCode(phone), phone);
        UserInfoActivity screen = start();
        final LSettingItem wxItem = screen.findViewById(R.id.item_wx);
        assertEquals("点击绑定", wxItem.getRightText());

        // Builds WXEntryActivity with the bind answer, as the WeChat SDK would deliver it. The
        // profile screen is expected to pick the result up without any click on its item.
        Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer("bind706")).setup();
        waitForText(wxItem, "已绑定");
        assertTrue(StorageHelper.getUserMsg().isWx_is_bind());
    }

    /**
     * Logs in through the repository and stores the user as LoginActivity does: with the phone and
     * its texted code after the code request, or with a WeChat auth code when there is none.
     */
    private static void logIn(Observable<?> codeRequest, String phoneOrWxCode) throws Exception {
        // addTo fills these lists from the observables, and waitFor polls until something has
        // arrived.
        final List<UserInfoDetail> users = new ArrayList<>();
        if (codeRequest == null) {
            addTo(users, PostsRepository.wxLogin("", phoneOrWxCode));
        } else {
            final List<Object> sent = new ArrayList<>();
            // Casting to Object lets a code request of any element type go into the List<Object>.
            addTo(sent, codeRequest.cast(Object.class));
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !sent.isEmpty();
                }
            });
            // Runs only after the code request has emitted, so codeSentTo is read after the code
            // was sent.
            addTo(users, PostsRepository.login("", phoneOrWxCode, codeSentTo(phoneOrWxCode)));
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !users.isEmpty();
            }
        });
        // Only the first user emitted is stored; any later emission is ignored.
        StorageHelper.saveUserMsg(users.get(0));
    }

    private UserInfoActivity start() {
        // setup() takes the activity through create, start and resume, so its views exist when it
        // is returned.
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
        mControllers.add(controller);
        return controller.get();
    }

    /**
     * The wheels of the picker dialog just opened.
     */
    private static NumberPicker[] wheels() {
        // The picker content is the latest alert dialog's view, and its wheel row is the second
        // child (index 1). Every child of that row is cast to NumberPicker, so any other child
        // type would throw ClassCastException.
        ViewGroup content = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ViewGroup row = (ViewGroup) content.getChildAt(1);
        NumberPicker[] wheels = new NumberPicker[row.getChildCount()];
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = (NumberPicker) row.getChildAt(i);
        }
        return wheels;
    }

    private static void waitForText(final LSettingItem item, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Calls equals on the expected text, so a null right text simply counts as "not
                // yet".
                return text.equals(item.getRightText());
            }
        });
    }
}
