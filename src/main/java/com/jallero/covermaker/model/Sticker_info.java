/*
 * Holds one sticker of a template and copies it between JSON and Parcel form. Only the position
 * can change after creation, through the two setters; the image and size stay fixed, and both
 * toJson and writeToParcel write the current position.
 */
package com.jallero.covermaker.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One sticker of a template: the image file name (relative to the server base) and its position
 * and size in template pixels.
 */
public class Sticker_info implements Parcelable {
    private final String st_image;
    private int st_x;
    private int st_y;
    private final int st_width;
    private final int st_height;

    public Sticker_info(JSONObject json) throws JSONException {
        st_image = json.getString("st_image");
        // Every key is read with getString or getInt, so a sticker missing any of them throws
        // JSONException and fails the whole template it belongs to.
        st_x = json.getInt("st_x");
        st_y = json.getInt("st_y");
        st_width = json.getInt("st_width");
        st_height = json.getInt("st_height");
    }

    protected Sticker_info(Parcel in) {
        st_image = in.readString();
        // Reads follow the order of writeToParcel: image, x, y, width, height.
        st_x = in.readInt();
        st_y = in.readInt();
        st_width = in.readInt();
        st_height = in.readInt();
    }

    /**
     * PosterCo passes this to readTypedList to rebuild each sticker from the parcel.
     */
    public static final Creator<Sticker_info> CREATOR = new Creator<Sticker_info>() {
        @Override
        public Sticker_info createFromParcel(Parcel in) {
            return new Sticker_info(in);
        }

        @Override
        public Sticker_info[] newArray(int size) {
            return new Sticker_info[size];
        }
    };

    /**
     * The same keys the constructor reads, so a saved sticker can be parsed back.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("st_image", st_image);
        json.put("st_x", st_x);
        json.put("st_y", st_y);
        json.put("st_width", st_width);
        json.put("st_height", st_height);
        return json;
    }

    public String getSt_image() {
        return st_image;
    }

    public int getSt_x() {
        return st_x;
    }

    /**
     * A position set here is what toJson and writeToParcel write afterwards.
     */
    public void setSt_x(int st_x) {
        this.st_x = st_x;
    }

    public int getSt_y() {
        return st_y;
    }

    public void setSt_y(int st_y) {
        this.st_y = st_y;
    }

    public int getSt_width() {
        return st_width;
    }

    public int getSt_height() {
        return st_height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(st_image);
        dest.writeInt(st_x);
        dest.writeInt(st_y);
        dest.writeInt(st_width);
        dest.writeInt(st_height);
    }
}
