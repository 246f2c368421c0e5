/*
 * Opens a question's details screen directly from an intent holding the stub server's record, taps
 * its first image and checks that the preview is asked for the first URL of the comma-separated
 * image list. It then builds the preview screen from that same intent and sends it a two-finger
 * spread, made of synthetic touch events, expecting the zoom controller's scale factor to double.
 * The Gson round trip turns the server's record type into the app's model Thread, so the details
 * screen gets the parcelable extra it reads. The harness is closed when the try block exits.
 */
package com.cylaza.yidinguser;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.cylaza.yidinguser.activities.ImagePreviewActivity;
import com.cylaza.yidinguser.activities.ThreadDetailsActivity;
import com.cylaza.yidinguser.controls.facebook.zoomable.ZoomableDraweeView;
import com.cylaza.yidinguser.model.Thread;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A details image opens the preview, and a pinch zooms it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class ImagePreviewTest {

    @Test
    public void detailsImageOpensPreviewAndPinchZooms() {
        try (Harness harness = Harness.start()) {
            // As Questions1Adapter starts it for the demo user's question awaiting review.
            Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            String id = "20000000-0000-0000-0000-000000000001";
            // Serialized with upper-camel field names and that date pattern, then parsed back into
            // the app's model class.
            Thread thread = gson.fromJson(gson.toJson(harness.server.getThread(id)), Thread.class);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThreadDetailsActivity.class)
                    .putExtra("id", id).putExtra("canEdit", true).putExtra("thread", thread);
            ThreadDetailsActivity details = Robolectric.buildActivity(ThreadDetailsActivity.class, intent).setup().get();
            // The first child of the images layout is taken as the first card, and the card's
            // first child as the image that opens the preview.
            ViewGroup card = (ViewGroup) ((ViewGroup) details.findViewById(R.id.layout_images)).getChildAt(0);
            card.getChildAt(0).performClick();
            Intent preview = HomeFeedTest.started(details, ImagePreviewActivity.class);
            // The expected URL is the text before the first comma, or the whole imageList if it
            // has no comma.
            assertEquals(thread.getImageList().split(",")[0], preview.getStringExtra("url"));

            ImagePreviewActivity activity = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
            // Lets the preview lay out first, so the image has a width before touches are sent.
            Harness.idleFor(100);
            ZoomableDraweeView image = (ZoomableDraweeView) ((ViewGroup) activity.findViewById(R.id.fl_image)).getChildAt(0);
            assertTrue(image.getWidth() > 0);
            // Two fingers 100 px apart spread to 200 px: twice the size.
            image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 130, 400));
            // Pointer index 1 is shifted into the action's index bits, so this is the second
            // finger going down at x 230.
            image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                    130, 400, 230, 400));
            // The fingers move from 130 and 230 (100 px apart) to 80 and 280 (200 px apart). The
            // midpoint stays at 180, so only the scale changes: 200 / 100 = 2.
            image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 80, 400, 280, 400));
            assertEquals(2f, image.getZoomableController().getScaleFactor(), 0.01f);
        }
    }

    /** A touch event with one pointer per x, y pair. */
    private static MotionEvent touch(int action, float... xy) {
        // One pointer per coordinate pair; an odd trailing value is dropped.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids 0 to count - 1 match the pointer indexes, which the pointer-down
            // action's index 1 relies on.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down and event time are both now, with meta, button, device, edge, source and flags all
        // 0 and both precisions 1.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
