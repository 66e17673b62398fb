package com.obrilia.android.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据库属性注解类，用于实体类的一个属性，声明是否为数据库表中的主键<br>
 * <b>属性</b> <br>
 * generatedId是否为主键，默认为false <br>
 * canBeNull 是否允许为空，默认为true <br>
 * index 是否需要创建索引, 默认为false <br>
 * unique 是否唯一, 默认为false <br>
 * columnName 列名称
 *
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DatabaseField {

	/**
	 * When true the column becomes "primary key autoincrement", and canBeNull and unique are
	 * ignored.
	 */
	public boolean generatedId() default false;

	public boolean canBeNull() default true;

	public boolean index() default false;

	public boolean unique() default false;

	/**
	 * A field whose columnName is left empty gets no column.
	 */
	public String columnName() default "";
}
