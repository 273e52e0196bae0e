/*
 * Holds one process-wide configuration in a static field, which EasyMobileApp sets during onCreate
 * and other code reads through getConfiguration. The configuration is filled in two stages. The
 * constructor takes domain, keys, OneSignal ids, the web view base URL and a debug flag.
 * setShopInfo later adds shop name, country, currency code and money format, and those four stay
 * null until it is called.
 */
package com.weldevio;

import com.google.android.gms.wallet.WalletConstants;
import com.shopify.buy3.Storefront;

public class EasyMobileConfigurator {
    /**
     * Null until setConfiguration is called; each call replaces the whole object rather than
     * merging fields.
     */
    private static EasyMobileConfiguration configuration;

    public static void setConfiguration(EasyMobileConfiguration configuration) {
        EasyMobileConfigurator.configuration = configuration;
    }

    public static EasyMobileConfiguration getConfiguration() {
        return configuration;
    }

    public static class EasyMobileConfiguration {

        // SHOP INFO
        private String SHOP_NAME;
        private String SHOP_DOMAIN;
        private String SHOP_COUNTRY;
        /**
         * CURRENCY_CODE and MONEY_FORMAT, like SHOP_NAME and SHOP_COUNTRY, are set only by
         * setShopInfo, never by the constructor.
         */
        private Storefront.CurrencyCode CURRENCY_CODE;
        private String MONEY_FORMAT;
        private String APP_NAME;
        private String API_KEY;
        private String PRIVATE_API_KEY;
        private String PRIVATE_API_PASSWORD;
        private String ANDROID_PAY_PUBLIC_KEY;
        private String ONE_SIGNAL_APP_ID;
        private String BASE_URL_WEBVIEW;
        private String ONE_SIGNAL_AUTH_ID;
        private int WALLET_ENVIRONMENT;

        /**
         * IS_DEBUG is not stored; it only chooses WALLET_ENVIRONMENT. The API_PASSWORD argument is
         * kept as PRIVATE_API_PASSWORD.
         */
        public EasyMobileConfiguration(String SHOP_DOMAIN, String API_KEY, String PRIVATE_API_KEY,
                                       String API_PASSWORD, String ONE_SIGNAL_APP_ID, String ONE_SIGNAL_AUTH_ID,
                                       String ANDROID_PAY_PUBLIC_KEY, String APP_NAME, String BASE_URL_WEBVIEW, boolean IS_DEBUG) {
            this.SHOP_DOMAIN = SHOP_DOMAIN;
            this.API_KEY = API_KEY;
            this.PRIVATE_API_KEY = PRIVATE_API_KEY;
            this.PRIVATE_API_PASSWORD = API_PASSWORD;
            this.ONE_SIGNAL_APP_ID = ONE_SIGNAL_APP_ID;
            this.ONE_SIGNAL_AUTH_ID = ONE_SIGNAL_AUTH_ID;
            this.BASE_URL_WEBVIEW = BASE_URL_WEBVIEW;
            this.ANDROID_PAY_PUBLIC_KEY = ANDROID_PAY_PUBLIC_KEY;
            this.APP_NAME = APP_NAME;
            // For example, IS_DEBUG true gives ENVIRONMENT_TEST and false gives
            // ENVIRONMENT_PRODUCTION.
            this.WALLET_ENVIRONMENT = IS_DEBUG ? WalletConstants.ENVIRONMENT_TEST : WalletConstants.ENVIRONMENT_PRODUCTION;
        }

        /**
         * Overwrites all four shop fields together, including with null, and may be called again
         * to replace them.
         */
        public void setShopInfo(String SHOP_NAME, String SHOP_COUNTRY, Storefront.CurrencyCode CURRENCY_CODE, String MONEY_FORMAT) {
            this.SHOP_NAME = SHOP_NAME;
            this.SHOP_COUNTRY = SHOP_COUNTRY;
            this.CURRENCY_CODE = CURRENCY_CODE;
            this.MONEY_FORMAT = MONEY_FORMAT;
        }

        public String getBASE_URL_WEBVIEW() {
            return BASE_URL_WEBVIEW;
        }

        public String getMONEY_FORMAT() {
            return MONEY_FORMAT;
        }

        public String getShopDomain() {
            return SHOP_DOMAIN;
        }

        public String getApiKey() {
            return API_KEY;
        }

        public String getPRIVATE_API_KEY() {
            return PRIVATE_API_KEY;
        }

        public String getPRIVATE_API_PASSWORD() {
            return PRIVATE_API_PASSWORD;
        }

        public String getOneSignalAppId() {
            return ONE_SIGNAL_APP_ID;
        }

        public String getONE_SIGNAL_AUTH_ID() {
            return ONE_SIGNAL_AUTH_ID;
        }

        public String getAppName() {
            return APP_NAME;
        }

        /**
         * Returns null until setShopInfo has run.
         */
        public String getShopName() {
            return SHOP_NAME;
        }

        public Storefront.CurrencyCode getCurrencyCode() {
            return CURRENCY_CODE;
        }

        public String getAndroidPayPublicKey() {
            return ANDROID_PAY_PUBLIC_KEY;
        }

        public String getShopCountry() {
            return SHOP_COUNTRY;
        }

        /**
         * Holds one of the WalletConstants environment values chosen in the constructor.
         */
        public int getWALLET_ENVIRONMENT() {
            return WALLET_ENVIRONMENT;
        }

    }
}
