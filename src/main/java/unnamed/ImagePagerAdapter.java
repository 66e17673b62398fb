/*
 * Supplies one ImageDetailFragment for each URL in the activity's imageUrls array. The page count
 * is fixed at construction.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.taobao.hupan.touchimage.ImageDetailActivity;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {
	final ImageDetailActivity activity;
	private final int count;

	public ImagePagerAdapter(ImageDetailActivity activity, FragmentManager fm, int size) {
		super(fm);
		this.activity = activity;
		this.count = size;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Fragment getItem(int position) {
		final ImageDetailFragment f = ImageDetailFragment.newInstance(activity.imageUrls[position]);
		// Recording the fragment lets the activity find it by position. The position must be below
		// imageUrls.length, or the array read above throws.
		activity.mMapFragment.put(position, f);
		return f;
	}

}
