package unnamed;

import android.view.View;

import com.obrilia.android.ui.internal.HP_ListView;

/**
 * 与 {@link com.obrilia.android.ui.internal.HP_ListView} 相关联的固定 view 的数据
 */
public class FixedViewInfo {
	/** 在 {@link com.obrilia.android.ui.internal.HP_ListView} 中显示的 view */
	public View view;
	/** 与 {@link #view} 关联的数据 */
	public Object data;
	/** 此 {@link #view} 是否可被选择 */
	public boolean isSelectable;
	
	/**
	 * The owning list, set once by the constructor. The other fields keep their defaults until
	 * assigned.
	 */
	final HP_ListView listView;

	public FixedViewInfo(HP_ListView listView) {
		this.listView = listView;
	}
}
