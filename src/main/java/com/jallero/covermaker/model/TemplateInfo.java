package com.jallero.covermaker.model;

/**
 * A template the user saved: its row id, thumbnail file, type ("USER") and the poster as JSON
 * text (PosterCo.toJson()), which is what the editor needs to reopen it.
 */
public class TemplateInfo {
    private final int id;
    private final String thumb_path;
    private final String type;
    private final String data;

    public TemplateInfo(int id, String thumb_path, String type, String data) {
        this.id = id;
        this.thumb_path = thumb_path;
        this.type = type;
        this.data = data;
    }

    public int getId() {
        return id;
    }

    public String getThumb_path() {
        return thumb_path;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
