/*
 * Callbacks for a long press on a TouchImageView and for a single tap.
 */
package unnamed;

import com.taobao.hupan.touchimage.TouchImageView;

public interface OnImageTouchListener {
	public void onLongTouch(TouchImageView view);

	public void onSingleTouch();
}
