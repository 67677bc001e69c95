/*
 * Stores a tree of topics in the SQLite table topic_table, rebuilds it as TopicModel objects, and
 * tracks topic bookmarks. One instance from getInstance holds the application context and an
 * in-memory bookmark map used for guests, while signed-in users' bookmark state lives in the
 * isFollow column. Saving walks each topic's sub-topic list recursively and writes every row with
 * ownerId set to its parent's id. Reading rebuilds the tree by querying the rows whose ownerId
 * matches. Toggling a bookmark updates the row and broadcasts the change locally; for signed-in
 * users it also calls the server and reverts both if that call fails.
 */
package unnamed;

import android.support.v4.content.LocalBroadcastManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.norvitix.snap.lib.network.models.TopicModel;

import java.util.ArrayList;
import java.util.HashMap;

public class TopicDao
{
    private Context context;
    protected static TopicDao instance;
    /**
     * Has no IF EXISTS guard, so running it when the table is absent raises an SQL error.
     */
    public static String dropTableSql = "DROP TABLE topic_table;";
    /**
     * Every column except _ID is declared TEXT, so numbers written into it are stored with text
     * affinity; this is why readTopic parses id, followCount and ownerId from strings. ownerId
     * links a row to its parent topic's id, and top-level topics written by saveTopics get 0.
     */
    public static String createTableSql = "create TABLE IF NOT EXISTS topic_table ("
            + BaseColumns._ID
            + " integer primary key autoincrement,"
            + "id TEXT,"
            + "name TEXT,"
            + "hint TEXT,"
            + "coverUrl TEXT,"
            + "isFollow TEXT,"
            + "followCount TEXT,"
            + "subtype TEXT,"
            + "isShowBookmarkFilter TEXT,"
            + "seoLinkRestaurant TEXT,"
            + "seoLinkDish TEXT,"
            + "cityId TEXT,"
            + "ownerId TEXT,"
            + "priority TEXT,"
            + "isMenuItem TEXT,"
            + "isHomeCooking TEXT,"
            + "boSubtype TEXT,"
            + "isChart TEXT,"
            + "metadescription TEXT"
            + ")";

    /* Map<TopicId,Bookmark> */
    private HashMap<Long, Boolean> bookmarks = new HashMap<Long, Boolean>();

    /**
     * Keeps the application context instead of the caller's, so the long-lived singleton does not
     * hold on to an Activity.
     */
    private TopicDao(Context context)
    {
        super();
        this.context = context.getApplicationContext();
    }

