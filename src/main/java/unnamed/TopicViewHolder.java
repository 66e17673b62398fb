/*
 * Plain holder for a list row's title and detail text views.
 */
package unnamed;

import android.widget.TextView;

public class TopicViewHolder {
    public TextView titleView;
    public TextView detailView;
}
