/*
 * Answers queries on three tables of the fitness SQLite database through content URIs under one
 * authority. A static UriMatcher maps each path to an int code. Both query and getType switch on
 * that code. query picks the table and adds a default sort or an id filter, then runs against a
 * database taken from the helper built in onCreate. Each returned cursor is registered for change
 * notification on its request URI, so a notifyChange on that URI tells its observers to refresh.
 */
package com.obbetix.log;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class CustomProvider extends ContentProvider {

    /**
     * Must equal the authority the provider is registered under in the manifest; every content URI
     * and MIME type below is built from it.
     */
    private static final String AUTHORITY = "com.obbetix.log.FitnessDatabase";

    private final String logTag;

    /**
     * Clients pass these to a ContentResolver; the segment after the authority is the path the
     * matcher checks and, in query, also the table name.
     */
    public static final Uri bodyListUri = Uri.parse("content://"
            + AUTHORITY + "/BodyListTable");

    public static final Uri exercisesListUri = Uri.parse("content://"
            + AUTHORITY + "/ExercisesListTable");

    public static final Uri bodyHistoryUri = Uri.parse("content://"
            + AUTHORITY + "/BodyHistoryTable");

    // UriMatcher
    private static final int URI_BODY_LIST = 1;
    /**
     * Codes returned by uriMatcher.match; the _ID variants are the paths ending in a numeric row
     * id.
     */
    private static final int URI_BODY_LIST_ID = 2;
    private static final int URI_BODY_HISTORY = 3;
    private static final int URI_BODY_HISTORY_ID = 4;
    private static final int URI_EXERCISES_LIST = 5;


    // TYPES
    static final String BODY_LIST_TABLE_CONTENT_TYPE =
            "vnd.android.cursor.dir/vnd." + AUTHORITY + ".BodyListTable";
    /**
     * The item type describes a single-row URI; the dir types describe multi-row results,
     * following the vnd.android.cursor convention.
     */
    static final String BODY_LIST_TABLE_CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/vnd." + AUTHORITY + ".BodyListTable";

    static final String BODY_HISTORY_TABLE_CONTENT_TYPE =
            "vnd.android.cursor.dir/vnd." + AUTHORITY + ".BodyHistoryTable";
    static final String BODY_HISTORY_TABLE_CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/vnd." + AUTHORITY + ".BodyHistoryTable";

    static final String EXERCISES_LIST_TABLE_CONTENT_TYPE =
            "vnd.android.cursor.dir/vnd." + AUTHORITY + ".ExercisesListTable";


    /**
     * Built in onCreate; query asks it for a database on every call and keeps the handle in the
     * field below.
     */
    private FitnessDatabaseHelper databaseHelper;
    private SQLiteDatabase database;

    /**
     * NO_MATCH makes match return -1 for any URI not added in the static block, and both switches
     * send that to their default handling.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(AUTHORITY, "BodyListTable", URI_BODY_LIST);
        // '#' matches only an all-digit segment, so BodyListTable/7 maps to URI_BODY_LIST_ID while
        // BodyListTable/abc matches nothing.
        uriMatcher.addURI(AUTHORITY, "BodyListTable/#", URI_BODY_LIST_ID);

        uriMatcher.addURI(AUTHORITY, "BodyHistoryTable", URI_BODY_HISTORY);
        uriMatcher.addURI(AUTHORITY, "BodyHistoryTable/#", URI_BODY_HISTORY_ID);

        uriMatcher.addURI(AUTHORITY, "ExercisesListTable", URI_EXERCISES_LIST);
    }

    public CustomProvider() {
        logTag = "myLogs";
    }

    @Override
    public boolean onCreate() {
        // Only the helper object is made here; the database file is not opened until the first
        // query.
        databaseHelper = new FitnessDatabaseHelper(getContext());
        return true;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        Log.d(logTag, "query, " + uri.toString());

        String table;

        // Only these three codes can be queried; the history-table codes, though registered and
        // given types in getType, reach default and throw like an unknown URI.
        switch (uriMatcher.match(uri)){
            case URI_BODY_LIST:
                Log.d(logTag, "URI_BODY_LIST");
                // если сортировка не указана, ставим свою - по _id по убыванию
                if (TextUtils.isEmpty(sortOrder)) {
                    // Puts the row with the largest _id first; any sortOrder the caller passes
                    // replaces this.
                    sortOrder = "_id DESC";
                }
                table = "BodyListTable";
                break;

            case URI_BODY_LIST_ID:
                // The matcher accepted this URI only because the last segment is all digits, so
                // the appended text is a plain number; e.g. BodyListTable/5 with selection
                // 'measure_type = 0' becomes 'measure_type = 0 AND _id = 5'.
                String id = uri.getLastPathSegment();
                Log.d(logTag, "URI_CONTACTS_ID, " + id);
                // добавляем ID к условию выборки
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + id;
                } else {
                    selection = selection + " AND _id = " + id;
                }
                table = "BodyListTable";
                break;

            case URI_EXERCISES_LIST:
                Log.d(logTag, "URI_EXERCISES_LIST");
                // если сортировка не указана, ставим свою - по _id по убыванию
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id DESC";
                }
                table = "ExercisesListTable";
                break;

            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }

        // SQLiteOpenHelper returns its already open connection after the first call, so repeating
        // this per query does not reopen the file.
        database = databaseHelper.getWritableDatabase();
        Cursor cursor = database.query(table, projection, selection,
                selectionArgs, null, null, sortOrder);
        // Ties the cursor to the request URI, so a later ContentResolver.notifyChange on it lets
        // loaders or adapters watching this cursor requery.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {

        Log.d(logTag, "getType, " + uri.toString());
        String contentType = null;
        // Unlike query, every registered code has a MIME type here; an unmatched URI leaves
        // contentType null.
        switch (uriMatcher.match(uri)) {
            case URI_BODY_LIST:
                contentType = BODY_LIST_TABLE_CONTENT_TYPE;
                break;

            case URI_BODY_LIST_ID:
                contentType = BODY_LIST_TABLE_CONTENT_ITEM_TYPE;
                break;

            case URI_BODY_HISTORY:
                contentType = BODY_HISTORY_TABLE_CONTENT_TYPE;
                break;

            case URI_BODY_HISTORY_ID:
                contentType = BODY_HISTORY_TABLE_CONTENT_ITEM_TYPE;
                break;

            case URI_EXERCISES_LIST:
                contentType = EXERCISES_LIST_TABLE_CONTENT_TYPE;
                break;
        }
        return contentType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
