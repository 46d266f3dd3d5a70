// Stand-in for ActiveAndroid (an Android ORM): base class of a stored record, with an Id primary
// key and save(); not the real library.
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.internal.Database;
import com.activeandroid.internal.TableInfo;

public abstract class Model {

    /** Row id; null until the record is first saved. Read and set by the internal mapping code. */
    private Long mId = null;

    protected Model() {
    }

    public final Long getId() {
        return mId;
    }

    /**
     * Inserts the record (and sets its id) the first time, and updates its row afterwards. If the
     * row was deleted in between, it is inserted again under a new id.
     *
     * @return the row id
     */
    public final Long save() {
        TableInfo info = Database.tableInfo(getClass());
        SQLiteDatabase db = Database.forTable(getClass());
        ContentValues values = info.toContentValues(this);
        if (mId != null) {
            int updated = db.update(TableInfo.quote(info.getTableName()), values,
                    TableInfo.ID_COLUMN + " = ?", new String[]{String.valueOf(mId)});
            if (updated > 0) {
                return mId;
            }
        }
        // The id column as null-column hack lets a model without @Column fields insert too.
        long id = db.insertOrThrow(TableInfo.quote(info.getTableName()), TableInfo.ID_COLUMN, values);
        mId = id;
        return mId;
    }
}
