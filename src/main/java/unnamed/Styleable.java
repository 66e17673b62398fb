/*
 * Gives RoundedCornersImage's styleable attribute array a short name for reading its attributes.
 */
package unnamed;

import com.taobao.hupan.R;

/**
 * RoundedCornersImage's attributes (res/values/views.xml): index 0 cornerRadius, 1 cornerDirection.
 */
public class Styleable {
	public static final int[] attrs = R.styleable.RoundedCornersImage;
}
