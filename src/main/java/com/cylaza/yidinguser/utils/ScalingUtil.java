package com.cylaza.yidinguser.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Scales bitmaps before they are shown or uploaded.
 */
public class ScalingUtil {

    /**
     * FIT keeps the whole picture inside the box with its aspect ratio, so one side may come out
     * shorter. CROP fills the box exactly and cuts the overflow evenly from both ends.
     */
    public enum ScalingLogic {
        FIT, CROP
    }

    /**
     * A new bitmap of the source scaled to dstWidth x dstHeight by the given logic. For example,
     * a 4000x3000 photo with FIT into 1024x1024 gives 1024x768; with CROP into 200x200 its middle
     * 3000x3000 square is scaled to 200x200.
     */
    public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight,
                                            ScalingLogic scalingLogic) {
        int srcWidth = unscaledBitmap.getWidth();
        int srcHeight = unscaledBitmap.getHeight();
        float srcAspect = (float) srcWidth / srcHeight;
        float dstAspect = (float) dstWidth / dstHeight;

        Rect srcRect = new Rect(0, 0, srcWidth, srcHeight);
        int width = dstWidth;
        int height = dstHeight;
        if (scalingLogic == ScalingLogic.CROP) {
            if (srcAspect > dstAspect) {
                // wider than the box: cut the left and right
                int cropWidth = Math.round(srcHeight * dstAspect);
                int left = (srcWidth - cropWidth) / 2;
                srcRect.set(left, 0, left + cropWidth, srcHeight);
            } else {
                // taller than the box: cut the top and bottom
                int cropHeight = Math.round(srcWidth / dstAspect);
                int top = (srcHeight - cropHeight) / 2;
                srcRect.set(0, top, srcWidth, top + cropHeight);
            }
        } else {
            if (srcAspect > dstAspect) {
                height = Math.max(1, Math.round(dstWidth / srcAspect));
            } else {
                width = Math.max(1, Math.round(dstHeight * srcAspect));
            }
        }

        Bitmap scaledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.drawBitmap(unscaledBitmap, srcRect, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }
}
