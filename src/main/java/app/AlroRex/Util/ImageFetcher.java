package app.AlroRex.Util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.WeakHashMap;

/**
 * Loads images given by URL into ImageViews in the background: from the memory cache, else from
 * the disk cache, else downloaded over HTTP(S) (and then kept in both caches). Images are decoded
 * down to about the image size given at construction.
 */
public class ImageFetcher {
    private static final String TAG = "ImageFetcher";
    private static final int IO_BUFFER_SIZE = 8 * 1024;
    private static final int TIMEOUT = 10000;

    private Resources mResources;
    private int mImageWidth;
    private int mImageHeight;
    private ImageCache mImageCache;
    private Bitmap mLoadingBitmap;
    private int mLoadingImageResId = 0;

    private boolean mExitTasksEarly = false;
    private boolean mPauseWork = false;
    private final Object mPauseWorkLock = new Object();

    // The load running for each ImageView (used on the UI thread only)
    private final WeakHashMap<ImageView, BitmapWorkerTask> mRunningTasks = new WeakHashMap<ImageView, BitmapWorkerTask>();

    /**
     * @param context the context the images are shown in
     * @param imageSize the width and height, in pixels, the images are decoded down to
     */
    public ImageFetcher(Context context, int imageSize) {
        mResources = context.getResources();
        mImageWidth = imageSize;
        mImageHeight = imageSize;
    }

    /**
     * Sets the image shown while an image loads.
     */
    public void setLoadingImage(int resId) {
        mLoadingImageResId = resId;
        mLoadingBitmap = null;
    }

    /**
     * Sets the image shown while an image loads; null shows nothing.
     */
    public void setLoadingImage(Bitmap bitmap) {
        mLoadingBitmap = bitmap;
        mLoadingImageResId = 0;
    }

