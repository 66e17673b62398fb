/*
 * Holds the views of one shake-result row so the adapter can fill them without looking them up
 * again: avatar, add button, name and subtitle.
 */
package unnamed;

import android.widget.Button;
import android.widget.TextView;

import com.obrilia.android.image.ImageViewEx;

public class ShakeItemViewHolder {
    public ImageViewEx avatar;
    public Button addButton;
    public TextView nameText;
    public TextView subtitleText;

    public ShakeItemViewHolder() {
        super();
    }
}
