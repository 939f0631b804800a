/*
 * Plain holder for a code and a link string, each read by Gson from the JSON key in its
 * annotation, so the key unique_link lands in uniqueLink.
 */
package com.calmerix.database;

import com.google.gson.annotations.SerializedName;

public class UserUniqueLink {

    @SerializedName("code")
    private String code;

    @SerializedName("unique_link")
    private String uniqueLink;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUniqueLink() {
        return uniqueLink;
    }

    public void setUniqueLink(String uniqueLink) {
        this.uniqueLink = uniqueLink;
    }
}
