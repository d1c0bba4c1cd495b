/*
 * Reads display metrics from a context's resources for screen sizes and dp-to-pixel conversion,
 * and reads the real display size through an activity's window manager. It also fetches an image
 * from a URL into a Bitmap. setBitmapToImageView chains these: a pool thread runs downloadBitmap,
 * and its listener posts the Bitmap back to the view's thread, while failures are only logged.
 */
package com.tencent.ysdk.shell.libware.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;

import java.io.InputStream;
import java.net.URL;

/**
 * Screen sizes, unit conversion and image download for the SDK's views.
 */
public class ViewUtils {
    private static final String TAG = "ViewUtils";

    public interface DownloadBitmapListener {
        void onBitmapDownloadSuccess(Bitmap bitmap);

        void onBitmapDownloadFail();
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: 10 dp
        // at density 2.75 is 27.5 + 0.5, giving 28 rather than 27.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWindowWidth(Activity activity) {
        // getRealSize reports the whole display, decorations included, so this may be larger than
        // the metrics-based getScreenWidth.
        return getWindowSize(activity).x;
    }

    public static int getScreenWindowHeightByActivity(Activity activity) {
        return getWindowSize(activity).y;
    }

    /**
     * The system's navigation bar height, or 0 when the system has none.
     */
    public static int getNavigationBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform defines no such dimen, and 0 is never a valid
        // resource id, hence the > 0 test.
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Downloads off the UI thread and sets the image on it. An empty URL does nothing.
     */
    public static void setBitmapToImageView(final ImageView imageView, final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A network read may not run on the UI thread, so the whole download runs as a pool task.
        YSDKThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                downloadBitmap(url, new DownloadBitmapListener() {
                    @Override
                    public void onBitmapDownloadSuccess(final Bitmap bitmap) {
                        // The listener is called on the pool thread; post moves setImageBitmap
                        // onto the thread that owns the view.
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }

                    @Override
                    public void onBitmapDownloadFail() {
                        Logger.e(TAG, "download fail : " + url);
                    }
                });
            }
        });
    }

    /**
     * Downloads on the calling thread; a stream that does not decode counts as a failure.
     */
    public static void downloadBitmap(String url, DownloadBitmapListener listener) {
        Bitmap bitmap = null;
        // try-with-resources closes the stream whether decoding succeeds or throws.
        try (InputStream in = new URL(url).openStream()) {
            // decodeStream returns null for data it cannot decode, and that ends in the fail
            // callback just as an exception does.
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
        // Exactly one callback is made, on the thread that called downloadBitmap.
        if (bitmap != null) {
            listener.onBitmapDownloadSuccess(bitmap);
        } else {
            listener.onBitmapDownloadFail();
        }
    }

    private static Point getWindowSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size;
    }
}
