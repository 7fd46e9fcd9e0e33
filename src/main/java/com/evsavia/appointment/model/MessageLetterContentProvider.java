/*
 * Serves private-message rows from a per-user SQLite database through a content provider. Insert
 * updates the existing row when one has the same server "id" and inserts otherwise. Query returns
 * either the messages between two users or, for the group URI, one row per chat partner built by a
 * raw SQL statement. Update delegates to the base class. Inserts, updates that change rows and
 * plain queries also notify the group URI of the user whose id is parsed from the URI's first path
 * segment, so observers of the conversation list reload.
 */
package com.evsavia.appointment.model;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.evsavia.appointment.util.UtilContentProviderMessageLetter;
import com.dalvoro.frameworkxt.android.model.SQLDataBaseHelper;
import com.dalvoro.frameworkxt.android.model.provider.SQLTableContentProvider;

/**
 * @Description :正对私信的ContentProvider
 */
public class MessageLetterContentProvider extends SQLTableContentProvider<MessageLetter> {


    /**
     * URI标识，会话列表
     */
    public static final int QUERY_TYPE_GROUP = 1;

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLDataBaseHelper dataBaseHelper = getSQLDataBaseHelper(uri);
        SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
        boolean isUpdate = false;
        // When the values carry the server "id", a row already holding that id is updated in
        // place, so the same message delivered twice does not produce a duplicate row.
        if (values.containsKey("id")) {
            String person_id = String.valueOf(values.get("id"));
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(TABLE());
            // Only the local _id column is read; it becomes the row id appended to the notified
            // and returned URI.
            Cursor cursor = builder.query(db, new String[]{"_id"}, "id=?", new String[]{person_id}, null, null, null);
            if (cursor.getCount() > 0) {
                isUpdate = true;
                db.update(TABLE(),values,"id=?", new String[]{person_id});
                // For example, a matching row with _id 7 turns the URI into ".../7".
                if (cursor.moveToFirst()) {
                    int rowId = cursor.getInt(0);
                    uri = Uri.withAppendedPath(uri, String.valueOf(rowId));
                }
                getContext().getContentResolver().notifyChange(uri, null);
                //更新Group并且通知注册的Uri改变ContentObserver
                getContext().getContentResolver().notifyChange(UtilContentProviderMessageLetter.getGroupContentUri(Integer.valueOf(getUserId(uri))), null);
            }
            // The cursor is closed on both the update and the no-match paths.
            cursor.close();
        }
        // Reached when "id" is absent or no stored row has that id.
        if (!isUpdate) {
            long rowId = db.insert(TABLE(), null, values);
            // A caller-supplied _id takes precedence over the row id that insert returns.
            if (values.containsKey("_id")) {
                uri = Uri.withAppendedPath(uri, String.valueOf(values.get("_id")));
            } else {
                uri = Uri.withAppendedPath(uri, String.valueOf(rowId));
            }
            getContext().getContentResolver().notifyChange(uri, null);
            //更新Group并且通知注册的Uri改变ContentObserver
            getContext().getContentResolver().notifyChange(UtilContentProviderMessageLetter.getGroupContentUri(Integer.valueOf(getUserId(uri))), null);
        }
        // The caller gets back the input URI with the row id appended.
        return uri;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLDataBaseHelper dataBaseHelper = getSQLDataBaseHelper(uri);
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TABLE());
        Cursor cursor = null;
        // getMatcher recognises only the group path, so every other URI falls to the default
        // branch and is matched again by getUriMatcher.
        switch (getMatcher(uri).match(uri)) {
            case QUERY_TYPE_GROUP://按个人分组查询
                // The last segment is the current user's id, for example
                // ".../MessageLetter/group/42" gives "42", which is placed into the SQL text.
                String sToUserId = uri.getLastPathSegment();
                cursor = db.rawQuery(getGroupQuerySQL(sToUserId), null);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            default:
                // The caller's selection is ignored; selectionArgs[0] must be the current user and
                // selectionArgs[1] the chat partner, and fewer than two arguments yield null.
                if(selectionArgs == null || selectionArgs.length<2) {
                    return null;
                }
                String userId = selectionArgs[0];
                String toUserId = selectionArgs[1];
                String selectionString = "(to_user_id=? and from_user_id=?) or (to_user_id=? and from_user_id=?)";
                // Messages in both directions match: user 5 with partner 9 gives arguments 5, 9,
                // 9, 5, selecting 9→5 and 5→9.
                String[] selectionStringArgs = new String[]{userId, toUserId, toUserId, userId};
                switch (getUriMatcher(uri).match(uri)) {
                    case MATCH_TABLE://普通查询,查询所有
                        cursor = builder.query(db, getEntityProjects(), selectionString, selectionStringArgs, null, null, "time_stamp ASC");
                        cursor.setNotificationUri(getContext().getContentResolver(), uri);
                        break;
                    case MATCH_ROW://普通查询,查询id
                        // The third path segment is taken as the row _id. If neither pattern
                        // matches, the cursor stays null and null is returned after the
                        // notification.
                        cursor = builder.query(db, getEntityProjects(), "_id=?", new String[]{uri.getPathSegments().get(2)}, null, null, "_id ASC");
                        cursor.setNotificationUri(getContext().getContentResolver(), uri);
                        break;
                }
                //更新Group并且通知注册的Uri改变ContentObserver
                getContext().getContentResolver().notifyChange(UtilContentProviderMessageLetter.getGroupContentUri(Integer.valueOf(getUserId(uri))), null);
                break;
        }
        return cursor;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The base class performs the update and returns the number of changed rows; the group URI
        // is notified only when that number is above zero.
        int t = super.update(uri, values, selection, selectionArgs);
        if (t > 0) {
            //一旦更新任何字段即通知更新GroupUri
            getContext().getContentResolver().notifyChange(UtilContentProviderMessageLetter.getGroupContentUri(Integer.valueOf(getUserId(uri))), null);
        }
        return t;
    }

    /**
     * 获取Matcher
     *
     * @param uri URI
     * @return UriMatcher
     */
    public UriMatcher getMatcher(Uri uri) {
        // A new matcher is built on every call because the pattern embeds the URI's first segment:
        // "<segment>/MessageLetter/group/#", where "#" matches a numeric segment.
        UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        String USER = uri.getPathSegments().get(0);
        mMatcher.addURI("com.evsavia.appointment.model.MessageLetterProvider", String.format("%1$s/MessageLetter/group/#", USER), QUERY_TYPE_GROUP);
        return mMatcher;
    }


    @Override
    protected UriMatcher getUriMatcher(Uri uri) {
        // MATCH_TABLE is the table's content path and MATCH_ROW is that path followed by a numeric
        // id.
        UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(AUTHORITIES(), CONTENT_PATH(uri), MATCH_TABLE);
        mUriMatcher.addURI(AUTHORITIES(), CONTENT_PATH(uri, "/#"), MATCH_ROW);
        return mUriMatcher;
    }

    @Override
    protected SQLDataBaseHelper getSQLDataBaseHelper(Uri uri) {
        // One helper per database, kept open and reused by the base class; the database name comes
        // from the URI, so each user has a separate database.
        return super.getSQLDataBaseHelper(uri);
    }


    /**
     * 通过URI获取UserID
     *
     * @param uri URI
     * @return UserId
     */
    private String getUserId(Uri uri) {
        // The first path segment must have the form "appointment_chart_db_<userId>"; the text
        // after that prefix is returned, for example "appointment_chart_db_42" gives "42".
        String USER = uri.getPathSegments().get(0);
        return USER.split("appointment_chart_db_")[1];
    }

    /**
     * 获取Group的对应的语句
     *
     * @param userId 当前用户ID
     * @return SQL
     */
    String getGroupQuerySQL(String userId) {
        // U3 merges messages the user sent (partner is to_user) with messages received (partner is
        // from_user) and keeps one row per partner with the latest time_stamp. U4 counts rows with
        // status_read = 1 per sender. The left join leaves count null for partners without such
        // rows.
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT U3.\"_id\",U3.chat_user_id,U3.user_id_card_is_pass, U3.chat_user_name,U3.chat_user_header,U3.time_stamp,U3.content,U4.count FROM(");
        sb.append("(SELECT \"_id\",chat_user_id,user_id_card_is_pass AS user_id_card_is_pass,chat_user_name AS chat_user_name,chat_user_header AS chat_user_header,max(time_stamp) AS time_stamp,content FROM(");
        sb.append(String.format("SELECT U1.\"_id\",U1.id,U1.to_user_id AS chat_user_id,U1.to_user_id_card_is_pass AS user_id_card_is_pass,U1.to_user_name AS chat_user_name,U1.time_stamp,U1.content,U1.to_user_header AS chat_user_header FROM table_message_letter AS U1 WHERE U1.from_user_id=%1$s UNION", userId));
        // This branch aliases the name as send_user_name, but SQLite names the columns of a UNION
        // after the first SELECT, so the value is still read as chat_user_name.
        sb.append(String.format(" SELECT U2.\"_id\",U2.id,U2.from_user_id AS chat_user_id,U2.from_user_id_card_is_pass AS user_id_card_is_pass, U2.from_user_name AS send_user_name,U2.time_stamp,U2.content,U2.from_user_header AS chat_user_header FROM table_message_letter AS U2 WHERE U2.to_user_id=%1$s", userId));
        sb.append(") GROUP BY chat_user_id ORDER BY id DESC,time_stamp DESC,\"_id\" DESC) AS U3 LEFT OUTER JOIN(");
        sb.append("SELECT count(id) AS count,max(time_stamp) AS time_stamp,T.from_user_id FROM table_message_letter AS T WHERE T.status_read = 1 GROUP BY T.from_user_id ORDER BY time_stamp DESC");
        // The outer query again groups by partner and lists the most recent conversations first.
        sb.append(") AS U4 ON U3.chat_user_id = U4.from_user_id ) GROUP BY U3.chat_user_id ORDER BY U3.time_stamp DESC");
        return sb.toString();
    }
}
