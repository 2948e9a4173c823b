package br.com.pelranix.nuvemjornaleiro.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import br.com.pelranix.nuvemjornaleiro.activity.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

/**
 * Loads one image from a URL off the UI thread and shows it in an ImageView. The view is tied to
 * its newest task through the AsyncDrawable it displays.
 */
public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
    private final WeakReference<ImageView> imageViewReference;
    /**
     * cancelPotentialWork compares this against the id of a new request. A value of 0 counts as
     * not set, so a task still holding 0 is always cancelled.
     */
    private int data = 0;

    public BitmapWorkerTask(ImageView imageView) {
        // Use a WeakReference to ensure the ImageView can be garbage collected
        imageViewReference = new WeakReference<ImageView>(imageView);
    }

    // Decode image in background.
    @Override
    protected Bitmap doInBackground(String... params) {
        InputStream in = null;
        try {
            // Only the first argument is read, and it must be a full URL string.
            URL url = new URL(params[0]);
            in = url.openStream();
        } catch (Exception ex) {
            Log.e("Error", ex.getMessage());
            ex.printStackTrace();
        }
        // The target is 140 wide by 200 high.
        try {
            return decodeSampledBitmapFromResource(in, 140, 200);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    // Once complete, see if ImageView is still around and set bitmap.
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A cancelled task never hands its bitmap on. If the view still points at it, the view is
        // cleared instead.
        if (isCancelled()) {
            bitmap = null;
        }

        if (imageViewReference != null) {
            // This is null once the view has been collected. getBitmapWorkerTask(null) returns
            // null, so nothing is set.
            ImageView imageView = imageViewReference.get();
            BitmapWorkerTask bitmapWorkerTask =
                    getBitmapWorkerTask(imageView);
            // Change bitmap only if this process is still associated with it
            if (this == bitmapWorkerTask) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }


    /**
     * A placeholder drawable that lets a view find the task loading into it. The weak reference
     * keeps the drawable from holding the task alive.
     */
    static public class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, BitmapWorkerTask bitmapWorkerTask) {
            // The thumb resource is decoded again for every new placeholder.
            super(res, BitmapFactory.decodeResource(res, R.drawable.thumb));
            bitmapWorkerTaskReference =
                    new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    /**
     * Returns a power-of-two divisor, 1 when the image already fits. For a 800x1000 image and a
     * 140x200 request: 500>200 and 400>140 gives 2, 250>200 and 200>140 gives 4, then 125>200
     * stops, so the result is 4 (200x250).
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Half of the raw height and width
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;

            // Largest power of two that keeps both halved dimensions larger
            // than the requested height and width.
            while ((heightRatio / inSampleSize) > reqHeight
                    && (widthRatio / inSampleSize) > reqWidth) {
                // Doubling keeps the value a power of two, which BitmapFactory expects for
                // inSampleSize.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromResource(InputStream res,
                                                         int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight, which calculateInSampleSize reads. It
        // returns no bitmap.
        options.inJustDecodeBounds = true;
        final byte[] bytes;
        try {
            bytes = readAll(res);
        } catch (Exception ex) {
            return null;
        }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // inJustDecodeBounds must be false here, or this call also returns no pixels.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public void loadBitmap(int resId, ImageView imageView,String url) {

        // resId is the id compared against a running task's data.
        if (cancelPotentialWork(resId, imageView)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
            final AsyncDrawable asyncDrawable =
                    new AsyncDrawable(imageView.getResources(), task);
            // The placeholder must be in the view before execute, because onPostExecute only sets
            // the bitmap if the view's drawable still points to this task.
            imageView.setImageDrawable(asyncDrawable);
            task.execute(url);
        }
    }

    /**
     * Returns false only when the view's current task carries the same non-zero id. Any other
     * existing task is cancelled and true is returned.
     */
    public static boolean cancelPotentialWork(int data, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final int bitmapData = bitmapWorkerTask.data;
            // If bitmapData is not yet set or it differs from the new data
            if (bitmapData == 0 || bitmapData != data) {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }

    /**
     * Returns null for a null view, a view showing any other drawable, or a task that has already
     * been collected.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }
}
