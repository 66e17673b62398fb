/*
 * Manages per-app data file locations. initDataDirs builds an external and an internal data
 * directory, each with a ".nomedia" file and sixteen numbered bucket subdirectories.
 * createFilePath hands out new random file paths spread over those buckets. initDataDirs must run
 * before the other methods so the directory fields are set, and a static flag limits its work to
 * the first call.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * 目录辅助类, 管理存放用户数据的目录
 * 
 * 
 */
public class DataDirectory {

	/**
	 * Both paths end with "/data/", so a bucket path is the directory followed directly by its
	 * number.
	 */
	private static String externalDir = null;
	private static String internalDir = null;

	private static boolean initialized = false;

	/**
	 * 生成给定扩展名的文件路径<br>
	 * data和cache分离
	 * 
	 * @param ext
	 * @return
	 */
	public static String createFilePath(String ext) {
		String uuid = UUID.randomUUID().toString();
		String fname = Md5Utils.md5Hex(uuid);

		// The bucket is the absolute hash modulo bucketCount, from 0 to 15; e.g. a hashCode of 35
		// or -35 gives bucket 3 and the relative path "3/<name>".
		int bucketId = Math.abs(fname.hashCode()) % bucketCount;
		fname = bucketId + File.separator + fname;

		// External storage is used unless it is unmounted or nearly full. Internal storage is used
		// next if it has over 64 MiB free, and external again if both are low.
		if (!isStorageLow())
			fname = externalDir + fname;
		else if (!isInternalLow())
			fname = internalDir + fname;
		else
			fname = externalDir + fname;

		if (!TextUtils.isEmpty(ext))
			fname += ext;

		try {
			File file = new File(fname);
			// The parent is created here, so a bucket that initDataDirs skipped because external
			// storage was unmounted is still made when needed.
			new File(file.getParent()).mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fname;
	}

	/* 总目录分散桶 */
	private static int bucketCount = 0x10;

	/**
	 * 初始化存放用户数据目录<br>
	 * 
	 * @param context
	 */
	public static void initDataDirs(Context context) {
		if (initialized)
			return;
		String packageName = context.getPackageName();
		externalDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/"
				+ packageName
				+ "/data/";
		internalDir = context.getFilesDir().getAbsolutePath() + "/"
				+ packageName + "/data/";

		File file = new File(internalDir);
		if (!file.exists())
			file.mkdirs();
		file = new File(internalDir + ".nomedia");
		if (!file.exists())
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		for (int i = 0; i < bucketCount; i++) {
			String bucketPath = internalDir + String.valueOf(i);
			file = new File(bucketPath);
			if (!file.exists())
				file.mkdirs();
		}
		if (isExternalMounted()) {
			file = new File(externalDir);
			if (!file.exists()) {
				file.mkdirs();
			}
			file = new File(externalDir + ".nomedia");
			if (!file.exists())
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			for (int i = 0; i < bucketCount; i++) {
				String bucketPath = externalDir + String.valueOf(i);
				file = new File(bucketPath);
				if (!file.exists())
					file.mkdirs();
			}
		}
		initialized = true;
	}

	/**
	 * 外部存储设备是否已加载
	 * 
	 * @return 存储设备已加载返回 true，否则返回 false。
	 * 
	 */
	public static boolean isExternalMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static boolean isStorageLow() {
		if (!isExternalMounted()) {
			return true;
		} else {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
			if (stat.getAvailableBlocks() <= 1) {
				return true;
			}
			return false;
		}
	}

	public static boolean isInternalLow() {
		StatFs stat = new StatFs(internalDir);
		// Both factors are widened to long before multiplying so large volumes do not overflow
		// int; e.g. 4096-byte blocks times 10000 free blocks is about 39 MiB, which counts as low.
		long availableSize = (long) stat.getBlockSize()
				* (long) stat.getAvailableBlocks();
		if (availableSize > 64L * 1024L * 1024L/* 64MB */)
			return false;
		return true;
	}

	public static String getExternalDir() {
		return externalDir;
	}
}
