// Stand-in for ActiveAndroid (an Android ORM): internal description of a model class's table
// (name, columns, SQL types) and the conversions between fields, rows and bound SQL values;
// not the real library and not part of its API.
package com.activeandroid.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteProgram;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Internal: one model class mapped to one table. */
public final class TableInfo {

    /** The primary key column every table has. */
    public static final String ID_COLUMN = "Id";

    private static final Field ID_FIELD;

    static {
        try {
            ID_FIELD = Model.class.getDeclaredField("mId");
            ID_FIELD.setAccessible(true);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One @Column field. */
    public static final class ColumnInfo {
        public final String name;
        public final Field field;
        public final String sqlType;

        ColumnInfo(String name, Field field, String sqlType) {
            this.name = name;
            this.field = field;
            this.sqlType = sqlType;
        }
    }

    private final Class<? extends Model> type;
    private final String tableName;
    private final List<ColumnInfo> columns;

    TableInfo(Class<? extends Model> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        this.tableName = table != null && !table.name().isEmpty() ? table.name() : type.getSimpleName();
        List<ColumnInfo> list = new ArrayList<>();
        // Superclass columns first, then the class's own.
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                Column column = f.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                String name = column.name().isEmpty() ? f.getName() : column.name();
                if (name.equalsIgnoreCase(ID_COLUMN)) {
                    throw new IllegalArgumentException(type.getName() + "." + f.getName()
                            + ": the column name \"" + ID_COLUMN + "\" is reserved for the primary key");
                }
                f.setAccessible(true);
                list.add(new ColumnInfo(name, f, sqlType(f)));
            }
        }
        this.columns = Collections.unmodifiableList(list);
    }

    public String getTableName() {
        return tableName;
    }

    public List<ColumnInfo> getColumns() {
        return columns;
    }

    public static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    String createTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName))
                .append(" (").append(ID_COLUMN).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (ColumnInfo column : columns) {
            sql.append(", ").append(quote(column.name)).append(' ').append(column.sqlType);
        }
        return sql.append(')').toString();
    }

    private static String sqlType(Field f) {
        Class<?> t = f.getType();
        if (t == boolean.class || t == Boolean.class || t == byte.class || t == Byte.class
                || t == short.class || t == Short.class || t == int.class || t == Integer.class
                || t == long.class || t == Long.class || Date.class.isAssignableFrom(t)) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class || t == char.class || t == Character.class || t.isEnum()) {
            return "TEXT";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        // A field whose type is a Model subclass reaches this throw in this stub, unlike
        // ActiveAndroid, which stores such a reference as an INTEGER column holding the related
        // record's id.
        throw new IllegalArgumentException("Unsupported column type " + t.getName() + " for field "
                + f.getDeclaringClass().getName() + "." + f.getName());
    }

    // ---- ids ----

    public static Long getId(Model model) {
        try {
            return (Long) ID_FIELD.get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setId(Model model, Long id) {
        try {
            ID_FIELD.set(model, id);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- model -> row ----

    public ContentValues toContentValues(Model model) {
        ContentValues values = new ContentValues();
        for (ColumnInfo column : columns) {
            Object v;
            try {
                v = column.field.get(model);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            String key = column.name;
            if (v == null) {
                values.putNull(key);
            } else if (v instanceof Boolean) {
                values.put(key, ((Boolean) v) ? 1 : 0);
            } else if (v instanceof Byte || v instanceof Short || v instanceof Integer || v instanceof Long) {
                values.put(key, ((Number) v).longValue());
            } else if (v instanceof Float || v instanceof Double) {
                values.put(key, ((Number) v).doubleValue());
            } else if (v instanceof Date) {
                values.put(key, ((Date) v).getTime());
            } else if (v instanceof Enum) {
                values.put(key, ((Enum<?>) v).name());
            } else if (v instanceof byte[]) {
                values.put(key, (byte[]) v);
            } else {
                values.put(key, v.toString());
            }
        }
        return values;
    }

    // ---- row -> model ----

    /** Builds a model with its public no-arg constructor and sets every column present in the cursor. */
    public <T extends Model> T fromCursor(Cursor cursor) {
        T model;
        try {
            @SuppressWarnings("unchecked")
            Constructor<T> constructor = (Constructor<T>) type.getDeclaredConstructor();
            constructor.setAccessible(true);
            model = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type.getName() + " needs a no-arg constructor", e);
        }
        int idIndex = cursor.getColumnIndex(ID_COLUMN);
        if (idIndex >= 0 && !cursor.isNull(idIndex)) {
            setId(model, cursor.getLong(idIndex));
        }
        for (ColumnInfo column : columns) {
            int index = cursor.getColumnIndex(column.name);
            if (index < 0) {
                continue;
            }
            Field f = column.field;
            Class<?> t = f.getType();
            try {
                if (cursor.isNull(index)) {
                    if (!t.isPrimitive()) {
                        f.set(model, null);
                    }
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(model, cursor.getLong(index) != 0);
                } else if (t == byte.class || t == Byte.class) {
                    f.set(model, (byte) cursor.getLong(index));
                } else if (t == short.class || t == Short.class) {
                    f.set(model, cursor.getShort(index));
                } else if (t == int.class || t == Integer.class) {
                    f.set(model, cursor.getInt(index));
                } else if (t == long.class || t == Long.class) {
                    f.set(model, cursor.getLong(index));
                } else if (t == float.class || t == Float.class) {
                    f.set(model, cursor.getFloat(index));
                } else if (t == double.class || t == Double.class) {
                    f.set(model, cursor.getDouble(index));
                } else if (t == String.class) {
                    f.set(model, cursor.getString(index));
                } else if (t == char.class || t == Character.class) {
                    String s = cursor.getString(index);
                    if (!s.isEmpty()) {
                        f.set(model, s.charAt(0));
                    }
                } else if (Date.class.isAssignableFrom(t)) {
                    f.set(model, new Date(cursor.getLong(index)));
                } else if (t.isEnum()) {
                    f.set(model, enumValue(t, cursor.getString(index)));
                } else if (t == byte[].class) {
                    f.set(model, cursor.getBlob(index));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return model;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> t, String name) {
        return Enum.valueOf((Class) t, name);
    }

    // ---- bound arguments ----

    /** Binds each argument with its SQLite type (1-based positions). */
    public static void bindAll(SQLiteProgram program, Object[] args) {
        if (args == null) {
            return;
        }
        for (int i = 0; i < args.length; i++) {
            int index = i + 1;
            Object v = args[i];
            if (v == null) {
                program.bindNull(index);
            } else if (v instanceof Boolean) {
                program.bindLong(index, ((Boolean) v) ? 1 : 0);
            } else if (v instanceof Byte || v instanceof Short || v instanceof Integer || v instanceof Long) {
                program.bindLong(index, ((Number) v).longValue());
            } else if (v instanceof Float || v instanceof Double) {
                program.bindDouble(index, ((Number) v).doubleValue());
            } else if (v instanceof Date) {
                program.bindLong(index, ((Date) v).getTime());
            } else if (v instanceof Enum) {
                program.bindString(index, ((Enum<?>) v).name());
            } else if (v instanceof byte[]) {
                program.bindBlob(index, (byte[]) v);
            } else if (v instanceof Model) {
                Long id = getId((Model) v);
                if (id == null) {
                    program.bindNull(index);
                } else {
                    program.bindLong(index, id);
                }
            } else {
                program.bindString(index, v.toString());
            }
        }
    }
}
