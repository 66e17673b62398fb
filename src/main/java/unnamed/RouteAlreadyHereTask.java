/*
 * Runnable for the route screen that calls popItemizeView with true, then shows the long "already
 * here" toast.
 */
package unnamed;

import android.widget.Toast;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.RouteActivity;

public class RouteAlreadyHereTask implements Runnable {
    final RouteActivity activity;

    public RouteAlreadyHereTask(RouteActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.popItemizeView(true);
        Toast.makeText(this.activity, this.activity.getString(R.string.gowhere_already_here), Toast.LENGTH_LONG).show();
    }
}
