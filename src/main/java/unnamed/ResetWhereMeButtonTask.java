/*
 * Runnable that re-enables the route screen's where-me button, restores its normal icon, and calls
 * popItemizeView with false.
 */
package unnamed;

import android.widget.ImageButton;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.RouteActivity;

public class ResetWhereMeButtonTask implements Runnable {
    final RouteActivity activity;

    public ResetWhereMeButtonTask(RouteActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        ((ImageButton)this.activity.findViewById(R.id.where_me)).setEnabled(true);
        ((ImageButton)this.activity.findViewById(R.id.where_me)).setImageResource(R.drawable.gowhere_me);
        // RouteAlreadyHereTask passes true to the same method.
        this.activity.popItemizeView(false);
    }
}
