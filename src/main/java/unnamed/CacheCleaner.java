/*
 * Background task for DiskCache. run() first deletes stale temp files and loads the usage totals.
 * Then, every 30 seconds while DiskCache.initialized stays true, it saves changed totals to a
 * ".usagemeta" file in each cache directory and frees space in any area at or over its limit. It
 * reads and writes DiskCache's static size counters, which other DiskCache methods also adjust.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;

/**
 * cache清理器<br>
 * <p>
 * 每隔一段时间保存cache用量,用量达到上限时清理过期cache文件<br>
 * 
 */
public class CacheCleaner implements Runnable {

	/**
	 * These are the last totals written to the usage files, so saveUsage writes a file only when
	 * its total has changed.
	 */
	long lastInternalUsed = 0;
	long lastExternalUsed = 0;

	/**
	 * Deletes files older than one hour (3600 seconds) inside each subdirectory of path, leaving
	 * files directly in path alone, and returns the summed lengths of the files it deleted.
	 */
	private int cleanDirectory(String path) {
		long currentTime = System.currentTimeMillis() / 1000;
		int size = 0;
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files == null) {
			return size;
		}
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isDirectory()) {
				File[] childFiles = FileUtils.listSortedFiles(file
						.getAbsolutePath());
				if (childFiles == null)
					continue;
				long lastMofid;

				int spaceToFree = 0;
				for (int j = 0; j < childFiles.length; j++) {
					lastMofid = childFiles[j].lastModified() / 1000;

					if ((currentTime - lastMofid) < 3600)
						continue;
					spaceToFree += childFiles[j].length();
					childFiles[j].delete();
					// The cap applies per subdirectory; e.g. old files of 3 MiB then 2 MiB are
					// both deleted, then the loop stops at 5 MiB.
					if (spaceToFree > 4 * 1024 * 1024)
						break;
				}
				size += spaceToFree;
			}
		}
		return size;
	}

	private void cleanInternal() {
		int freedSize = cleanDirectory(DiskCache.internalCacheDir);
		DiskCache.internalUsedSize -= (long) freedSize;
	}

	private void cleanExternal() {
		if (DiskCache.isExternalMounted()) {
			int freedSize = cleanDirectory(DiskCache.externalCacheDir);
			DiskCache.externalUsedSize -= (long) freedSize;
		}
	}

	/**
	 * Empty content gives 0, which run() takes to mean no saved total.
	 */
	long read_usage_meta(String path) {
		String sizeExpr = FileUtils.readFileByPath(path);
		if (TextUtils.isEmpty(sizeExpr)) {
			return 0;
		}
		return Long.valueOf(sizeExpr);
	}

	void saveUsage() {
		if (lastExternalUsed != DiskCache.externalUsedSize) {
			String filePath = DiskCache.externalCacheDir + "/" + ".usagemeta";
			lastExternalUsed = DiskCache.externalUsedSize;
			FileUtils.writeFileAtomically(filePath,
					String.valueOf(lastExternalUsed));
		}

		if (lastInternalUsed != DiskCache.internalUsedSize) {
			String filePath = DiskCache.internalCacheDir + "/" + ".usagemeta";
			lastInternalUsed = DiskCache.internalUsedSize;
			FileUtils.writeFileAtomically(filePath,
					String.valueOf(lastInternalUsed));
		}
		if (DiskCache.getInternalUsedSize() >= DiskCache.internalMaxSize) {
			try {
				cleanInternal();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		if (DiskCache.getExternalUsedSize() >= DiskCache.externalMaxSize) {
			try {
				cleanExternal();
			} catch (Throwable e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void run() {
		DiskCache.cleanTempFiles();
		long filesize;
		if (DiskCache.isExternalMounted()) {
			String filePath = DiskCache.externalCacheDir + "/" + ".usagemeta";
			filesize = read_usage_meta(filePath);
			// A zero stored total triggers a full size scan of the directory, and the result is
			// saved for the next start.
			if (0 == filesize) {
				DiskCache.externalUsedSize += FileUtils
						.getPathSize(DiskCache.externalCacheDir);
				FileUtils.writeFileAtomically(filePath,
						String.valueOf(DiskCache.externalUsedSize));
			} else
				DiskCache.externalUsedSize += filesize;
		}

		String filePath = DiskCache.internalCacheDir + "/" + ".usagemeta";
		filesize = read_usage_meta(filePath);
		if (0 == filesize) {
			DiskCache.internalUsedSize += FileUtils
					.getPathSize(DiskCache.internalCacheDir);
			FileUtils.writeFileAtomically(filePath,
					String.valueOf(DiskCache.internalUsedSize));
		} else
			DiskCache.internalUsedSize += filesize;
		// Seeding these with the loaded totals keeps the first saveUsage from rewriting values
		// that have not changed.
		lastExternalUsed = DiskCache.externalUsedSize;
		lastInternalUsed = DiskCache.internalUsedSize;
		
		
		while (DiskCache.initialized) {
			try {
				Thread.sleep(30 * 1000);
				saveUsage();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

}
