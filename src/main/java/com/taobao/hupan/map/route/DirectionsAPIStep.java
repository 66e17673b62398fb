/*
 * Concrete step type that adds nothing to StepAbstract.
 */
package com.taobao.hupan.map.route;

public class DirectionsAPIStep extends StepAbstract {
}
