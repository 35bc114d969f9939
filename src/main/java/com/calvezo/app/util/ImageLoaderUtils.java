package com.calvezo.app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.SlowNetworkImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

/**
 * Wraps one shared Universal Image Loader set up once for the whole app.
 */
@SuppressWarnings("deprecation")
public abstract class ImageLoaderUtils {

	private static final String TAG = "ImageLoaderUtils";

	/**
	 * Set up logging of ImageLoader operation
	 */
	private static final boolean LOGGING_ENABLED = false;

	/**
	 * Maximal recommended size of image memory cache
	 */
	private static final int MAX_MEMORY_SIZE_MB = 3;

	/**
	 * Maximal count of threads for image loading
	 */
	private static final int THREAD_POOL_SIZE = 3;

	/**
	 * Maximal time for disk cache
	 */
	private static final long LIMIT_ONE_MONTH_IN_SEC = 2629743L;

	/**
	 * 
	 * Returns instance of universal image loader (UIL)
	 * 
	 * @param context
	 * @return Singleton instance of the UIL
	 */
	public static ImageLoader getInstance(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			// The application context is used so the shared loader holds no Activity.
			init(context.getApplicationContext());
		}
		return loader;
	}

	/**
	 * Returns commons display image options for the loader
	 * 
	 * @param resourceId
	 *            Drawable resource identifier to use
	 * @return DisplayImageOptions object for the ImageLoader.displayImage() call
	 */
	public static DisplayImageOptions getDisplayImageOptions(int resourceId) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageOnLoading(resourceId);
		builder.showImageForEmptyUri(resourceId);
		builder.showImageOnFail(resourceId);
		builder.cacheInMemory(true);
		builder.cacheOnDisc(true);
		// Decodes at a power-of-two reduced size.
		builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
		// RGB_565 takes 2 bytes per pixel instead of 4, with no alpha.
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		return builder.build();
	}

	private static void init(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (loader.isInited()) {
			Log.w(TAG, "ImageLoader is already initialized!");
		} else {
			ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
			builder.threadPoolSize(THREAD_POOL_SIZE);
			builder.memoryCache(new LRULimitedMemoryCache(getMaxMemorySize(context)));
			builder.discCache(new LimitedAgeDiscCache(StorageUtils.getCacheDirectory(context), new Md5FileNameGenerator(), LIMIT_ONE_MONTH_IN_SEC));
			// Keeps one size per image in memory, dropping other sizes of the same image.
			builder.denyCacheImageMultipleSizesInMemory();
			// Newest requests load first, so items scrolled into view show before older ones.
			builder.tasksProcessingOrder(QueueProcessingType.LIFO);
			builder.imageDownloader(new SlowNetworkImageDownloader(new BaseImageDownloader(context)));
			loader.init(builder.build());
		}
	}

	/**
	 * Calculate amount of memory for loader's memory cache
	 * 
	 * @return Maximal size of the memory cache, bytes.
	 */
	private static int getMaxMemorySize(Context context) {
		// 15% of the memory class in MB, rounded down and capped at 3 MB. For example, 16 gives 2
		// MB (2097152 bytes) and 32 gives 3 MB.
		int maxSize = (int) (getMemoryClass(context) * 0.15);
		if (maxSize > MAX_MEMORY_SIZE_MB) {
			maxSize = MAX_MEMORY_SIZE_MB;
		}
		// A memory class of 6 MB or less rounds to 0 and falls back to 256 KB (262144 bytes).
		if (maxSize <= 0) {
			maxSize = 256; // 256 KB
			Log.d(TAG, "Memory cache size for ImageLoader: " + maxSize + " KB");
			maxSize = maxSize * 1024; // Convert to bytes
		} else {
			Log.d(TAG, "Memory cache size for ImageLoader: " + maxSize + " MB");
			maxSize = maxSize * 1024 * 1024; // Convert to bytes
		}
		return maxSize;
	}

	private static int getMemoryClass(Context context) {
		// 16 MB is used when the memory class cannot be read.
		int memoryclass = 16;
		if (context == null) {
			Log.w(TAG, "Cannot get activity manager, application context is null!");
		} else {
			final ActivityManager amanager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			if (amanager != null) {
				memoryclass = amanager.getMemoryClass();
			} else {
				Log.w(TAG, "Cannot get memory class, ActivityManager is null!");
			}
		}
		return memoryclass;
	}
}
