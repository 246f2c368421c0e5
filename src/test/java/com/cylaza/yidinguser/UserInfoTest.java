/*
 * Tests the info screen reached from MainActivity's drawer, keeping both screens' controllers in
 * fields so the @After method can destroy them. openUserInfo signs in, waits for Common.getUser()
 * and taps the drawer item, and tapRow, ok and type then drive each row's dialog. Assertions read
 * the server's ApiServer.User object for demo, whose values change as requests are handled, so
 * each change is first awaited on screen. changeAvatar feeds a photo through the camera result and
 * follows it to the stored file, the drawer header and a reopened screen, using shownUri to read
 * the URI Fresco loads.
 */
package com.cylaza.yidinguser;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.cylaza.yidinguser.activities.MainActivity;
import com.cylaza.yidinguser.activities.UserInfoActivity;
import com.cylaza.yidinguser.helper.Common;
import com.cylaza.yidinguser.stubs.ApiServer;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The demo user's info screen from the drawer, its fields, password and avatar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class UserInfoTest {
    /**
     * These are set by openUserInfo and tapMyInfo, and tapMyInfo overwrites info with the newest
     * screen, so only that screen is destroyed after the test.
     */
    private ActivityController<MainActivity> main;
    private ActivityController<UserInfoActivity> info;

    /** The launcher signed in as demo, its drawer's "my info" item tapped once the user loaded. */
    private UserInfoActivity openUserInfo(Harness harness) {
        harness.signIn(ApiServer.DEMO_USER_NAME);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Harness.await(() -> Common.getUser() != null, 10_000);
        return tapMyInfo();
    }

    /** Taps the drawer's "my info" item and builds the screen it starts. */
    private UserInfoActivity tapMyInfo() {
        NavigationView nav = main.get().findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_my_info, 0);
        // The drawer item only records the started intent, and the screen is built from it here.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        info = Robolectric.buildActivity(UserInfoActivity.class, intent).setup();
        return info.get();
    }

    /** Ends both screens, and with them their EventBus subscriptions. */
    @After
    public void destroy() {
        if (info != null) info.destroy();
        if (main != null) main.destroy();
    }

    /** Taps the info row at position and returns the dialog it opens. */
    private static AlertDialog tapRow(Activity info, int position) {
        RecyclerView rows = info.findViewById(R.id.rv_info);
        // Idling lets the RecyclerView lay out its rows; findViewHolderForAdapterPosition returns
        // null for a row not laid out, and the click would then throw.
        shadowOf(Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok(AlertDialog dialog) {
        // The idle runs work that the OK handler posts to the main looper before the test goes on.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void editFieldsAndPassword() {
        try (Harness harness = Harness.start()) {
            UserInfoActivity info = openUserInfo(harness);
            ApiServer.User demo = harness.server.getUser(ApiServer.DEMO_USER_NAME);
            RecyclerView rows = info.findViewById(R.id.rv_info);

            // Row 0 edits the name: its dialog starts with the server's name, and the new name
            // must show in the list and on the server.
            AlertDialog name = tapRow(info, 0);
            assertEquals(demo.name, ((EditText) name.findViewById(R.id.editText_userinfo)).getText().toString());
            type(name, R.id.editText_userinfo, "王芳");
            ok(name);
            Harness.await(() -> Harness.texts(rows).contains("王芳"), 10_000);
            assertEquals("王芳", demo.name);

            // Row 1 opens a single-choice dialog with item 0 checked for demo, and choosing item 1
            // sets the value shown and stored as 女.
            AlertDialog sex = tapRow(info, 1);
            assertEquals(0, sex.getListView().getCheckedItemPosition());
            shadowOf(sex).clickOnItem(1);
            ok(sex);
            Harness.await(() -> Harness.texts(rows).contains("女"), 10_000);
            assertEquals("女", demo.sex);

            // Row 5 changes the password; a wrong old password brings the error message and leaves
            // the stored password as it was.
            AlertDialog password = tapRow(info, 5);
            type(password, R.id.editText_oldPassword, "wrong1234");
            type(password, R.id.editText_password, "fresh5678");
            type(password, R.id.editText_password2, "fresh5678");
            ok(password);
            Harness.await(() -> "原密码不正确。".equals(Harness.dialogMessage()), 10_000);
            assertEquals(ApiServer.DEMO_PASSWORD, demo.password);

            // The dialog is opened again for the retry, this time with the correct old password.
            password = tapRow(info, 5);
            type(password, R.id.editText_oldPassword, ApiServer.DEMO_PASSWORD);
            type(password, R.id.editText_password, "fresh5678");
            type(password, R.id.editText_password2, "fresh5678");
            ok(password);
            String success = info.getString(R.string.change_password_success_msg);
            Harness.await(() -> success.equals(Harness.dialogMessage()), 10_000);
            assertEquals("fresh5678", demo.password);
        }
    }

    @Test
    public void changeAvatar() throws Exception {
        try (Harness harness = Harness.start()) {
            UserInfoActivity info = openUserInfo(harness);
            // Write permission is granted before the tap, and item 0 of the avatar dialog must
            // then start an image-capture intent for a result.
            shadowOf(info.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            info.findViewById(R.id.iv_avatar).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

            // The camera writes a 300x150 photo, blue with a red middle square, where it was asked.
            Bitmap photo = Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.BLUE);
            // The 150x150 red square starts at x 75, so columns 75 to 224 are red and 75 columns
            // on each side stay blue.
            int[] middle = new int[150 * 150];
            Arrays.fill(middle, Color.RED);
            photo.setPixels(middle, 0, 150, 75, 0, 150, 150);
            // The photo goes to the path the capture intent named in EXTRA_OUTPUT, and the result
            // carries no data, so the app has to read that file.
            Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (FileOutputStream out = new FileOutputStream(output.getPath())) {
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);

            ApiServer.User demo = harness.server.getUser(ApiServer.DEMO_USER_NAME);
            // Exactly one avatar file must be stored, and demo.avatar must name it.
            Harness.await(() -> {
                List<String> stored = harness.server.getStoredFiles("Avatars/User");
                return stored.size() == 1 && stored.get(0).equals(demo.avatar);
            }, 10_000);
            String fileName = demo.avatar;
            try (InputStream in = new URL(Common.getBase_user_avatar_url() + "/" + fileName).openStream()) {
                Bitmap uploaded = BitmapFactory.decodeStream(in);
                // The upload is 200x200 and red at (2, 100), so it keeps only the middle 150x150
                // of the 300x150 photo, scaled up; scaling the full width would put blue at x 2.
                assertEquals(200, uploaded.getWidth());
                assertEquals(200, uploaded.getHeight());
                assertEquals(Color.RED, uploaded.getPixel(2, 100));
            }

            // The drawer header's avatar must switch to the new file as well.
            SimpleDraweeView header = ((NavigationView) main.get().findViewById(R.id.nav_view)).getHeaderView(0)
                    .findViewById(R.id.iv_avatar);
            Harness.await(() -> shownUri(header).endsWith("/Avatars/User/" + fileName), 10_000);

            // Back, then "my info" again: the reopened screen shows the new avatar.
            info.finish();
            // The first info screen is destroyed before tapMyInfo replaces the field, because the
            // @After method reaches only the newest one.
            this.info.destroy();
            assertEquals(Common.getBase_user_avatar_url() + "/" + fileName,
                    shownUri(tapMyInfo().findViewById(R.id.iv_avatar)));
        }
    }

    /** The URI the drawee view's controller loads (Fresco 0.9.0 keeps it in its data source supplier). */
    private static String shownUri(SimpleDraweeView view) {
        try {
            // Reads mDataSourceSupplier from the controller and val$imageRequest from that
            // supplier by reflection; if either field is missing, an AssertionError with the cause
            // fails the test.
            Field supplierField = PipelineDraweeController.class.getDeclaredField("mDataSourceSupplier");
            supplierField.setAccessible(true);
            Object supplier = supplierField.get(view.getController());
            Field requestField = supplier.getClass().getDeclaredField("val$imageRequest");
            requestField.setAccessible(true);
            return ((ImageRequest) requestField.get(supplier)).getSourceUri().toString();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
