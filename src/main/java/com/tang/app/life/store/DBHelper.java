/*
 * Defines the SQLite schema for a per-user cart table and holds the column names DBManager queries
 * with. The database file name comes from the user id in shared preferences, giving each user a
 * separate database. The table is created when the file is first opened, through
 * SQLiteOpenHelper.onCreate.
 */
package com.tang.app.life.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tang.app.life.util.SharePreferenceUtil;

public class DBHelper extends SQLiteOpenHelper {
	static final String SHOPS_TABLE_NAME = "shop_tables";
	static final String SHOPS_TABLE_GOOD_ID = "good_id";//商品id
	static final String SHOPS_TABLE_GOOD_NAME = "good_name";//商品名称
	static final String SHOPS_TABLE_GOOD_PRICE = "price";//商品现价
	static final String SHOPS_TABLE_GOOD_MARKET_PRICE = "market_price";//商品原价
	static final String SHOPS_TABLE_GOOD_THUMB = "goods_thumb";//商品图片
	static final String SHOPS_TABLE_GOOD_COUNT = "count";//商品数量
	static final String SHOPS_TABLE_GOOD_ATTR = "attrs";//商品属性
	static final String SHOPS_TABLE_GOOD_CAT_ID = "cat_id";//商品分类id
	/**
	 * The order fixes the cursor indices read elsewhere: 0 is _id, 1 good id, on to 8 cat id;
	 * reordering breaks those reads.
	 */
	static final String[] SHOPS_TABLES_ALL_COLUMS = { "_id",
		SHOPS_TABLE_GOOD_ID, SHOPS_TABLE_GOOD_NAME, SHOPS_TABLE_GOOD_THUMB, SHOPS_TABLE_GOOD_PRICE,SHOPS_TABLE_GOOD_MARKET_PRICE,
		SHOPS_TABLE_GOOD_COUNT,SHOPS_TABLE_GOOD_ATTR,SHOPS_TABLE_GOOD_CAT_ID};
	
	/**
	 * 数据库版本号
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * 数据库名称
	 */
	private static final String DATABASE_NAME = "shops.db";

	public DBHelper(Context context) {
		// For stored user id 42 the file name is 42_shops.db.
		super(context, SharePreferenceUtil.getInstance(context).getString(
				"user_id_key")
				+ "_" + DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Prices are stored as TEXT and count as INTEGER; _id is the autoincrement key that
		// updates target.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + SHOPS_TABLE_NAME
				+ " (" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ SHOPS_TABLE_GOOD_ID + " TEXT , " + SHOPS_TABLE_GOOD_NAME
				+ " TEXT , " + SHOPS_TABLE_GOOD_PRICE + " TEXT , "
				+ SHOPS_TABLE_GOOD_MARKET_PRICE + " TEXT , "
				+ SHOPS_TABLE_GOOD_THUMB + " TEXT , "
				+ SHOPS_TABLE_GOOD_COUNT + " INTEGER , "
				+ SHOPS_TABLE_GOOD_ATTR + " TEXT , "
				+ SHOPS_TABLE_GOOD_CAT_ID + " TEXT" + ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
	}

	/**
	 * Null is ignored so finally blocks can call this after a query that failed before returning a
	 * cursor.
	 */
	protected void closeCursor(Cursor cursor) {
		if (cursor != null)
			cursor.close();
	}
}
