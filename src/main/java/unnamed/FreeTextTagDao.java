/*
 * Stores free-text photo tags in a local SQLite table and looks them up by name prefix. One
 * instance is built lazily from the application context. Each call fetches the database from
 * LocalDataManager's open helper; when that database is null, writes do nothing and searches
 * return null. saveTags only appends, so replacing the stored set takes clearTags followed by
 * saveTags.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvitix.snap.lib.network.models.PhotoModel;

import java.util.ArrayList;

public class FreeTextTagDao {
    /**
     * The autoincrement _id is the row key, while the tag's own id is a plain text column, so the
     * same tag can be stored more than once.
     */
    public static String CREATE_TABLE_SQL = "create TABLE IF NOT EXISTS free_text_tag_table (_id integer primary key autoincrement,id TEXT,name TEXT);";
    protected static FreeTextTagDao instance;
    private Context context;

    /**
     * Double-checked creation under a class lock; only the application context is kept, never the
     * caller's own context.
     */
    public static FreeTextTagDao getInstance(Context context) {
        if (FreeTextTagDao.instance == null) {
            synchronized (TopicDao.class) {
                if (FreeTextTagDao.instance == null)
                    FreeTextTagDao.instance = new FreeTextTagDao(context.getApplicationContext());
            }
        }
        return FreeTextTagDao.instance;
    }

    private FreeTextTagDao(Context context) {
        this.context = context;
    }

    public void saveTags(ArrayList<PhotoModel.FreeTextTag> tags) {
        SQLiteDatabase db = LocalDataManager.getInstance(context).getOpenHelper().getWritableDatabase();
        if (db != null) {
            insertTags(db, tags);
        }
    }

    public void clearTags() {
        SQLiteDatabase db = LocalDataManager.getInstance(context).getOpenHelper().getWritableDatabase();
        if (db != null) {
            String sql = "DELETE FROM free_text_tag_table";
            db.execSQL(sql);
        }
    }

    /**
     * Inserts one row per item with no surrounding transaction, so each insert commits on its own;
     * an empty list writes nothing.
     */
    private void insertTags(SQLiteDatabase db, ArrayList<PhotoModel.FreeTextTag> items) {
        for (int i = 0; i < items.size(); i++) {
            PhotoModel.FreeTextTag item = items.get(i);
            ContentValues values = new ContentValues();
            values.put("id", item.TagId);
            values.put("name", item.Name);
            db.insert("free_text_tag_table", null, values);
        }
    }

    public ArrayList<PhotoModel.FreeTextTag> searchTags(String letter) {
        SQLiteDatabase db = LocalDataManager.getInstance(context).getOpenHelper().getReadableDatabase();
        if (db != null) {
            ArrayList<PhotoModel.FreeTextTag> result = new ArrayList<>();
            // Prefix match on name (letter "ab" becomes pattern "ab%"), grouped by name so
            // duplicate names give one row, sorted by name; a % or _ inside letter also acts as a
            // wildcard.
            Cursor cursor = db.query("free_text_tag_table", null, "name LIKE ?", new String[]{letter + "%"}, "name", null, "name");
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    PhotoModel.FreeTextTag item = new PhotoModel.FreeTextTag();
                    item.Name = (cursor.getString(cursor.getColumnIndex("name")));
                    item.TagId = (cursor.getString(cursor.getColumnIndex("id")));
                    result.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return result;
        } else {
            return null;
        }
    }
}
