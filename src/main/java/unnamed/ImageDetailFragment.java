/*
 * Shows one image of a pager in a zoomable TouchImageView. The URL travels through the arguments
 * bundle: newInstance puts it in and onCreate reads it back. The image is loaded in
 * onActivityCreated, after onCreateView has made the view. The host activity must implement
 * OnImageTouchListener; onAttach captures it and onCreateView passes it to the view. onDestroy
 * clears the drawable and listener from the view.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.hupan.R;
import com.taobao.hupan.touchimage.ImageDetailActivity;
import com.taobao.hupan.touchimage.TouchImageView;

import java.util.ArrayList;
import java.util.List;

public class ImageDetailFragment extends Fragment {
	private TouchImageView imageView;
	private OnImageTouchListener listener;
	private String imageData;

	/**
	 * Factory method to generate a new instance of the fragment given an image
	 * url.
	 * 
	 * @param imageUrl The image to load
	 * @return A new instance of ImageDetailFragment with the image url as argument
	 */
	public static ImageDetailFragment newInstance(String imageUrl) {
		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		// onCreate reads this same key, so the two must match.
		args.putString("extra_image_data", imageUrl);
		f.setArguments(args);

		return f;
	}

	public TouchImageView getImageView() {
		return imageView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading happens only when the host is an ImageDetailActivity; in any other host the view
		// stays empty.
		boolean detail = ImageDetailActivity.class.isInstance(getActivity());
		// Any exception is swallowed, including a null imageData reaching startsWith, and the
		// image is then left unloaded.
		try {
			if (detail) {
				List<String> originalUrls = null;
				String urlString = imageData;
				// For http URLs, the view first loads the sized variant from TopicUtils and gets
				// the full URL as its only original. Other strings are passed through unchanged
				// with no originals list.
				if (imageData.startsWith("http")) {
					urlString = TopicUtils.toSizedImageUrl(imageData, true);
					originalUrls = new ArrayList<String>();
					originalUrls.add(imageData);
				}
				imageView.loadImageWithUrls(urlString, originalUrls, null, null);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		try {
			// A host that lacks the interface fails here, at attach time.
			listener = (OnImageTouchListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageData = getArguments() != null ? getArguments().getString("extra_image_data") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		imageView = (TouchImageView) v.findViewById(R.id.image_detail_view);

		imageView.setOnImageTouchListener(listener);
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (imageView != null) {
			imageView.setImageDrawable(null);
			imageView.setOnImageTouchListener(null);
		}
	}
}
