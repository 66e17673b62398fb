/*
 * Shared, mutable list; ids added to it apply to every reader of EVENT_FILTER.
 */
package com.taobao.statistic;

import java.util.ArrayList;
import java.util.List;

public class StatisticDefaults {
    /**
     * Event ids that are not recorded; none by default.
     */
    public static final List<Integer> EVENT_FILTER = new ArrayList<Integer>();
}
