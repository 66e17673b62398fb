package com.obrilia.android.database;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 实体类与ContentValues、Cursor之间的转换接口
 * @param <T> 实体对象
 */
public interface IContentValues<T> {
	
	/**
	 *  将模型类转换为ContentValues类用于数据库相关操作
	 * @return ContentValues 
	 */
	public ContentValues getContentValues();

	/**
	 * 	将数据库返回数据转换为对应的实体类
	 * @return 实体T
	 */
	public T getModels(Cursor cursor);
}
