/*
 * Binds a list of chat and POI events to rows of a chat list, reusing each inflated row through a
 * ViewHolder kept in the view's tag. getView resets the text colors and then passes the row to
 * populateChatEvent or populatePoiEvent according to the event's runtime type. Those methods
 * choose whose photo and name to show, the time text, and which POI views are visible. The friend,
 * which setFriend can replace, and the user's own photo, read once in the constructor, serve every
 * row. One map screenshot is kept for the friend's last POI event, so rebinding that row does not
 * reload it.
 */
package com.brirefen.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirefen.android.R;
import com.brirefen.android.model.ChatEvent;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.Event;
import com.brirefen.android.model.PoiEvent;
import com.brirefen.android.utils.UiUtils;
import com.brirefen.android.widget.utils.Settings;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Formatter;
import java.util.List;

/**
 * Only ChatEvent and PoiEvent items get their row filled; other Event subtypes only have their
 * name and message colors reset.
 */
public class PersonChatAdapter<T extends Event> extends ArrayAdapter<T> {

    private String youText;
    private int darkGreyColor;
    private String resendText;
    private String sendingText;
    private int lightGreyText;
    /**
     * Cached map screenshot, paired with poiMapEvent, the event it was loaded from; showPoiMap
     * compares their ids to decide whether to reload.
     */
    private Bitmap poiMap;
    private PoiEvent poiMapEvent;
    /**
     * Supplies the name and photo for incoming rows and the last POI event that showPoiMap checks,
     * so it must be non-null before such rows are bound.
     */
    private Echo friend;
    private Bitmap myPhoto;
    private String suggestMessageFormat;
    private String acceptMessageFormat;

