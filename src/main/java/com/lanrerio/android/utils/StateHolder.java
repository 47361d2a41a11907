/*
 * Holds process-wide mutable state as public static fields, grouped into nested classes by screen;
 * any code can read or write them, and nothing synchronizes access.
 */
package com.lanrerio.android.utils;

import com.lanrerio.common.db.model.DeliveryInfo;

public final class StateHolder {

    public static final class ShopCartState {

        public static String cKey;
        public static String pKey;

        public static int oldId;
        public static int deliveryInfoStatus;
        public static DeliveryInfo di;
    }

    public static final class ProductListState {

        public static int group;

        public static int[] queryResult;
        public static String query;

        public static int index;
        public static int top;
    }

    /**
     * Sentinel -1 meaning no shop is chosen; MenuPageState starts with it and ShopCartHelper.clear
     * writes it back.
     */
    public static final int NO_SUPPLIER_SELECTED = -1;

    public static final class MenuPageState {

        public static int currentShopId = NO_SUPPLIER_SELECTED;
    }

    public static int DELIVERY_INFO_NEW = 0;
    public static int DELIVERY_INFO_IN_PROGRESS = 1;
    public static int DELIVERY_INFO_COMPLETE = 2;

    public static final class SuppliersListState {

        public static int index;
        public static int top;
    }
}
