/*
 * Keeps the tips of past searches in a local SQLite table through LocalDataManager's shared open
 * helper and reads them back newest first. saveSearchTips deletes each tip's earlier row and
 * inserts it again, so the autoincrement _id records recency. getRecentSearchTips orders by that
 * id, descending, and clear empties the table.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvitix.snap.lib.network.models.SearchTipItemModel;

import java.util.ArrayList;

/**
 * Singleton DAO for search_tips_table: the keyword tips of past searches, newest first, shown as
 * the search screen's recent searches.
 */
public class SearchTipsDao {
    /**
     * This is the schema the queries here rely on; the autoincrement _id is the only ordering kept
     * between saves.
     */
    public static String CREATE_TABLE_SQL = "create TABLE IF NOT EXISTS search_tips_table (_id integer primary key autoincrement,"
            + "country_id INT,item_id INT,keyword TEXT,name TEXT,or_poi_id INT,or_region_id INT,photo_count INT,type_id INT);";
    protected static SearchTipsDao instance;
    private Context context;

    public static SearchTipsDao getInstance(Context context) {
        if (SearchTipsDao.instance == null) {
            synchronized (SearchTipsDao.class) {
                // The second check under the lock makes two racing threads create a single
                // instance; the application context is kept, so no activity stays referenced.
                if (SearchTipsDao.instance == null)
                    SearchTipsDao.instance = new SearchTipsDao(context.getApplicationContext());
            }
        }
        return SearchTipsDao.instance;
    }

    private SearchTipsDao(Context context) {
        this.context = context;
    }

    /**
     * Stores the tips of a search as the newest ones; a tip stored before (same type, item and
     * keyword) moves to the front instead of appearing twice. Null or empty stores nothing.
     */
    public void saveSearchTips(ArrayList<SearchTipItemModel> tips) {
        if (tips == null || tips.isEmpty()) {
            return;
        }
        // A null database skips the whole save without any error.
        SQLiteDatabase db = LocalDataManager.getInstance(context).getOpenHelper().getWritableDatabase();
        if (db != null) {
            for (SearchTipItemModel tip : tips) {
                // A null keyword needs IS NULL, because keyword=? never matches a NULL column in
                // SQL.
                if (tip.keyword == null) {
                    db.delete("search_tips_table", "type_id=? AND item_id=? AND keyword IS NULL",
                            new String[]{String.valueOf(tip.typeId), String.valueOf(tip.itemId)});
                } else {
                    db.delete("search_tips_table", "type_id=? AND item_id=? AND keyword=?",
                            new String[]{String.valueOf(tip.typeId), String.valueOf(tip.itemId), tip.keyword});
                }
                ContentValues values = new ContentValues();
                values.put("country_id", tip.countryId);
                values.put("item_id", tip.itemId);
                values.put("keyword", tip.keyword);
                values.put("name", tip.name);
                values.put("or_poi_id", tip.orPoiId);
                values.put("or_region_id", tip.orRegionId);
                values.put("photo_count", tip.photoCount);
                values.put("type_id", tip.typeId);
                // Deleting first and then inserting gives the tip a new, higher _id, so it sorts
                // first; within one call the last tip of the list ends up newest, so saving [A, B]
                // lists B before A.
                db.insert("search_tips_table", null, values);
            }
        }
    }

    public ArrayList<SearchTipItemModel> getRecentSearchTips() {
        ArrayList<SearchTipItemModel> result = new ArrayList<>();
        SQLiteDatabase db = LocalDataManager.getInstance(context).getOpenHelper().getReadableDatabase();
        if (db != null) {
            // No limit is applied: every stored tip is returned, highest _id first.
            Cursor cursor = db.query("search_tips_table", null, null, null, null, null, "_id DESC");
            while (cursor.moveToNext()) {
                SearchTipItemModel tip = new SearchTipItemModel();
                tip.countryId = cursor.getInt(cursor.getColumnIndex("country_id"));
                tip.itemId = cursor.getLong(cursor.getColumnIndex("item_id"));
                tip.keyword = cursor.getString(cursor.getColumnIndex("keyword"));
                tip.name = cursor.getString(cursor.getColumnIndex("name"));
                tip.orPoiId = cursor.getLong(cursor.getColumnIndex("or_poi_id"));
                tip.orRegionId = cursor.getLong(cursor.getColumnIndex("or_region_id"));
                tip.photoCount = cursor.getLong(cursor.getColumnIndex("photo_count"));
                tip.typeId = cursor.getInt(cursor.getColumnIndex("type_id"));
                // The enum type has no column of its own and is derived from the stored type id.
                tip.tipsType = SearchTipItemModel.SearchTipsType.fromId(tip.typeId);
                result.add(tip);
            }
            cursor.close();
        }
        return result;
    }

    public void clear() {
        SQLiteDatabase db = LocalDataManager.getInstance(context).getOpenHelper().getWritableDatabase();
        if (db != null) {
            // Removes every row; the table itself stays.
            db.execSQL("DELETE FROM search_tips_table");
        }
    }
}
