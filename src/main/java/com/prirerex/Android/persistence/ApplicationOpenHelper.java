/*
 * Opens the app's SQLite database through OrmLite under a fixed name, schema version and raw
 * config resource, and allows one live instance per process. Creation leaves the schema untouched;
 * upgrades go to the UpgradeHelper that Dagger injects right after the constructor.
 */
package com.prirerex.Android.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.prirerex.Android.R;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ApplicationOpenHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Raising this makes the open helper call onUpgrade with the stored and new versions.
     */
    private static final int DATABASE_VERSION = 33;
    private static final String DATABASE_NAME = "com.prirerex.Android.db";

    private static final AtomicInteger _instanceCount = new AtomicInteger(0);

    @Inject
    UpgradeHelper _upgradeHelper;

    @Inject
    public ApplicationOpenHelper(final Context context) {
        super(context, ApplicationOpenHelper.DATABASE_NAME, null,
                ApplicationOpenHelper.DATABASE_VERSION, R.raw.ormlite_config);
        int count = ApplicationOpenHelper._instanceCount.incrementAndGet();

        // A second construction sees 2, rolls the counter back to 1 and throws, so the first
        // instance stays the only one counted.
        if (count != 1) {
            ApplicationOpenHelper._instanceCount.decrementAndGet();
            throw new IllegalStateException("Only one instance of ApplicationOpenHelper "
                    + "should exist. Use Dagger Injection!");
        }
    }

    @Override
	public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
	}

    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int
	oldVersion, int newVersion) {
		this._upgradeHelper.upgradeDatabase(sqliteDatabase, oldVersion, newVersion);
	}

}
