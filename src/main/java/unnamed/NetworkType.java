package unnamed;

/**
 * Connection kinds. NET_NULL means there is no connection at all.
 */
public enum NetworkType {
        NET_NULL, // 如果没有网络，则为空.
        NET_MOBILE, // 如果为移动网络,包括2G,3G和4G.
        NET_WIFI; // 如果为WiFi.
}
