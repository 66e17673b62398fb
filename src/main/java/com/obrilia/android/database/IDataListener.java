package com.obrilia.android.database;

/**
 * 数据库监听者抽象接口
 *
 */
public interface IDataListener {
	
	/** 对本地数据库进行插入操作标志 */
	public final static int ETableChangeInsert = 1;
	/** 对本地数据库进行删除操作标志  */
	public final static int ETableChangeDelete = 2;
	/** 对本地数据库进行移动操作标志  */
	public final static int ETableChangeMove = 3;
	/** 对本地数据库进行更新操作标志  */
	public final static int ETableChangeUpdate = 4;
	
	/**
	 * @param table 需要更新的表名
	 */
	public void dataChange(String table);
	
}
