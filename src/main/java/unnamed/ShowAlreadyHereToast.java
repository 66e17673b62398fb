/*
 * Runnable that shows the long "already here" toast on the route screen without changing the map
 * view.
 */
package unnamed;

import android.widget.Toast;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.RouteActivity;

public class ShowAlreadyHereToast implements Runnable {
    final RouteActivity activity;

    public ShowAlreadyHereToast(RouteActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(this.activity, this.activity.getString(R.string.gowhere_already_here), Toast.LENGTH_LONG).show();
    }
}
