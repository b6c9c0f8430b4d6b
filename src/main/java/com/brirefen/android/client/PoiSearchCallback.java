/*
 * Sends a meeting-place search to the "SearchMeetingPlace" operation and turns the reply into
 * PoiEvent objects for a listener. The constructor captures the search centre, radius, the two
 * corners of the visible map, a category and free text. setParameters writes these as request
 * properties, processInBackground parses the reply's "Location_Items" list into poiEvents, and
 * processInUi hands that same list to the listener, so it needs processInBackground to have run
 * first.
 */
package com.brirefen.android.client;

import com.brirefen.android.model.PoiEvent;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class PoiSearchCallback extends WsCallbackWithPassword {
	/**
	 * Receives the parsed results, which are empty when the status was not OK and partial when
	 * parsing failed part way through the items.
	 */
	public interface PoiSearchListener {
		void onSearchComplete(List<PoiEvent> events);
	}
			
	private PoiSearchListener listener;
	private GeoPoint location;
	private GeoPoint topLeft;
	private GeoPoint bottomRight;
	private int radius;
	private String category;
	private String searchText;
	/**
	 * Filled only by processInBackground and passed to the listener as the same list object.
	 */
	private List<PoiEvent> poiEvents = new ArrayList<PoiEvent>();

	public PoiSearchCallback(PoiSearchListener listener, GeoPoint location, GeoPoint topLeft, GeoPoint bottomRight, int radius, String category, String searchText) {
		super("SearchMeetingPlace");
		this.listener = listener;
		this.location = location;
		this.topLeft = topLeft;
		this.bottomRight = bottomRight;
		this.radius = radius;
		this.category = category;
		this.searchText = searchText;
	}
	
	@Override
	public void setParameters(SoapObject object) {
		super.setParameters(object);
		// GeoPoint holds microdegrees, so dividing by 1E6 gives decimal degrees, e.g. 51500000
		// becomes "51.5".
		object.addProperty("Latitude", Double.toString((double) location.getLatitudeE6() / 1E6));
		object.addProperty("Longitude", Double.toString((double) location.getLongitudeE6() / 1E6));
		object.addProperty("Radius", radius);
		object.addProperty("TopCoordinate", Double.toString((double) topLeft.getLatitudeE6() / 1E6));
		object.addProperty("LeftCoordinate", Double.toString((double) topLeft.getLongitudeE6() / 1E6));
		object.addProperty("BottomCoordinate", Double.toString((double) bottomRight.getLatitudeE6() / 1E6));
		object.addProperty("RightCoordinate", Double.toString((double) bottomRight.getLongitudeE6() / 1E6));
		object.addProperty("MeetingPlaceType", category);
		object.addProperty("CustomSearchText", searchText);
	}
	
	@Override
	public void processInBackground() {
		if (ServerStatus.isOk(getStatus())) {
			try {
				SoapObject object = (SoapObject)getResponse().getProperty("Location_Items");
				for (int i = 0; i < object.getPropertyCount(); ++i) {
					SoapObject curObject = (SoapObject)object.getProperty(i);
					
					PoiEvent poiEvent = new PoiEvent();
					poiEvent.setMeetingPlaceMethod(getString(curObject, "MeetingPlaceMethod"));
					poiEvent.setName(getString(curObject, "Name"));
					poiEvent.setMeetingPlaceId(getString(curObject, "MeetingPlaceId"));
					poiEvent.setLatitude(getDouble(curObject, "Latitude"));
					poiEvent.setLongitude(getDouble(curObject, "Longitude"));
					// The type comes from the requested category, not from the reply item.
					poiEvent.setMeetingPlaceType(category);					
					poiEvent.setLocationAddress(getString(curObject, "Address"));
					poiEvents.add(poiEvent);
					
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
				setStatus(ServerStatus.UNEXPECTED_ERROR);
			}
		}
	}
	
	@Override
	public void processInUi() {
		super.processInUi();
		if (listener != null) {
			listener.onSearchComplete(poiEvents);
		}
	}

}
