/*
 * Supplies the shop configuration that EasyMobileApp asks for, by overriding
 * getEasyMobileConfiguration and reading every setting from app resources.
 */
package com.weldevio;

/**
 * Application class: supplies the shop settings from res/values/shop_config.xml.
 */
public class ShopApp extends EasyMobileApp {

    @Override
    public EasyMobileConfigurator.EasyMobileConfiguration getEasyMobileConfiguration() {
        // Arguments are positional, so their order must match the EasyMobileConfiguration
        // constructor: swapping two strings still compiles but mixes the settings. Only
        // config_debug is read as a boolean resource.
        return new EasyMobileConfigurator.EasyMobileConfiguration(
                getString(R.string.config_shop_domain),
                getString(R.string.config_storefront_access_token),
                getString(R.string.config_private_api_key),
                getString(R.string.config_private_api_password),
                getString(R.string.config_onesignal_app_id),
                getString(R.string.config_onesignal_auth_id),
                getString(R.string.config_android_pay_public_key),
                getString(R.string.config_app_name),
                getString(R.string.config_webview_base_url),
                getResources().getBoolean(R.bool.config_debug));
    }
}
