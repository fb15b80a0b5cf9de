/*
 * Wraps one SQLite file at db_path plus db_name and runs raw SQL against it. The file is opened
 * directly by path into the public myDataBase, not through the helper's own create and upgrade
 * flow, and onCreate and onUpgrade are empty, so tables must already exist or be created with
 * exec. openDataBase or openOrCreateDataBase must run before exec, select or insert, because those
 * use myDataBase, which starts null. checkDataBase only probes whether the file can be opened and
 * leaves myDataBase alone.
 */
package com.symetix.neoapplib.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataBaseSupporter extends SQLiteOpenHelper {

    /**
     * The path is joined to the name with no separator added, so db_path must already end with
     * one.
     */
    private final String DB_PATH;
    private final String DB_NAME;

    //Объект базы данных
    public SQLiteDatabase myDataBase;

    //Конструктор
    public DataBaseSupporter(Context context, String db_path, String db_name) {
        // The helper gets the full file path as its name and version 1; no method here uses the
        // helper's own database handle.
        super(context, db_path + db_name, null, 1);
        DB_PATH = db_path;
        DB_NAME = db_name;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    // Вызов метода закрытия соединения с базой данных
    @Override
    public void close() {
        // The directly opened handle is closed first, then the helper's own.
        if (myDataBase != null) {
            myDataBase.close();
        }
        super.close();
    }

    public boolean isClosed() {
        // True before any open call as well as after close.
        return myDataBase == null || !myDataBase.isOpen();
    }

    //Открываем соединение с базой данных
    public void openDataBase() throws SQLException {

        String myPath = DB_PATH + DB_NAME;
        Log.d("MY", "DB PATH: " + myPath);
        // Opening read-write fails with an SQLiteException if the file is missing; it does not
        // create it.
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

    }

    /**
     * Opens read-only only to test that the file opens; the error is printed and false is
     * returned, and the probe handle is closed at once.
     */
    public boolean checkDataBase() {
        SQLiteDatabase checkDB = null;

        try {
            String myPath = DB_PATH + DB_NAME;
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

        }catch(SQLiteException e) {
            e.printStackTrace();
        }

        if(checkDB != null){
            checkDB.close();
        }

        return checkDB != null;
    }

    public void openOrCreateDataBase() {
        // Unlike openDataBase, this creates an empty file when none exists.
        myDataBase =  SQLiteDatabase.openOrCreateDatabase(DB_PATH + DB_NAME, null);
    }

	public void exec(String query) {
		myDataBase.execSQL(query);
    }
    
    public SQLiteCursor select(ISqlSelectMode selectMode) {
        return select(selectMode.getSelectRequest());
    }

	public SQLiteCursor select(String sqlRequest) {
		Log.d("SQL", sqlRequest);
        // rawQuery with the default cursor factory yields an SQLiteCursor, which the cast relies
        // on.
        return (SQLiteCursor) myDataBase.rawQuery(sqlRequest, null);
    }

    public void insert(String insertQuery) {
        // Runs exactly like exec.
        myDataBase.execSQL(insertQuery);
    }
}
