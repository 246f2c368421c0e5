/*
 * Exercises the question form on ThreadActivity and the edit form on ThreadEditActivity through a
 * few shared helpers. pick opens a photo slot's dialog and answers it, submit idles past the
 * throttle and taps submit, and download reads an uploaded file back from the Harness server. The
 * PlatformMedia shadow, installed by @Config, makes MediaStore.Images.Media.getBitmap decode the
 * PNG files that pick writes. Picked photos therefore keep their real size and colour, so the
 * app's scaling can be checked both on screen and in the uploaded files. Each test signs a user in
 * on a fresh Harness, which try-with-resources closes.
 */
package com.cylaza.yidinguser;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cylaza.yidinguser.activities.MainActivity;
import com.cylaza.yidinguser.activities.ThreadActivity;
import com.cylaza.yidinguser.activities.ThreadEditActivity;
import com.cylaza.yidinguser.stubs.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** Posting a question and editing one, with their photo slots. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QuestionFormTest.PlatformMedia.class)
public class QuestionFormTest {

    @Test
    public void postsQuestionWithOnePhotoAndRefusesWithoutContentOrPhoto() throws Exception {
        try (Harness harness = Harness.start()) {
            harness.signIn("demo");
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            // Under Robolectric the fab only records the start of ThreadActivity, so the test
            // checks that intent and builds the activity from it.
            main.get().findViewById(R.id.fab).performClick();
            Intent intent = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(ThreadActivity.class.getName(), intent.getComponent().getClassName());
            ThreadActivity activity = Robolectric.buildActivity(ThreadActivity.class, intent).setup().get();
            // Nothing is tapped until the latest dialog is no longer showing.
            Harness.await(() -> !ShadowDialog.getLatestDialog().isShowing(), 10_000);
            // A storage permission request that was interrupted comes back with no results.
            activity.onRequestPermissionsResult(99, new String[0], new int[0]);

            submit(activity);
            // With the content field still empty, submit is refused with this message.
            assertEquals("请输入您所需要咨询的内容！", Harness.dialogMessage());
            ((EditText) activity.findViewById(R.id.et_content)).setText("一只铜香炉，请鉴定。");
            ImageView slot = activity.findViewById(R.id.iv_image2);
            // A 40x30 photo is shown at 1024x768: the longer side becomes 1024 and the other keeps
            // the ratio, 30 * 1024 / 40 = 768.
            pick(activity, slot, 1, photo(40, 30, Color.RED));
            assertEquals(1024, shown(slot).getWidth());
            assertEquals(768, shown(slot).getHeight());
            // Item 2 of the slot's dialog clears the slot back to the ic_camera_white placeholder,
            // so the next submit has content but no photo.
            pick(activity, slot, 2, null);
            assertTrue(shown(slot).sameAs(placeholder(activity)));
            submit(activity);
            assertEquals("请上传图片！", Harness.dialogMessage());

            // The slot is filled again, this time with blue, so the uploaded file can be told
            // apart from the red photo that was cleared.
            pick(activity, slot, 1, photo(40, 30, Color.BLUE));
            // The points were spent elsewhere meanwhile: the server refuses, and submit can be
            // tapped again once they are back.
            harness.server.getUser("demo").point = 0;
            submit(activity);
            // The refusal arrives asynchronously, so its dialog is awaited instead of being read
            // right after the tap.
            Harness.await(() -> "您的积分不足，请先充值！".equals(Harness.dialogMessage()), 10_000);
            assertTrue(activity.findViewById(R.id.btn_submit).isClickable());
            harness.server.getUser("demo").point = 100;
            submit(activity);
            // Posting succeeds once the points are back, and the server's first thread for demo
            // must then be this post.
            Harness.await(() -> activity.getString(R.string.thread_post_success).equals(Harness.dialogMessage()), 10_000);
            ApiServer.Thread posted = harness.server.getThreads("demo").get(0);
            assertEquals("一只铜香炉，请鉴定。", posted.content);
            assertEquals(1, posted.threadAttachments.size());
            // Only the second slot held a photo, and its attachment carries tag 8002, just as the
            // edit test's second and third slots carry 8002 and 8003.
            assertEquals(8002, posted.threadAttachments.get(0).tag);
            Bitmap sent = download(harness, posted.threadAttachments.get(0).fileName);
            // The stored file is the scaled 1024x768 image, so pixel (500, 300) lies inside it and
            // must be blue, not the earlier red.
            assertEquals(1024, sent.getWidth());
            assertEquals(Color.BLUE, sent.getPixel(500, 300));

            ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu()
                    .performIdentifierAction(R.id.nav_my_questions, 0);
            // The drawer's my-questions item changes main's content, and the new post's text must
            // then appear somewhere under the decor view.
            View root = main.get().getWindow().getDecorView();
            Harness.await(() -> Harness.texts(root).contains("一只铜香炉，请鉴定。"), 10_000);
            // Main is paused, stopped and destroyed inside the try block, so it ends before the
            // Harness closes.
            main.pause().stop().destroy();
        }
    }