    /**
     * Adds the memory and disk cache described by cacheParams, kept by the given FragmentManager.
     */
    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        mImageCache = ImageCache.getInstance(fragmentManager, cacheParams);
        runCacheWork(new Runnable() {
            @Override
            public void run() {
                mImageCache.initDiskCache();
            }
        });
    }

    /**
     * Loads the image at data (its URL) into imageView. A cached image is set at once; otherwise the
     * loading image is shown and the image is loaded in the background.
     */
    public void loadImage(Object data, ImageView imageView) {
        if (data == null || imageView == null) {
            return;
        }
        final String dataString = String.valueOf(data);

        BitmapDrawable value = null;
        if (mImageCache != null) {
            value = mImageCache.getBitmapFromMemCache(dataString);
        }

        if (value != null) {
            cancelWork(imageView);
            imageView.setImageDrawable(value);
        } else if (cancelPotentialWork(dataString, imageView)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(dataString, imageView);
            mRunningTasks.put(imageView, task);
            imageView.setImageDrawable(getLoadingDrawable());
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * While true, loads that have not begun wait (e.g. while a list scrolls).
     */
    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            if (!mPauseWork) {
                mPauseWorkLock.notifyAll();
            }
        }
    }

    /**
     * While true, running loads stop early and set no image (e.g. while the screen is paused).
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
        setPauseWork(false);
    }

    /**
     * Writes the disk cache's journal, in the background.
     */
    public void flushCache() {
        if (mImageCache != null) {
            final ImageCache imageCache = mImageCache;
            runCacheWork(new Runnable() {
                @Override
                public void run() {
                    imageCache.flush();
                }
            });
        }
    }

    /**
     * Closes the disk cache, in the background.
     */
    public void closeCache() {
        if (mImageCache != null) {
            final ImageCache imageCache = mImageCache;
            runCacheWork(new Runnable() {
                @Override
                public void run() {
                    imageCache.close();
                }
            });
        }
    }

    // Disk cache work runs one job at a time, off the UI thread
    private static void runCacheWork(Runnable work) {
        AsyncTask.SERIAL_EXECUTOR.execute(work);
    }

    private Drawable getLoadingDrawable() {
        if (mLoadingImageResId != 0) {
            return mResources.getDrawable(mLoadingImageResId);
        }
        if (mLoadingBitmap != null) {
            return new BitmapDrawable(mResources, mLoadingBitmap);
        }
        return null;
    }

    private void cancelWork(ImageView imageView) {
        final BitmapWorkerTask task = mRunningTasks.remove(imageView);
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * Cancels the load running for imageView unless it loads the same data.
     * @return true if a new load should start
     */
    private boolean cancelPotentialWork(String data, ImageView imageView) {
        final BitmapWorkerTask task = mRunningTasks.get(imageView);
        if (task != null) {
            if (data.equals(task.mData)) {
                return false;
            }
            cancelWork(imageView);
        }
        return true;
    }

    /**
     * Gets the image at data: from the disk cache, else downloaded and stored in the disk cache.
     */
    private Bitmap processBitmap(String data) {
        Bitmap bitmap = null;
        if (mImageCache != null) {
            bitmap = mImageCache.getBitmapFromDiskCache(data, mImageWidth, mImageHeight);
        }
        if (bitmap == null) {
            byte[] imageBytes = downloadUrl(data);
            if (imageBytes != null) {
                if (mImageCache != null) {
                    mImageCache.addToDiskCache(data, imageBytes);
                }
                bitmap = decodeSampledBitmapFromByteArray(imageBytes, mImageWidth, mImageHeight);
            }
        }
        return bitmap;
    }

    /**
     * Downloads the file at urlString.
     * @return its bytes, or null if it could not be downloaded
     */
    private byte[] downloadUrl(String urlString) {
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        try {
            final URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(TIMEOUT);
            urlConnection.setReadTimeout(TIMEOUT);
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "downloadUrl - " + urlString + " answered " + urlConnection.getResponseCode());
                return null;
            }
            in = urlConnection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[IO_BUFFER_SIZE];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "downloadUrl - " + e);
        } catch (ClassCastException e) {
            // not an http(s) URL
            Log.e(TAG, "downloadUrl - " + e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "downloadUrl - " + e);
            }
        }
        return null;
    }

    public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fileDescriptor, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
    }

    public static Bitmap decodeSampledBitmapFromByteArray(byte[] data, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * The largest power of 2 the image can be divided by and still be at least the requested size.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        final int halfHeight = options.outHeight / 2;
        final int halfWidth = options.outWidth / 2;
        while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Loads one image in the background and sets it into its ImageView if that still waits for it.
     */
    private class BitmapWorkerTask extends AsyncTask<Void, Void, BitmapDrawable> {
        private final String mData;
        private final WeakReference<ImageView> imageViewReference;

        public BitmapWorkerTask(String data, ImageView imageView) {
            mData = data;
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected BitmapDrawable doInBackground(Void... params) {
            synchronized (mPauseWorkLock) {
                while (mPauseWork && !isCancelled()) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException e) {
                        // go on
                    }
                }
            }

            Bitmap bitmap = null;
            if (!isCancelled() && !mExitTasksEarly) {
                bitmap = processBitmap(mData);
            }

            BitmapDrawable drawable = null;
            if (bitmap != null) {
                drawable = new BitmapDrawable(mResources, bitmap);
                if (mImageCache != null) {
                    mImageCache.addBitmapToMemCache(mData, drawable);
                }
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(BitmapDrawable value) {
            final ImageView imageView = imageViewReference.get();
            if (imageView == null || mRunningTasks.get(imageView) != this) {
                return;
            }
            mRunningTasks.remove(imageView);
            if (value != null && !isCancelled() && !mExitTasksEarly) {
                imageView.setImageDrawable(value);
            }
        }

        @Override
        protected void onCancelled(BitmapDrawable value) {
            super.onCancelled(value);
            synchronized (mPauseWorkLock) {
                mPauseWorkLock.notifyAll();
            }
        }
    }
}
