package com.calmerix.notifications;

/**
 * One notification row: its text, publish time (epoch seconds as text), type, actor image and the
 * optional link (key, value and up to two extras) that a tap follows.
 */
public class ListItemObject {

    private String title;
    private String published;
    private String type;
    private String image;
    private String key;
    private String value;
    private String extra1;
    private String extra2;

    public ListItemObject(String title, String published, String type, String image, String key, String value, String extra1, String extra2) {
        this.title = title;
        this.published = published;
        this.type = type;
        this.image = image;
        this.key = key;
        this.value = value;
        this.extra1 = extra1;
        this.extra2 = extra2;
    }

    public String getTitle() {
        return title;
    }

    public String getPublished() {
        return published;
    }

    public String getType() {
        return type;
    }

    public String getImage() {
        return image;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getExtra1() {
        return extra1;
    }
}
