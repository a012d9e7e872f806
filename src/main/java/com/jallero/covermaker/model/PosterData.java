package com.jallero.covermaker.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One category row of templates: the category id, its name and its thumbnails.
 */
public class PosterData {
    private final int category_id;
    private final String category_name;
    private final ArrayList<PosterThumbFull> poster_list = new ArrayList<>();

    public PosterData(JSONObject json) throws JSONException {
        category_id = json.getInt("category_id");
        category_name = json.getString("category_name");
        // A row without a list has no thumbnails.
        JSONArray posters = json.optJSONArray("poster_list");
        if (posters != null) {
            for (int i = 0; i < posters.length(); i++) {
                poster_list.add(new PosterThumbFull(posters.getJSONObject(i)));
            }
        }
    }

    public int getCategory_id() {
        return category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public ArrayList<PosterThumbFull> getPoster_list() {
        return poster_list;
    }
}
