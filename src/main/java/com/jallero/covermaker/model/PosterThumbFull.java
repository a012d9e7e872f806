package com.jallero.covermaker.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One template thumbnail of a category row: its id, thumbnail URL and premium flag.
 */
public class PosterThumbFull implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int post_id;
    private final String post_thumb;
    private final boolean is_premium;

    public PosterThumbFull(JSONObject json) throws JSONException {
        post_id = json.getInt("post_id");
        post_thumb = json.getString("post_thumb");
        // A missing flag means a free template.
        is_premium = json.optBoolean("is_premium", false);
    }

    public int getPost_id() {
        return post_id;
    }

    public String getPost_thumb() {
        return post_thumb;
    }

    public boolean getIs_premium() {
        return is_premium;
    }
}
