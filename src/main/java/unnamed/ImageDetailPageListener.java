/*
 * Keeps ImageDetailActivity's current page index and page label in step with the pager. Only page
 * selection triggers any action.
 */
package unnamed;

import android.support.v4.view.ViewPager;

import com.taobao.hupan.R;
import com.taobao.hupan.touchimage.ImageDetailActivity;

public class ImageDetailPageListener implements ViewPager.OnPageChangeListener {
	final ImageDetailActivity activity;

	public ImageDetailPageListener(ImageDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		activity.mCurrPageIndex = arg0;
		// The label shows a 1-based position. Selecting index 0 of 5 images formats 1 and 5 into
		// the image_brower string.
		activity.mTxtImagePage.setText(String.format(activity.getResources().getString(R.string.image_brower), arg0 + 1,
				activity.imageUrls.length));
	}
}
