package com.lanrerio.common.db.loaders;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrerio.common.db.EatNowDatabaseHelper;

import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Базовый класс загрузчика данных в БД
 */
public abstract class AbstractDatabaseLoader {

	/**
	 * Таблицы с датой модификации данных
	 */
	private static final String LOG_TABLE = "modify_log_table";
	// описание полей таблицы
	private static final String MLT_TABLE_NAME = "table_name";			// идентификатор таблицы
	private static final String MLT_MODIFY_DATE = "modify_date";		// дата последнего обновления

	/**
	 * The lock is static, so every loader of every subclass shares it. Only one loader at a time
	 * can hold an open database between openDatabase and closeDatabase.
	 */
	private static final ReentrantLock _lock = new ReentrantLock();

	private final EatNowDatabaseHelper helper;
	private SQLiteDatabase database = null;
	private final String CLEAR_STRING = "DELETE FROM %s";

	public AbstractDatabaseLoader(Context context) {
		helper = new EatNowDatabaseHelper(context);
	}

	/**
	 * Получение идентификатора в таблице журналирования
	 */
	public abstract String getLogTableId();

	/**
	 * Получение названия таблицы
	 */
	public abstract String getTableName();

	/**
	 * Команда на удаление данных из таблицы
	 * (выполняется в случае истечения срока жизни данных)
	 */
	public abstract String getClearTableString();

	/**
	 * Конструктор ContentValues на основании входящего JSON объекта
	 */
	public abstract ContentValues prepareCval(JSONObject obj);

	/**
	 * Открыть базу данных на запись
	 */
	public void openDatabase() {
		// The lock is taken before the null check and held until closeDatabase, so each
		// openDatabase must be paired with closeDatabase, usually in a finally block. The lock is
		// reentrant, so a second open on the same thread needs its own unlock.
		_lock.lock();

		if (database == null) {
			database = helper.getWritableDatabase();
		}
	}

	/**
	 * Закрыть базу данных
	 */
	public void closeDatabase() {
		if (database != null) {
			database.close();
		}
		// Resetting to null makes the next openDatabase fetch a fresh writable database.
		database = null;

		// ReentrantLock throws IllegalMonitorStateException if the calling thread does not hold
		// the lock, so call this only after openDatabase on the same thread.
		_lock.unlock();
	}

