/*
 * Holds references to every view in one NaviShareAdapter row, together with that adapter. The row
 * has a header with an extra image, a share body with description and link, a side area with
 * avatar and icon, and title, name and time texts. It also has a footer with a count and two
 * icons, an action area with a check icon, and a bottom strip of six icons. The public constructor
 * ignores its tag argument, and all view fields start null.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.adapter.NaviShareAdapter;

public class NaviShareViewHolder
{

    /**
     * Header area.
     */
    public RelativeLayout headerLayout;
    public ImageViewEx extraImage;
    /**
     * Share content: description and link text inside the body layout.
     */
    public RelativeLayout shareLayout;
    public LinearLayout bodyLayout;

    public TextView descText;
    public TextView linkText;

    /**
     * Side area with the avatar and a side icon.
     */
    public RelativeLayout sideLayout;
    public ImageViewEx avatar;
    public ImageViewEx sideIcon;

    public TextView titleText;
    public TextView nameText;
    public TextView timeText;
    /**
     * Footer with a count and two icons, followed by the icon and action containers.
     */
    public LinearLayout footerLayout;
    public TextView countText;
    public ImageViewEx icon1;
    public ImageViewEx icon2;
    public ViewGroup iconContainer;
    public ViewGroup actionContainer;
    public TextView actionText;
    public ImageView checkIcon;

    /**
     * Bottom strip with six individually named icons.
     */
    public RelativeLayout bottomLayout;
    public ImageViewEx bottomIcon1;
    public ImageViewEx bottomIcon2;
    public ImageViewEx bottomIcon3;
    public ImageViewEx bottomIcon4;
    public ImageViewEx bottomIcon5;
    public ImageViewEx bottomIcon6;

    private NaviShareViewHolder(NaviShareAdapter adapter)
    {
        this.adapter = adapter;
    }

    public NaviShareViewHolder(NaviShareAdapter adapter, NaviShareHolderTag tag)
    {
        this(adapter);
    }

    final NaviShareAdapter adapter;
}
