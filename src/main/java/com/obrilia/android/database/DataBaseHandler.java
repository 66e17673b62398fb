/*
 * Runs database writes on the looper thread it is given. Each Message carries the table name and
 * where-clause in its data Bundle and the row values or where-args in obj, and its what code picks
 * insert, update, replace, delete or a batch. A single operation runs in its own transaction and
 * notifies the IDataListener with the table name only when a row changed. A batch runs all its
 * sub-messages in one transaction and reports each touched table once.
 */
package com.obrilia.android.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 数据库处理类<br>
 * 需要对本地数据库进行操作时，将数据库操作构造成一个Message交由本Handler处理，<br>
 * 根据Message的类型对本地数据库进行增、删、改、覆盖等操作，数据库有更新时通知其监听者对象，<br>
 * 监听者对象可以根据Message携带的表名来判断需要更新哪些数据。
 *
 */

public class DataBaseHandler extends Handler {

	/** 插入数据*/
	public static final int OPTION_INSERT = 1;
	/** 修改数据 */
	public static final int OPTION_UPDATE = 2;
	/** 覆盖数据 */
	public static final int OPTION_REPLACE = 3;
	/** 删除数据 */
	public static final int OPTION_DELETE = 4;

	/** 批量操作事务 */
	public static final int OPTION_TRANSACTION_COMMIT = 100;

	/** 当数据库有更新时，调用它的监听对象*/
	private IDataListener dataListener;
	/** 应用的数据操作类 */
	private AppBaseDatabase hupanAppDatabase;

	/**
	 * Set by recycle; checked at the start and end of handleMessage, so a message already running
	 * finishes before the database is closed.
	 */
	private boolean bClosed = false;

	/**
	 * 创建DataBaseHandler类的实例
	 * @param hupanAppDatabase 应用的数据基类
	 * @param listener 数据库更新监听者
	 */
	public DataBaseHandler(AppBaseDatabase hupanAppDatabase, Looper looper,
			IDataListener listener) {
		super(looper);
		this.hupanAppDatabase = hupanAppDatabase;
		this.dataListener = listener;
		bClosed = false;
	}

