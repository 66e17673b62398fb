/*
 * Bundles the photo, avatar and name views of one row in the manual search list, together with a
 * reference to its activity.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.activity.ManualFindActivity;

public class ManualFindViewHolder {

    ImageViewEx photo;
    ImageView avatar;
    TextView nameView;

    final ManualFindActivity activity;
    ManualFindViewHolder(ManualFindActivity activity) {
        this.activity = activity;
    }
}
