package com.calmerix.database;

/**
 * A popup pushed to the user through the realtime database (e.g. a completed challenge): its id
 * there, a title, up to three paragraphs, an image URL and the coins and level it mentions.
 * Every value is kept as text.
 */
public class Popup {

    private String id;
    private String title;
    private String firstParagraph;
    private String secondParagraph;
    private String thirdParagraph;
    private String image;
    private String coins;
    private String level;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFirstParagraph() {
        return firstParagraph;
    }

    public void setFirstParagraph(String firstParagraph) {
        this.firstParagraph = firstParagraph;
    }

    public String getSecondParagraph() {
        return secondParagraph;
    }

    public void setSecondParagraph(String secondParagraph) {
        this.secondParagraph = secondParagraph;
    }

    public String getThirdParagraph() {
        return thirdParagraph;
    }

    public void setThirdParagraph(String thirdParagraph) {
        this.thirdParagraph = thirdParagraph;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
