package unnamed;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.adapter.ShareAdapter;

/**
 * Holds the view references for one share row so each view is looked up once. Fields stay null
 * until assigned, and only adapter is set by the constructors.
 */
public class ShareItemHolder {

    public ViewGroup container;
    public TextView nameText, timeText, priceText, descText;
    public TextView titleText, subtitleText, countText;
    public ImageViewEx avatarImage, thumbImage, coverImage, shareImage, qrImage;
    public ImageViewEx logoImage;
    public ImageViewEx overlayImage, photoImage, bannerImage, iconImage, pictureImage;
    public RelativeLayout headerLayout, footerLayout, shareLayout, qrLayout;
    public LinearLayout contentLayout, actionLayout;
    public ViewGroup imageContainer;
    public ImageView checkIcon;

    final ShareAdapter adapter;

    private ShareItemHolder(ShareAdapter adapter) {
        this.adapter = adapter;
    }

    // lets ShareAdapter reach the private constructor
    public ShareItemHolder(ShareAdapter adapter, ShareAdapterAccess access) {
        // access only selects this overload and is not stored.
        this(adapter);
    }

}
