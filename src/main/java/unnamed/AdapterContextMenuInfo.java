/*
 * Context menu info holding the target view, its adapter position and its row id; the constructor
 * fills all three public fields, which stay writable afterwards.
 */
package unnamed;

import android.view.ContextMenu;
import android.view.View;

/**
 * 上下文菜单的附加信息。
 */
public class AdapterContextMenuInfo implements ContextMenu.ContextMenuInfo {

	/**
	 * 上下文菜单对应的 view。
	 */
	public View view;

	/**
	 * 上下文菜单对应项的位置。
	 */
	public int position;

	/**
	 * 与上下文菜单相关联的行的标识
	 */
	public long itemId;

	public AdapterContextMenuInfo(View targetView, int position, long id) {
		this.view = targetView;
		this.position = position;
		this.itemId = id;
	}

}