    /**
     * Double-checked lazy creation. The outer check skips locking once the instance exists, and
     * the inner check stops two threads that both saw null from creating two instances. The
     * context passed on later calls is ignored.
     */
    public static TopicDao getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (TopicDao.class)
            {
                if (instance == null)
                {
                    instance = new TopicDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * Writes the whole list, nested sub-topics included, in one transaction, with ownerId 0 for
     * the top level. Any exception is logged and swallowed, so setTransactionSuccessful is skipped
     * and endTransaction rolls back every row from this call; the caller gets no failure signal.
     * Existing rows are kept and id has no unique constraint, so saving twice without clearTopics
     * stores each topic twice.
     */
    public void saveTopics(ArrayList<TopicModel> topics)
    {
        final SQLiteDatabase db = LocalDataManager.getInstance(context).getOpenHelper().getWritableDatabase();
        if (db != null && db.isOpen())
        {
            db.beginTransaction();

            try
            {
                insertTopics(db, topics, 0);
                db.setTransactionSuccessful();
            }
            catch (Exception e)
            {
                Log.e("DB", e.getMessage(), e);
            }
            finally
            {
                db.endTransaction();
            }
        }
    }

    /**
     * Deletes every row but keeps the table; nothing happens if the database cannot be opened.
     */
    public void clearTopics()
    {
        final SQLiteDatabase db = LocalDataManager.getInstance(context).getOpenHelper().getWritableDatabase();
        if (db != null && db.isOpen())
        {
            db.execSQL("DELETE FROM topic_table");
        }
    }

    /**
     * Depth-first: a topic's children are inserted, with ownerId set to that topic's id, before
     * the topic's own row. Example: top-level id 5 with child id 9 writes (id 9, ownerId 5) and
     * then (id 5, ownerId 0). Booleans are stored as 1 or 0.
     */
    private void insertTopics(final SQLiteDatabase db, ArrayList<TopicModel> topics, long parentId)
    {
        for (int i = 0; i < topics.size(); i++)
        {
            final TopicModel topic = topics.get(i);

            final ContentValues values = new ContentValues();
            values.put("id", topic.id);
            values.put("name", topic.name);
            values.put("coverUrl", topic.coverUrl);
            values.put("isFollow", topic.isBookmarked ? 1 : 0);
            values.put("followCount", topic.followerCount);
            // getType is called on subtype, so a null subtype throws here; under saveTopics that
            // rolls back the whole batch.
            values.put("subtype", topic.subtype.getType());
            values.put("ownerId", parentId);
            values.put("hint", topic.hint);
            values.put("isShowBookmarkFilter", topic.isShowBookmarkFilter ? 1 : 0);
            values.put("seoLinkRestaurant", topic.seoUrlRestaurant);
            values.put("cityId", topic.cityId);
            values.put("seoLinkDish", topic.seoUrlDish);
            values.put("priority", topic.priority);
            values.put("isMenuItem", topic.isMenuItem ? 1 : 0);
            values.put("isHomeCooking", topic.isHomeCooking ? 1 : 0);
            values.put("boSubtype", "" + topic.boSubtype);
            values.put("isChart", topic.isChart ? 1 : 0);
            values.put("metadescription", topic.metadescription);

            if (null != topic.subTopicModel && topic.subTopicModel.size() > 0)
            {
                insertTopics(db, topic.subTopicModel, topic.id);
            }

            if (db != null && db.isOpen())
            {
                db.insert("topic_table", null, values);
            }
        }
    }

    /**
     * Returns the direct children of parentId, each with its full subtree loaded; parentId 0 gives
     * the top-level topics.
     */
    public ArrayList<TopicModel> getTopics(long parentId)
    {
        return queryTopics(parentId, true);
    }

    /**
     * Runs one query per topic. Each row read with isRecursive true starts a nested queryTopics
     * for its own id, so a tree of n topics costs n + 1 queries. Returns an empty list, never
     * null, when no rows match or no helper or database is available.
     */
    public ArrayList<TopicModel> queryTopics(long parentId, boolean isRecursive)
    {
        final ArrayList<TopicModel> topics = new ArrayList<TopicModel>();
        SQLiteOpenHelper sqliteHelper = LocalDataManager.getInstance(context).getOpenHelper();
        if (sqliteHelper != null)
        {
            final SQLiteDatabase db = sqliteHelper.getReadableDatabase();
            if (db != null)
            {
                final Cursor cursor = db.rawQuery("SELECT * FROM topic_table WHERE ownerId = ? ", new String[] { "" + parentId });
                // moveToFirst is false for an empty result, which leaves the list empty.
                if (cursor.moveToFirst())
                {
                    if (cursor.getCount() > 0)
                    {
                        do
                        {
                            topics.add(readTopic(cursor, isRecursive));
                        }
                        while (cursor.moveToNext());
                    }
                }
                cursor.close();
            }
        }
        return topics;
    }

    /**
     * Matches rows on the id column; if several rows share that id, the loop keeps the last one
     * read. When nothing matches, the result is a new, unpopulated TopicModel rather than null.
     * The row is read recursively, so its subtree is loaded too.
     */
    public TopicModel getTopicById(long topicId)
    {
        TopicModel topic = new TopicModel();

        SQLiteOpenHelper sqliteHelper = LocalDataManager.getInstance(context).getOpenHelper();
        if (sqliteHelper != null)
        {
            final SQLiteDatabase db = sqliteHelper.getReadableDatabase();
            if (db != null)
            {
                final Cursor cursor = db.rawQuery("SELECT * FROM topic_table WHERE id = ? ", new String[] { "" + topicId });
                if (cursor.moveToFirst())
                {
                    if (cursor.getCount() > 0)
                    {
                        do
                        {
                            topic = readTopic(cursor, true);
                        }
                        while (cursor.moveToNext());
                    }
                }
                cursor.close();
            }
        }
        return topic;
    }

    /**
     * Loads the topic, then replaces its sub-topic list with only its direct children whose
     * priority is 2; each child still loads its own descendants. Every returned row has priority
     * 2, so the ORDER BY sets no order among them.
     */
    public TopicModel getTopicWithSubTopics(long rootId)
    {
        TopicModel topic = getTopicById(rootId);
        topic.subTopicModel = new ArrayList<TopicModel>();

        SQLiteOpenHelper sqliteHelper = LocalDataManager.getInstance(context).getOpenHelper();
        if (sqliteHelper != null)
        {
            final SQLiteDatabase db = sqliteHelper.getReadableDatabase();
            if (db != null)
            {
                // The parameters are passed as strings, which compare directly with the TEXT
                // ownerId and priority columns.
                final Cursor cursor = db.rawQuery("SELECT * FROM topic_table WHERE ownerId = ? AND priority= ? ORDER BY priority DESC", new String[] { "" + rootId, "2" });
                if (cursor.moveToFirst())
                {
                    if (cursor.getCount() > 0)
                    {
                        do
                        {
                            TopicModel sub = readTopic(cursor, true);
                            topic.subTopicModel.add(sub);
                        }
                        while (cursor.moveToNext());
                    }
                }
                cursor.close();
            }
        }
        return topic;
    }

    /**
     * Like getTopicWithSubTopics, but keeps every direct child, sorted by priority in descending
     * order.
     */
    public TopicModel getTopicWithAllSubTopics(long rootId)
    {
        TopicModel topic = getTopicById(rootId);
        topic.subTopicModel = new ArrayList<TopicModel>();

        SQLiteOpenHelper sqliteHelper = LocalDataManager.getInstance(context).getOpenHelper();
        if (sqliteHelper != null)
        {
            final SQLiteDatabase db = sqliteHelper.getReadableDatabase();
            if (db != null)
            {
                final Cursor cursor = db.rawQuery("SELECT * FROM topic_table WHERE ownerId = ?  ORDER BY priority DESC", new String[] { "" + rootId });
                if (cursor.moveToFirst())
                {
                    if (cursor.getCount() > 0)
                    {
                        do
                        {
                            TopicModel sub = readTopic(cursor, true);
                            topic.subTopicModel.add(sub);
                        }
                        while (cursor.moveToNext());
                    }
                }
                cursor.close();
            }
        }
        return topic;
    }

    /**
     * Sets isFollow to 1 or 0 on every row whose id matches. If the topic is not stored, no row
     * changes and nothing is reported.
     */
    public void setFollowed(long topicId, boolean isBookmark)
    {
        final SQLiteDatabase db = LocalDataManager.getInstance(context).getOpenHelper().getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put("isFollow", isBookmark ? 1 : 0);

        String where = "id = ?";
        String[] columns = { String.valueOf(topicId) };

        db.update("topic_table", values, where, columns);
    }


    /**
     * Reads only the in-memory guest map: unknown ids and ids mapped to null or false all give
     * false.
     */
    public boolean isBookmarked(long topicId)
    {
        boolean isBooked = false;
        if (this.bookmarks != null && this.bookmarks.size() > 0)
        {
            if (this.bookmarks.containsKey(topicId))
            {
                Boolean isBookMarkBoolean = this.bookmarks.get(topicId);
                if (isBookMarkBoolean != null)
                {
                    isBooked = isBookMarkBoolean.booleanValue();
                }
            }
        }
        return isBooked;
    }

    /**
     * Three is the guest limit; at that size setBookmarked sends the user to login instead of
     * adding a fourth entry.
     */
    public boolean isBookmarkFull()
    {
        boolean ret;
        if (this.bookmarks.size() >= 3)
        {
            ret = true;
        }
        else
        {
            ret = false;
        }
        return ret;
    }

    /**
     * Returns the live map, not a copy, so a caller's edits change guest bookmark state directly.
     */
    public HashMap<Long, Boolean> getBookmarks()
    {
        return this.bookmarks;
    }

    /**
     * For guests, the change goes only into the in-memory map and the session is marked changed.
     * Adding a bookmark when three are already stored launches login and returns before any row
     * update, broadcast or server call. For every user who gets past that point, the isFollow row
     * is updated and a broadcast_bookmark_topic intent carrying the id and bookmarked extras is
     * sent. Only signed-in users then send the request to the server.
     */
    public void setBookmarked(final Context context, final long topicId, final int cityId, final boolean isBookmark)
    {
        if (OpenSnapAuth.isGuest())
        {
            if (isBookmark)
            {
                if (this.bookmarks.size() >= 3)
                {
                    LoginLauncher.launch(context, true);
                    return;
                }
                // Removal is allowed at any size, so a full guest map can always shrink.
                this.bookmarks.put(topicId, true);
            }
            else
            {
                this.bookmarks.remove(topicId);
            }
            LoginLauncher.setSessionChanged(context, true);
        }

        final Intent intent = new Intent("broadcast_bookmark_topic");
        intent.putExtra("id", topicId);
        intent.putExtra("bookmarked", isBookmark);

        // The row and the broadcast change before the server answers, so listeners see the new
        // state at once; handleFailure below undoes both.
        setFollowed(topicId, isBookmark);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);

        if (!OpenSnapAuth.isGuest())
        {
            // The anonymous callback captures intent, topicId and isBookmark. The bookmark
            // argument it receives is cast to Boolean, but neither handler reads it.
            SnapApiClient.getInstance().bookmarkTopic(this.context, topicId, isBookmark, cityId, new ApiCallback()
            {
                @Override
                public void onFailure(int statusCode, int calledMethods, Exception ex, Object bookmark)
                {
                    handleFailure(statusCode, calledMethods, ex, (Boolean) bookmark);
                }

                @Override
                public void onSuccess(int statusCode, int calledMethods, byte[] responseBody, Object bookmark)
                {
                    handleSuccess(statusCode, calledMethods, responseBody, (Boolean) bookmark);
                }

                public void handleSuccess(int statusCode, int calledMethods, byte[] responseBody, Boolean bookmark)
                {
                }

                // Roll back the local state when the server request fails
                public void handleFailure(int statusCode, int calledMethods, Exception ex, Boolean bookmark)
                {
                    // Without a context there is nothing to broadcast through, so the rollback is
                    // skipped.
                    if (TopicDao.this.context == null)
                    {
                        return;
                    }
                    // Reuses the same intent with bookmarked flipped, so listeners get the
                    // opposite of the earlier optimistic value, and then the row is restored to
                    // match.
                    intent.putExtra("id", topicId);
                    intent.putExtra("bookmarked", !isBookmark);
                    LocalBroadcastManager.getInstance(TopicDao.this.context).sendBroadcast(intent);

                    TopicDao.this.setFollowed(topicId, !isBookmark);
                }
            });
        }
    }

    /**
     * Follows the first sub-topic at each level until it reaches a topic with none, and returns
     * that leaf. Example: A with children [B, C], where B has child [D], gives D.
     */
    public TopicModel getRootTopic(long topicId)
    {
        TopicModel topic = getTopicById(topicId);
        while (topic.subTopicModel.size() != 0)
        {
            topic = topic.subTopicModel.get(0);
        }
        return topic;
    }

    /**
     * For a topic with a nonzero ownerId, returns the owner instead, with the owner's sub-topics
     * reloaded so the requested topic appears among its siblings. A top-level topic with ownerId 0
     * is returned as it is.
     */
    public TopicModel getTopicWithOwner(long id)
    {
        TopicModel topic = getTopicById(id);
        if (topic != null)
        {
            if (topic.ownerId != 0)
            {
                TopicModel owner = getTopicById(topic.ownerId);
                owner.subTopicModel = getTopics(topic.ownerId);
                return owner;
            }
            else
            {
                return topic;
            }
        }
        return null;
    }

    /**
     * Builds one model from the cursor's current row. Guests take bookmark state from the
     * in-memory map, and an absent entry leaves the model's initial value; signed-in users take it
     * from isFollow. With isRecursive true, it runs a nested query for the rows owned by this
     * topic, so the whole subtree is loaded before the remaining columns are read.
     */
    private TopicModel readTopic(Cursor cursor, boolean isRecursive)
    {
        final TopicModel topic = new TopicModel();

        // id, followCount and ownerId are parsed from text, so a null or non-numeric value throws
        // NumberFormatException and aborts the whole read.
        topic.id = Integer.parseInt(cursor.getString(cursor.getColumnIndex("id")));
        topic.name = cursor.getString(cursor.getColumnIndex("name"));
        topic.hint = cursor.getString(cursor.getColumnIndex("hint"));
        topic.coverUrl = cursor.getString(cursor.getColumnIndex("coverUrl"));
        if (OpenSnapAuth.isGuest())
        {
            if (this.bookmarks != null && this.bookmarks.size() > 0)
            {
                if (this.bookmarks.containsKey(topic.id))
                {
                    Boolean isBookMarkBoolean = this.bookmarks.get(topic.id);
                    if (isBookMarkBoolean != null)
                    {
                        topic.isBookmarked = isBookMarkBoolean.booleanValue();
                    }
                }
            }
        }
        else
        {
            topic.isBookmarked = cursor.getInt(cursor.getColumnIndex("isFollow")) == 1;
        }
        topic.followerCount = Long.parseLong(cursor.getString(cursor.getColumnIndex("followCount")));
        topic.ownerId = Long.parseLong(cursor.getString(cursor.getColumnIndex("ownerId")));
        topic.subtype = TopicModel.SubType.fromString(cursor.getString(cursor.getColumnIndex("subtype")));

        if (isRecursive)
        {
            topic.subTopicModel = queryTopics(topic.id, isRecursive);
        }

        topic.isShowBookmarkFilter = cursor.getInt(cursor.getColumnIndex("isShowBookmarkFilter")) == 1;
        topic.seoUrlRestaurant = cursor.getString(cursor.getColumnIndex("seoLinkRestaurant"));
        topic.cityId = StringUtils.parseInt(cursor.getString(cursor.getColumnIndex("cityId")), 0);
        topic.seoUrlDish = cursor.getString(cursor.getColumnIndex("seoLinkDish"));
        topic.priority = cursor.getInt(cursor.getColumnIndex("priority"));

        // getColumnIndex gives -1 for a column missing from the result. Each optional column then
        // falls back to a default: isMenuItem, isHomeCooking and isChart to false, boSubtype to
        // Featured, and metadescription to an empty string.
        if (cursor.getColumnIndex("isMenuItem") != -1)
        {
            topic.isMenuItem = cursor.getInt(cursor.getColumnIndex("isMenuItem")) == 1;
        }
        else
        {
            topic.isMenuItem = false;
        }
        if (cursor.getColumnIndex("isHomeCooking") != -1)
        {
            topic.isHomeCooking = cursor.getInt(cursor.getColumnIndex("isHomeCooking")) == 1;
        }
        else
        {
            topic.isHomeCooking = false;
        }
        if (cursor.getColumnIndex("boSubtype") != -1)
        {
            topic.boSubtype = TopicModel.BoSubtype.fromId(cursor.getInt(cursor.getColumnIndex("boSubtype")));
        }
        else
        {
            topic.boSubtype = TopicModel.BoSubtype.Featured;
        }
        if (cursor.getColumnIndex("isChart") != -1)
        {
            topic.isChart = cursor.getInt(cursor.getColumnIndex("isChart")) == 1;
        }
        else
        {
            topic.isChart = false;
        }

        int columnIndex = cursor.getColumnIndex("metadescription");
        if(columnIndex != -1)
        {
            topic.metadescription = cursor.getString(columnIndex);
        }
        else
        {
            topic.metadescription = "";
        }
        return topic;
    }

    /**
     * Returns the first row flagged isChart = 1 with priority 1, with its subtree, or null when no
     * row matches or no database is available. LIMIT 1 makes the do-while run at most once.
     */
    public TopicModel getChartTopic()
    {
        final String getChartsQuery = "SELECT * FROM topic_table WHERE isChart = 1 AND priority = 1  LIMIT 1";
        TopicModel chart = null;
        SQLiteOpenHelper sqLiteOpenHelper = LocalDataManager.getInstance(context).getOpenHelper();
        if (sqLiteOpenHelper != null)
        {
            SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
            if (db != null)
            {
                final Cursor cursor = db.rawQuery(getChartsQuery, null);
                if (cursor.moveToFirst())
                {
                    if (cursor.getCount() > 0)
                    {
                        do
                        {
                            chart = readTopic(cursor, true);
                        }
                        while (cursor.moveToNext());
                    }
                }
                cursor.close();
            }
            else
            {
                return null;
            }
        }
        return chart;
    }

    /**
     * Stores the caller's map by reference, so later guest bookmark changes modify that same map.
     */
    public void setBookmarks(HashMap<Long, Boolean> bookmarks)
    {
        this.bookmarks = bookmarks;
    }

    /**
     * Saves nothing itself; it only marks the session changed, the same call setBookmarked makes
     * for guests.
     */
    public void saveBookmarks(final Context context)
    {
        LoginLauncher.setSessionChanged(context, true);
    }

    /**
     * Returns the same live map as getBookmarks.
     */
    public HashMap<Long, Boolean> getBookmarkMap()
    {
        return this.bookmarks;
    }
}
