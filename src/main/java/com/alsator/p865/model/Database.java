package com.alsator.p865.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alsator.p865.MainActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * The app's local SQLite store, reached through getInstance. Rows travel as ContentValues (one per
 * row; booleans are stored as 0/1); where clauses are SQL given by the callers. Listeners hear
 * about every changed table after the change, or after the commit when it happens inside a
 * transaction.
 */
public class Database {
    /**
     * Called synchronously on the thread that made the change, either after it or after the
     * outermost commit.
     */
    public interface IDatabaseListener {
        void databaseTableUpdated(Database database, String table);
    }

    private static final String Name = "database.sqlite";
    /**
     * Raising Version drops every table and recreates it empty in onUpgrade, so all stored rows
     * are lost.
     */
    private static final int Version = 1;

    /**
     * Every table with its columns. reset() empties all of them.
     */
    private static final String[][] Tables = {
        { "Settings", "name TEXT, value TEXT" },
        { "Users", "id INTEGER, identifier TEXT, loginName TEXT, roleId INTEGER, isVisible INTEGER, isActive INTEGER, isAuthenticated INTEGER, state INTEGER, firstName TEXT, lastName TEXT, resourceHash TEXT, resourceWidth INTEGER, resourceHeight INTEGER" },
        { "UsersMetadata", "userId INTEGER, metadataId INTEGER, value TEXT" },
        { "UsersAnswers", "userId INTEGER, identifierQuestion TEXT, value TEXT" },
        { "Metadatas", "id INTEGER, name TEXT" },
        { "Questions", "identifier TEXT, text TEXT, typeId INTEGER, condition TEXT, selectTypeId INTEGER, dateTypeId INTEGER, keyboardTypeId INTEGER, inputTypeId INTEGER" },
        { "QuestionsAnswers", "identifier TEXT, identifierQuestion TEXT, text TEXT" },
        { "Projects", "id INTEGER, identifier TEXT, name TEXT, color1 TEXT, color2 TEXT, location TEXT, startsOn INTEGER, endsOn INTEGER, supportsGamification INTEGER, supportsQRCode INTEGER, isActive INTEGER" },
        { "Timeline", "identifier TEXT, dateShow INTEGER, containerClass TEXT, delegate TEXT" },
        { "Messages", "id INTEGER, identifier TEXT, targetIdentifier TEXT, userId INTEGER, senderRoleId INTEGER, receiverRoleId INTEGER, text TEXT, data TEXT, createdOn INTEGER, visibleFrom INTEGER, isRead INTEGER, resourceHash TEXT, resourceWidth INTEGER, resourceHeight INTEGER" },
        { "LikesUser", "targetIdentifier TEXT, createdOn INTEGER, isLiked INTEGER, isSynced INTEGER" },
        { "LikesGlobal", "targetIdentifier TEXT, count INTEGER" },
        { "Shares", "targetIdentifier TEXT, count INTEGER" },
        { "Events", "identifier TEXT, timestamp INTEGER, clName TEXT, isInAgenda INTEGER, isSynced INTEGER" },
        { "GameResults", "userId INTEGER, gameId INTEGER, count INTEGER, badge INTEGER, points INTEGER" },
        { "Actions", "identifier TEXT, createdOn INTEGER, action INTEGER, targetIdentifier TEXT, data TEXT, userId INTEGER, projectId INTEGER" },
        { "ChatbotSessions", "identifier TEXT, identifierConversation TEXT, startedOn INTEGER, endedOn INTEGER, isSynced INTEGER, projectId INTEGER, userId INTEGER" },
        { "ChatbotAnswers", "identifier TEXT, identifierSession TEXT, identifierMessage TEXT, identifierAnswer TEXT, value TEXT, isSynced INTEGER" },
    };

    // Singleton
    private static Database _instance;

    private SQLiteDatabase _database;
    private ArrayList<IDatabaseListener> _listeners;
    /**
     * Ordered and free of duplicates: a table changed several times in one transaction is
     * announced once, in the order of its first change.
     */
    private LinkedHashSet<String> _tablesUpdated;

    private Database(Context context) {
        _database = new OpenHelper(context).getWritableDatabase();
        _listeners = new ArrayList<IDatabaseListener>();
        _tablesUpdated = new LinkedHashSet<String>();
    }

    /**
     * Synchronized so that only one instance is ever created; the first call needs a shared
     * MainActivity.
     */
    public static synchronized Database getInstance() {
        if (_instance == null) {
            _instance = new Database(MainActivity.getSharedActivity().getApplicationContext());
        }

        return _instance;
    }

    //region Listeners

    public void addListener(IDatabaseListener listener) {
        // Adding a listener twice is ignored, so it is told only once per change.
        if (!_listeners.contains(listener)) {
            _listeners.add(listener);
        }
    }

    public void removeListener(IDatabaseListener listener) {
        _listeners.remove(listener);
    }

