/*
 * Holds one text of a template and copies it between JSON and Parcel form, with the same key names
 * in the JSON constructor and toJson and the same field order in the Parcel constructor and
 * writeToParcel. The text, font, colour and size are fixed once built; only the position has
 * setters, and both output methods write its current value.
 */
package com.jallero.covermaker.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One text of a template: the text, its font file name (relative to the font base), colour
 * ("#RRGGBB"), and its size and position in template pixels.
 */
public class Text_info implements Parcelable {
    private final String text;
    private final String font_family;
    private final String text_color;
    private final int text_size;
    private int text_x;
    private int text_y;

    public Text_info(JSONObject json) throws JSONException {
        // All six keys are required: getString and getInt throw JSONException when one is missing,
        // which aborts the enclosing PosterCo parse.
        text = json.getString("text");
        font_family = json.getString("font_family");
        text_color = json.getString("text_color");
        text_size = json.getInt("text_size");
        text_x = json.getInt("text_x");
        text_y = json.getInt("text_y");
    }

    protected Text_info(Parcel in) {
        // The three strings come first, then size, x and y, exactly as writeToParcel writes them;
        // reading in another order would mix up values.
        text = in.readString();
        font_family = in.readString();
        text_color = in.readString();
        text_size = in.readInt();
        text_x = in.readInt();
        text_y = in.readInt();
    }

    /**
     * PosterCo passes this to readTypedList to rebuild each text.
     */
    public static final Creator<Text_info> CREATOR = new Creator<Text_info>() {
        @Override
        public Text_info createFromParcel(Parcel in) {
            return new Text_info(in);
        }

        @Override
        public Text_info[] newArray(int size) {
            return new Text_info[size];
        }
    };

    /**
     * The same keys the constructor reads, so a saved text can be parsed back.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("text", text);
        json.put("font_family", font_family);
        json.put("text_color", text_color);
        json.put("text_size", text_size);
        json.put("text_x", text_x);
        json.put("text_y", text_y);
        return json;
    }

    public String getText() {
        return text;
    }

    public String getFont_family() {
        return font_family;
    }

    public String getText_color() {
        return text_color;
    }

    public int getText_size() {
        return text_size;
    }

    public int getText_x() {
        return text_x;
    }

    /**
     * The new position is what toJson and writeToParcel write afterwards.
     */
    public void setText_x(int text_x) {
        this.text_x = text_x;
    }

    public int getText_y() {
        return text_y;
    }

    public void setText_y(int text_y) {
        this.text_y = text_y;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(font_family);
        dest.writeString(text_color);
        dest.writeInt(text_size);
        dest.writeInt(text_x);
        dest.writeInt(text_y);
    }
}
