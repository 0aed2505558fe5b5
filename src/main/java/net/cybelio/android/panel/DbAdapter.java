package net.cybelio.android.panel;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of saved names and their e-mails, one row each, read in the order they were saved.
 */
public class DbAdapter extends SQLiteOpenHelper {
	static final String DATABASE_NAME = "info.db";
	static final String TABLE_INFO = "info";
	static final String KEY_NAME = "name";
	static final String KEY_EMAIL = "email";

	// Keeps the context only; the database opens on first read, so SearchEntries can build this
	// before its onCreate.
	public DbAdapter(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_INFO + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ KEY_NAME + " TEXT, " + KEY_EMAIL + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public List<Info> getAllInfo() {
		List<Info> info = new ArrayList<Info>();
		for (String name : getItems(KEY_NAME))
			info.add(new Info(name));
		return info;
	}

	/**
	 * Every row's value of the column (KEY_NAME or KEY_EMAIL).
	 */
	public String[] getItems(String column) {
		Cursor cursor = getReadableDatabase().query(TABLE_INFO, new String[] { column }, null, null, null, null, "_id");
		String[] items = new String[cursor.getCount()];
		for (int i = 0; cursor.moveToNext(); i++)
			items[i] = cursor.getString(0);
		cursor.close();
		return items;
	}
}