    @Test
    public void tooFewPointsShowsNotEnoughPointAndNoSubmit() {
        try (Harness harness = Harness.start()) {
            // This user has too few points: the form shows the not_enough_point dialog, hides
            // submit with INVISIBLE, and the dialog's positive button finishes the activity.
            harness.signIn("zhaoqiang");
            ThreadActivity activity = Robolectric.buildActivity(ThreadActivity.class).setup().get();
            Harness.await(() -> activity.getString(R.string.not_enough_point).equals(Harness.dialogMessage()), 10_000);
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_submit).getVisibility());
            ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
            // Idling runs the work queued by the click so that isFinishing can turn true.
            idle();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void editLoadsReplacesPhotoAndSaves() throws Exception {
        try (Harness harness = Harness.start()) {
            harness.signIn("demo");
            // This thread already exists on the server, and its photos load into slots 1 and 2 at
            // width 480.
            String id = "20000000-0000-0000-0000-000000000001";
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThreadEditActivity.class).putExtra("id", id);
            ThreadEditActivity activity = Robolectric.buildActivity(ThreadEditActivity.class, intent).setup().get();
            ImageView slot1 = activity.findViewById(R.id.iv_image1);
            ImageView slot2 = activity.findViewById(R.id.iv_image2);
            Harness.await(() -> shown(slot1).getWidth() == 480 && shown(slot2).getWidth() == 480, 10_000);
            EditText content = activity.findViewById(R.id.et_content);
            // The content field is filled from the server's copy of the thread.
            assertEquals(harness.server.getThread(id).content, content.getText().toString());

            // A 30x40 portrait photo scales to 768x1024, with the height taking the 1024, and it
            // replaces slot 2's old photo.
            pick(activity, slot2, 1, photo(30, 40, Color.GREEN));
            assertEquals(1024, shown(slot2).getHeight());
            pick(activity, slot1, 2, null);
            assertTrue(shown(slot1).sameAs(placeholder(activity)));
            // Slot 3 gets a blue landscape photo, while slot 4's gallery is left with back, so
            // that slot keeps its placeholder.
            pick(activity, activity.findViewById(R.id.iv_image3), 1, photo(40, 30, Color.BLUE));
            pick(activity, activity.findViewById(R.id.iv_image4), 1, null);
            content.setText("改过的内容");
            submit(activity);
            Harness.await(() -> activity.getString(R.string.thread_post_success).equals(Harness.dialogMessage()), 10_000);

            ApiServer.Thread saved = harness.server.getThread(id);
            assertEquals("改过的内容", saved.content);
            // Cleared slot 1 and cancelled slot 4 add nothing, so two attachments remain in slot
            // order, tagged 8002 and then 8003.
            assertEquals(2, saved.threadAttachments.size());
            assertEquals(8002, saved.threadAttachments.get(0).tag);
            assertEquals(8003, saved.threadAttachments.get(1).tag);
            Bitmap sent = download(harness, saved.threadAttachments.get(0).fileName);
            // Pixel (300, 500) lies inside the 768x1024 upload and must be green.
            assertEquals(Color.GREEN, sent.getPixel(300, 500));

            // Edited again: both 1024-px photos load (more than Fresco's memory cache holds) and
            // the screen draws them.
            ThreadEditActivity again = Robolectric.buildActivity(ThreadEditActivity.class, intent).setup().get();
            ImageView green = again.findViewById(R.id.iv_image2);
            ImageView blue = again.findViewById(R.id.iv_image3);
            // The reopened form loads the uploads back: the portrait green photo is 768 wide and
            // the landscape blue one is 1024 wide.
            Harness.await(() -> shown(green).getWidth() == 768 && shown(blue).getWidth() == 1024, 10_000);
            View root = again.getWindow().getDecorView();
            // Drawing the whole decor view into one bitmap checks what is actually painted, not
            // only which bitmap each view holds.
            Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(screen));
            assertEquals(Color.GREEN, centre(screen, green));
            assertEquals(Color.BLUE, centre(screen, blue));
        }
    }

    /**
     * Taps a slot and picks an item of its dialog; a photo comes back as the gallery's result, and
     * no photo as the gallery left with back.
     */
    private static void pick(Activity activity, ImageView slot, int item, Bitmap photo) throws Exception {
        // Each click is followed by an idle, so the dialog appears and the chosen item's handler
        // runs before the next step.
        slot.performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
        // Only item 1 opens the gallery with ACTION_GET_CONTENT and waits for a result; item 2
        // acts without one.
        if (item == 1) {
            Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
            if (photo == null) {
                // A RESULT_CANCELED with null data is what the gallery returns when it is left
                // with back.
                shadowOf(activity).receiveResult(gallery, Activity.RESULT_CANCELED, null);
                return;
            }
            // The photo is written as a lossless PNG under the cache directory and returned as a
            // file Uri, which PlatformMedia lets the app decode.
            File file = File.createTempFile("photo", ".png", activity.getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        }
    }

    /** Decodes a picked photo as the platform does; Robolectric's default answers a blank 100x100. */
    @Implements(MediaStore.Images.Media.class)
    public static class PlatformMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // The reflector's @Direct call runs the framework's own getBitmap instead of this
            // shadow, which would otherwise call itself.
            return reflector(Media.class).getBitmap(resolver, uri);
        }

        @ForType(MediaStore.Images.Media.class)
        interface Media {
            @Static
            @Direct
            Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException;
        }
    }

    /** Taps submit once the 2 s throttle (on the wall clock) since the last accepted submit is over. */
    private static void submit(Activity activity) {
        Harness.idleFor(2100);
        activity.findViewById(R.id.btn_submit).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap shown(ImageView slot) {
        // A slot that holds no BitmapDrawable fails here with an exception rather than returning a
        // bitmap.
        return ((BitmapDrawable) slot.getDrawable()).getBitmap();
    }

    /** The colour drawn at the middle of view on the window's screen. */
    private static int centre(Bitmap screen, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // For a 100x80 view at (20, 300) in the window, the sampled pixel is (70, 340).
        return screen.getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
    }

    private static Bitmap placeholder(Activity activity) {
        return ((BitmapDrawable) activity.getDrawable(R.drawable.ic_camera_white)).getBitmap();
    }

    private static Bitmap photo(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static Bitmap download(Harness harness, String fileName) throws Exception {
        // The file must be among those the server stored under Uploads before it is fetched over
        // HTTP from the server's base URL.
        assertTrue(harness.server.getStoredFiles("Uploads").contains(fileName));
        try (InputStream in = new URL(harness.server.getBaseUrl() + "/Uploads/" + fileName).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
