/*
 * Opens the app's SQLite database and builds its schema from a list of model classes. onCreate
 * hands each non-null class to DatabaseUtil, which creates its table and indexes. onUpgrade adds
 * any missing columns and then runs onCreate again. A lower target version closes the database and
 * deletes the whole file instead, and downgrades are routed to that same path.
 */
package com.obrilia.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.List;

public class AppBaseDatabase extends SQLiteOpenHelper {

	private String dbName;

	private Context context;

	private List<Class<?>> models;

	private AppBaseDatabase(Context context, String dbName,
                            SQLiteDatabase.CursorFactory factory, int version, List<Class<?>> models) {
		super(context, dbName, factory, version);
		this.context = context;
		this.dbName = dbName;
		this.models = models;
	}

	public static AppBaseDatabase newInstance(Context context, String dbName,
                                              SQLiteDatabase.CursorFactory factory, int version, List<Class<?>> models){
		AppBaseDatabase datebase = new AppBaseDatabase(context, dbName,
				factory, version, models);
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = datebase.getWritableDatabase();
		} catch (Exception e) {
		}
		// If opening threw (the exception is swallowed above) or returned a closed handle, a fresh
		// helper is built through this same method, so the check repeats recursively until an open
		// database is obtained.
		if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) {
			datebase = newInstance(context, dbName, factory, version, models);
		}
		return datebase;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (models != null && models.size() > 0) {
			for (Class<?> classObjct : models) {
				if (classObjct != null)
					DatabaseUtil.onCreate(db, classObjct);
			}
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onUpgrade(db, oldVersion, newVersion);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int fromVersion, int toVersion) {
		// Columns are added first so existing tables match the models; the following onCreate then
		// only creates tables still absent, since its SQL uses if not exists. Equal versions reach
		// neither branch.
		if (toVersion > fromVersion) {
			if (models != null && models.size() > 0) {
				for (Class<?> classObjct : models) {
					if (classObjct != null)
						DatabaseUtil.onUpgrade(db, dbName, context, classObjct);
				}
			}
			onCreate(db);
		} else if (toVersion < fromVersion && context != null
				&& !TextUtils.isEmpty(dbName)) {

			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			context.deleteDatabase(dbName);
		}
	}
}
