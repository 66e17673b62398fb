/*
 * Builds the view shown on the map: a MapOverlayLayout holding the inflated photo_overlay layout.
 * With a URL, it loads the photo and opens it on tap; with no URL, it hides the photo and shows a
 * marker.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.MapShowActivity;

public class PhotoOverlayView extends FrameLayout {

    final MapShowActivity activity;
    private String url;
    private LinearLayout overlayLayout;

    public PhotoOverlayView(MapShowActivity activity, Context context, String url) {
        super(context);
        this.activity = activity;
        this.url = url;

        overlayLayout = new MapOverlayLayout(activity, context);
        overlayLayout.setVisibility(View.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing overlayLayout as root attaches the layout to it and returns overlayLayout
        // itself, so the lookups below search inside it.
        View photoLayout = inflater.inflate(R.layout.photo_overlay, overlayLayout);
        LayoutParams layout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        ImageViewEx imageView = null;
        if (this.url != null) {
            imageView = (ImageViewEx) photoLayout.findViewById(R.id.photo_show);
            TopicUtils.loadImage(imageView, this.url);
            imageView.setOnClickListener(new PhotoClickListener(this, activity));
        } else {
            photoLayout.findViewById(R.id.photo_layout).setVisibility(View.GONE);
            photoLayout.findViewById(R.id.photo_marker).setVisibility(View.VISIBLE);
        }

        // The overlay is added at wrap size with no gravity, so it sits at the frame's top-left.
        layout.gravity = Gravity.NO_GRAVITY;

            addView(overlayLayout, layout);
    }
}
