package com.calmerix.database;

import com.google.gson.annotations.SerializedName;

/**
 * The coins a user may invest in a song: from min to max, in multiples of step above min. All
 * zero means investing is not possible.
 */
public class InvestmentLimit {

    @SerializedName("min")
    private int min;

    @SerializedName("max")
    private int max;

    @SerializedName("step")
    private int step;

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }
}
