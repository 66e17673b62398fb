/*
 * Maps URLs to cache files on external or internal storage and keeps running byte totals for each
 * area. initCache sets the directories and size limits, creates sixteen bucket subdirectories per
 * area and starts the CacheCleaner thread. A URL's file path is its bucket number, then the md5 of
 * the URL, under the chosen area. copyToCache, removeFromCache and deleteFile adjust
 * externalUsedSize and internalUsedSize, which the cleaner persists and checks against the limits.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.UUID;

/**
 * cache存在磁盘中
 * 
 * 
 */
public class DiskCache {

	private static String tempInternalDir;
	private static String tempExternalDir;

	/* cache目录，目前是总cache目录 */
	static String externalCacheDir = null;

	/**
	 * Until initCache runs, the internal path is the system data directory and the external one is
	 * null.
	 */
	static String internalCacheDir = Environment.getDataDirectory()
			.getAbsolutePath();

	static long internalMaxSize = 256 * 1024 * 1024L;
	static long externalMaxSize = 2 * 1024 * 1024 * 1024L;

	/**
	 * Set by initCache; the cleaner loop keeps running only while this is true.
	 */
	static boolean initialized = false;

	static long externalUsedSize = 0;
	static long internalUsedSize = 0;

	/**
	 * 根据urlpath解析为本地文件地址,只适用于http url
	 * 
	 * @param urlPath
	 * @return
	 */
	public static String resolveUrlPath(String urlPath) {
		if (urlPath.startsWith("http")) {
			// 外部存储
			String fpath = Md5Utils.md5Hex(urlPath);
			// 文件夹编号
			int bucketId = Math.abs(fpath.hashCode() % bucketCount);
			String path = bucketId + File.separator + fpath;
			String destPath;
			// An existing external copy wins; otherwise the internal path is returned, whether or
			// not a file exists there.
			if (isExternalMounted()) {
				destPath = externalCacheDir + path;
				File file = new File(destPath);
				if (!file.exists()) {
					destPath = internalCacheDir + path;
				}
			} else {
				// 外部存储不存在,存内部存储
				destPath = internalCacheDir + path;
			}
			File file = new File(destPath);
			file.getParentFile().mkdirs();
			return destPath;
		}
		return urlPath;
	}

	/**
	 * 获得指定url的临时存放路径,文件以tmp结尾
	 * 
	 * @param url
	 * @return
	 */
	public static String getTempPath(String url) {
		String path = getCachePath(url) + ".tmp";
		File file = new File(path);
		file.getParentFile().mkdirs();
		return path;
	}

	/**
	 * 获得指定url的meta文件路径,文件以meta结尾
	 * 
	 * @param url
	 * @return
	 */
	public static String getMetaPath(String url) {
		String metaPath = getCachePath(url) + ".meta";
		File file = new File(metaPath);
		file.getParentFile().mkdirs();
		return metaPath;
	}

	public static String createTempPath() {
		return generateTempPath();
	}

	/**
	 * 获得用户指定url的cache存放路径
	 * 
	 * @param url
	 * @return
	 */
	public static String getCachePath(String url) {
		String path = Md5Utils.md5Hex(url);
		// This uses the same bucket rule as resolveUrlPath, so both map a URL to the same relative
		// path.
		int bucketId = Math.abs(Math.abs(path.hashCode()) % bucketCount);
		path = bucketId + File.separator + path;
		// The internal area is chosen when external storage is unmounted or has at most one free
		// block.
		if (!isExternalMounted() || isExternalLowSpace()) {
			return internalCacheDir + path;
		}
		return externalCacheDir + path;
	}

	public static long getInternalUsedSize() {
		return internalUsedSize;
	}

	public static long getExternalUsedSize() {
		return externalUsedSize;
	}

	/**
	 * 清除指定url的cache
	 * 
	 * @param url
	 */
	public static void removeFromCache(String url) {
		String path = Md5Utils.md5Hex(url);
		int bucketId = Math.abs(path.hashCode() % bucketCount);
		path = bucketId + File.separator + path;

		// With external storage mounted, both possible copies are deleted, and each subtracts its
		// size from its own total.
		if (isExternalMounted()) {
			long size = FileUtils.deletePath(externalCacheDir + path);
			externalUsedSize -= size;
			size = FileUtils.deletePath(internalCacheDir + path);
			internalUsedSize -= size;
		} else {
			long size = FileUtils.deletePath(internalCacheDir + path);
			internalUsedSize -= size;
		}
	}

	/**
	 * 删除文件: an http url is taken to its cache path first, any other path is deleted as given
	 */
	public static void deleteFile(String path) {
		String filePath = resolveUrlPath(path);
		long size = FileUtils.deletePath(filePath);
		// externalCacheDir is checked for null first because String.startsWith throws on a null
		// argument, and the field is null before initCache.
		if (externalCacheDir != null && filePath.startsWith(externalCacheDir)) {
			externalUsedSize -= size;
		} else if (filePath.startsWith(internalCacheDir)) {
			internalUsedSize -= size;
		}
	}

