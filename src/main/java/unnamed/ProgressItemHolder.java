/*
 * A plain holder of public references to one row's views: title and status text, thumbnail, icon,
 * progress bar and action button. It has no behavior of its own.
 */
package unnamed;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrilia.android.image.ImageViewEx;

public class ProgressItemHolder {

    public TextView titleText;
    public TextView statusText;
    public ImageViewEx thumbImage;
    public ImageView iconImage;
    public ProgressBar progressBar;
    public Button actionButton;

}
