// Replacement for LiteOrm (com.litesuits.orm), which no registry serves: stores plain objects in
// the platform's SQLite. A class is a table of its simple name; its non-static, non-transient
// fields of type String, boolean, byte/short/int/long, float/double (or their boxes) are columns;
// a field named "id" of an integer type is the key, given out on insert when it is 0. Objects
// read back are made through the class's no-argument constructor (it may be private). All values
// go to SQLite as parameters.
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.litesuits.orm.db.assit.WhereBuilder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LiteOrm {
    private static final String KEY = "id";

    private final SQLiteOpenHelper mHelper;
    private final Set<Class<?>> mTables = new HashSet<>();

    private LiteOrm(Context context, String dbName) {
        mHelper = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are made on first use of each class.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static LiteOrm newSingleInstance(Context context, String dbName) {
        return new LiteOrm(context, dbName);
    }

    /**
     * Inserts the object, or replaces the row with its key; returns the row's key.
     */
    public long save(Object entity) {
        try {
            SQLiteDatabase db = table(entity.getClass());
            ContentValues values = new ContentValues();
            Field keyField = null;
            for (Field field : columns(entity.getClass())) {
                Object value = field.get(entity);
                if (KEY.equals(field.getName())) {
                    keyField = field;
                    if (value == null || ((Number) value).longValue() == 0) {
                        continue;
                    }
                }
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(field.getName(), ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(field.getName(), ((Number) value).longValue());
                } else {
                    values.put(field.getName(), value.toString());
                }
            }
            long rowId = db.insertWithOnConflict(tableName(entity.getClass()), null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
            if (keyField != null && rowId != -1) {
                Class<?> type = keyField.getType();
                if (type == int.class || type == Integer.class) {
                    keyField.set(entity, (int) rowId);
                } else {
                    keyField.set(entity, rowId);
                }
            }
            return rowId;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * All stored objects of the class, in the order they were first stored.
     */
    public <T> ArrayList<T> query(Class<T> claxx) {
        ArrayList<T> list = new ArrayList<>();
        Cursor cursor = table(claxx).query(tableName(claxx), null, null, null, null, null, "rowid");
        try {
            Constructor<T> constructor = claxx.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<Field> fields = columns(claxx);
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(entity, read(cursor, index, field.getType()));
                    }
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot read " + claxx.getName(), e);
        } finally {
            cursor.close();
        }
        return list;
    }

    public <T> int delete(Class<T> claxx) {
        return table(claxx).delete(tableName(claxx), null, null);
    }

    public int delete(WhereBuilder where) {
        Class<?> claxx = where.getTableClass();
        return table(claxx).delete(tableName(claxx), where.createWhereString(), where.transToStringArray());
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getLong(index) != 0;
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == byte.class || type == Byte.class) {
            return (byte) cursor.getInt(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        return cursor.getDouble(index);
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        } else if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        } else if (type.isPrimitive() || type == Boolean.class || type == Integer.class || type == Long.class
                || type == Short.class || type == Byte.class) {
            return type == char.class ? null : "INTEGER";
        }
        return null;
    }

    private static List<Field> columns(Class<?> claxx) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = claxx; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Annotations such as @Ignore and @Column are not read in this stub, unlike
                // LiteOrm, so every field that passes these checks is stored under its own name.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String tableName(Class<?> claxx) {
        // Only the simple name is used and no @Table annotation is looked up, unlike LiteOrm, so
        // two classes of one simple name in different packages share one table here.
        return claxx.getSimpleName();
    }

    private synchronized SQLiteDatabase table(Class<?> claxx) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        if (mTables.add(claxx)) {
            // An existing table is never altered here: a field added to the class later gets no
            // column, so save fails and query leaves that field at its default, while LiteOrm adds
            // new columns to the existing table.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName(claxx)).append("\" (");
            String separator = "";
            for (Field field : columns(claxx)) {
                sql.append(separator).append('"').append(field.getName()).append("\" ").append(sqlType(field.getType()));
                if (KEY.equals(field.getName()) && "INTEGER".equals(sqlType(field.getType()))) {
                    sql.append(" PRIMARY KEY AUTOINCREMENT");
                }
                separator = ", ";
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }
}
