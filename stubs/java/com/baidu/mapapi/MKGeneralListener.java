/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here. It holds only the
 * members the app calls, written from the app's callers; it draws no map tiles and talks to no
 * server.
 */
package com.baidu.mapapi;

/** Told when the map engine finds no network or refuses the key (error 300). */
public interface MKGeneralListener {
    void onGetNetworkState(int iError);

    void onGetPermissionState(int iError);
}
