package com.nornedex.positioning.data;

import java.io.Serializable;

/**
 * One place the server recommends for a scan: its id and name, how well the scan matches it, and
 * the list it comes from (HTTPComm passes the list id, e.g. "FSQ").
 */
public class Recommendation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String	locationId,
	locationName,
	listId;

	private double	score;

	public Recommendation(String locationId, String locationName, double score, String listId) {
		this.locationId		= locationId;
		this.locationName	= locationName;
		this.score			= score;
		this.listId			= listId;
	}

	public String getLocationId(){
		return locationId;
	}

	public String getListId(){
		return listId;
	}

	public String getLocationName(){
		return locationName;
	}

	public double getScore(){
		return score;
	}
}
