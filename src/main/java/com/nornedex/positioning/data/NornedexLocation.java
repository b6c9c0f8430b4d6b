package com.nornedex.positioning.data;

import org.json.JSONObject;

/**
 * One place of a location list: its name, its id and the optional "data" object the server sent
 * with it (null when there was none).
 */
public class NornedexLocation {

	private String		name,
	id;

	private JSONObject	data;

	public NornedexLocation(String name, String id, JSONObject data) {
		this.name	= name;
		this.id		= id;
		this.data	= data;
	}

	public String getName(){
		return name;
	}
}
