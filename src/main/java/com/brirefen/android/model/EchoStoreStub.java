/*
 * Serves fixed sample chat and POI events in place of stored ones by overriding the two EchoStore
 * queries. The echoId argument is ignored, so every echo gets the same data. Each call builds a
 * fresh list with timestamps computed from the current clock, so the sample events stay recent
 * relative to the moment they are fetched.
 */
package com.brirefen.android.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EchoStoreStub extends EchoStore {

    /**
     * Passes the context straight to EchoStore; the stub keeps no state of its own.
     */
    public EchoStoreStub(Context c) {
        super(c);
    }

    /**
     * Returns four chats, two incoming and two outgoing, in insertion order rather than date
     * order: seven days ago, now, ten hours ago, twenty-one minutes ago.
     */
    @Override
    public List<ChatEvent> getChatEvents(long echoId){
        List<ChatEvent> chatEvents = new ArrayList<ChatEvent>();
        
        ChatEvent chatEvent2 = new ChatEvent();
        chatEvent2.setMessageType("inChat");
        // 86400000*7 is 604,800,000 ms, seven days, and still fits in int arithmetic before it is
        // subtracted from the long clock value.
        chatEvent2.setDateCreated(System.currentTimeMillis() - 86400000*7);
        chatEvent2.setMessage("Bla bla bla bla bla");
        chatEvents.add(chatEvent2);

        ChatEvent chatEvent = new ChatEvent();
        chatEvent.setMessageType("outChat");
        chatEvent.setDateCreated((new Date()).getTime());
        chatEvent.setMessage("Dude I'm not sure I can make it. I'm really sorry, I've been invited to Lily's");
        chatEvents.add(chatEvent);
        
        
        ChatEvent chatEvent3 = new ChatEvent();
        chatEvent3.setMessageType("outChat");
        chatEvent3.setDateCreated(System.currentTimeMillis() - 3600000*10);
        chatEvent3.setMessage("At Panasonic's press event here at CES 2012, the company announced and briefly showed off a device it called a Skype tablet");
        chatEvents.add(chatEvent3);
        
        ChatEvent chatEvent4 = new ChatEvent();
        chatEvent4.setMessageType("inChat");
        // 21*60*1000 gives 1,260,000 ms, so this chat is dated twenty-one minutes back.
        chatEvent4.setDateCreated(System.currentTimeMillis() - 21*60*1000);
        chatEvent4.setMessage("Google, joining forces with CERN, The LEGO Group, National Geographic and Scientific American");
        chatEvents.add(chatEvent4);
        
        return chatEvents;
    }
    
    /**
     * Returns one POI event for each of inSuggest, inAccept, outSuggest and outAccept, dated six
     * days, ten hours, one minute and zero ago, each with a name, address, place category and
     * coordinates.
     */
    @Override
    public List<PoiEvent> getPoiEvents(long echoId) {
        List<PoiEvent> poiEvents = new ArrayList<PoiEvent>();
        
        PoiEvent gpsEvent5 = new PoiEvent();
        gpsEvent5.setMessageType("inSuggest");
        gpsEvent5.setName("Byron");
        gpsEvent5.setLocationAddress("14 Miranonte Ave");
        gpsEvent5.setDateCreated(System.currentTimeMillis() - 86400000*6);
        gpsEvent5.setMeetingPlaceType("Coffee");
        gpsEvent5.setLatitude(32.605);
        gpsEvent5.setLongitude(-103.150);
        poiEvents.add(gpsEvent5);
        
        PoiEvent gpsEvent4 = new PoiEvent();
        gpsEvent4.setMessageType("inAccept");
        gpsEvent4.setName("Mos Eisley");
        gpsEvent4.setLocationAddress("4476 Grant Road");
        gpsEvent4.setDateCreated(System.currentTimeMillis() - 3600000*10);
        gpsEvent4.setMeetingPlaceType("Food");
        gpsEvent4.setLatitude(32.605);
        gpsEvent4.setLongitude(-105.150);
        poiEvents.add(gpsEvent4);

        PoiEvent gpsEvent3 = new PoiEvent();
        gpsEvent3.setMessageType("outSuggest");
        gpsEvent3.setName("Starbucks");
        gpsEvent3.setLocationAddress("100 Somerset blvd");
        gpsEvent3.setDateCreated(System.currentTimeMillis() - 60000);
        gpsEvent3.setMeetingPlaceType("Food");
        gpsEvent3.setLatitude(42.605);
        gpsEvent3.setLongitude(-83.150);
        poiEvents.add(gpsEvent3);
        
        PoiEvent gpsEvent7 = new PoiEvent();
        gpsEvent7.setMessageType("outAccept");
        gpsEvent7.setName("ITCafe");
        gpsEvent7.setLocationAddress("1337 Kharkov city");
        gpsEvent7.setDateCreated(System.currentTimeMillis());
        gpsEvent7.setMeetingPlaceType("Drinks");
        gpsEvent7.setLatitude(32.0);
        gpsEvent7.setLongitude(-104.150);
        poiEvents.add(gpsEvent7);
        return poiEvents;
    }
    

}
