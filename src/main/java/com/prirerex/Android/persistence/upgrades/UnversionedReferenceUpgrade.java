/*
 * Adds an unversionedreference table keyed by entityId and fills it from the versioned publication
 * and collection tables. execute creates the table first, because the INSERTs in upgradeTable
 * target it. upgradeTable then walks each distinct entityId in a source table, picks the row with
 * the greatest published value, and records that row's id as both currentVersion and
 * latestVersion.
 */
package com.prirerex.Android.persistence.upgrades;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prirerex.Android.persistence.UpgradeHelper;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

public class UnversionedReferenceUpgrade
{
    public static void execute(SQLiteDatabase database)
    {
        if (!(database instanceof android.database.sqlite.SQLiteDatabase))
            database.execSQL("CREATE TABLE IF NOT EXISTS `unversionedreference` ("
                    + "`entityId` VARCHAR "
                    + ", `currentVersion` VARCHAR "
                    + ", `latestVersion` VARCHAR "
                    + ", PRIMARY KEY (`entityId`) "
                    + ");");
        else
            SQLiteInstrumentation.execSQL(database, "CREATE TABLE IF NOT EXISTS `unversionedreference` ("
                    + "`entityId` VARCHAR "
                    + ", `currentVersion` VARCHAR "
                    + ", `latestVersion` VARCHAR "
                    + ", PRIMARY KEY (`entityId`) "
                    + ");");


        // An entityId already present in unversionedreference, including one found in both
        // publication and collection, violates the primary key and makes the INSERT throw.
        upgradeTable(database, "publication");
        upgradeTable(database, "collection");
    }

    private static void upgradeTable(SQLiteDatabase database, String tableName)
    {
        // A source table that doesn't exist is skipped and contributes no rows.
        if (UpgradeHelper.tableExists(database, tableName))
        {
            Cursor entityIds = null;
            try
            {
                // The distinct flag (true) returns each entityId once, so each entity is inserted
                // at most once per table.
                if (!(database instanceof SQLiteDatabase))
                    entityIds = database.query(true, tableName, new String[]{"entityId"}, null, null, null, null, null, null);
                else
                    entityIds = SQLiteInstrumentation.query(database, true, tableName, new String[]{"entityId"}, null, null, null, null, null, null);

                while (entityIds.moveToNext())
                {
                    String entityId = entityIds.getString(0);

                    // get the version with the latest "published"
                    Cursor entityResults = null;
                    try
                    {
                        if (!(database instanceof SQLiteDatabase))
                            entityResults = database.query(false, tableName, new String[]{"id", "published"}, "`entityId` = ?", new String[]{entityId}, null, null, "published DESC", null);
                        else
                            entityResults = SQLiteInstrumentation.query(database, false, tableName, new String[]{"id", "published"}, "`entityId` = ?", new String[]{entityId}, null, null, "published DESC", null);

                        // Sorting by published DESC puts the newest version first, and in SQLite
                        // NULL published values sort last. For example, rows v1 (published 100)
                        // and v2 (published 200) give currentVersion = latestVersion = v2.
                        entityResults.moveToFirst();
                        String id = entityResults.getString(0);

                        String sql = "INSERT INTO  `unversionedreference` (`entityId`, `currentVersion`, `latestVersion`) VALUES (?, ?, ?);";
                        Object[] bindArgs = new Object[]{entityId, id, id};
                        if (!(database instanceof SQLiteDatabase))
                            database.execSQL(sql, bindArgs);
                        else
                            SQLiteInstrumentation.execSQL(database, sql, bindArgs);
                    }
                    finally
                    {
                        // Each per-entity cursor is closed here even if the INSERT throws, and the
                        // outer cursor of entityIds is closed in the outer finally.
                        if (entityResults != null)
                            entityResults.close();
                    }
                }
            }
            finally
            {
                if (entityIds != null)
                    entityIds.close();
            }
        }
    }
}
