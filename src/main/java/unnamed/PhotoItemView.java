/*
 * Frame view for one slot in the share screen's photo row, with the photo overlay layout inflated
 * into an inner container. Given a URL, it shows a fixed-size thumbnail whose clicks go to
 * PhotoItemClickListener. Without a URL, it shows only the marker at wrap-content size.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.ShareActivity;

public class PhotoItemView extends FrameLayout {
	private View overlayView;
	private LinearLayout container;

	final ShareActivity activity;

	public PhotoItemView(ShareActivity activity, Context context, String url) {
		super(context);
		this.activity = activity;
		// The constructor overwrites the activity's shared context field with the context passed
		// in.
		activity.mContext = context;
		container = new PhotoContainerLayout(activity, context);
		container.setVisibility(View.VISIBLE);
		// Inflating with the container as root attaches the overlay and returns the container, so
		// the lookups below search the inflated views.
		overlayView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.photo_overlay, container);

		LayoutParams layoutParams;
		if (url != null) {

			// The size is 65 by 70 density units, e.g. 130 by 140 pixels at density 2.
			layoutParams = new LayoutParams((int) (ApplicationHelper.getDensity() * 65), (int) (ApplicationHelper
					.getDensity() * 70));
			ImageViewEx imageView = (ImageViewEx) overlayView.findViewById(R.id.photo_show);
			TopicUtils.loadImage(imageView, url);
			imageView.setOnClickListener(new PhotoItemClickListener(this, activity));
			overlayView.findViewById(R.id.photo_layout).setVisibility(View.VISIBLE);
			overlayView.findViewById(R.id.photo_marker).setVisibility(View.GONE);
		} else {
			layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			overlayView.findViewById(R.id.photo_layout).setVisibility(View.GONE);
			overlayView.findViewById(R.id.photo_marker).setVisibility(View.VISIBLE);
		}
		addView(container, layoutParams);
	}

	public void recycleImage() {
		ImageViewEx imageView = (ImageViewEx) overlayView.findViewById(R.id.photo_show);
		imageView.recycleFromActivityStop();
	}

}
