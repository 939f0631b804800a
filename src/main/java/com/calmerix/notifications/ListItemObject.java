package com.calmerix.notifications;

/**
 * One notification row: its text, publish time (epoch seconds as text), actor image and the
 * optional link (key, value and an extra) that a tap follows; the type and a second extra are
 * passed but not kept.
 */
public class ListItemObject {

    private String title;
    private String published;
    private String image;
    private String key;
    private String value;
    private String extra1;

    public ListItemObject(String title, String published, String type, String image, String key, String value, String extra1, String extra2) {
        this.title = title;
        this.published = published;
        this.image = image;
        this.key = key;
        this.value = value;
        this.extra1 = extra1;
    }

    public String getTitle() {
        return title;
    }

    public String getPublished() {
        return published;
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
