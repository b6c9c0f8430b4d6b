/*
 * Adds an age check to a Recommendation.
 */
package com.brirefen.android.model;

import com.nornedex.positioning.data.Recommendation;

public class EchoRecommendation extends Recommendation {

    private static final long serialVersionUID = -1471826630079817036L;

    private long EXPIRATION_TIMEOUT = 10000;

    /**
     * Creation time in milliseconds, set once when the object is built.
     */
    private long date = System.currentTimeMillis();

    public EchoRecommendation(String locationId, String locationName, double score, String id) {
        super(locationId, locationName, score, id);
    }

    /**
     * Expired once more than 10000 ms, or 10 seconds, have passed since construction.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() - date > EXPIRATION_TIMEOUT;
    }

}
