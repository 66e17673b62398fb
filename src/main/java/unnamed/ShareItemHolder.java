/*
 * Holds the views of one share row as public fields, along with the ShareAdapter that created it.
 * The only public constructor takes a ShareAdapterAccess argument and passes control to the
 * private constructor. Nothing else is set up, so the adapter must fill every view field itself.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.adapter.ShareAdapter;

public class ShareItemHolder {

    public ViewGroup videoTimeLayout;
    public TextView contentText, timeText, commentNumText, photoNumText;
    public TextView videoTimeText, locationText, recordTimeText;
    public ImageViewEx commentAvatar1, commentAvatar2, commentAvatar3, commentAvatar4, commentAvatar5;
    public ImageViewEx avatar;
    public ImageViewEx photo, photo2, mapView, mapImage, mapAddress;
    public RelativeLayout photoLayout, mapLayout, mapImageLayout, avatarLayout;
    public LinearLayout commentNumLayout, recordLayout;
    public ViewGroup imageLayout;
    public ImageView videoMark;

    /**
     * This reference is fixed at construction and visible only inside the package.
     */
    final ShareAdapter adapter;

    private ShareItemHolder(ShareAdapter adapter) {
        this.adapter = adapter;
    }

    // lets ShareAdapter reach the private constructor
    public ShareItemHolder(ShareAdapter adapter, ShareAdapterAccess access) {
        // The access argument is never read; only its type is needed to select this constructor.
        this(adapter);
    }

}
