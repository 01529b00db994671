/*
 * Stores, merges, reads and deletes cart goods in the per-user table that DBHelper defines. save
 * is the merge entry point: it reads the rows for a good id, and if one has identical attrs text
 * it adds the incoming count to that row through findByGoodsId and update. Otherwise it inserts a
 * new row. Methods open the database themselves and close it when done. Reads rebuild Shops
 * objects from the fixed column order.
 */
package com.tang.app.life.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DBManager extends DBHelper{

	public DBManager(Context context) {
		super(context);
	}

	/**
	 * Example: rows for good 7 with attrs A and B exist; saving good 7 with attrs B and count 2
	 * adds 2 to B's row, while attrs C inserts a new row. Attrs match only as exactly equal
	 * strings.
	 */
	public void save(Shops shop) {
		List<Shops> list = findGoodsByGoodsId(shop.getGood_id());
		boolean sameAttrsStored = false;
		if ((list != null) && (list.size() > 0)) {
			for (Shops s : list) {
				if (shop.getAttrs().equals(s.getAttrs())) {
					sameAttrsStored = true;
				}
			}
			if (sameAttrsStored) {
				// The row updated is the one stored with this good id and these attrs.
				long id = findByGoodsId(shop.getGood_id(), shop.getAttrs());
				update(shop, id);
			} else {
				create(shop);
			}
		} else {
			create(shop);
		}
	}

	/**
	 * 添加商品到购物车
	 * 
	 * @param shop
	 * @return
	 */
	public long create(Shops shop) {
		// -1 comes back without inserting when the good id is null or empty.
		long id = -1;
		SQLiteDatabase db = this.getWritableDatabase();
		if (TextUtils.isEmpty(shop.getGood_id())) {
			return id;
		} else {
			ContentValues cv = new ContentValues();
			cv.put(SHOPS_TABLE_GOOD_ID, shop.getGood_id());
			cv.put(SHOPS_TABLE_GOOD_NAME, shop.getGood_name());
			cv.put(SHOPS_TABLE_GOOD_THUMB, shop.getGoods_thumb());
			cv.put(SHOPS_TABLE_GOOD_PRICE, shop.getPrice());
			cv.put(SHOPS_TABLE_GOOD_MARKET_PRICE, shop.getMarket_price());
			cv.put(SHOPS_TABLE_GOOD_COUNT, shop.getCount());
			cv.put(SHOPS_TABLE_GOOD_ATTR, shop.getAttrs());
			cv.put(SHOPS_TABLE_GOOD_CAT_ID, shop.getCat_id());
			// insertOrThrow throws SQLException instead of returning -1 when the insert fails.
			id = db.insertOrThrow(SHOPS_TABLE_NAME, null, cv);
			db.close();
			return id;
		}
	}

	/**
	 * 通过商品id查找购物车中的商品
	 * 
	 * @param goodid
	 * @return
	 */
	public long findByGoodsId(String goodid, String attrs) {
		// Returns the _id of the row with this good id and attrs, or -1 when there is no match or
		// the query fails.
		long index = -1;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			cursor = db.query(SHOPS_TABLE_NAME, SHOPS_TABLES_ALL_COLUMS,
					SHOPS_TABLE_GOOD_ID + " = ? AND " + SHOPS_TABLE_GOOD_ATTR + " = ?", new String[] { goodid, attrs },
					null, null, null);
			if ((cursor != null) && (cursor.getCount() > 0)) {
				cursor.moveToFirst();
				// Index 0 is _id; if several rows share the good id and attrs, only the first is
				// used.
				index = cursor.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			index = -1;
		} finally {
			closeCursor(cursor);
			db.close();
		}
		return index;
	}

	/**
	 * 更新购物车表字段信息
	 * 
	 * @param shop
	 * @param id
	 */
	public void update(Shops shop, long id) {
		// Stored rows for this good are read first to find the count the new one is added to.
		List<Shops> list = findGoodsByGoodsId(shop.getGood_id());
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();// 初始化
		cv.put(SHOPS_TABLE_GOOD_NAME, shop.getGood_name());
		cv.put(SHOPS_TABLE_GOOD_THUMB, shop.getGoods_thumb());
		cv.put(SHOPS_TABLE_GOOD_PRICE, shop.getPrice());
		cv.put(SHOPS_TABLE_GOOD_MARKET_PRICE, shop.getMarket_price());
		if ((list != null) && (list.size() > 0)) {
			// The incoming count is added to the count of the stored row with the same attrs. For
			// example, 2 stored plus 3 incoming writes 5.
			int n = shop.getCount();
			// Falls back to the first stored row when none has the same attrs.
			Shops storedShop = list.get(0);
			for (Shops s : list) {
				if (shop.getAttrs().equals(s.getAttrs())) {
					storedShop = s;
				}
			}
			cv.put(SHOPS_TABLE_GOOD_COUNT, n + storedShop.getCount());
		} else {
			cv.put(SHOPS_TABLE_GOOD_COUNT, shop.getCount());
		}
		cv.put(SHOPS_TABLE_GOOD_ATTR, shop.getAttrs());
		cv.put(SHOPS_TABLE_GOOD_CAT_ID, shop.getCat_id());
		// Only the row with this _id changes; an id of -1 matches no row.
		db.update(SHOPS_TABLE_NAME, cv, "_id" + " = ?",
				new String[] { String.valueOf(id) });
		db.close();
	}

	/**
	 * 查找购物车中所有商品
	 * 
	 * @return
	 */
	public List<Shops> findAllGoods() {
		SQLiteDatabase db = null;
		List<Shops> list = new ArrayList<Shops>();
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			// Rows come back unsorted; no rows gives an empty list, and a failure part way keeps
			// the rows read so far, never null.
			cursor = db.query(SHOPS_TABLE_NAME, SHOPS_TABLES_ALL_COLUMS, null,
					null, null, null, null);
			if ((cursor != null) && (cursor.getCount() > 0)) {
				while (cursor.moveToNext()) {
					// _id is read but no setter receives it, so returned items carry no row id and
					// deletes go by good id and attrs.
					long id = cursor.getLong(0);
					String goodId = cursor.getString(1);
					String name = cursor.getString(2);
					String thumb = cursor.getString(3);
					String price = cursor.getString(4);
					String market_price = cursor.getString(5);
					int count = cursor.getInt(6);
					String attr = cursor.getString(7);
					String cat_id = cursor.getString(8);
					Shops info = new Shops();
					info.setGood_id(goodId);
					info.setGood_name(name);
					info.setGoods_thumb(thumb);
					info.setPrice(price);
					info.setCount(count);
					info.setAttrs(attr);
					info.setCat_id(cat_id);
					info.setMarket_price(market_price);
					list.add(info);
				}
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			db.close();
		}
		return list;
	}

	public List<Shops> findGoodsByGoodsId(String goodsId) {
		SQLiteDatabase db = null;
		List<Shops> list = new ArrayList<Shops>();
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			// Matches every row of this good whatever its attrs; save and update choose among them
			// by attrs.
			cursor = db
					.query(SHOPS_TABLE_NAME, SHOPS_TABLES_ALL_COLUMS,
							SHOPS_TABLE_GOOD_ID + " = ?",
							new String[] { goodsId }, null, null, null);
			if ((cursor != null) && (cursor.getCount() > 0)) {
				while (cursor.moveToNext()) {
					long id = cursor.getLong(0);
					String goodId = cursor.getString(1);
					String name = cursor.getString(2);
					String thumb = cursor.getString(3);
					String price = cursor.getString(4);
					String market_price = cursor.getString(5);
					int count = cursor.getInt(6);
					String attr = cursor.getString(7);
					String cat_id = cursor.getString(8);
					Shops info = new Shops();
					info.setGood_id(goodId);
					info.setGood_name(name);
					info.setGoods_thumb(thumb);
					info.setPrice(price);
					info.setCount(count);
					info.setAttrs(attr);
					info.setCat_id(cat_id);
					info.setMarket_price(market_price);
					list.add(info);
				}
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			db.close();
		}
		return list;
	}

	/**
	 * Same null-safe close as DBHelper's, declared again here.
	 */
	protected void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * 删除购物车中的商品
	 * 
	 * @param goodid
	 * @param attrs
	 */
	public void delete(String goodid, String attrs) {
		// Removes only the row with this good id and these attrs.
		SQLiteDatabase db = getWritableDatabase();
		db.delete(SHOPS_TABLE_NAME, SHOPS_TABLE_GOOD_ID + " = ? AND " + SHOPS_TABLE_GOOD_ATTR + " = ?",
				new String[] { goodid, attrs });
		db.close();
	}

	/**
	 * 清空购物车
	 */
	public void deleteAll() {
		SQLiteDatabase db = getWritableDatabase();
		// A null where clause removes every row in this user's table; the table itself remains.
		db.delete(SHOPS_TABLE_NAME, null, null);
		db.close();
	}
}
