/*
 * Builds a two-part multipart body with FileUtil.buildPart and closes it with the boundary line.
 * It then posts the body through the app's Volley queue to the harness server and checks that the
 * server split both parts unaltered. The harness is closed by try-with-resources, and the user is
 * signed in before the upload is sent. The reply must list the PNG, then the text file, with byte
 * sizes equal to those sent, and the server's stored names must match in that order.
 */
package com.cylaza.yidinguser.utils;

import android.graphics.Bitmap;

import com.cylaza.yidinguser.AppController;
import com.cylaza.yidinguser.Harness;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The upload body the screens build: FileUtil's parts, then the closing boundary line. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    @Test
    public void partsAndClosingBoundaryReachTheServerIntact() throws Exception {
        try (Harness harness = Harness.start()) {
            harness.signIn("demo");
            byte[] png = FileUtil.getFileDataFromBitmap(Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888));
            // This part holds a CRLF followed by two dashes, so it passes only if the server
            // splits at the full boundary delimiter and not at any line that starts with dashes.
            byte[] text = "line\r\n--not a boundary\r\n".getBytes("UTF-8");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            FileUtil.buildPart(dos, png, "ydu_temp_photo.png");
            FileUtil.buildPart(dos, text, "note.txt");
            // Two trailing dashes after the boundary mark the end of the body.
            dos.writeBytes("--" + FileUtil.boundary + "--" + "\r\n");

            // One-slot array so the lambdas can write the outcome: the response text on success,
            // the VolleyError on failure.
            Object[] reply = new Object[1];
            AppController.getInstance().addToRequestQueue(new MultipartRequest(
                    harness.server.getBaseUrl() + "/api/upload", new HashMap<String, String>(), FileUtil.mimeType,
                    bos.toByteArray(), response -> reply[0] = new String(response.data),
                    error -> reply[0] = error), "upload");
            Harness.await(() -> reply[0] != null, 10_000);

            // The reply itself is the assertion message, so a VolleyError appears in the failure
            // text.
            assertTrue(String.valueOf(reply[0]), reply[0] instanceof String);
            JSONArray files = new JSONArray((String) reply[0]);
            assertEquals(2, files.length());
            assertEquals(png.length, files.getJSONObject(0).getLong("FileSize"));
            assertTrue(files.getJSONObject(0).getString("FileName").endsWith(".png"));
            assertEquals(text.length, files.getJSONObject(1).getLong("FileSize"));
            assertTrue(files.getJSONObject(1).getString("FileName").endsWith(".txt"));
            assertEquals(Arrays.asList(files.getJSONObject(0).getString("FileName"),
                    files.getJSONObject(1).getString("FileName")), harness.server.getStoredFiles("Uploads"));
        }
    }
}
