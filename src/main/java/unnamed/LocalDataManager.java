/*
 * Provides one shared access point to the app's local SQLite database and builds its schema
 * through an inner open helper. getInstance creates the single manager on first call, and
 * getOpenHelper builds the DatabaseHelper lazily; the helper's constructor opens a writable
 * database at once, so onCreate or the chained onUpgrade steps run then. The upgrade path applies
 * one step per schema version in order, and two of those steps also repair rows of
 * upload_photo_tasks through resetStaleTasks and assignBatchIds.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class LocalDataManager
{
    /**
     * Volatile so that a thread seeing a non-null instance outside the lock also sees it fully
     * constructed, as the double-checked locking in getInstance needs.
     */
    private static volatile LocalDataManager instance = null;
    private static Object lock = new Object();
    /**
     * Context from the first getInstance call; the helper and the version-9 upgrade step use it.
     */
    private Context context;
    private DatabaseHelper helper;

    public static LocalDataManager getInstance(Context context)
    {
        // Checked once without the lock and again inside it, so two threads racing on the first
        // call still create one manager. A context passed on any later call is ignored.
        if (instance == null)
        {
            synchronized (lock)
            {
                if (instance == null)
                {
                    instance = new LocalDataManager(context);
                }
            }
        }

        return instance;
    }

    private LocalDataManager()
    {

    }

    private LocalDataManager(Context context)
    {
        this.context = context;
    }

    /**
     * Each call builds a new helper. getReadableDatabase and getOpenHelper open the database on
     * first use when this has not run.
     */
    public void openDatabase()
    {
        helper = new DatabaseHelper(context);
    }

    public SQLiteDatabase getReadableDatabase()
    {
        return getOpenHelper().getReadableDatabase();
    }

    /**
     * Synchronized on the manager so concurrent first calls build a single helper; building it
     * opens the database, since the helper's constructor calls getWritableDatabase.
     */
    public synchronized SQLiteOpenHelper getOpenHelper()
    {
        if (helper == null)
            openDatabase();
        return helper;
    }

    /**
     * Sets unfinished tasks back to waiting when their stored photo data is empty, stamping
     * modified_time with the current local time as yyyy-MM-dd HH:mm:ss. The query already drops
     * rows with NULL photo_data, so the check below acts on rows that load with empty data. Rows
     * that UploadTask.fromCursor cannot load are logged and skipped.
     */
    private void resetStaleTasks(SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT * FROM upload_photo_tasks WHERE status!='finish' AND photo_data IS NOT NULL", null);
        ArrayList<UploadTask> tasks = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                UploadTask task = UploadTask.fromCursor(c);
                if (task != null) {
                    tasks.add(task);
                } else {
                    Log.d("SD", "Failed to load task from db");
                }
            } while(c.moveToNext());
        }
        c.close();

        if (tasks.size() > 0) {
            Date date = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            for (int i = 0; i < tasks.size(); i++) {
                UploadTask task = tasks.get(i);
                if (task.photoData == null || task.photoData.length() == 0) {  //临时图片已不存在，需要修改状态
                    db.execSQL("UPDATE upload_photo_tasks SET status='waiting', modified_time=? WHERE task_id=?",
                            new Object[]{formatter.format(date), task.taskId});
                }
            }
        }
    }

    /**
     * Gives each unfinished task without a batch id a batch of its own: a random UUID with the
     * dashes removed (32 hex characters), index 0 and total 1, so older tasks fill the batch
     * columns added in the version-14 step.
     */
    private void assignBatchIds(SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT * FROM upload_photo_tasks WHERE status!='finish' AND photo_data IS NOT NULL", null);
        ArrayList<UploadTask> tasks = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                UploadTask task = UploadTask.fromCursor(c);
                if (task != null) {
                    tasks.add(task);
                } else {
                    Log.d("SD", "Failed to load task from db");
                }
            } while(c.moveToNext());
        }
        c.close();

        if (tasks.size() > 0) {
            for (int i = 0; i < tasks.size(); i++) {
                UploadTask task = tasks.get(i);
                if (task.batchId == null || task.batchId.length() == 0) {
                    task.batchId = UUID.randomUUID().toString().replace("-","");
                    task.taskIndex = "0";
                    task.total = "1";

                    db.execSQL("UPDATE upload_photo_tasks SET batch_id=?, task_index=?, total=? WHERE task_id=?",
                            new Object[]{task.batchId, task.taskIndex, task.total, task.taskId});
                    // The loop re-reads tasks.size(), so this appended entry is visited later; its
                    // batch id is now set, so it is skipped and the loop ends.
                    tasks.add(task);
                }
            }
        }
    }

    class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            // Version 15: a database file at a lower version goes through onUpgrade when opened.
            super(context, "LocalData.db", null, 15);
            // Opening here makes onCreate, onUpgrade or onDowngrade run inside the constructor, on
            // the calling thread.
            getWritableDatabase();
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            db.execSQL(LocationDbHelper.CREATE_TABLE_SQL);
            db.execSQL(TopicDao.createTableSql);
            db.execSQL(FriendListDatabase.CREATE_TABLE_SQL);
            db.execSQL(FreeTextTagDao.CREATE_TABLE_SQL);
            db.execSQL(SearchTipsDao.CREATE_TABLE_SQL);
            db.execSQL("create table IF NOT EXISTS comment_cache (id integer primary key autoincrement,commentid TEXT,comment TEXT,photoid TEXT,date TEXT,status TEXT,json TEXT,updatedcomment TEXT);");
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
            int targetVersion = oldVersion;
            // Versions below 9 are treated as 9, so such databases run every step from 9 on.
            if (targetVersion < 9)
                targetVersion = 9;

            // Each block moves one version and falls into the next, so an old version of 12 runs
            // the 12, 13 and 14 steps and ends at 15.
            if (targetVersion == 9)
            {
                db.execSQL(LocationDbHelper.CREATE_TABLE_SQL);
                db.execSQL(TopicDao.createTableSql);
                db.execSQL(FriendListDatabase.CREATE_TABLE_SQL);
                db.execSQL(FreeTextTagDao.CREATE_TABLE_SQL);
                db.execSQL(SearchTipsDao.CREATE_TABLE_SQL);
                db.execSQL("CREATE TABLE IF NOT EXISTS upload_photo_tasks (task_id VARCHAR PRIMARY KEY, created_time VARCHAR, modified_time VARCHAR, " +
                        "status VARCHAR, queue_status VARCHAR, image_filename VARCHAR, session VARCHAR, upload_location VARCHAR, " +
                        " photo_data VARCHAR, block_bytes_length INT, batch_id VARCHAR, total INT, task_index INT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS upload_photo_blocks (block_id VARCHAR, task_id VARCHAR, status VARCHAR, " +
                        "PRIMARY KEY (block_id, task_id))");
                // Besides schema work, the step from 9 saves the session token again and reloads the
                // saved language through the manager's context.
                OpenSnapAuth.saveAuth(context);
                LanguageManager.getInstance(context).loadSavedLanguage();
                targetVersion++;
            }
            if (targetVersion == 10) {
                db.execSQL(FriendListDatabase.DROP_TABLE_SQL);
                db.execSQL(FriendListDatabase.CREATE_TABLE_SQL);
                targetVersion++;
            }
            if (targetVersion == 11) {
                db.execSQL(TopicDao.dropTableSql);
                db.execSQL(TopicDao.createTableSql);
                targetVersion++;
            }
            if (targetVersion == 12) {
                db.execSQL("DROP TABLE IF EXISTS comment_cache;");
                db.execSQL("create table IF NOT EXISTS comment_cache (id integer primary key autoincrement,commentid TEXT,comment TEXT,photoid TEXT,date TEXT,status TEXT,json TEXT,updatedcomment TEXT);");
                db.execSQL(TopicDao.dropTableSql);
                db.execSQL(TopicDao.createTableSql);
                targetVersion++;
            }
            if (targetVersion == 13) {
                db.execSQL(TopicDao.dropTableSql);
                db.execSQL(TopicDao.createTableSql);
                targetVersion++;
                resetStaleTasks(db);
            }
            // Columns are added only when missing because the version-9 step already creates
            // upload_photo_tasks with them, and SQLite rejects ADD COLUMN for a column that
            // exists.
            if (targetVersion == 14) {
                if (!hasColumn(db, "upload_photo_tasks", "batch_id"))
                    db.execSQL("ALTER TABLE upload_photo_tasks ADD COLUMN batch_id VARCHAR");
                if (!hasColumn(db, "upload_photo_tasks", "total"))
                    db.execSQL("ALTER TABLE upload_photo_tasks ADD COLUMN total INT");
                if (!hasColumn(db, "upload_photo_tasks", "task_index"))
                    db.execSQL("ALTER TABLE upload_photo_tasks ADD COLUMN task_index INT");
                // Runs after the columns exist, since it writes batch_id, task_index and total.
                assignBatchIds(db);
                targetVersion++;
            }
        }

        private boolean hasColumn(SQLiteDatabase db, String table, String column) {
            Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            try {
                while (c.moveToNext()) {
                    if (column.equalsIgnoreCase(c.getString(c.getColumnIndex("name"))))
                        return true;
                }
                return false;
            } finally {
                c.close();
            }
        }

        @Override
        public void onDowngrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL(FriendListDatabase.DROP_TABLE_SQL);
            db.execSQL(TopicDao.dropTableSql);
            db.execSQL("DROP TABLE IF EXISTS comment_cache;");
            db.execSQL(TopicDao.createTableSql);
            db.execSQL(FriendListDatabase.CREATE_TABLE_SQL);
            db.execSQL("create table IF NOT EXISTS comment_cache (id integer primary key autoincrement,commentid TEXT,comment TEXT,photoid TEXT,date TEXT,status TEXT,json TEXT,updatedcomment TEXT);");
        }
    }
}
