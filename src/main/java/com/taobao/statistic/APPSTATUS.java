/*
 * Two app states: running or in the background.
 */
package com.taobao.statistic;

/**
 * App state stored under "APP_STATUS".
 */
public enum APPSTATUS {
    RUNNING, IN_BACKGROUND
}
