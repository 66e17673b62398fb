/*
 * Static facade over NetworkUtils and NetBroadCastReceiver. The Connected and State variants are
 * aliases of the other two methods.
 */
package unnamed;

import android.content.Context;

import com.obrilia.android.http.NetBroadCastReceiver;

import org.garnevio.android.utils.NetworkUtils;

/**
 * Whether the app can reach the network now.
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * The type code of NetBroadCastReceiver: 0 none, 1 Wi-Fi, 2 to 6 mobile kinds.
     */
    public static int getNetworkType(Context context) {
        // A receiver is built with a null argument just to call getNetworkType; it is never
        // registered.
        return new NetBroadCastReceiver(null).getNetworkType(context);
    }

    public static int getNetworkState(Context context) {
        return getNetworkType(context);
    }
}
