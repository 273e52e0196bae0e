/*
 * Plain holder for a list section, with its first position, a URL, a type and an optional
 * background color, all in public fields.
 */
package com.weldevio.model;

import android.graphics.Color;

public class Section {

    public String url;
    public int type;
    public int sectionedPosition;
    public int firstPosition;
    public int backgroundColor;

    public Section(int firstPosition, String url, int type) {
        this.firstPosition = firstPosition;
        this.url = url;
        this.type = type;

    }

    public Section(int firstPosition, String url, int type, String backgroundColor) {
        this.firstPosition = firstPosition;
        this.url = url;
        this.type = type;
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, and the
        // other constructor leaves the color at 0.
        this.backgroundColor = Color.parseColor(backgroundColor);

    }


}
