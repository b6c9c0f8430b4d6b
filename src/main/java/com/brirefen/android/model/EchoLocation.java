/*
 * Extends Android's Location with a text address and a recommendation.
 */
package com.brirefen.android.model;

import android.location.Location;

public class EchoLocation extends Location {

    private String address;
    private EchoRecommendation recommendation;

    public EchoLocation() {
        super("");
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public EchoRecommendation getRecommendation() {
        return recommendation;
    }

    public void setRecommendation(EchoRecommendation recommendation) {
        this.recommendation = recommendation;
    }

    /**
     * Treats all-zero latitude, longitude and accuracy as no fix. A real point at 0,0 with zero
     * accuracy also counts as empty.
     */
    public boolean isEmpty() {
        return (getLatitude() == 0 && getLongitude() == 0 && getAccuracy() == 0);
    }

    /**
     * Copies the base Location fields and the address, but leaves this object's recommendation
     * unchanged.
     */
    public void set(EchoLocation location) {
        super.set(location);
        address = location.address;
    }

}
