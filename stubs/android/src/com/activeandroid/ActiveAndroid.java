// Stand-in for ActiveAndroid (an Android ORM): entry point that opens the app's SQLite database
// "Application.db"; not the real library.
package com.activeandroid;

import android.content.Context;

import com.activeandroid.internal.Database;

public final class ActiveAndroid {

    private ActiveAndroid() {
    }

    /**
     * Opens (creating if needed) the database of the given context's application. Calling it again
     * with another application (as each Robolectric test does) closes the old one first. Tables are
     * created lazily, the first time a model class is used.
     */
    public static void initialize(Context context) {
        Database.initialize(context);
    }
}
