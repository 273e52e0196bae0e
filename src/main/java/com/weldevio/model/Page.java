/*
 * Gson target for a page JSON reply: the wrapper holds one PageContent, whose title and HTML body
 * are read through getters.
 */
package com.weldevio.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The admin API's page answer: {"page": {...}}.
 */
public class Page {

    @SerializedName("page")
    @Expose
    private PageContent page;

    public PageContent getPage() {
        return page;
    }

    /**
     * Serializable, unlike the wrapper, so the content alone can be put into a Bundle or Intent.
     */
    public static class PageContent implements Serializable {

        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("body_html")
        @Expose
        private String bodyHtml;

        public String getTitle() {
            return title;
        }

        public String getBodyHtml() {
            return bodyHtml;
        }
    }
}
