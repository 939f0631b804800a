/*
 * Jackson-mapped image entry holding a single string under "normal" and ignoring any other JSON
 * properties.
 */
package com.calmerix.database.open;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TickerImage {

    String normal;

    public String getNormal() {
        return normal;
    }

    public void setNormal(String normal) {
        this.normal = normal;
    }
}
