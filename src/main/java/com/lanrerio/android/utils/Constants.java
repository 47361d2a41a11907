/*
 * Collects shared string constants so every user refers to the same literal: namespaced key
 * strings, two short type tags, and the name of the UTF-8 character set.
 */
package com.lanrerio.android.utils;

public final class Constants {
     
    public static final String SHOP_CART_ID_KEY = "com.lanrerio.android.OrderActivity.shop_card_id";

    
    public static final String GROUP_INTENT_KEY = "com.lanrerio.android.I_group_intent_key";
    
    /**
     * These two are plain tag values, unlike the namespaced keys around them.
     */
    public static final String SUPPLIERS_TYPE = "suppliers";
    public static final String PRODUCTS_TYPE = "products";
    
    public static final String DROP_SEARCH_RESULT =
            "com.lanrerio.android.B_drop_search_result";
    
    public static final String ENCODING = "UTF-8";
    
    public static final String LAST_PURCHASE_ID_KEY =
            "com.lanrerio.android.lastPurchaseActivity.id";
    
    public static final String PRODUCT_ID_KEY =
        "ProductActivity.product_id_key";
    
    public static final String PRODUCT_FROM_SHOPCART =
        "ProductActivity.from_shop_cart";
    
    public static final String CURRENT_TAB_VALUE =
        "com.lanrerio.android.MainTabActivity.currentTab";
}
