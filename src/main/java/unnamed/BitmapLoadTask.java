/*
 * Each view accepts a result only from the task held in its mAsyncTask, and a bitmap from any
 * other task is recycled instead of shown. doInBackground tries the urls in order, stops at the
 * first decoded bitmap and records loadedUrl. onPostExecute then shares that bitmap through
 * ImageViewEx.mCache, tags the view with its url and sets it. onCancelled frees a decoded bitmap
 * and releases the view.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.obrilia.android.image.ImageUtil;
import com.obrilia.android.image.ImageViewEx;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads an ImageViewEx's image: the url, then each backup url, from the disk cache or by download
 * (kept in the disk cache), decoded within the view's mMaxWidth/mMaxHeight, put into the shared
 * memory cache and shown. Without cache (captcha) the file is fetched every time and not kept.
 */
public class BitmapLoadTask extends AsyncTask<String, Integer, Object> {
	private final ImageViewEx view;
	private final String url;
	private final List<String> backupUrls;
	private final ImageViewEx.CustLayoutHandler handler;
	private final Bitmap failImg;
	private final boolean useCache;
	/* the url whose image was decoded */
	private String loadedUrl;

	public BitmapLoadTask(ImageViewEx view, String url, List<String> backupUrls,
			ImageViewEx.CustLayoutHandler handler, Bitmap failImg) {
		this.view = view;
		this.url = url;
		this.backupUrls = backupUrls;
		this.handler = handler;
		this.failImg = failImg;
		// Only the three-argument constructor can turn caching off; the other two always cache.
		this.useCache = true;
	}

	public BitmapLoadTask(ImageViewEx view, String url, boolean useCache) {
		this.view = view;
		this.url = url;
		this.backupUrls = null;
		this.handler = null;
		this.failImg = null;
		this.useCache = useCache;
	}

	public BitmapLoadTask(ImageViewEx view, String url, List<String> backupUrls, Bitmap failImg) {
		this(view, url, backupUrls, null, failImg);
	}

	@Override
	protected Object doInBackground(String... params) {
		// The main url comes first, then the backups in their given order.
		List<String> urls = new ArrayList<String>();
		urls.add(url);
		if (backupUrls != null) {
			urls.addAll(backupUrls);
		}
		for (String u : urls) {
			// Cancellation is checked here, before each url is tried.
			if (isCancelled()) {
				return null;
			}
			if (u == null || u.length() == 0) {
				continue;
			}
			Bitmap bmp = load(u);
			if (bmp != null) {
				loadedUrl = u;
				return bmp;
			}
		}
		return null;
	}

	private Bitmap load(String u) {
		String path = null;
		boolean isTemporary = false;
		try {
			if (useCache) {
				path = DiskCache.resolveUrlPath(u);
				// A cache path whose file is absent counts as a miss and leads to a download.
				if (!new File(path).exists()) {
					path = null;
				}
			}
			// Only urls starting with "http", which includes https, are downloaded. Any other url
			// with no cached file gives null.
			if (path == null && u.startsWith("http")) {
				// The view's own downloader is used when it has one, and a new FileDownloader
				// otherwise.
				FileDownloader downloader = view.getUrlRequest();
				if (downloader == null) {
					downloader = new FileDownloader();
				}
				String downloaded = downloader.download(u, this);
				if (downloaded == null) {
					return null;
				}
				if (useCache) {
					path = DiskCache.copyToCache(downloaded, u);
					// When copyToCache returns an empty path, the downloaded file is decoded
					// directly and marked temporary.
					if (path.length() == 0) {
						path = downloaded;
						isTemporary = true;
					}
				} else {
					path = downloaded;
					isTemporary = true;
				}
			}
			if (path == null) {
				return null;
			}
			return ImageUtil.fileToBitmapThumb(path, view.mMaxWidth, view.mMaxHeight);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		} finally {
			// A temporary file is deleted after decoding, whether decoding succeeded or threw. A
			// cached file is kept.
			if (isTemporary) {
				new File(path).delete();
			}
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		Bitmap bmp = (Bitmap) result;
		if (view.mAsyncTask != this) {
			// a newer load took the view over
			if (bmp != null) {
				bmp.recycle();
			}
			return;
		}
		// Clearing mAsyncTask marks the view free for the next load.
		view.mAsyncTask = null;
		if (bmp == null) {
			// Without a fail image the view keeps whatever it showed before.
			if (failImg != null) {
				view.recycleImage();
				view.mImgType = ImageViewEx.EImageType.EImageType_DEFAULTIMG;
				view.inerSetImageBitmap(failImg);
			}
			return;
		}
		if (useCache) {
			// another view may have cached the same url meanwhile: share its bitmap
			Bitmap cached = ImageViewEx.mCache.get(loadedUrl);
			if (cached != null) {
				bmp.recycle();
				bmp = cached;
			} else {
				try {
					ImageViewEx.mCache.put(loadedUrl, bmp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The view's previous image is released before the new one is set. The type marks the
			// image as coming from a url, and the tag records which url.
			view.recycleImage();
			view.mImgType = ImageViewEx.EImageType.EImageType_URL;
			view.setTag(loadedUrl);
		} else {
			view.recycleImage();
			view.mImgType = ImageViewEx.EImageType.EImageType_IMG;
		}
		// The layout handler gets the final bitmap, which may be the shared cached one, before it
		// is shown.
		if (handler != null) {
			handler.layout(bmp);
		}
		view.inerSetImageBitmap(bmp);
	}

	@Override
	protected void onCancelled(Object result) {
		// A cancelled task may still have decoded a bitmap that nothing will show, so it is
		// recycled.
		if (result != null) {
			((Bitmap) result).recycle();
		}
		// Only the view's current task releases it, so a stale cancel leaves a newer load in
		// place.
		if (view.mAsyncTask == this) {
			view.mAsyncTask = null;
		}
	}
}