    public PersonChatAdapter(Context context, List<T> events, Echo echo) {
        super(context, R.layout.chat_list_item, events);

        this.friend = echo;
        this.youText = context.getString(R.string.chat_you);
        this.sendingText = context.getString(R.string.chat_sending);
        this.resendText = context.getString(R.string.chat_resend);
        this.suggestMessageFormat = context.getString(R.string.chat_poi_suggest_message);
        this.acceptMessageFormat = context.getString(R.string.chat_poi_accept_message);

        this.darkGreyColor = context.getResources().getColor(R.color.dark_grey_text);
        this.lightGreyText = context.getResources().getColor(R.color.light_grey_text);

        // The user's photo is read from a file URI built from Settings.MY_PHOTO_URI; a missing or
        // unreadable file is only logged and myPhoto stays null, so outgoing rows show no photo.
        try {
            myPhoto = MediaStore.Images.Media.getBitmap(context.getContentResolver(),
                    Uri.parse("file://" + Settings.MY_PHOTO_URI));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setFriend(Echo friend) {
        this.friend = friend;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is no recycled view; its child views are looked up
        // once and stored as a ViewHolder tag, so the cast below holds for every view made here.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.chat_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.photo = (ImageView) convertView.findViewById(R.id.photo);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.arrowRoute = (ImageView) convertView.findViewById(R.id.arrow_route);
            holder.poiIcon = (ImageView) convertView.findViewById(R.id.poi_icon);
            holder.message = (TextView) convertView.findViewById(R.id.message);
            holder.poiMap = (ImageView) convertView.findViewById(R.id.poi_map);
            convertView.setTag(holder);
        }

        Event event = getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Colors are reset on every bind because a recycled row may still be light grey from a
        // failed message.
        holder.name.setTextColor(darkGreyColor);
        holder.message.setTextColor(darkGreyColor);

        if (event instanceof ChatEvent) {
            populateChatEvent(event, holder);
        } else if (event instanceof PoiEvent) {
            populatePoiEvent(event, holder);
        }

        return convertView;
    }

    private void populateChatEvent(Event event, ViewHolder holder) {
        ChatEvent chatEvent = (ChatEvent) event;
        // A recycled row may have been a POI row, so its route arrow, icon and map are hidden
        // again.
        holder.arrowRoute.setVisibility(View.GONE);
        holder.poiIcon.setVisibility(View.GONE);
        holder.poiMap.setVisibility(View.GONE);
        holder.message.setText(chatEvent.getMessage());

        // Network status is checked before direction: "pending" shows as the user's own message
        // with the sending text. Any status other than "OK" or "local" counts as a failed send and
        // is shown with the alert icon, the resend text and grey text. Only "OK" and "local" reach
        // the direction checks, so a status of "failed" gives the alert row whatever the message
        // type. The status must be non-null.
        if (chatEvent.getNetworkStatus().equals("pending")) {
            setUserPhotoAndName(holder);
            holder.name.setText(youText);
            holder.time.setText(sendingText);
        } else if (!chatEvent.getNetworkStatus().equals("OK") && !chatEvent.getNetworkStatus().equals("local")) {
            holder.name.setText(youText);
            holder.name.setTextColor(lightGreyText);
            holder.photo.setImageResource(R.drawable.ic_alert);
            holder.time.setText(resendText);
            holder.message.setTextColor(lightGreyText);
        } else if (chatEvent.getMessageType().equals("inChat")) {
            setFriendPhotoAndName(holder);
            holder.time.setText(UiUtils.getDisplayTime(event.getDateCreated()));
        } else if (chatEvent.getMessageType().endsWith("outChat")) {
            setUserPhotoAndName(holder);
            holder.time.setText(UiUtils.getDisplayTime(event.getDateCreated()));
        }
    }

    private void populatePoiEvent(Event event, ViewHolder holder) {
        PoiEvent poiEvent = (PoiEvent) event;
        holder.time.setText(UiUtils.getDisplayTime(event.getDateCreated()));
        holder.arrowRoute.setVisibility(View.VISIBLE);
        holder.poiIcon.setVisibility(View.VISIBLE);

        // The in or out prefix of the type chooses whose photo and name appear. Suggest or Accept
        // chooses the message format and whether the map may show, since only Accept rows call
        // showPoiMap.
        String messageFormat = "";
        if (poiEvent.getMessageType().equals("inSuggest")) {
            setFriendPhotoAndName(holder);
            messageFormat = suggestMessageFormat;

            holder.poiMap.setVisibility(View.GONE);
        } else if (poiEvent.getMessageType().equals("inAccept")) {
            setFriendPhotoAndName(holder);
            messageFormat = acceptMessageFormat;

            showPoiMap(poiEvent, holder);
        } else if (poiEvent.getMessageType().equals("outSuggest")) {
            setUserPhotoAndName(holder);
            messageFormat = suggestMessageFormat;

            holder.poiMap.setVisibility(View.GONE);
        } else if (poiEvent.getMessageType().equals("outAccept")) {
            setUserPhotoAndName(holder);
            messageFormat = acceptMessageFormat;

            showPoiMap(poiEvent, holder);
        }

        // The name is HTML-escaped because the result goes through Html.fromHtml. For example,
        // "A&B" becomes "A&amp;B" and displays as "A&B".
        String formattedMessage = new Formatter().format(messageFormat, htmlEncode(poiEvent.getName())).toString();
        // The formatted line is set first; when the event also carries a message, the text is
        // replaced by that line followed by a <br/> break and the escaped message.
        holder.message.setText(Html.fromHtml(formattedMessage));
        if (poiEvent.getMessage() != null) {
            holder.message.setText(Html.fromHtml(formattedMessage + "<br/>" + htmlEncode(poiEvent.getMessage())));
        }

        holder.poiIcon.setImageResource(poiEvent.getIconResource());
    }

    /**
     * Passes null through unchanged, so a missing name or message is not handed to
     * TextUtils.htmlEncode.
     */
    private static String htmlEncode(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    private void setFriendPhotoAndName(ViewHolder holder) {
        holder.name.setText(friend.getFirstName());
        holder.photo.setImageBitmap(friend.getPhoto());
    }

    private void setUserPhotoAndName(ViewHolder holder) {
        holder.name.setText(youText);
        holder.photo.setImageBitmap(myPhoto);
    }

    /**
     * Only the event whose id matches the friend's last POI event shows the map. Other rows hide
     * the map view.
     */
    private void showPoiMap(PoiEvent poiEvent, ViewHolder holder) {
        // A row matches when the friend has a last POI event whose id equals this event's id; a
        // missing last event hides the map.
        boolean isLastAcceptedPoi = friend.getLastPoiEvent() != null && friend.getLastPoiEvent().getId() == poiEvent.getId();
        if (isLastAcceptedPoi) {
            // Loaded for the current last POI event and then kept in this adapter. Later matching
            // rows reuse the same bitmap.
            if (poiMap == null || poiMapEvent == null || poiMapEvent.getId() != poiEvent.getId()) {
                poiMap = poiEvent.loadMapScreenShot();
                poiMapEvent = poiEvent;
            }

            holder.poiMap.setVisibility(View.VISIBLE);
            holder.poiMap.setImageBitmap(poiMap);
        } else {
            holder.poiMap.setVisibility(View.GONE);
        }
    }

    static class ViewHolder {
        ImageView photo;
        TextView name;
        TextView time;
        ImageView arrowRoute;
        ImageView poiIcon;
        TextView message;
        ImageView poiMap;
    }
}
