/*
 * Keeps one SQLite database behind a shared instance: a userInfo table holding at most one
 * logged-in user, and province, city and area tables filled once from a text asset. The user
 * methods replace that row whole or patch single columns. The select methods walk the area
 * hierarchy by code prefix: a province code gives its cities, and a city code gives its areas.
 */
package com.drabebex.logistics.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.drabebex.logistics.bean.City;
import com.drabebex.logistics.bean.RegisterBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/** The app's database: the logged-in user, and the provinces, cities and areas of assets/area.txt. */
public class LogisticsDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "logistics.db";

	private static final int DB_VERSION = 1;

	private static final String AREA_FILE = "area.txt";

	private static LogisticsDBHelper instance;

	private Context context;

	private LogisticsDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	/**
	 * Synchronized so two threads cannot build two helpers; storing the application context keeps
	 * the helper from holding on to an Activity.
	 */
	public static synchronized LogisticsDBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new LogisticsDBHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created; with DB_VERSION 1 and an empty
		// onUpgrade, nothing here is rebuilt on later opens.
		db.execSQL("CREATE TABLE userInfo (userId INTEGER, name TEXT, phone TEXT, status INTEGER, point INTEGER)");
		db.execSQL("CREATE TABLE province (code TEXT PRIMARY KEY, name TEXT)");
		db.execSQL("CREATE TABLE city (code TEXT PRIMARY KEY, name TEXT)");
		db.execSQL("CREATE TABLE area (code TEXT PRIMARY KEY, name TEXT)");
		SQLiteStatement province = db.compileStatement("INSERT INTO province (code, name) VALUES (?, ?)");
		SQLiteStatement city = db.compileStatement("INSERT INTO city (code, name) VALUES (?, ?)");
		SQLiteStatement area = db.compileStatement("INSERT INTO area (code, name) VALUES (?, ?)");
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open(AREA_FILE), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// Each line must be a code, one space, then the name; everything after the
					// first space becomes the name.
					int space = line.indexOf(' ');
					String code = line.substring(0, space);
					SQLiteStatement statement;
					// The province test comes first because a code ending in 0000 also ends in 00:
					// 340000 goes to province, 340100 to city, and 340102 or any code that is not
					// six characters long goes to area.
					if (code.length() == 6 && code.endsWith("0000")) {
						statement = province;
					} else if (code.length() == 6 && code.endsWith("00")) {
						statement = city;
					} else {
						statement = area;
					}
					statement.bindString(1, code);
					statement.bindString(2, line.substring(space + 1));
					statement.executeInsert();
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// Rethrowing makes onCreate fail, so SQLiteOpenHelper leaves creation unfinished and
			// retries on the next open.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insertUserInfo(RegisterBean bean) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// Delete and insert share one transaction, so the table keeps a single row, and an
			// exception before setTransactionSuccessful leaves the old user in place.
			db.delete("userInfo", null, null);
			ContentValues values = new ContentValues();
			values.put("userId", bean.getUserId());
			values.put("name", bean.getName());
			values.put("phone", bean.getPhone());
			values.put("status", bean.getStatus());
			values.put("point", bean.getPoint());
			db.insert("userInfo", null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public RegisterBean selectUserInfo() {
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT userId, name, phone, status, point FROM userInfo LIMIT 1", null);
		try {
			// Null when no user is stored.
			if (!cursor.moveToFirst()) {
				return null;
			}
			RegisterBean bean = new RegisterBean();
			bean.setUserId(cursor.getInt(0));
			bean.setName(cursor.getString(1));
			bean.setPhone(cursor.getString(2));
			bean.setStatus(cursor.getInt(3));
			bean.setPoint(cursor.getInt(4));
			return bean;
		} finally {
			cursor.close();
		}
	}

	public void updateUserName(String name) {
		// No WHERE clause, so every row changes, which is the single stored user; with no row
		// stored nothing happens.
		getWritableDatabase().execSQL("UPDATE userInfo SET name = ?", new Object[] { name });
	}

	public void updatePoint(int point) {
		getWritableDatabase().execSQL("UPDATE userInfo SET point = ?", new Object[] { point });
	}

	public void updateStatus(int status) {
		getWritableDatabase().execSQL("UPDATE userInfo SET status = ?", new Object[] { status });
	}

	public void delectTable(String table) {
		// Empties the named table but keeps it; the name must be one of the tables built in
		// onCreate.
		getWritableDatabase().delete(table, null, null);
	}

	public ArrayList<City> selectProvince() {
		return select("SELECT code, name FROM province ORDER BY code", null);
	}

	public ArrayList<City> selectCity(String provinceCode) {
		// Matches cities sharing the province code's first two characters: 340000 selects every
		// city code starting with 34, and provinceCode needs at least two characters.
		return select("SELECT code, name FROM city WHERE substr(code, 1, 2) = ? ORDER BY code",
				new String[] { provinceCode.substring(0, 2) });
	}

	public ArrayList<City> selectArea(String cityCode) {
		return select("SELECT code, name FROM area WHERE substr(code, 1, 4) = ? ORDER BY code",
				new String[] { cityCode.substring(0, 4) });
	}

	private ArrayList<City> select(String sql, String[] args) {
		ArrayList<City> list = new ArrayList<City>();
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				City city = new City();
				// Text codes come back as ints, so a leading zero is lost and a non-numeric code
				// throws NumberFormatException.
				city.setCityCode(Integer.parseInt(cursor.getString(0)));
				city.setCity(cursor.getString(1));
				list.add(city);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