	/**
	 * Удаление данных из таблицы
	 */
	public void clearTable() {
		// The data methods do nothing while the database is closed. insertOrUpdateObject and
		// insertOrIgnoreObject have no such check and need openDatabase first.
		if (database != null) {
			String clearString = getClearTableString();
			// When a subclass returns null, every row of getTableName() is deleted.
			if (clearString == null) {
				clearString = String.format(CLEAR_STRING, getTableName());
			}
			database.beginTransaction();
			try {
				database.execSQL(clearString);
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
    	}
	}

	/**
	 * Получение даты последней загрузки данных
	 */
	public Date getLastModifyDate() {
		Date retDate = null;

		if (database != null) {
			String lmTableId = getLogTableId();

			// modify_date holds milliseconds since the epoch, and only the first matching row is
			// read.
			Cursor cursor = database.query(LOG_TABLE, new String[]{MLT_MODIFY_DATE},
                    MLT_TABLE_NAME + " = ?", new String[]{lmTableId}, null, null, null);

			if (cursor.moveToFirst()) {
				long modifyDate = cursor.getLong(0);
				retDate = new Date(modifyDate);
			}

			if ((cursor != null) && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return retDate;
	}

	/**
	 * Установка даты загрузки данных в таблицу
	 */
	public void setLastModifyDate(Date date) {
		if (database != null) {
			String lmTableId = getLogTableId();
			Date lastModifyDate = getLastModifyDate();

			ContentValues cv = new ContentValues();
			cv.put(MLT_TABLE_NAME, lmTableId);
			cv.put(MLT_MODIFY_DATE, date.getTime());

			// The first load inserts a log row. Later loads only move the date forward, so an
			// equal or earlier date leaves the row unchanged.
			if (lastModifyDate == null) {
				database.insert(LOG_TABLE, null, cv);
			} else {
				if (lastModifyDate.before(date)) {
					database.update(LOG_TABLE, cv, MLT_TABLE_NAME + " = ?", new String[]{lmTableId});
				}
			}
		}
	}

	/**
	 * Вставка одного объекта в базу по готовому ContentValues
	 * @param cval - ContentValues одного объекта из JSON ответа
	 * @return id строки, если вставка произошла, -1 - во всех остальных случаях
	 */
	public long insertObject(ContentValues cval) {
		// -1 is also what SQLiteDatabase.insert returns on failure, so callers see a single
		// failure code.
		long retValue = -1L;

		if (database != null) {
			database.beginTransaction();
			try {
				retValue = database.insert(getTableName(), null, cval);
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}

		return retValue;
	}

	/**
	 * Вставка (или замена) одного объекта в базу по готовому ContentValues
	 * @param cval - одного объекта из JSON ответа
	 * @param whereFields - список полей, на основании которых происходит проверка на существование записи
	 * @return id строки при вставке, число обновлённых строк при замене, -1 - при ошибке вставки
	 */
	public long insertOrUpdateObject(ContentValues cval, String... whereFields) {
		// Builds "f1 = ? AND f2 = ?" with the values taken from cval. For example, the field "_id"
		// gives "_id = ?" bound to cval's _id as a string.
		StringBuilder whereExpr = new StringBuilder();
		int whereLen = whereFields.length;
		final String[] whereArgs = new String[whereLen];
		for (int i = 0; i < whereLen; i++) {
			if (i > 0) {
				whereExpr.append(" AND ");
			}

			whereExpr.append(whereFields[i]).append(" = ?");
			whereArgs[i] = cval.getAsString(whereFields[i]);
		}

		// With no whereFields the selection is empty, so any row in the table counts as a match.
		Cursor cursor = database.query(getTableName(), whereFields, whereExpr.toString(), whereArgs, null, null, null);
		boolean isNotEmpty = cursor.moveToFirst();
		cursor.close();

		long retValue = -1L;
		database.beginTransaction();
		try {
			if (isNotEmpty) {
				// update returns the number of changed rows, not a row id, so the result means
				// different things in the two branches.
				retValue = database.update(getTableName(), cval, whereExpr.toString(), whereArgs);
			} else {
				retValue = database.insert(getTableName(), null, cval);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

		return retValue;
	}

	/**
	 * Вставка игнорирование операции, если уже такая строка имеется в базе
	 * @param cval - одного объекта из JSON ответа
	 * @param whereFields - список полей, на основании которых происходит проверка на существование записи
	 * @return id строки, если вставка произошла, -1 - во всех остальных случаях
	 */
	public long insertOrIgnoreObject(ContentValues cval, String... whereFields) {
		StringBuilder whereExpr = new StringBuilder();
		int whereLen = whereFields.length;
		final String[] whereArgs = new String[whereLen];
		for (int i = 0; i < whereLen; i++) {
			if (i > 0) {
				whereExpr.append(" AND ");
			}

			whereExpr.append(whereFields[i]).append(" = ?");
			whereArgs[i] = cval.getAsString(whereFields[i]);
		}

		Cursor cursor = database.query(getTableName(), whereFields, whereExpr.toString(), whereArgs, null, null, null);
		boolean isNotEmpty = cursor.moveToFirst();
		cursor.close();

		long retValue = -1L;
		database.beginTransaction();
		try {
			// If a matching row exists, the transaction commits with no change and -1 is returned,
			// the same as a failed insert.
			if (!isNotEmpty) {
				retValue = database.insert(getTableName(), null, cval);
			}

			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

		return retValue;
	}

	/**
	 * Встака JSON массива объектов тавар из JSON ответа в базу
	 * @param jsArr массив объектов JSON
	 */
	public void insertObjects(JSONArray jsArr) {
		if ((jsArr != null) && (database != null)) {
			int docsCount = jsArr.length();
			if (docsCount > 0) {
				// The whole array is written in one transaction. An exception rolls back every
				// row, but a failed insert only returns -1 and keeps the others.
				database.beginTransaction();
				String tName = getTableName();
				try {
					for (int i = 0; i < docsCount; i++) {
						JSONObject respObj = jsArr.optJSONObject(i);
						database.insert(tName, null, prepareCval(respObj));
					}
					database.setTransactionSuccessful();
				} finally {
					database.endTransaction();
				}
			}
		}
	}
}
