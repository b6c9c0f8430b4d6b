/*
 * Supplies shared comparators that order events by creation time, oldest first or newest first,
 * each created on first request.
 */
package com.brirefen.android.widget.utils;

import com.brirefen.android.model.Event;

import java.util.Comparator;

public class EventComparators {

    private static DateComparator dateComparator;
    private static ReverseDateComparator reverseDateComparator;

    public static DateComparator getDateComparator() {
        if (dateComparator == null) {
            dateComparator = new DateComparator();
        }
        return dateComparator;
    }

    public static ReverseDateComparator getReverseDateComparator() {
        if (reverseDateComparator == null) {
            reverseDateComparator = new ReverseDateComparator();
        }
        return reverseDateComparator;
    }

    public static class DateComparator implements Comparator<Event> {

        @Override
        public int compare(Event event1, Event event2) {
            // Long.compare avoids the overflow that subtracting two long times and casting the
            // result to int could cause.
            return Long.compare(event1.getDateCreated(), event2.getDateCreated());
        }
    }

    public static class ReverseDateComparator implements Comparator<Event> {

        @Override
        public int compare(Event event1, Event event2) {
            // The arguments are swapped for newest first: times 200 and 100 compare as negative,
            // so the event at 200 sorts first.
            return Long.compare(event2.getDateCreated(), event1.getDateCreated());
        }

    }
}
