/*
 * Concrete leg type that adds nothing to LegAbstract.
 */
package com.taobao.hupan.map.route;

public class DirectionsAPILeg extends LegAbstract {
}
