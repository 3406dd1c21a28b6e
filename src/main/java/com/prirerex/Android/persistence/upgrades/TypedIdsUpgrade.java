/*
 * Rewrites stored ID columns in an existing SQLite database so each value carries a type prefix.
 * Entity ids, and the columns that refer to them, gain prefixes such as 'Layout::::' or
 * 'Collection::::', and each publicationId column gains 'urn:'. The single static execute method
 * runs one UPDATE per table, each guarded by UpgradeHelper.tableExists so absent tables are
 * skipped. A reference column gets the same prefix as the id it points at, so
 * collectionelement.collectionId 'c1' and collection.id 'c1' both become 'Collection::::c1' and
 * still match. Each UPDATE prepends unconditionally, so a second run would give doubled prefixes
 * such as 'Layout::::Layout::::x'.
 */
package com.prirerex.Android.persistence.upgrades;

import android.database.sqlite.SQLiteDatabase;

import com.prirerex.Android.persistence.UpgradeHelper;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

/**
 * Upgrade to support typed IDs
 */
public class TypedIdsUpgrade
{
    /**
     * Every UPDATE below touches all rows of its table; in SQL a NULL joined with || stays NULL,
     * so empty reference columns get no prefix.
     */
    public static void execute(SQLiteDatabase database)
    {
        // Here collection is updated only for its layoutId reference; its own id and publicationId
        // are rewritten in a later block, which is why collection is checked twice.
        if (UpgradeHelper.tableExists(database, "collection"))
        {
            // database is declared as SQLiteDatabase, so any non-null argument passes this check
            // and the statement goes through SQLiteInstrumentation.execSQL from the New Relic
            // agent; every block below repeats this pattern.
            if (!(database instanceof android.database.sqlite.SQLiteDatabase))
                database.execSQL("UPDATE `collection` SET `layoutId` = 'Layout::::' || `layoutId`;");
            else
                SQLiteInstrumentation.execSQL(database, "UPDATE `collection` SET `layoutId` = 'Layout::::' || `layoutId`;");
        }

        // Both references in an element row gain prefixes: collectionId 'c1' becomes
        // 'Collection::::c1' and cardTemplateId 't9' becomes 'CardTemplate::::t9', matching the
        // ids rewritten later in collection and cardtemplate.
        if (UpgradeHelper.tableExists(database, "collectionelement"))
        {
            if (!(database instanceof android.database.sqlite.SQLiteDatabase))
                database.execSQL("UPDATE `collectionelement` SET `collectionId` = 'Collection::::' || `collectionId`, `cardTemplateId` = 'CardTemplate::::' || `cardTemplateId`;");
            else
                SQLiteInstrumentation.execSQL(database, "UPDATE `collectionelement` SET `collectionId` = 'Collection::::' || `collectionId`, `cardTemplateId` = 'CardTemplate::::' || `cardTemplateId`;");
        }

        if (UpgradeHelper.tableExists(database, "layoutcardtemplate"))
        {
            if (!(database instanceof android.database.sqlite.SQLiteDatabase))
                database.execSQL("UPDATE `layoutcardtemplate` SET `layoutId` = 'Layout::::' || `layoutId`, `cardTemplateId` = 'CardTemplate::::' || `cardTemplateId`;");
            else
                SQLiteInstrumentation.execSQL(database, "UPDATE `layoutcardtemplate` SET `layoutId` = 'Layout::::' || `layoutId`, `cardTemplateId` = 'CardTemplate::::' || `cardTemplateId`;");
        }

        // The chunk's collectionId follows the same 'Collection::::' prefix given to collection.id
        // further down.
        if (UpgradeHelper.tableExists(database, "pagedchunk"))
        {
            if (!(database instanceof android.database.sqlite.SQLiteDatabase))
                database.execSQL("UPDATE `pagedchunk` SET `collectionId` = 'Collection::::' || `collectionId`;");
            else
                SQLiteInstrumentation.execSQL(database, "UPDATE `pagedchunk` SET `collectionId` = 'Collection::::' || `collectionId`;");
        }

        // tile.articleId gets 'Article::::' so it keeps matching article.id once that table is
        // rewritten below.
        if (UpgradeHelper.tableExists(database, "tile"))
        {
            if (!(database instanceof android.database.sqlite.SQLiteDatabase))
                database.execSQL("UPDATE `tile` SET `articleId` = 'Article::::' || `articleId`;");
            else
                SQLiteInstrumentation.execSQL(database, "UPDATE `tile` SET `articleId` = 'Article::::' || `articleId`;");
        }

        // The link table's article and sharedResource columns take the 'Article::::' and
        // 'SharedResource::::' prefixes that article.id and sharedresource.id receive further
        // down.
        if (UpgradeHelper.tableExists(database, "articlesharedresource"))
        {
            if (!(database instanceof android.database.sqlite.SQLiteDatabase))
                database.execSQL("UPDATE `articlesharedresource` SET `article` = 'Article::::' || `article`, `sharedResource` = 'SharedResource::::' || `sharedResource`;");
            else
                SQLiteInstrumentation.execSQL(database, "UPDATE `articlesharedresource` SET `article` = 'Article::::' || `article`, `sharedResource` = 'SharedResource::::' || `sharedResource`;");
        }

        // From here, each table rewrites its own id with its type prefix and its publicationId
        // with 'urn:'. For example, publication id 'p1' becomes 'Publication::::p1' while
        // publicationId 'abc' becomes 'urn:abc'; publicationId columns are never given the
        // 'Publication::::' prefix.
        if (UpgradeHelper.tableExists(database, "publication"))
        {
            if (!(database instanceof android.database.sqlite.SQLiteDatabase))
                database.execSQL("UPDATE `publication` SET `id` = 'Publication::::' || `id`, `publicationId` = 'urn:' || `publicationId`;");
            else
                SQLiteInstrumentation.execSQL(database, "UPDATE `publication` SET `id` = 'Publication::::' || `id`, `publicationId` = 'urn:' || `publicationId`;");
        }

        // This second pass over collection rewrites the table's own id and publicationId, after
        // its layoutId was handled in the first block.
        if (UpgradeHelper.tableExists(database, "collection"))
        {
            if (!(database instanceof android.database.sqlite.SQLiteDatabase))
                database.execSQL("UPDATE `collection` SET `id` = 'Collection::::' || `id`, `publicationId` = 'urn:' || `publicationId`;");
            else
                SQLiteInstrumentation.execSQL(database, "UPDATE `collection` SET `id` = 'Collection::::' || `id`, `publicationId` = 'urn:' || `publicationId`;");
        }

        if (UpgradeHelper.tableExists(database, "layout"))
        {
            if (!(database instanceof android.database.sqlite.SQLiteDatabase))
                database.execSQL("UPDATE `layout` SET `id` = 'Layout::::' || `id`, `publicationId` = 'urn:' || `publicationId`;");
            else
                SQLiteInstrumentation.execSQL(database, "UPDATE `layout` SET `id` = 'Layout::::' || `id`, `publicationId` = 'urn:' || `publicationId`;");
        }

        if (UpgradeHelper.tableExists(database, "cardtemplate"))
        {
            if (!(database instanceof android.database.sqlite.SQLiteDatabase))
                database.execSQL("UPDATE `cardtemplate` SET `id` = 'CardTemplate::::' || `id`, `publicationId` = 'urn:' || `publicationId`;");
            else
                SQLiteInstrumentation.execSQL(database, "UPDATE `cardtemplate` SET `id` = 'CardTemplate::::' || `id`, `publicationId` = 'urn:' || `publicationId`;");
        }

        if (UpgradeHelper.tableExists(database, "article"))
        {
            if (!(database instanceof android.database.sqlite.SQLiteDatabase))
                database.execSQL("UPDATE `article` SET `id` = 'Article::::' || `id`, `publicationId` = 'urn:' || `publicationId`;");
            else
                SQLiteInstrumentation.execSQL(database, "UPDATE `article` SET `id` = 'Article::::' || `id`, `publicationId` = 'urn:' || `publicationId`;");
        }

        if (UpgradeHelper.tableExists(database, "banner"))
        {
            if (!(database instanceof android.database.sqlite.SQLiteDatabase))
                database.execSQL("UPDATE `banner` SET `id` = 'Banner::::' || `id`, `publicationId` = 'urn:' || `publicationId`;");
            else
                SQLiteInstrumentation.execSQL(database, "UPDATE `banner` SET `id` = 'Banner::::' || `id`, `publicationId` = 'urn:' || `publicationId`;");
        }

        if (UpgradeHelper.tableExists(database, "sharedresource"))
        {
            if (!(database instanceof android.database.sqlite.SQLiteDatabase))
                database.execSQL("UPDATE `sharedresource` SET `id` = 'SharedResource::::' || `id`, `publicationId` = 'urn:' || `publicationId`;");
            else
                SQLiteInstrumentation.execSQL(database, "UPDATE `sharedresource` SET `id` = 'SharedResource::::' || `id`, `publicationId` = 'urn:' || `publicationId`;");
        }

    }
}