    /**
     * Inside a transaction the table is remembered and announced once after the commit.
     */
    private void tableUpdated(String table) {
        if (_database.inTransaction()) {
            _tablesUpdated.add(table);
        }
        else {
            notifyTableUpdated(table);
        }
    }

    private void notifyTableUpdated(String table) {
        // A copy, since listeners may remove themselves while being told.
        for (IDatabaseListener listener : new ArrayList<IDatabaseListener>(_listeners)) {
            listener.databaseTableUpdated(this, table);
        }
    }

    //endregion

    //region Queries

    public ArrayList<ContentValues> select(String table) {
        return select(table, null, null);
    }

    public ArrayList<ContentValues> select(String table, String where) {
        return select(table, where, null);
    }

    public ArrayList<ContentValues> select(String table, String[] columns) {
        return select(table, null, columns);
    }

    /**
     * One ContentValues per matching row, holding the given columns (all when null). Integers come
     * back as Long, NULL columns as null values.
     */
    public ArrayList<ContentValues> select(String table, String where, String[] columns) {
        ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
        // The where clause goes in without bound arguments, so callers must quote and escape any
        // values in it themselves.
        Cursor cursor = _database.query(table, columns, where, null, null, null, null);

        try {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues();

                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    String column = cursor.getColumnName(i);

                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            row.put(column, cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row.put(column, cursor.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            row.put(column, cursor.getString(i));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            row.put(column, cursor.getBlob(i));
                            break;
                        // NULL columns land here and are stored as a null value under the column
                        // name.
                        default:
                            row.putNull(column);
                            break;
                    }
                }

                rows.add(row);
            }
        }
        finally {
            cursor.close();
        }

        return rows;
    }

    public int rowCount(String table) {
        return rowCount(table, null);
    }

    public int rowCount(String table, String where) {
        // Narrowed from long, so counts above Integer.MAX_VALUE would wrap.
        return (int)DatabaseUtils.queryNumEntries(_database, table, where);
    }

    //endregion

    //region Changes

    /**
     * Inserts a new row.
     */
    public void save(String table, ContentValues values) {
        // insertOrThrow raises an SQLException when the insert fails instead of returning -1.
        _database.insertOrThrow(table, null, values);

        tableUpdated(table);
    }

    /**
     * Updates the rows matching where, or inserts the values as a new row when none match.
     */
    public void save(String table, ContentValues values, String where) {
        // When nothing matches, the values are inserted exactly as given. They should therefore
        // contain the columns tested in where, or the new row will not match the next time.
        if (_database.update(table, values, where, null) == 0) {
            _database.insertOrThrow(table, null, values);
        }

        // Listeners are told even when the update stored values that were already there.
        tableUpdated(table);
    }

    public void remove(String table) {
        remove(table, null);
    }

    public void remove(String table, String where) {
        // A delete that removes nothing announces nothing. A null where deletes every row.
        if (_database.delete(table, where, null) > 0) {
            tableUpdated(table);
        }
    }

    /**
     * Empties every table (on login and logout). The listeners hear about each emptied table after
     * the commit.
     */
    public void reset() {
        // One transaction, so all tables are emptied together and each emptied table is announced
        // once after the commit; tables that were already empty are not announced.
        beginTransaction();

        for (String[] table : Tables) {
            remove(table[0]);
        }

        endTransaction();
    }

    //endregion

    //region Transactions

    public void beginTransaction() {
        _database.beginTransaction();
    }

    /**
     * Commits the transaction opened by beginTransaction. Once the outermost one is committed, the
     * tables changed inside it are announced.
     */
    public void endTransaction() {
        // Marks success unconditionally, so every call commits its level. Each call must match
        // exactly one beginTransaction.
        _database.setTransactionSuccessful();
        _database.endTransaction();

        // With nested transactions, only the outermost end leaves inTransaction false and triggers
        // the announcements.
        if (!_database.inTransaction()) {
            // Copied and cleared before notifying: a listener that starts a new transaction
            // collects into an empty set, while this loop runs over a stable copy.
            ArrayList<String> tables = new ArrayList<String>(_tablesUpdated);
            _tablesUpdated.clear();

            for (String table : tables) {
                notifyTableUpdated(table);
            }
        }
    }

    //endregion

    /**
     * Creates the tables on first use.
     */
    private static class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(Context context) {
            super(context, Name, null, Version);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            for (String[] table : Tables) {
                // No primary keys or constraints, so duplicate rows are possible; uniqueness rests
                // on callers using save with a where clause.
                database.execSQL("CREATE TABLE " + table[0] + " (" + table[1] + ")");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            // Every table is dropped with its data before being recreated; nothing is migrated.
            for (String[] table : Tables) {
                database.execSQL("DROP TABLE IF EXISTS " + table[0]);
            }

            onCreate(database);
        }
    }
}