	/**
	 * 根据接收到的Message的类型对本地数据库进行增、删、改、覆盖操作，并在对数据库有更新时通知监听者
	 */
	@Override
	public void handleMessage(Message msg) {
		if (bClosed) {
			return;
		}
		try {
			boolean isUpdate = false;
			String table = "";
			Bundle bundle = msg.getData();
			if (bundle != null) {
				table = bundle.getString("table");
			}
			if (msg != null) {
				switch (msg.what) {
				case OPTION_INSERT:
					isUpdate = insert(msg);
					if (isUpdate && dataListener != null) {
						dataListener.dataChange(table);
					}
					break;
				case OPTION_REPLACE:
					isUpdate = replace(msg);
					if (isUpdate && dataListener != null) {
						dataListener.dataChange(table);
					}
					break;
				case OPTION_UPDATE:
					isUpdate = update(msg);
					if (isUpdate && dataListener != null) {
						dataListener.dataChange(table);
					}
					break;
				case OPTION_DELETE:
					isUpdate = delete(msg);
					if (isUpdate && dataListener != null) {
						dataListener.dataChange(table);
					}
					break;
				case OPTION_TRANSACTION_COMMIT:
					// Batch results are not returned, so batchTransaction notifies the listeners
					// itself.
					batchTransaction(msg);
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			// Failures, including a ClassCastException from an obj of the wrong type, are only
			// printed; the listener is not called and later messages still run.
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (bClosed) {
			try {
				hupanAppDatabase.close();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 批量操作事务<br>
	 * <b>Note</b> 以防某一个事情在进行的时候出错全部中断，导致数据的不完整
	 */
	private void batchTransaction(Message msg) {
		SQLiteDatabase db = hupanAppDatabase.getWritableDatabase();
		if (db != null) {
			db.beginTransaction();
			// A set, so a table touched by several sub-messages is reported only once.
			HashSet<String> tables = new HashSet<String>();
			try {
				// obj must be an ArrayList of Messages, each laid out like a single-operation
				// message; sub-messages with any other what code are skipped by the switch.
				ArrayList<Message> msgList = (ArrayList<Message>) msg.obj;
				for (Message message : msgList) {
					Bundle bundle = message.getData();
					if (bundle != null) {
						String table = bundle.getString("table");
						if (table != null) {
							tables.add(table);
						}
					}
					switch (message.what) {
					case OPTION_DELETE:
						DatabaseUtil.deleteNoTx(message, db);
						break;
					case OPTION_INSERT:
						DatabaseUtil.insertNoTx(message, db);
						break;
					case OPTION_REPLACE:
						DatabaseUtil.replaceNoTx(message, db);
						break;
					case OPTION_UPDATE:
						DatabaseUtil.updateNoTx(message, db);
						break;
					}
				}
				// Listeners are called while the transaction is still open, before it is marked
				// successful.
				if (dataListener != null) {
					Iterator<String> tableArray = tables.iterator();
					while (tableArray != null && tableArray.hasNext()) {
						dataListener.dataChange(tableArray.next());
					}
				}
				db.setTransactionSuccessful();
			} finally {
				// If any sub-operation throws, setTransactionSuccessful is skipped and
				// endTransaction rolls back the whole batch; the exception then reaches
				// handleMessage.
				db.endTransaction();
			}
		}
	}

	/**
	 * 向某个表插入数据
	 */
	private boolean insert(Message msg) {
		boolean isUpdate = false;
		Object obj = msg.obj;
		Bundle bundle = msg.getData();
		if (bundle == null || obj == null) {
			return isUpdate;
		}
		String table = bundle.getString("table");
		if (TextUtils.isEmpty(table)) {
			return isUpdate;
		}
		SQLiteDatabase db = hupanAppDatabase.getWritableDatabase();
		if (db != null) {
			db.beginTransaction();
			try {
				// obj is one ContentValues or a ContentValues array. The result is true when at
				// least one insert returned a row id other than -1, so in an array of three where
				// one insert fails, the other two commit and true is returned.
				if (obj instanceof ContentValues) {
					long row = db.insert(table, null, (ContentValues) obj);
					if (row != -1) {
						isUpdate = true;
					}
				} else {
					ContentValues[] cv = (ContentValues[]) obj;
					for (ContentValues value : cv) {
						if (value != null) {
							long row = db.insert(table, null, value);
							if (row != -1) {
								isUpdate = true;
							}
						}
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return isUpdate;
	}

	/**
	 * 更新数据库指定表的指定数据
	 */
	private boolean update(Message msg) {
		boolean isUpdate = false;
		Object obj = msg.obj;
		Bundle bundle = msg.getData();
		if (bundle == null || obj == null) {
			return isUpdate;
		}
		String table = bundle.getString("table");
		String whereClause = bundle.getString("whereClause");
		// Unlike delete, an update without a where clause is refused, so this path never updates a
		// whole table.
		if (TextUtils.isEmpty(table) || TextUtils.isEmpty(whereClause)) {
			return isUpdate;
		}
		SQLiteDatabase db = hupanAppDatabase.getWritableDatabase();
		if (db != null) {
			db.beginTransaction();
			try {
				if (obj instanceof ContentValues) {
					int row = -1;
					String[] strWhereArgs = bundle
							.getStringArray("whereArgs");
					row = db.update(table, (ContentValues) obj, whereClause,
							strWhereArgs);
					if (row > 0) {
						isUpdate = true;
					}
				} else if (obj instanceof ContentValues[]) {
					String[] args = bundle
							.getStringArray("whereArgs");
					ContentValues[] cv = (ContentValues[]) obj;
					// In the array form, cv[i] is paired with args[i] as the only where argument.
					// The whereClause must therefore hold one placeholder, and whereArgs must be
					// non-null and at least as long as cv. Entries with null values or an empty
					// argument are skipped.
					for (int index = 0; index < cv.length; index++) {
						if (cv[index] != null
								&& !TextUtils.isEmpty(args[index])) {
							final String[] whereArgs = new String[1];
							whereArgs[0] = args[index];
							int row = db.update(table, cv[index], whereClause,
									whereArgs);
							if (row > 0) {
								isUpdate = true;
							}
						}
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return isUpdate;
	}

	/**
	 * 删除数据库中指定表的指定数据
	 */
	private boolean delete(Message msg) {
		boolean isUpdate = false;
		Object obj = msg.obj;
		Bundle bundle = msg.getData();
		if (bundle == null) {
			return isUpdate;
		}
		String table = bundle.getString("table");
		String whereClause = bundle.getString("whereClause");
		if (TextUtils.isEmpty(table)) {
			return isUpdate;
		}
		SQLiteDatabase db = hupanAppDatabase.getWritableDatabase();
		if (db != null) {
			db.beginTransaction();
			try {
				// obj, when present, must be the String[] of where arguments; a null whereClause
				// deletes every row of the table.
				if (obj != null) {
					int row = db.delete(table, whereClause, (String[]) obj);
					if (row > 0) {
						isUpdate = true;
					}
				} else {
					int row = db.delete(table, whereClause, null);
					if (row > 0) {
						isUpdate = true;
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return isUpdate;
	}

	/**
	 * 覆盖数据库指定表的指定数据
	 */
	private boolean replace(Message msg) {
		boolean isUpdate = false;
		Object obj = msg.obj;
		Bundle bundle = msg.getData();
		if (bundle == null || obj == null) {
			return isUpdate;
		}
		String table = bundle.getString("table");
		if (TextUtils.isEmpty(table)) {
			return isUpdate;
		}
		SQLiteDatabase db = hupanAppDatabase.getWritableDatabase();
		if (db != null) {
			db.beginTransaction();
			try {
				// Same shape as insert, but SQLite's replace first removes any row that conflicts
				// on a unique or primary key.
				if (obj instanceof ContentValues) {
					long row = db.replace(table, null, (ContentValues) obj);
					if (row != -1) {
						isUpdate = true;
					}
				} else {
					ContentValues[] cv = (ContentValues[]) obj;
					for (ContentValues value : cv) {
						if (value != null) {
							long row = db.replace(table, null, value);
							if (row != -1) {
								isUpdate = true;
							}
						}
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return isUpdate;
	}

	/**
	 * 终止所有的本地数据库操作
	 */
	public void recycle() {
		// Only raises the flag; the handler thread closes the database at the end of any message
		// already in progress.
		bClosed = true;
	}

}