	/**
	 * 把文件移动到用户指定url的cache存放路径，子目录支持分散目录
	 * 
	 * @param filePath
	 * @return
	 */
	public static String copyToCache(String filePath, String url) {
		File tempFile = new File(filePath);
		if (!tempFile.exists()) {
			// An empty string is returned for a missing source or a failed move.
			return "";
		}
		long size = tempFile.length();
		String path = Md5Utils.md5Hex(url);
		int bucketId = Math.abs(Math.abs(path.hashCode()) % bucketCount);
		path = bucketId + File.separator + path;
		String destPath = "";
		// The external destination gets no mkdirs here and relies on the buckets initCache made; a
		// failed external move falls back to the internal area.
		if (isExternalMounted() && !isExternalLowSpace()) {
			destPath = externalCacheDir + path;
			if (FileUtils.moveFile(filePath, destPath)) {
				externalUsedSize += size;
				return destPath;
			}
			destPath = internalCacheDir + path;
		} else {
			destPath = internalCacheDir + path;
		}

		File file = new File(destPath);
		file.getParentFile().mkdirs();

		if (FileUtils.moveFile(filePath, destPath)) {
			internalUsedSize += size;
			return destPath;
		}

		return "";
	}

	/**
	 * initialized is cleared before the interrupt so the cleaner loop, which catches the
	 * InterruptedException, exits on its next check; cleanerThread is set only by initCache.
	 */
	public static void stopCleaner(Context context) {
		initialized = false;
		cleanerThread.interrupt();
		cleanerThread = null;
	}

	private static Thread cleanerThread = null;

	public static String IMAGE_EXT = ".jpg";
	public static String AUDIO_EXT = ".amr";
	public static String VIDEO_EXT = ".mp4";

	/**
	 * 初始化cache目录及大小上限，并启动cache清理线程<br>
	 * 
	 * @param context
	 */
	public static void initCache(Context context, long maxCacheSize,
			long minSdcardSize) {
		if (initialized)
			return;
		String packageName = context.getPackageName();
		externalCacheDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/"
				+ packageName
				+ "/cache/";
		tempExternalDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/"
				+ packageName
				+ "/.temp/";

		internalCacheDir = context.getCacheDir().getAbsolutePath() + "/"
				+ packageName + "/";
		tempInternalDir = context.getCacheDir().getAbsolutePath() + "/"
				+ packageName + ".temp/";
		File file = new File(tempInternalDir);
		if (!file.exists())
			file.mkdirs();
		file = new File(internalCacheDir);
		if (!file.exists())
			file.mkdirs();

		for (int i = 0; i < bucketCount; i++) {
			String bucketPath = internalCacheDir + String.valueOf(i);
			file = new File(bucketPath);
			if (!file.exists())
				file.mkdirs();
		}

		if (isExternalMounted()) {
			file = new File(tempExternalDir);
			if (!file.exists())
				file.mkdirs();
			file = new File(externalCacheDir);
			if (!file.exists())
				file.mkdirs();
			for (int i = 0; i < bucketCount; i++) {
				String bucketPath = externalCacheDir + String.valueOf(i);
				file = new File(bucketPath);
				if (!file.exists())
					file.mkdirs();
			}
		}

		StatFs stat = new StatFs(internalCacheDir);
		long availableSize = (long) stat.getBlockSize()
				* (long) stat.getAvailableBlocks();
		// Requested limits are raised to at least 256 MiB internal and 2 GiB external, then capped
		// by free space, less 10 MiB when more than 40 MiB is free. E.g. a 100 MiB request with 1
		// GiB free gives min(256 MiB, 1014 MiB) = 256 MiB; with only 30 MiB free the limit is 30
		// MiB.
		long minInsize = 256 * 1024 * 1024L;
		if (maxCacheSize <= minInsize)
			maxCacheSize = minInsize;

		if (availableSize > 40 * 1024 * 1024L)
			availableSize = availableSize - (10 * 1024 * 1024L);
		internalMaxSize = Math.min(maxCacheSize, availableSize);

		long minExsize = 2 * 1024 * 1024 * 1024L;
		if (minSdcardSize <= minExsize)
			minSdcardSize = minExsize;

		if (isExternalMounted()) {
			stat = new StatFs(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
			availableSize = (long) stat.getBlockSize()
					* (long) stat.getAvailableBlocks();
			if (availableSize > 40 * 1024 * 1024L)
				availableSize = availableSize - (10 * 1024 * 1024L);
			externalMaxSize = Math.min(minSdcardSize, availableSize);
		}
		// The cleaner starts after the directories are set up, because its first steps read them.
		cleanerThread = new Thread(new CacheCleaner());
		cleanerThread.start();
		initialized = true;
	}

	public static boolean isExternalLowSpace() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getAbsolutePath());
		if (stat.getAvailableBlocks() <= 1) {
			return true;
		}
		return false;
	}

	/**
	 * 清除临时文件
	 * 
	 */
	public static void cleanTempFiles() {
		if (isExternalMounted()) {
			deleteStaleFiles(tempExternalDir);
		}
		deleteStaleFiles(tempInternalDir);
	}

	/**
	 * Deletes top-level entries last modified 30 seconds or more ago; File.delete leaves non-empty
	 * subdirectories in place.
	 */
	static void deleteStaleFiles(String dir) {
		File file = new File(dir);
		File[] files = file.listFiles();
		if (files == null) {
			return;
		}
		long currentTime = System.currentTimeMillis();
		for (int i = 0; i < files.length; i++) {
			file = files[i];
			if (currentTime - file.lastModified() >= 30000) {
				file.delete();
			}
		}
	}

	public static boolean isExternalMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	private static int bucketCount = 0x10;

	/**
	 * Temp names are random md5 strings with no bucket subdirectory. They go in the external temp
	 * directory unless external storage is unmounted or nearly full.
	 */
	public static String generateTempPath() {
		String fname = Md5Utils.md5Hex(UUID.randomUUID().toString());
		if (isExternalMounted() && !isExternalLowSpace())
			fname = tempExternalDir + fname;
		else
			fname = tempInternalDir + fname;
		File file = new File(fname);
		file.getParentFile().mkdirs();
		return fname;
	}

}
