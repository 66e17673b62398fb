/*
 * Turns model classes into SQLite schema by reflection and runs raw write operations that open no
 * transaction of their own. Fields annotated with DatabaseField and given a non-empty columnName
 * become column definitions, with the type taken from the Java field type. These definitions feed
 * the CREATE TABLE and index statements used on creation and the ALTER TABLE statements used on
 * upgrade. The NoTx methods read the same Message layout as DataBaseHandler, and the caller owns
 * the transaction.
 */
package com.obrilia.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DatabaseUtil {

	/**
	 * 执行数据库操作—删除
	 */
	public static void deleteNoTx(Message msg, SQLiteDatabase db) {
		Object obj = msg.obj;
		Bundle bundle = msg.getData();
		if (bundle != null) {
			String table = bundle.getString("table");
			String whereClause = bundle.getString("whereClause");
			if (TextUtils.isEmpty(table) || db == null) {
				return;
			}
			// An obj that is not a String[] is ignored rather than cast, and a null whereClause
			// removes every row.
			if (obj != null && obj instanceof String[]) {
				db.delete(table, whereClause, (String[]) obj);
			} else {
				db.delete(table, whereClause, null);
			}
		}
	}

	/**
	 * 执行数据库操作—增加
	 */
	public static long insertNoTx(Message msg, SQLiteDatabase db) {
		long row = -1;
		Object obj = msg.obj;
		Bundle bundle = msg.getData();
		if (bundle == null || obj == null) {
			return row;
		}
		String table = bundle.getString("table");
		if (TextUtils.isEmpty(table) || db == null) {
			return -1;
		}
		if (obj instanceof ContentValues) {
			row = db.insert(table, null, (ContentValues) obj);
		} else {
			ContentValues[] cv = (ContentValues[]) obj;
			for (ContentValues value : cv) {
				if (value != null) {
					db.insert(table, null, value);
				}
			}
			// For an array the individual row ids are not collected; Long.MAX_VALUE is returned
			// however many inserts succeeded.
			row = Long.MAX_VALUE;
		}
		return row;
	}

	/**
	 * 执行数据库操作—覆盖
	 */
	public static void replaceNoTx(Message msg, SQLiteDatabase db) {
		Object obj = msg.obj;
		Bundle bundle = msg.getData();
		if (bundle == null || obj == null) {
			return;
		}
		String table = bundle.getString("table");
		if (TextUtils.isEmpty(table) || db == null) {
			return;
		}
		if (obj instanceof ContentValues) {
			db.replace(table, null, (ContentValues) obj);
		} else {
			ContentValues[] cv = (ContentValues[]) obj;
			for (ContentValues value : cv) {
				if (value != null) {
					db.replace(table, null, value);
				}
			}
		}
	}

	/**
	 * 执行数据库操作—更新
	 */
	public static void updateNoTx(Message msg, SQLiteDatabase db) {
		Object obj = msg.obj;
		Bundle bundle = msg.getData();
		if (bundle == null || obj == null) {
			return;
		}
		String table = bundle.getString("table");
		String whereClause = bundle.getString("whereClause");
		if (TextUtils.isEmpty(table) || TextUtils.isEmpty(whereClause)
				|| db == null) {
			return;
		}
		if (obj instanceof ContentValues) {
			String[] strWhereArgs = bundle
					.getStringArray("whereArgs");
			db.update(table, (ContentValues) obj, whereClause, strWhereArgs);
		} else if (obj instanceof ContentValues[]) {
			String[] args = bundle.getStringArray("whereArgs");
			ContentValues[] cv = (ContentValues[]) obj;
			for (int index = 0; index < cv.length; index++) {
				// Same pairing as DataBaseHandler.update: cv[i] is updated with args[i] as the
				// single where argument.
				if (cv[index] != null && !TextUtils.isEmpty(args[index])) {
					final String[] whereArgs = new String[1];
					whereArgs[0] = args[index];
					db.update(table, cv[index], whereClause, whereArgs);
				}
			}
		}
	}

	public static void alterTable(SQLiteDatabase db, String tableName,
			List<String> fields) {
		if (db != null && !TextUtils.isEmpty(tableName) && fields != null
				&& fields.size() > 0) {
			// Each entry is a full column definition appended after ADD, one statement per entry;
			// for example, "age integer" gives ALTER TABLE User ADD age integer.
			String tmp = "ALTER TABLE " + tableName + " ADD ";
			for (String str : fields) {
				db.execSQL(tmp + str);
			}
		}
	}

	/**
	 * Returns the column names of fields marked unique that have a non-empty columnName, in
	 * getDeclaredFields order; the result is an empty list, never null, when none match.
	 */
	public static List<String> getClassUniqID(Class<?> classObjct) {
		List<String> uniqIDList = new ArrayList<String>();
		if (classObjct != null) {
			Field[] field = classObjct.getDeclaredFields();
			int n, len;
			n = 0;
			if (field != null && field.length > 0) {
				len = field.length;
				while (n < len) {
					Field fd1 = field[n];
					if (fd1 != null) {
						DatabaseField fdAnnotation = fd1
								.getAnnotation(DatabaseField.class);
						if (fdAnnotation != null) {
							String colName = fdAnnotation.columnName();
							if (!TextUtils.isEmpty(colName)
									&& fdAnnotation.unique()) {
								uniqIDList.add(colName);
							}
						}
					}
					n++;
				}
			}
		}
		return uniqIDList;
	}

	/**
	 * Keys are the annotation instances. Two fields whose annotations have all attributes equal
	 * compare equal and yield only one entry, and HashMap iteration gives no fixed column order.
	 */
	public static HashMap<DatabaseField, String> getDatabaseFields(
			Class<?> classObjct) {
		// Stays null when no field qualifies, so callers test for null as well as size.
		HashMap<DatabaseField, String> data = null;
		if (classObjct != null) {
			Field[] field = classObjct.getDeclaredFields();
			int n, len;
			n = 0;
			if (field != null && field.length > 0) {
				len = field.length;
				while (n < len) {
					Field fd1 = field[n];
					if (fd1 != null) {
						DatabaseField fdAnnotation = fd1
								.getAnnotation(DatabaseField.class);
						if (fdAnnotation != null
								&& !TextUtils.isEmpty(fdAnnotation
										.columnName())) {
							String sql = getTypeSQL(fd1);
							if (!TextUtils.isEmpty(sql)) {
								if (data == null) {
									data = new HashMap<DatabaseField, String>();
								}
								data.put(fdAnnotation, sql);
							}
						}
					}
					n++;
				}
			}
		}
		return data;
	}

	/**
	 * Primitives map to integer, real or text, with boolean as integer and char as text. Primitive
	 * arrays and every reference type, including boxed numbers such as Integer, fall to text. A
	 * null field gives an empty string.
	 */
	public static String getTypeSQL(Field field) {
		String type = "";
		if (field != null) {
			if (field.getType() == long.class
					|| field.getType() == int.class
					|| field.getType() == short.class
					|| field.getType() == byte.class)
				type = "integer";
			else if (field.getType() == float.class
					|| field.getType() == double.class) {
				type = "real";
			} else if (field.getType() == String.class
					|| field.getType() == char.class) {
				type = "text";
			} else if (field.getType() == boolean.class) {
				type = "integer";
			} else if (field.getType() == long[].class
					|| field.getType() == int[].class
					|| field.getType() == short[].class
					|| field.getType() == byte[].class
					|| field.getType() == float[].class
					|| field.getType() == double[].class
					|| field.getType() == String[].class
					|| field.getType() == char[].class
					|| field.getType() == boolean[].class) {
				type = "text";
			} else if (Object.class.isAssignableFrom(field.getType())
					|| Object[].class.isAssignableFrom(field.getType())) {
				type = "text";
			}
		}
		return type;
	}

	/**
	 * Each element ends in a comma so the elements can be concatenated, and the list starts with
	 * an _id autoincrement key. For example, a non-null String field named name gives "name text
	 * not null ,". The result is null when no annotated field exists.
	 */
	private static ArrayList<String> getFieldsSQL(Class<?> classObjct) {
		ArrayList<String> data = null;
		if (classObjct != null) {
			HashMap<DatabaseField, String> fieldsMap = getDatabaseFields(classObjct);
			if (fieldsMap != null && fieldsMap.size() > 0) {
				Iterator<Map.Entry<DatabaseField, String>> map = fieldsMap
						.entrySet().iterator();
				if (map != null) {
					while (map.hasNext()) {
						Map.Entry<DatabaseField, String> entry = map.next();
						if (entry != null) {
							DatabaseField field = entry.getKey();
							String type = entry.getValue();
							String sql = field.columnName() + " ";
							sql += type;
							sql += " ";
							sql += getDatabaseFieldSQL(field);
							sql += ",";
							if (data == null) {
								data = new ArrayList<String>();
								data.add("_id integer primary key autoincrement ,");
							}
							data.add(sql);
						}
					}
				}
			}
		}
		return data;
	}

	public static String getDatabaseFieldSQL(DatabaseField field) {
		String sql = "";
		if (field != null) {
			// generatedId replaces the other two constraints rather than combining with them; the
			// trailing spaces keep the concatenated SQL separated.
			if (field.generatedId()) {
				sql += "primary key autoincrement ";
			} else {
				if (!field.canBeNull()) {
					sql += "not null ";
				}
				if (field.unique()) {
					sql += "unique ";
				}
			}
		}
		return sql;
	}

	public static String getTableName(Class<?> classObjct) {
		String tableName = "";
		if (classObjct != null) {
			String name = classObjct.getName();
			if (!TextUtils.isEmpty(name)) {
				// Keeps the part of the binary name after the last dot, so com.app.User gives
				// User, and a nested class keeps its Outer$Inner form.
				int index = name.lastIndexOf(".");
				if (index != -1) {
					tableName = name.substring(index + 1);
				} else {
					tableName = name;
				}
			}
		}
		return tableName;
	}

	public static String generateCreateTableSQL(Class<?> classObjct) {
		String sql = "";
		ArrayList<String> fieldsSQL = DatabaseUtil
				.getFieldsSQL(classObjct);
		String tableName = DatabaseUtil.getTableName(classObjct);
		if (fieldsSQL == null || fieldsSQL.size() <= 0
				|| TextUtils.isEmpty(tableName)) {
			return sql;
		}
		String tag = "";
		tag = "create table if not exists ";
		tag += tableName;
		tag += " (";
		Iterator<String> fields = fieldsSQL.iterator();
		while (fields != null && fields.hasNext()) {
			String fieldSQL = fields.next();
			tag += fieldSQL;
		}
		// Strips the comma ending the last column. For example, "...autoincrement ,name text not
		// null ," becomes "...name text not null ", and ");" is then appended.
		int index = tag.lastIndexOf(",");
		if (index != -1) {
			tag = tag.substring(0, index);
		}
		sql += tag;
		sql += ");";
		return sql;
	}

	public static ArrayList<String> generateCreateTableIndexSQL(
			Class<?> classObjct) {
		ArrayList<String> sql = null;
		if (classObjct != null) {
			String tableName = getTableName(classObjct);
			if (TextUtils.isEmpty(tableName)) {
				return null;
			}
			HashMap<DatabaseField, String> fields = getDatabaseFields(classObjct);
			if (fields == null || fields.size() <= 0) {
				return null;
			}
			Iterator<Map.Entry<DatabaseField, String>> fieldsIt = fields.entrySet()
					.iterator();
			if (fieldsIt != null) {
				while (fieldsIt.hasNext()) {
					Map.Entry<DatabaseField, String> entry = fieldsIt.next();
					if (entry != null) {
						DatabaseField field = entry.getKey();
						if (field != null && field.index()) {
							if (sql == null) {
								sql = new ArrayList<String>();
							}
							final String col = field.columnName();
							// Index names use only the column name; for example, column age on
							// User gives create index if not exists index_age on User(age);.
							String tag = "create index if not exists index_"
									+ col + " on " + tableName + "(" + col
									+ ");";
							sql.add(tag);
						}
					}
				}
			}
		}
		return sql;
	}

	public static void onCreate(SQLiteDatabase db, Class<?> classObjct) {
		// The table is created before its indexes, since an index needs the table; an empty SQL
		// string (no annotated fields) skips creation.
		String sql = generateCreateTableSQL(classObjct);
		if (!TextUtils.isEmpty(sql) && db != null) {
			db.execSQL(sql);
		}
		ArrayList<String> indexList = generateCreateTableIndexSQL(classObjct);
		if (indexList != null && indexList.size() > 0 && db != null) {
			for (String index : indexList) {
				if (!TextUtils.isEmpty(index)) {
					db.execSQL(index);
				}
			}
		}
	}

	public static void onUpgrade(SQLiteDatabase db, String dbName,
			Context context, Class<?> classObjct) {
		String tableName = DatabaseUtil.getTableName(classObjct);
		if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(dbName)
				|| context == null) {
			return;
		}
		// Reads one row only to learn the current column names. A missing table throws
		// SQLiteException and leaves cursor null, so this method does nothing and leaves creation
		// to onCreate.
		String sql = "select * from " + tableName + " limit 1";
		Cursor cursor = null;
		try {
			if (db != null) {
				cursor = db.rawQuery(sql, null);
			}
		} catch (SQLiteException e) {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (cursor != null) {
			String[] columnNames = cursor.getColumnNames();
			ArrayList<String> fieldsSQL = DatabaseUtil
					.getFieldsSQL(classObjct);
			if (columnNames == null || columnNames.length <= 0
					|| fieldsSQL == null || fieldsSQL.size() <= 0) {
				return;
			}
			int index = 0;
			boolean bFind = false;
			for (String fd : fieldsSQL) {
				if (!TextUtils.isEmpty(fd)) {
					// The column name is the text before the first space of each generated
					// definition; the _id entry is checked too.
					index = fd.indexOf(" ");
					if (index != -1) {
						String fName = fd.substring(0, index);
						if (!TextUtils.isEmpty(fName)) {
							int length = columnNames.length;
							bFind = false;
							for (int i = 0; i < length; ++i) {
								if (fName.equals(columnNames[i])) {
									bFind = true;
									break;
								}
							}
							if (!bFind) {
								String tag = "ALTER TABLE " + tableName
										+ " ADD " + fd;
								// Turns the definition's trailing comma into a statement
								// terminator; for example, "age integer ," gives ALTER TABLE User
								// ADD age integer ;.
								if (tag.indexOf(",") != -1) {
									tag = tag.replace(",", ";");
								}
								db.execSQL(tag);
							}
						}
					}
				}
			}
		}
	}

}
