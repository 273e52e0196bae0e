/*
 * Keeps the cart, the raw shop-settings response and the time settings were last saved in one
 * private SharedPreferences file, with Gson turning stored JSON back into objects. initStorage
 * must run before getInstance, which otherwise throws; later initStorage calls keep the first
 * instance. Readers never return null: a missing or unparsable entry yields a fresh Cart or
 * ShopSettings.
 */
package com.weldevio.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.weldevio.model.cart.Cart;
import com.weldevio.model.shopSettings.ShopSettings;
import com.google.gson.Gson;

import java.util.Date;

/**
 * Class to save some data to the shared preferences storage.
 */

public class Storage {

    private static final String STORAGE_NAME = "com.easymobile.STORAGE";
    private static final String SETTINGS_LAST_UPDATE_TIME = "com.easymobile.SETTINGS_LAST_UPDATE_TIME";
    private static final String SHOP_SETTINGS_KEY = "com.easymobile.SHOP_SETTINGS_KEY";
    private static final String USER_NOTIFICATIONS_KEY = "com.easymobile.NOTIFICATIONS_KEY";
    private static final String USER_CART_KEY = "com.easymobile.CART_KEY";
    private static Storage storage = null;
    private SharedPreferences sharedPreferences;

    public Storage(Context context) {
        this.sharedPreferences = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
    }


    public static void initStorage(Context context) {
        if (storage == null) {
            storage = new Storage(context);
        }
    }

    public static Storage getInstance() {
        if (storage == null) {
            throw new RuntimeException("Object not init!");
        }
        return storage;
    }

    /**
     * Written only from saveShopSettings, so isTimeToUpdateSetting measures the age of the last
     * stored settings.
     */
    private void newSettingsUpdateTime() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(SETTINGS_LAST_UPDATE_TIME, new Date().getTime());
        editor.apply();
    }

    public boolean isTimeToUpdateSetting(){
        long nowTime = new Date().getTime();
        long lastUpdate = getSettingUpdateTime();
        // One week in milliseconds, 604,800,000, which fits in int arithmetic before being
        // widened. When nothing was saved the stored time is 0, so an update is due at once.
        long updateInterval = 7 * 24 * 60 * 60 * 1000;
        long oldestUpToDate = nowTime - updateInterval;
        return oldestUpToDate >= lastUpdate;
    }

    private long getSettingUpdateTime() {
       return sharedPreferences.getLong(SETTINGS_LAST_UPDATE_TIME,0);
    }

    public void saveCartProducts(Cart cart) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(cart);
        editor.putString(USER_CART_KEY, json);
        editor.apply();
    }

    public Cart getCartProducts() {
        Gson gson = new Gson();
        // With no saved cart the string is null, which Gson turns into a null result, so the
        // empty-cart branch below applies.
        String json = sharedPreferences.getString(USER_CART_KEY, null);
        Cart cart = null;
        try {
            cart = gson.fromJson(json, Cart.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cart == null){
            cart = new Cart();
        }

        return cart;
    }

    /**
     * The response is stored as received and parsed only on read by getShopSettings, so the
     * timestamp is written even if that later parse fails.
     */
    public void saveShopSettings(String shopSettingsResponse) {
        newSettingsUpdateTime();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SHOP_SETTINGS_KEY, shopSettingsResponse);
        editor.apply();
    }

    public ShopSettings getShopSettings() {
        Gson gson = new Gson();
        String json = sharedPreferences.getString(SHOP_SETTINGS_KEY, null);
        ShopSettings shopSettings = null;
        try {
            shopSettings = gson.fromJson(json, ShopSettings.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (shopSettings == null){
            shopSettings = new ShopSettings();
        }
        return shopSettings;
    }
}
