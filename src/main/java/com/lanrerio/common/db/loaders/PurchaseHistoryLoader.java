/*
 * Stores the current shop cart as the purchase history and replaces whatever was stored before. It
 * writes one summary row to purchase_history, then one row per cart item to
 * purchase_products_history, each linked by purchase_id. The selector field switches getTableName
 * between the two tables, so the inherited clearTable and insertObject act on whichever table
 * selector names at the moment of the call. City and region ids are read once from shared
 * preferences when the loader is built.
 */
package com.lanrerio.common.db.loaders;

import android.content.ContentValues;
import android.content.Context;

import com.lanrerio.common.db.model.ShopCart;
import com.lanrerio.common.db.model.ShopCartItem;
import com.lanrerio.common.utils.SharedPreferenceHelper;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class PurchaseHistoryLoader extends AbstractDatabaseLoader {

	// описание таблицы в базе
	private static final String PURCHASE_HISTORY_TABLE = "purchase_history";
	private static final String __CITY_ID = "city_id";
	private static final String __REGION_ID = "region_id";
	private static final String __TOTAL = "total";
	private static final String __TOTAL_WITHOUT_DELIVERY = "total_without_delivery";
	private static final String __SHOP_ID = "shop_id";
	private static final String __SHOP_NAME = "shop_name";
	private static final String __COUNT = "count";

	private static final String PURCHASE_PRODUCTS_HISTORY_TABLE = "purchase_products_history";
	private static final String __PURCHASE_ID = "purchase_id";
	private static final String __PRODUCT_ID = "product_id";
	private static final String __PRODUCT_NAME = "product_name";
	private static final String __PRICE = "price";
	private static final String __AMOUNT = "amount";

	private final SharedPreferenceHelper helper;
	private final String cityId;
	private final String currentRegionId;

	/**
	 * 0 selects purchase_history, and any other value selects purchase_products_history.
	 */
	private int selector = 0;

	public PurchaseHistoryLoader(Context context) {
		super(context);

		helper = SharedPreferenceHelper.getInstance(context);
		cityId = helper.getCityId();
		currentRegionId = helper.getRegionId();
	}

	@Override
	public String getLogTableId() {
		return null;
	}

	@Override
	public String getTableName() {
		return selector == 0 ? PURCHASE_HISTORY_TABLE : PURCHASE_PRODUCTS_HISTORY_TABLE;
	}

	@Override
	public String getClearTableString() {
		// Returning null makes clearTable fall back to deleting every row of the current table.
		return null;
	}

	@Override
	public ContentValues prepareCval(JSONObject obj) {
		// Rows are built from ShopCart fields in the private insert methods, not from JSON.
		return null;
	}

	/**
	 * запись истории покупок
	 */
	public void saveShopCart(ShopCart shopCart) {
		try {
			// openDatabase takes the static lock shared by all loaders. The finally block releases
			// it even if a step throws.
			openDatabase();

			// 1. очистка таблицы с покупками
			clearTable();
			// 2. очистка таблицы с покупаемыми товарами
			selector = 1;
			// The first clearTable ran with selector 0, and this one empties the items table.
			clearTable();

			// 3. запись текущей покупки
			long purchaseId = insertPurchaseHistory(shopCart);
			// 4. запись покупаемых товаров в корзине
			insertPurchaseProductsHistory(purchaseId, Collections.unmodifiableList(shopCart.getShopCartItems()));

		} finally {
			closeDatabase();
		}
	}

	private long insertPurchaseHistory(ShopCart shopCart) {

		// Resets selector, because saveShopCart left it at 1 after clearing.
		selector = 0;
		ContentValues cval = new ContentValues();
		cval.put(__CITY_ID, cityId);
		cval.put(__REGION_ID, currentRegionId);
		cval.put(__SHOP_ID, shopCart.shopId);
		cval.put(__SHOP_NAME, shopCart.shopName);
		cval.put(__TOTAL, shopCart.grandTotal);
		cval.put(__TOTAL_WITHOUT_DELIVERY, shopCart.grandTotalWithoutDelivery);
		cval.put(__COUNT, shopCart.purchaseCount);
		return insertObject(cval);

	}

	private void insertPurchaseProductsHistory(long phId, List<ShopCartItem> cartItemList) {
		// -1 means the summary insert failed or no database was open, so no item rows are written
		// without a purchase to link to.
		if (phId != -1) {
			ContentValues cval = new ContentValues();
			selector = 1;

			for (ShopCartItem item : cartItemList) {
				// One ContentValues is reused, and clearing it keeps the previous item's values
				// from carrying over.
				cval.clear();
				cval.put(__PURCHASE_ID, phId);
				cval.put(__PRODUCT_ID, item.productId);
				cval.put(__PRODUCT_NAME, item.productName);
				cval.put(__PRICE, item.price);
				cval.put(__AMOUNT, item.amount);

				insertObject(cval);
			}
		}

		// Left at 0, so later getTableName calls name the summary table again.
		selector = 0;
	}
}
