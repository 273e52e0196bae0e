/*
 * Gson adapter for ID fields, attached through @JsonAdapter on Image and Variant.
 */
package com.weldevio.model.product;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.shopify.graphql.support.ID;

import java.io.IOException;

/**
 * Reads an id given as a JSON number (admin API) or string (stored cart) into an ID, and writes it
 * back as its string.
 */
class IdAdapter extends TypeAdapter<ID> {

    @Override
    public void write(JsonWriter out, ID id) throws IOException {
        if (id == null) {
            out.nullValue();
        } else {
            out.value(id.toString());
        }
    }

    @Override
    public ID read(JsonReader in) throws IOException {
        // A JSON null is consumed and gives a null ID rather than an ID built from an empty value.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // nextString also accepts a number token and returns its text, so 123 becomes the ID
        // "123".
        return new ID(in.nextString());
    }
}
