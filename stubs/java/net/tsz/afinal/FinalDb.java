// Small working replacement of the afinal library: FinalDb keeps objects in SQLite ("afinal.db").
// Each class gets a table named after it (dots replaced), created on first use from its declared
// non-static fields; the field "id" is the primary key (autoincremented when numeric and 0/null
// on save). Rows are read back into new objects by reflection.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FinalDb {

	private static FinalDb instance;

	private final Context appContext;
	private final SQLiteDatabase db;
	private final Set<String> checkedTables = new HashSet<String>();

	private FinalDb(Context appContext) {
		this.appContext = appContext;
		db = new SQLiteOpenHelper(appContext, "afinal.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	/** One FinalDb per application. */
	public static synchronized FinalDb create(Context context) {
		Context appContext = context.getApplicationContext();
		if (instance == null || instance.appContext != appContext) {
			instance = new FinalDb(appContext);
		}
		return instance;
	}

	public void save(Object entity) {
		Class<?> clazz = entity.getClass();
		checkTable(clazz);
		ContentValues values = new ContentValues();
		try {
			for (Field f : fields(clazz)) {
				Object value = f.get(entity);
				if (value == null) {
					continue;
				}
				if ("id".equals(f.getName()) && value instanceof Number
						&& ((Number) value).longValue() == 0) {
					continue;
				}
				if (value instanceof Boolean) {
					values.put(f.getName(), ((Boolean) value) ? 1 : 0);
				} else if (value instanceof Long || value instanceof Integer) {
					values.put(f.getName(), ((Number) value).longValue());
				} else if (value instanceof Double || value instanceof Float) {
					values.put(f.getName(), ((Number) value).doubleValue());
				} else {
					values.put(f.getName(), value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		db.insert(tableName(clazz), null, values);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		checkTable(clazz);
		return query(clazz, "SELECT * FROM " + tableName(clazz));
	}

	/** where is SQL given by the caller, used as written. */
	public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
		checkTable(clazz);
		return query(clazz, "SELECT * FROM " + tableName(clazz) + " WHERE " + where);
	}

	public void deleteAll(Class<?> clazz) {
		checkTable(clazz);
		db.delete(tableName(clazz), null, null);
	}

	public void begin() {
		db.beginTransaction();
	}

	public void success() {
		db.setTransactionSuccessful();
	}

	public void end() {
		db.endTransaction();
	}

	private <T> List<T> query(Class<T> clazz, String sql) {
		List<T> list = new ArrayList<T>();
		Cursor c = db.rawQuery(sql, null);
		try {
			Constructor<T> ctor = clazz.getDeclaredConstructor();
			ctor.setAccessible(true);
			List<Field> fields = fields(clazz);
			while (c.moveToNext()) {
				T item = ctor.newInstance();
				for (Field f : fields) {
					int col = c.getColumnIndex(f.getName());
					if (col < 0 || c.isNull(col)) {
						continue;
					}
					Class<?> t = f.getType();
					if (t == String.class) {
						f.set(item, c.getString(col));
					} else if (t == int.class || t == Integer.class) {
						f.set(item, c.getInt(col));
					} else if (t == long.class || t == Long.class) {
						f.set(item, c.getLong(col));
					} else if (t == double.class || t == Double.class) {
						f.set(item, c.getDouble(col));
					} else if (t == float.class || t == Float.class) {
						f.set(item, c.getFloat(col));
					} else if (t == boolean.class || t == Boolean.class) {
						f.set(item, c.getInt(col) != 0);
					}
				}
				list.add(item);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return list;
	}

	private synchronized void checkTable(Class<?> clazz) {
		String table = tableName(clazz);
		if (checkedTables.contains(table)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
		boolean first = true;
		for (Field f : fields(clazz)) {
			String type = columnType(f.getType());
			if (type == null) {
				continue;
			}
			if (!first) {
				sql.append(", ");
			}
			first = false;
			sql.append(f.getName()).append(' ').append(type);
			if ("id".equals(f.getName())) {
				sql.append("INTEGER".equals(type) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		sql.append(')');
		db.execSQL(sql.toString());
		checkedTables.add(table);
	}

	private static String tableName(Class<?> clazz) {
		return clazz.getName().replace('.', '_').replace('$', '_');
	}

	/** The declared non-static fields of a type SQLite can hold, made accessible. */
	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()
					|| columnType(f.getType()) == null) {
				continue;
			}
			f.setAccessible(true);
			list.add(f);
		}
		return list;
	}

	private static String columnType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class
				|| t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		return null;
	}
}
