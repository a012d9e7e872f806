package com.jallero.covermaker.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One category row of backgrounds: the category id, its name and its backgrounds.
 */
public class MainBG {
    private final int category_id;
    private final String category_name;
    private final ArrayList<BackgroundImage> bg_list = new ArrayList<>();

    public MainBG(JSONObject json) throws JSONException {
        category_id = json.getInt("category_id");
        category_name = json.getString("category_name");
        // A row without a list has no backgrounds.
        JSONArray images = json.optJSONArray("bg_list");
        if (images != null) {
            for (int i = 0; i < images.length(); i++) {
                bg_list.add(new BackgroundImage(images.getJSONObject(i)));
            }
        }
    }

    public int getCategory_id() {
        return category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public ArrayList<BackgroundImage> getBg_list() {
        return bg_list;
    }
}
