package com.jallero.covermaker.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One background of a category: its image URL and premium flag.
 */
public class BackgroundImage implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String image_url;
    private final boolean is_premium;

    public BackgroundImage(JSONObject json) throws JSONException {
        image_url = json.getString("image_url");
        // A missing flag means a free background.
        is_premium = json.optBoolean("is_premium", false);
    }

    public String getImage_url() {
        return image_url;
    }

    public boolean getIs_premium() {
        return is_premium;
    }
}
