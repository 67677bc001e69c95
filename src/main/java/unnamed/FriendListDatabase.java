/*
 * Stores and queries a local SQLite table of friend users, and keeps a last-sync timestamp in
 * shared preferences. One lazily created instance holds the application context. Each public
 * database method gets a fresh writable or readable database from LocalDataManager's open helper
 * and does nothing when it is null. Inserts and replacements are keyed on snsUserId through
 * userExists, and toContentValues maps a UserModel to columns. searchUsersByName maps rows back
 * into UserModel objects.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvitix.snap.lib.network.models.UserModel;

import java.util.ArrayList;
import java.util.Arrays;

public class FriendListDatabase {
    /**
     * Set once by getInstance and shared by every caller afterwards.
     */
    protected static FriendListDatabase instance;

    /**
     * Double-checked creation: the inner null check stops a second instance when two threads pass
     * the outer check together. The stored context is the application context, so the singleton
     * does not keep the caller's own context alive.
     */
    public static FriendListDatabase getInstance(Context context){
        if (instance==null){
            synchronized (TopicDao.class){
                if (instance==null){
                    instance=new FriendListDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private Context context;

    private FriendListDatabase(Context context){
        this.context=context;
    }

    /**
     * Every data column is TEXT, so numbers and booleans written through ContentValues come back
     * as text and searchUsersByName parses them again.
     */
    public static String CREATE_TABLE_SQL="create TABLE IF NOT EXISTS friend_list_table (_id integer primary key autoincrement,username TEXT,user_photo TEXT,sso_user_id TEXT,snap_user_id TEXT,register_country_id TEXT,photo_count TEXT,or_user_id TEXT,living_city_id TEXT,is_restaurant TEXT,is_celebrity TEXT,seq_number TEXT,user_type TEXT,snsUserId TEXT);";
    public static String DROP_TABLE_SQL="DROP TABLE friend_list_table;";

    /**
     * Opens the writable database and skips each user whose snsUserId is already stored.
     */
    public void insertUsers(ArrayList<UserModel> users, int type){
        SQLiteDatabase db = LocalDataManager.getInstance(this.context).getOpenHelper().getWritableDatabase();
        if(db != null){
            this.insertUsers(db, users, type);
        }
    }

    /**
     * Opens the writable database and inserts only the users whose snsUserId is not yet stored.
     */
    public void insertUsersIfAbsent(ArrayList<UserModel> users, int type){
        SQLiteDatabase db = LocalDataManager.getInstance(this.context).getOpenHelper().getWritableDatabase();
        if(db != null){
            this.insertUsersIfAbsent(db, users, type);
        }
    }

    /**
     * Opens the writable database and overwrites stored users that share an snsUserId with the
     * given ones.
     */
    public void replaceUsers(ArrayList<UserModel> users, int type){
        SQLiteDatabase db = LocalDataManager.getInstance(this.context).getOpenHelper().getWritableDatabase();
        if(db != null){
            this.replaceUsers(db, users, type);
        }
    }

    public void deleteUsersBySnapIds(int[] snapUserIds) {
        SQLiteDatabase db = LocalDataManager.getInstance(this.context).getOpenHelper().getWritableDatabase();
        if (db != null) {
            // Strip the surrounding brackets of "[1, 2, 3]" to get an SQL value list.
            StringBuilder userNum=new StringBuilder(Arrays.toString(snapUserIds));
            // An empty array prints as "[]", which has length 2, so nothing is deleted rather than
            // running "IN ()". For {7, 42} the list becomes "7, 42".
            if(userNum.length()>2){
                userNum.deleteCharAt(0);
                userNum.deleteCharAt(userNum.length()-1);
                db.execSQL("DELETE FROM friend_list_table WHERE snap_user_id IN ("+userNum.toString()+")");
            }
        }

    }

    /**
     * Removes all rows but keeps the table and its schema.
     */
    public void clearUsers(){
        SQLiteDatabase db = LocalDataManager.getInstance(this.context).getOpenHelper().getWritableDatabase();
        if(db != null){
            db.execSQL("DELETE FROM friend_list_table");
        }
    }

    /**
     * Runs one existence query per user, then inserts the missing ones. The given type is stored
     * in user_type on each new row.
     */
    private void insertUsers(SQLiteDatabase db, ArrayList<UserModel> users, int type){
        for(int i = 0; i < users.size(); ++i) {
            UserModel u = users.get(i);
            if(!this.userExists(db, u)) {
                ContentValues v = this.toContentValues(u);
                v.put("user_type", Integer.valueOf(type));
                db.insert("friend_list_table", null, v);
            }
        }
    }

    private void insertUsersIfAbsent(SQLiteDatabase db, ArrayList<UserModel> users, int type){
        for(int i = 0; i < users.size(); ++i) {
            UserModel u = users.get(i);
            if(!this.userExists(db, u)) {
                ContentValues v = this.toContentValues(u);
                v.put("user_type", Integer.valueOf(type));
                db.insert("friend_list_table", null, v);
            }
        }
    }

    /**
     * Deleting the old row before the insert leaves one row per snsUserId. The row then takes the
     * new type and values, for example a user stored with type 1 and passed again with type 2 ends
     * up with type 2.
     */
    private void replaceUsers(SQLiteDatabase db, ArrayList<UserModel> users, int type){
        for(int i = 0; i < users.size(); ++i) {
            UserModel u = users.get(i);
            if(this.userExists(db, u)) {
                db.execSQL("DELETE FROM friend_list_table WHERE snsUserId=?", new Object[]{String.valueOf(u.snsUserId)});
            }

            ContentValues v = this.toContentValues(u);
            v.put("user_type", Integer.valueOf(type));
            db.insert("friend_list_table", null, v);
        }
    }

    /**
     * Prefix match on username: doubling single quotes keeps a quote in the query literal, so
     * "o'b" becomes the pattern 'o''b%'. GROUP BY gives one row per username, sorted by name. An
     * empty query matches every username, and a null query throws on replace. The result is null
     * only when no database is available.
     */
    public ArrayList<UserModel> searchUsersByName(String query){
        query=query.replace("'","''");
        SQLiteDatabase db = LocalDataManager.getInstance(this.context).getOpenHelper().getReadableDatabase();
        if(db != null) {
            ArrayList<UserModel> users = new ArrayList<UserModel>();
            Cursor cursor = db.rawQuery("SELECT * FROM friend_list_table WHERE username LIKE \'" + query + "%\' GROUP BY username ORDER BY username", null);
            // moveToFirst is false for an empty cursor, so the list is returned empty.
            if(cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    UserModel u = new UserModel();
                    u.Username = cursor.getString(cursor.getColumnIndex("username"));
                    u.SSOUserId = cursor.getString(cursor.getColumnIndex("sso_user_id"));
                    u.RegisterCountryId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("register_country_id")));
                    u.ORUserId = cursor.getString(cursor.getColumnIndex("or_user_id"));
                    u.SnapUserId = cursor.getString(cursor.getColumnIndex("snap_user_id"));
                    // Booleans were written through ContentValues and are read back as integers,
                    // where 1 means true.
                    u.IsCelebrity = cursor.getInt(cursor.getColumnIndex("is_celebrity")) == 1;
                    u.IsRestaurant = cursor.getInt(cursor.getColumnIndex("is_restaurant")) == 1;
                    u.LivingCityId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("living_city_id")));
                    u.PhotoCount = Integer.parseInt(cursor.getString(cursor.getColumnIndex("photo_count")));
                    u.SequenceNum = cursor.getString(cursor.getColumnIndex("seq_number"));
                    u.AvatarPhoto = cursor.getString(cursor.getColumnIndex("user_photo"));
                    u.userType = Integer.parseInt(cursor.getString(cursor.getColumnIndex("user_type")));
                    u.snsUserId = cursor.getString(cursor.getColumnIndex("snsUserId"));
                    users.add(u);
                } while(cursor.moveToNext());
            }
            // The cursor is closed on both the empty and non-empty paths before the list is
            // returned.
            cursor.close();
            return users;
        }
        return null;

    }

    /**
     * Identity is snsUserId only; any row with the same value counts as a match.
     */
    private boolean userExists(SQLiteDatabase table, UserModel check){
        Cursor c = table.rawQuery("SELECT * FROM friend_list_table WHERE snsUserId=?", new String[]{String.valueOf(check.snsUserId)});
        boolean result = c.getCount() > 0;
        c.close();
        return result;
    }

    /**
     * String ids are put only when non-empty, so empty ones leave the column NULL. Numbers and
     * flags are always put, and callers add user_type.
     */
    private ContentValues toContentValues(UserModel u){
        ContentValues v = new ContentValues();
        v.put("username", u.Username);
        v.put("user_photo", u.AvatarPhoto);
        if(!StringUtils.isEmpty(u.SSOUserId)) {
            v.put("sso_user_id", u.SSOUserId);
        }

        if(!StringUtils.isEmpty(u.SnapUserId)) {
            v.put("snap_user_id", u.SnapUserId);
        }

        v.put("register_country_id", Integer.valueOf(u.RegisterCountryId));
        v.put("photo_count", Integer.valueOf(u.PhotoCount));
        if(!StringUtils.isEmpty(u.ORUserId)) {
            v.put("or_user_id", u.ORUserId);
        }

        v.put("living_city_id", Integer.valueOf(u.LivingCityId));
        v.put("is_restaurant", Boolean.valueOf(u.IsRestaurant));
        v.put("is_celebrity", Boolean.valueOf(u.IsCelebrity));
        if(!StringUtils.isEmpty(u.SequenceNum)) {
            v.put("seq_number", u.SequenceNum);
        }

        if(!StringUtils.isEmpty(u.snsUserId)) {
            v.put("snsUserId", u.snsUserId);
        }

        return v;
    }

    /**
     * Reads "ts" from the "last_time_stamp" preferences and returns 0 when it was never set.
     */
    public long getLastTimeStamp() {
        return this.context.getSharedPreferences("last_time_stamp", Context.MODE_PRIVATE).getLong("ts", 0L);
    }

    /**
     * apply() updates memory at once and writes to disk in the background.
     */
    public void setLastTimeStamp(long l) {
        this.context.getSharedPreferences("last_time_stamp", Context.MODE_PRIVATE).edit().putLong("ts", l).apply();
    }

}
