/*
 * Keeps votes and favorites on the device in an SQLite database named "quotes", with one table for
 * each. Every method opens the writable database, runs a single query, insert or delete keyed on
 * obj_id, and closes the cursor and the database before returning. The nested QuotesDB creates
 * both tables, and drops and recreates them when the version goes up.
 */
package com.ixvito.apps.android.bdq.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class QuotesDBHelper {

    protected Context context;
    QuotesDB quotesDB;

    public QuotesDBHelper(Context context){

        quotesDB = new QuotesDB(context);

    }



    /**
     * Returns the rating of the first row matching the id, or -1 when there is none. The int id is
     * turned into a string to match the text column.
     */
    public float searchVote(int id){

        SQLiteDatabase db = quotesDB.getWritableDatabase();
        Cursor cr = db.query("votes",new String[] {"obj_id", "rating"}, "obj_id=?" , new String[] {String.valueOf(id)}, null, null, null, null);
        if(cr.moveToFirst()){

            // Index 1 is rating, because the projection lists obj_id first.
            float myRate = cr.getFloat(1);
            Log.d("rating loaded from db", "rating: " + myRate);
            cr.close();
            db.close();

            return myRate;
        }
        cr.close();
        db.close();
        return -1;


    }

    public void addVote(String objId, float rating){

        SQLiteDatabase db = quotesDB.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("obj_id", objId);
        values.put("rating", rating);

        // The table has no unique constraint on obj_id, so a second call for the same id adds a
        // second row.
        db.insert("votes", "obj_id", values);
        db.close();
    }


    /**
     * True when at least one row has this obj_id.
     */
    public boolean hasVote(String id){
        boolean result;
        SQLiteDatabase db = quotesDB.getWritableDatabase();
        Cursor cr = db.query("votes",new String[] {"obj_id"}, "obj_id=?" , new String[] {String.valueOf(id)}, null, null, null, null);
        if(cr.moveToFirst()){
            cr.close();
            db.close();
            result = true;
        }else{
            cr.close();
            db.close();
            result = false;
        }

        return result;
    }

    public boolean hasFavorite(String objId){
        boolean result;
        SQLiteDatabase db = quotesDB.getWritableDatabase();
        Cursor cr = db.query("favorites",new String[] {"obj_id"}, "obj_id=?" , new String[] {String.valueOf(objId)}, null, null, null, null);
        if(cr.moveToFirst()){
            cr.close();
            db.close();
            result = true;
        }else{
            cr.close();
            db.close();
            result = false;
        }

        return result;
    }

    /**
     * As with votes, repeated calls for one id insert duplicate rows.
     */
    public void addFavorite(String objId){
        SQLiteDatabase db = quotesDB.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("obj_id", objId);

        db.insert("favorites", "obj_id", values);
        db.close();
    }

    public void removeFavorite(String objId){
        SQLiteDatabase db = quotesDB.getWritableDatabase();
        Cursor cr = db.query("favorites",new String[] {"obj_id"}, "obj_id=?" , new String[] {String.valueOf(objId)}, null, null, null, null);
        if(cr.moveToFirst()){
            // Removes every row with this obj_id, duplicates included.
            db.delete("favorites", "obj_id=?", new String[] {String.valueOf(objId)});
            cr.close();
            db.close();

        }else{
            cr.close();
            db.close();
        }

    }

    /**
     * Returns every stored id in the order the query yields, duplicates included, or an empty list
     * when there are none.
     */
    public List<String> getFavorites(){
        SQLiteDatabase db = quotesDB.getWritableDatabase();
        Cursor cursor = db.query("favorites", new String[] {"obj_id"}, null, null, null, null, null, null);
        List<String> Favorites = new ArrayList<String>();
        while (cursor.moveToNext()) {
            Favorites.add(cursor.getString(0));
        }
        db.close();
        cursor.close();
        return Favorites;
    }

    static class QuotesDB  extends SQLiteOpenHelper{

        private static final String TABLE_VOTES = "votes";
        private static final String TABLE_FAVORITES = "favorites";
        private static final String DATABASE_NAME = "quotes";
        /**
         * Raising this number makes onUpgrade drop both tables, which loses all stored votes and
         * favorites.
         */
        private static final int DATABASE_VERSION = 1;
        public QuotesDB(Context context){
            super(context, DATABASE_NAME, null, DATABASE_VERSION);

        }
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // obj_id is stored as text, and _id is a local row key that is unrelated to it.
            String createVotesTable = "create table votes (_id integer primary key autoincrement, obj_id text not null, rating float );";
            sqLiteDatabase.execSQL(createVotesTable);
            String createFavoritesTable = "create table favorites (_id integer primary key autoincrement, obj_id text not null);";
            sqLiteDatabase.execSQL(createFavoritesTable);
        }



        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {

            sqLiteDatabase.execSQL("drop table votes;");
            sqLiteDatabase.execSQL("drop table favorites;");
            onCreate(sqLiteDatabase);
        }
    }


}
