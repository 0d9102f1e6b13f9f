package app.AlroRex.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Memory and disk cache of the images shown in the lists (home feed, meals, navigation drawer).
 * The memory cache holds decoded images; the disk cache holds the image files as downloaded,
 * one file per image URL under the key hashKeyForDisk(url). The meal photo tasks write their
 * photos into the same "thumbs" folder with the same key, app version 1 and one value per entry,
 * so the lists find them there.
 * One ImageCache per folder is kept in a retained fragment, so it survives screen rotation.
 */
public class ImageCache {
    private static final String TAG = "ImageCache";

    // Default memory cache size in kilobytes
    private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 5; // 5MB

    // Default disk cache size in bytes, the same size the meal photo tasks open the folder with
    private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 40; // 40MB

    private static final int APP_VERSION = 1;
    private static final int VALUE_COUNT = 1;
    private static final int DISK_CACHE_INDEX = 0;
    private static final int IO_BUFFER_SIZE = 8 * 1024;

    private DiskLruCache mDiskLruCache;
    private LruCache<String, BitmapDrawable> mMemoryCache;
    private ImageCacheParams mCacheParams;
    private final Object mDiskCacheLock = new Object();

    private ImageCache(ImageCacheParams cacheParams) {
        mCacheParams = cacheParams;
        mMemoryCache = new LruCache<String, BitmapDrawable>(mCacheParams.memCacheSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                final int bitmapSize = value.getBitmap().getByteCount() / 1024;
                return bitmapSize == 0 ? 1 : bitmapSize;
            }
        };
    }

    /**
     * Returns the ImageCache of the folder named in cacheParams, kept in a retained fragment of the
     * given FragmentManager, creating it the first time.
     */
    public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams cacheParams) {
        final String tag = TAG + "_" + cacheParams.diskCacheDir.getName();
        RetainFragment mRetainFragment = (RetainFragment) fragmentManager.findFragmentByTag(tag);
        if (mRetainFragment == null) {
            mRetainFragment = new RetainFragment();
            fragmentManager.beginTransaction().add(mRetainFragment, tag).commitAllowingStateLoss();
        }

        ImageCache imageCache = mRetainFragment.getImageCache();
        if (imageCache == null) {
            imageCache = new ImageCache(cacheParams);
            mRetainFragment.setImageCache(imageCache);
        }
        return imageCache;
    }

    /**
     * Opens the disk cache if it is not open. This touches the disk, so call it off the UI thread.
     */
    public void initDiskCache() {
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache == null || mDiskLruCache.isClosed()) {
                File diskCacheDir = mCacheParams.diskCacheDir;
                if (!diskCacheDir.exists()) {
                    diskCacheDir.mkdirs();
                }
                if (getUsableSpace(diskCacheDir) > mCacheParams.diskCacheSize) {
                    try {
                        mDiskLruCache = DiskLruCache.open(diskCacheDir, APP_VERSION, VALUE_COUNT, mCacheParams.diskCacheSize);
                    } catch (IOException e) {
                        mDiskLruCache = null;
                        Log.e(TAG, "initDiskCache - " + e);
                    }
                }
            }
        }
    }

    public void addBitmapToMemCache(String data, BitmapDrawable value) {
        if (data == null || value == null) {
            return;
        }
        mMemoryCache.put(data, value);
    }

    public BitmapDrawable getBitmapFromMemCache(String data) {
        if (data == null) {
            return null;
        }
        return mMemoryCache.get(data);
    }

    /**
     * Stores the image file downloaded from data (its URL) in the disk cache.
     */
    public void addToDiskCache(String data, byte[] imageBytes) {
        if (data == null || imageBytes == null) {
            return;
        }
        synchronized (mDiskCacheLock) {
            initDiskCache();
            if (mDiskLruCache != null) {
                final String key = hashKeyForDisk(data);
                OutputStream out = null;
                try {
                    DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
                    if (snapshot == null) {
                        final DiskLruCache.Editor editor = mDiskLruCache.edit(key);
                        if (editor != null) {
                            out = editor.newOutputStream(DISK_CACHE_INDEX);
                            out.write(imageBytes);
                            out.close();
                            out = null;
                            editor.commit();
                        }
                    } else {
                        snapshot.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "addToDiskCache - " + e);
                } catch (IllegalStateException e) {
                    Log.e(TAG, "addToDiskCache - " + e);
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "addToDiskCache - " + e);
                    }
                }
            }
        }
    }

    /**
     * Reads the image stored for data (its URL) from the disk cache, decoded down to about the
     * requested size. Touches the disk, so call it off the UI thread.
     * @return the image, or null if the disk cache does not hold it
     */
    public Bitmap getBitmapFromDiskCache(String data, int reqWidth, int reqHeight) {
        final String key = hashKeyForDisk(data);
        Bitmap bitmap = null;
        synchronized (mDiskCacheLock) {
            initDiskCache();
            if (mDiskLruCache != null) {
                DiskLruCache.Snapshot snapshot = null;
                try {
                    snapshot = mDiskLruCache.get(key);
                    if (snapshot != null) {
                        FileInputStream inputStream = (FileInputStream) snapshot.getInputStream(DISK_CACHE_INDEX);
                        bitmap = ImageFetcher.decodeSampledBitmapFromDescriptor(inputStream.getFD(), reqWidth, reqHeight);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "getBitmapFromDiskCache - " + e);
                } catch (IllegalStateException e) {
                    Log.e(TAG, "getBitmapFromDiskCache - " + e);
                } finally {
                    if (snapshot != null) {
                        snapshot.close();
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Writes the disk cache's journal to disk. Touches the disk, so call it off the UI thread.
     */
    public void flush() {
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache != null && !mDiskLruCache.isClosed()) {
                try {
                    mDiskLruCache.flush();
                } catch (IOException e) {
                    Log.e(TAG, "flush - " + e);
                }
            }
        }
    }

    /**
     * Closes the disk cache; it is opened again when next used. Touches the disk, so call it
     * off the UI thread.
     */
    public void close() {
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache != null) {
                try {
                    if (!mDiskLruCache.isClosed()) {
                        mDiskLruCache.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "close - " + e);
                }
                mDiskLruCache = null;
            }
        }
    }

    /**
     * The settings of an ImageCache: the folder of its disk cache and the size of both caches.
     */
    public static class ImageCacheParams {
        public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;
        public int diskCacheSize = DEFAULT_DISK_CACHE_SIZE;
        public File diskCacheDir;

        /**
         * @param context the context the cache folder is found from
         * @param diskCacheDirectoryName the name of the cache folder
         */
        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
            diskCacheDir = getDiskCacheDir(context, diskCacheDirectoryName);
        }

        /**
         * Sets the memory cache size to a share of the memory this app may use.
         * @param percent between 0.01 and 0.8
         */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
                        + "between 0.01 and 0.8 (inclusive)");
            }
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    /**
     * The cache folder of the given name: on external storage when it is there, otherwise in the
     * app's internal cache folder.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir, uniqueName);
    }

    /**
     * The disk cache key of a URL: the hex MD5 of it, which is a valid file name.
     */
    public static String hashKeyForDisk(String key) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * The free space of the given path in bytes.
     */
    public static long getUsableSpace(File path) {
        return path.getUsableSpace();
    }

    /**
     * A fragment without a view that is kept over configuration changes and holds the ImageCache.
     */
    public static class RetainFragment extends Fragment {
        private ImageCache mImageCache;

        public RetainFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        public void setImageCache(ImageCache imageCache) {
            mImageCache = imageCache;
        }

        public ImageCache getImageCache() {
            return mImageCache;
        }
    }
}
