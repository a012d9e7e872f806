/*
 * Holds one template as parsed from JSON, and turns it back into JSON for saving or into a Parcel
 * for passing between screens. The JSON constructor and toJson use the same keys, and the Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so a new field has to
 * be added at the same position in both pairs. Stickers and texts are handed to Sticker_info and
 * Text_info, which follow the same two formats.
 */
package com.jallero.covermaker.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One full template: background URL (or local path/URI for a saved one), size in pixels, and its
 * stickers and texts positioned in that size.
 */
public class PosterCo implements Parcelable {
    private final String back_image;
    private final int template_w;
    private final int template_h;
    /**
     * The lists are created here, so both constructors only fill them; the getters hand out these
     * same lists, so a caller's changes show up in toJson and writeToParcel.
     */
    private final ArrayList<Sticker_info> sticker_info = new ArrayList<>();
    private final ArrayList<Text_info> text_info = new ArrayList<>();

    public PosterCo(JSONObject json) throws JSONException {
        back_image = json.getString("back_image");
        template_w = json.getInt("template_w");
        template_h = json.getInt("template_h");
        // A template without stickers or texts may send empty arrays or leave them out.
        JSONArray stickers = json.optJSONArray("sticker_info");
        // Each element must be an object holding every sticker key, or the whole template fails
        // with JSONException.
        if (stickers != null) {
            for (int i = 0; i < stickers.length(); i++) {
                sticker_info.add(new Sticker_info(stickers.getJSONObject(i)));
            }
        }
        JSONArray texts = json.optJSONArray("text_info");
        if (texts != null) {
            for (int i = 0; i < texts.length(); i++) {
                text_info.add(new Text_info(texts.getJSONObject(i)));
            }
        }
    }

    protected PosterCo(Parcel in) {
        back_image = in.readString();
        template_w = in.readInt();
        template_h = in.readInt();
        // The lists are read after the three scalar fields and stickers before texts, matching
        // writeToParcel.
        in.readTypedList(sticker_info, Sticker_info.CREATOR);
        in.readTypedList(text_info, Text_info.CREATOR);
    }

    public static final Creator<PosterCo> CREATOR = new Creator<PosterCo>() {
        @Override
        public PosterCo createFromParcel(Parcel in) {
            return new PosterCo(in);
        }

        @Override
        public PosterCo[] newArray(int size) {
            return new PosterCo[size];
        }
    };

    /**
     * The same keys the constructor reads: new PosterCo(poster.toJson()) gives the same values.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("back_image", back_image);
        json.put("template_w", template_w);
        json.put("template_h", template_h);
        JSONArray stickers = new JSONArray();
        for (Sticker_info sticker : sticker_info) {
            stickers.put(sticker.toJson());
        }
        // Empty lists are still written as empty arrays, which the constructor reads back as empty
        // lists.
        json.put("sticker_info", stickers);
        JSONArray texts = new JSONArray();
        for (Text_info text : text_info) {
            texts.put(text.toJson());
        }
        json.put("text_info", texts);
        return json;
    }

    public String getBack_image() {
        return back_image;
    }

    public int getTemplate_w() {
        return template_w;
    }

    public int getTemplate_h() {
        return template_h;
    }

    public ArrayList<Sticker_info> getSticker_info() {
        return sticker_info;
    }

    public ArrayList<Text_info> getText_info() {
        return text_info;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(back_image);
        dest.writeInt(template_w);
        dest.writeInt(template_h);
        dest.writeTypedList(sticker_info);
        dest.writeTypedList(text_info);
    }
}
