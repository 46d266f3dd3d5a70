// Stand-in for ActiveAndroid (an Android ORM): start of a DELETE query, as in
// new Delete().from(Type.class).execute(); not the real library.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {

    public Delete() {
    }

    public DeleteFrom from(Class<? extends Model> table) {
        return new DeleteFrom(table);
    }
}
