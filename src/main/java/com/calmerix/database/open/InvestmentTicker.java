/*
 * Maps one investment ticker entry from JSON with Jackson: an id, a title, an artist, images and
 * investment data. The class annotation makes Jackson skip JSON properties that have no matching
 * field or setter. The investment_data name matches its JSON key through the getter and setter
 * names.
 */
package com.calmerix.database.open;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)

public class InvestmentTicker {

    int id;
    String title;
    TickerArtist artist;
    TickerImage images;
    InvestmentData investment_data;



    public TickerArtist getArtist() {
        return artist;
    }

    public void setArtist(TickerArtist artist) {
        this.artist = artist;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the numeric id as a decimal string, so an id of 42 gives "42".
     */
    public String getSongId() {
        return id + "";
    }

    public InvestmentData getInvestment_data() {
        return investment_data;
    }

    public void setInvestment_data(InvestmentData investment_data) {
        this.investment_data = investment_data;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public TickerImage getImages() {
        return images;
    }

    public void setImages(TickerImage images) {
        this.images = images;
    }
}
