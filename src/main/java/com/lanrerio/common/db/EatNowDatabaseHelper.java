/*
 * Builds the app's SQLite database from two asset scripts, one for the schema and one for the
 * product group rows. onCreate runs both in a single transaction, so a failure in either commits
 * nothing. onUpgrade just reruns onCreate, so what an upgrade keeps depends on what the schema
 * script does to existing tables.
 */
package com.lanrerio.common.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrerio.common.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class EatNowDatabaseHelper extends SQLiteOpenHelper {

    static final String DB_NAME = "__lanrerio_eat_now.sqlite";
    /**
     * Raising VERSION makes SQLiteOpenHelper call onUpgrade on existing installs, which reruns the
     * full create path.
     */
    static final int VERSION = 24;
    final String ASSETS_PROD_GROUP_FILE_NAME = "prod_group.dat";
    final String ASSETS_DB_CREATE_FILE_NAME = "db_create.dat";

    Context context;

    public EatNowDatabaseHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.d("Creating new Database");
        db.beginTransaction();
        try {
            createDbStructure(db);
            fillData(db,ASSETS_PROD_GROUP_FILE_NAME);
            db.setTransactionSuccessful();
        } catch (IOException e) {
            Logger.e("Exception while creating database " + e.getMessage());
            // Wrapping the IOException lets it leave an overridden callback that allows no checked
            // exceptions. endTransaction then runs without success being marked, so nothing is
            // committed.
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d("Update DB from version" + oldVersion + " to version " + newVersion);
        Logger.d("All data will be wiped");
        onCreate(db);
    }

    private void createDbStructure(SQLiteDatabase db) throws IOException {
        AssetManager manager = context.getAssets();
        BufferedReader bf=null;
        Logger.d("Creating DB Structure");
        try {
            bf = new BufferedReader(new InputStreamReader(manager.open(ASSETS_DB_CREATE_FILE_NAME)));
            String currentRow;
            while (null != (currentRow = bf.readLine())) {
                // Each line runs as one SQL statement. Empty lines and lines starting with '#'
                // after trimming are skipped, and the '#' lines are only logged.
                if (!"".equals(currentRow) && ! currentRow.trim().startsWith("#")) {
                    db.execSQL(currentRow);
                } else if (currentRow.trim().startsWith("#")) {
                    Logger.d(currentRow);
                }
            }
            Logger.d("DB Structure sucessfully created!!");
        } finally {
            if (null != bf) {
                bf.close();
            }
        }
    }

    private void fillData(SQLiteDatabase db, String fileName) throws IOException {
        AssetManager manager = context.getAssets();
        BufferedReader bf= null;
        Logger.d("Fill data. File name " + fileName);
        try {
            bf = new BufferedReader(new InputStreamReader(manager.open(fileName)));
            String currSql;
            while (null != (currSql = bf.readLine())) {
                // Unlike the schema script, every line here goes to execSQL unfiltered. The data
                // file must therefore hold one complete statement per line, with no blank or
                // comment lines.
                db.execSQL(currSql);
            }
            Logger.d("Fill data complete" + fileName);
        } finally {
            if (bf != null) {
                bf.close();
            }
        }
    }

}
