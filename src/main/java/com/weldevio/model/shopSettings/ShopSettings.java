/*
 * Holds a shop's appearance and home-screen settings as read from a JSON answer through Gson
 * annotations: colors as hex strings, layout names per device, a logo with its size, home HTML,
 * thank-you text and lists of Collection, Banner and More entries. The constructor and some field
 * initializers fill defaults, mostly #FFFFFF and #7f7f7f, so a fresh object already has usable
 * colors before any answer arrives. Banner and WebItem implement ItemsTypeCategoryFragment and
 * report different list item types. WebItem is built lazily from homeHtml and the body colors, and
 * getWebviewStyle turns the text colors into a CSS block for HTML content.
 */
package com.weldevio.model.shopSettings;

import com.weldevio.custom.ItemsTypeCategoryFragment;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class ShopSettings {
    @Expose
    @SerializedName("logo")
    private String logo;
    @Expose
    @SerializedName("collections")
    private List<Collection> collections = null;
    @Expose
    @SerializedName("banners")
    private List<Banner> banners = null;
    @Expose
    @SerializedName("more")
    private List<More> more = null;
    @Expose
    @SerializedName("logo_image_width")
    private int logoImageWidth;
    @Expose
    @SerializedName("logo_image_height")
    private int logoImageHeight;
    @Expose
    @SerializedName("body_background_color")
    private String bodyBackgroundColor = "#FFFFFF";
    @Expose
    @SerializedName("body_secondary_color")
    private String bodySecondaryColor = "#FFFFFF";
    @Expose
    @SerializedName("body_text_secondary_color")
    private String bodyTextSecondaryColor;
    @Expose
    @SerializedName("collections_layout_ipad")
    private String collectionsLayoutIpad;
    @Expose
    @SerializedName("products_layout_iphone")
    private String productsLayoutIphone;
    @Expose
    @SerializedName("products_layout_ipad")
    private String productsLayoutIpad;
    @Expose
    @SerializedName("tabbar_background_color")
    private String tabbarBackgroundColor;
    @Expose
    @SerializedName("tabbar_text_color")
    private String tabbarTextColor;
    @Expose
    @SerializedName("tabbar_active_color")
    private String tabbarActiveColor;
    @Expose
    @SerializedName("home_html")
    private String homeHtml;
    @Expose
    @SerializedName("logo_bar_background_color")
    private String logoBarBackgroundColor;
    @Expose
    @SerializedName("button_background_color")
    private String buttonBackgroundColor;
    @Expose
    @SerializedName("button_text_color")
    private String buttonTextColor;
    @Expose
    @SerializedName("body_active_text_color")
    private String bodyActiveTextColor;
    @Expose
    @SerializedName("collections_layout_iphone")
    private String collectionsLayoutIphone;
    @Expose
    @SerializedName("body_text_color")
    private String bodyTextColor;
    @Expose
    @SerializedName("thankyou_page_text")
    private String thankyouPageText;

    private WebItem webItem;
    private long lastUpdateTime;

    /**
     * Built on the first call from homeHtml and the body colors at that moment, then reused, so
     * later setters do not reach the returned item. Example: setHomeHtml("<p>A</p>"),
     * getWebItem(), setHomeHtml("<p>B</p>"), getWebItem() still returns the item holding <p>A</p>.
     */
    public WebItem getWebItem() {
        if (webItem == null) {
            webItem = new WebItem(homeHtml);
        }
        return webItem;
    }

    /**
     * Gson uses a no-argument constructor when a class has one, so keys absent from the answer
     * keep these defaults and only keys present overwrite them. The empty lists let
     * getCollections, getBanners and getMore be iterated without a null check on a fresh object.
     */
    public ShopSettings() {
        collections = new ArrayList<>();
        banners = new ArrayList<>();
        more = new ArrayList<>();
        homeHtml = "";
        logoBarBackgroundColor = "#7f7f7f";
        buttonBackgroundColor = "#FFFFFF";
        buttonTextColor = "#7f7f7f";
        bodyBackgroundColor = "#FFFFFF";
        bodyActiveTextColor = "#7f7f7f";
        collectionsLayoutIphone = "";
        bodyTextColor = "#7f7f7f";
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getLogoImageWidth() {
        return logoImageWidth;
    }

    public void setLogoImageWidth(int logoImageWidth) {
        this.logoImageWidth = logoImageWidth;
    }

    public int getLogoImageHeight() {
        return logoImageHeight;
    }

    public void setLogoImageHeight(int logoImageHeight) {
        this.logoImageHeight = logoImageHeight;
    }

    public String getLogoBarBackgroundColor() {
        return logoBarBackgroundColor;
    }

    public void setLogoBarBackgroundColor(String logoBarBackgroundColor) {
        this.logoBarBackgroundColor = logoBarBackgroundColor;
    }

    /**
     * An answer that sets the body background color to null gets the default white, as the screens
     * parse this color.
     */
    public String getBodyBackgroundColor() {
        return bodyBackgroundColor == null ? "#FFFFFF" : bodyBackgroundColor;
    }

    public void setBodyBackgroundColor(String bodyBackgroundColor) {
        this.bodyBackgroundColor = bodyBackgroundColor;
    }

    public String getBodyTextColor() {
        return bodyTextColor;
    }

    public void setBodyTextColor(String bodyTextColor) {
        this.bodyTextColor = bodyTextColor;
    }

    public String getBodyActiveTextColor() {
        return bodyActiveTextColor;
    }

    public void setBodyActiveTextColor(String bodyActiveTextColor) {
        this.bodyActiveTextColor = bodyActiveTextColor;
    }

    public String getBodySecondaryColor() {
        return bodySecondaryColor;
    }

    public void setBodySecondaryColor(String bodySecondaryColor) {
        this.bodySecondaryColor = bodySecondaryColor;
    }

    public String getBodyTextSecondaryColor() {
        return bodyTextSecondaryColor;
    }

    public void setBodyTextSecondaryColor(String bodyTextSecondaryColor) {
        this.bodyTextSecondaryColor = bodyTextSecondaryColor;
    }

    public String getTabbarBackgroundColor() {
        return tabbarBackgroundColor;
    }

    public void setTabbarBackgroundColor(String tabbarBackgroundColor) {
        this.tabbarBackgroundColor = tabbarBackgroundColor;
    }

    public String getTabbarTextColor() {
        return tabbarTextColor;
    }

    public void setTabbarTextColor(String tabbarTextColor) {
        this.tabbarTextColor = tabbarTextColor;
    }

    public String getTabbarActiveColor() {
        return tabbarActiveColor;
    }

    public void setTabbarActiveColor(String tabbarActiveColor) {
        this.tabbarActiveColor = tabbarActiveColor;
    }

    public String getButtonBackgroundColor() {
        return buttonBackgroundColor;
    }

    public void setButtonBackgroundColor(String buttonBackgroundColor) {
        this.buttonBackgroundColor = buttonBackgroundColor;
    }

    public String getButtonTextColor() {
        return buttonTextColor;
    }

    public void setButtonTextColor(String buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }

    public String getCollectionsLayoutIphone() {
        return collectionsLayoutIphone;
    }

    public void setCollectionsLayoutIphone(String collectionsLayoutIphone) {
        this.collectionsLayoutIphone = collectionsLayoutIphone;
    }

    public String getCollectionsLayoutIpad() {
        return collectionsLayoutIpad;
    }

    public void setCollectionsLayoutIpad(String collectionsLayoutIpad) {
        this.collectionsLayoutIpad = collectionsLayoutIpad;
    }

    public String getProductsLayoutIphone() {
        return productsLayoutIphone;
    }

    public void setProductsLayoutIphone(String productsLayoutIphone) {
        this.productsLayoutIphone = productsLayoutIphone;
    }

    public String getProductsLayoutIpad() {
        return productsLayoutIpad;
    }

    public void setProductsLayoutIpad(String productsLayoutIpad) {
        this.productsLayoutIpad = productsLayoutIpad;
    }

    public String getThankyouPageText() {
        return thankyouPageText;
    }

    public void setThankyouPageText(String thankyouPageText) {
        this.thankyouPageText = thankyouPageText;
    }

    public String getHomeHtml() {
        return homeHtml;
    }

    public void setHomeHtml(String homeHtml) {
        this.homeHtml = homeHtml;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes alter these settings;
     * setCollections likewise keeps the given reference.
     */
    public List<Collection> getCollections() {
        return collections;
    }

    public void setCollections(List<Collection> collections) {
        this.collections = collections;
    }

    public List<Banner> getBanners() {
        return banners;
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }

    /**
     * There is no setter, so this list comes only from the constructor's empty list or from Gson
     * writing the field directly.
     */
    public List<More> getMore() {
        return more;
    }

    /**
     * A banner entry of the settings answer with its type, link, handle, image url and size, read
     * from the same JSON keys. It is a non-static inner class, so each instance belongs to one
     * ShopSettings.
     */
    public class Banner implements ItemsTypeCategoryFragment {

        @Expose
        @SerializedName("type")
        private String type;
        @Expose
        @SerializedName("link")
        private String link;
        @Expose
        @SerializedName("handle")
        private String handle;
        @Expose
        @SerializedName("url")
        private String url;
        /**
         * Width and height are 0 when the entry omits them.
         */
        @Expose
        @SerializedName("width")
        private int width;
        @Expose
        @SerializedName("height")
        private int height;

        public String getHandle() {
            return handle;
        }

        public void setHandle(String handle) {
            this.handle = handle;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        /**
         * TYPE_BANNER is inherited from ItemsTypeCategoryFragment; it tells a Banner apart from a
         * WebItem, which returns TYPE_WEB_VIEW.
         */
        @Override
        public int getListItemType() {
            return TYPE_BANNER;
        }
    }

    /**
     * An entry of the more list with handle, type, link and title; unlike Banner it implements no
     * list item interface.
     */
    public class More {

        @Expose
        @SerializedName("handle")
        private String handle;
        @Expose
        @SerializedName("type")
        private String type;
        @Expose
        @SerializedName("link")
        private String link;
        @Expose
        @SerializedName("title")
        private String title;

        public String getHandle() {
            return handle;
        }

        public void setHandle(String handle) {
            this.handle = handle;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

    }

    /**
     * Reads bodyTextColor and bodyActiveTextColor at each call, so color changes show up on the
     * next call. With the constructor defaults, body text and underlined links both get #7f7f7f.
     * Images are capped at the container width, and iframes span the viewport width with a height
     * of 100vw divided by 1.77, about 203px for a 360px-wide viewport.
     */
    public String getWebviewStyle() {
        String htmlStyle = "<style type=\"text/css\"> body {padding: 0;margin: 0;"
                + "font-size: 14px;font-family: System, Regular, sans-serif; "
                + "color:" + bodyTextColor + "} a:link {text-decoration:underline; color:" + bodyActiveTextColor + ";} img{max-width:100% ;}"
                + "iframe{padding: 0; max-width:100%; height: calc(100vw/1.77); width:100vw} </style>";
        return htmlStyle;
    }

    /**
     * Holds HTML plus the colors to draw it, copied from the enclosing ShopSettings when
     * constructed rather than read later.
     */
    public class WebItem implements ItemsTypeCategoryFragment {
        private String htmlString;
        private String backgroundColor;
        private String highlightedTextColor;

        public WebItem(String html) {
            this.htmlString = html;
            // Goes through the getter, not the field, so a null body background becomes #FFFFFF;
            // the active text color is read straight from the field and may be null.
            backgroundColor = getBodyBackgroundColor();
            highlightedTextColor = bodyActiveTextColor;
        }

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public String getHtmlString() {
            return htmlString;
        }

        @Override
        public int getListItemType() {
            return TYPE_WEB_VIEW;
        }
    }

}
