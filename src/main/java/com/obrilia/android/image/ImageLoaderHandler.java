package com.obrilia.android.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

/**
 * Base handler implementation that will set the loaded Bitmap onto an
 * {@link ImageView}. It also implements a check that the ImageView has not
 * been reused for another image download in the meantime.
 */
public class ImageLoaderHandler extends Handler {
	private ImageView imageView;
	private String imageUrl;
	private Bitmap errorBitmap;

	public static final int HANDLER_MESSAGE_ID = 0;

	public static final String BITMAP_EXTRA = "droidfu:extra_bitmap";

	public static final String IMAGE_URL_EXTRA = "droidfu:extra_image_url";

	public ImageLoaderHandler(ImageView imageView, String imageUrl) {
		this.imageView = imageView;
		this.imageUrl = imageUrl;
	}

	public ImageLoaderHandler(ImageView imageView, String imageUrl,
			Bitmap errorBitmap) {
		this(imageView, imageUrl);
		this.errorBitmap = errorBitmap;
	}

	/**
	 * Returns the web URL of the image associated with this handler instance.
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * Returns the {@link ImageView} associated with this handler instance.
	 */
	public ImageView getImageView() {
		return imageView;
	}

	/**
	 * Executed on the UI thread when an image has been loaded. This method is
	 * invoked from the message queue. Should return true if the image was set
	 * on the ImageView, false otherwise.
	 */
	protected boolean handleImageLoaded(Bitmap bitmap, Message msg) {
		boolean imageSet = false;
		// imageView and imageUrl must be non-null here, or this throws. A null tag simply never
		// matches.
		String urlAsTag = (String) imageView.getTag();
		// If the view has since been tagged with another URL, it was reused. The result is dropped
		// and false is returned.
		if (imageUrl.equals(urlAsTag)) {// 用于保证是同一个请求
			// A failed load (null bitmap) shows errorBitmap when one was given. Otherwise the view
			// keeps its current image, yet true is still returned.
			if (bitmap == null && errorBitmap != null) {
				bitmap = errorBitmap;
			}
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
			imageSet = true;
		}
		return imageSet;
	}

	/**
	 * Invoked from {@link #handleMessage(Message)} when the passed in message
	 * equals {@link #HANDLER_MESSAGE_ID}.
	 */
	final protected void handleImageLoadedMessage(Message msg) {
		Bundle data = msg.getData();
		Bitmap bitmap = data.getParcelable(BITMAP_EXTRA);
		data.getString(IMAGE_URL_EXTRA);
		handleImageLoaded(bitmap, msg);
	}

	@Override
	public final void handleMessage(Message msg) {
		// Messages with any other what code are ignored.
		if (msg.what == HANDLER_MESSAGE_ID) {
			handleImageLoadedMessage(msg);
		}
	}

	/**
	 * Set the web URL of the image associated with this handler instance.
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Set the {@link ImageView} associated with this handler instance.
	 */
	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}
}
