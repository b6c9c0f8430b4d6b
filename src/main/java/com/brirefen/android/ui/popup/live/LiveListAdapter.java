/*
 * Shows one row per echo with a live session (name, time left and a delete button) and stops that
 * session when the button is tapped. getView recycles rows through a ViewHolder stored as the view
 * tag. The delete tap goes to stopLive, which needs a current location fix. It then records an
 * outgoing event, sends a stop request, removes the echo from the adapter's list and then calls
 * the optional StopLiveListener. setStopLiveListener is separate from the constructor, so the
 * listener may be null, and callbacks only start once it is set.
 */
package com.brirefen.android.ui.popup.live;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirefen.android.R;
import com.brirefen.android.client.ServiceHelper;
import com.brirefen.android.client.StopLiveCallback;
import com.brirefen.android.location.LocationServiceHelper;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.LocationEvent;
import com.brirefen.android.utils.UiUtils;

import java.util.List;

public class LiveListAdapter extends ArrayAdapter<Echo> {

    /**
     * Called after an echo has been removed, so the adapter's count already reflects the stop.
     */
    public interface StopLiveListener {
        public void onLiveSessionStop();
    }

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        ImageView deleteButton;
        TextView name;
        TextView remainingTime;
    }

    private StopLiveListener stopLiveListener;

    public LiveListAdapter(Context context, int textViewResourceId, List<Echo> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are inflated and their holder built only for a fresh row; a recycled convertView
        // already carries its holder as tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.live_session_list_item, null);

            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.remainingTime = (TextView) convertView.findViewById(R.id.remaining_time);
            viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.delete_btn);
            convertView.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        final Echo echo = getItem(position);
        viewHolder.name.setText(echo.getFullName());

        // Assumes every listed echo has a last location event, since the remaining live time is
        // read from it.
        viewHolder.remainingTime.setText(UiUtils.getRemainingTime(echo.getLastLocationEvent()
                .getLiveRemainingTimeMillis(), false, " left"));
        // The click listener is replaced on every bind, so a recycled row's button always stops
        // the echo it now shows, not the one it showed before.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopLive(echo);
            }
        });

        return convertView;
    }

    private void stopLive(Echo echo) {
        Location myLocation = LocationServiceHelper.getInstance().getLocation();
        // Without a location fix nothing is sent or removed, so the user can tap again once a fix
        // exists.
        if (myLocation == null) {
            Toast.makeText(getContext(), R.string.toast_waiting_for_location, Toast.LENGTH_SHORT).show();
            return;
        }

        LocationEvent.createOutgoingEvent(echo, "outStoppedLive");
        ServiceHelper.getInstance().sendRequest(
                new StopLiveCallback(echo, myLocation, true));
        // Removal comes before the listener call, so a listener checking getCount sees the list
        // without this echo.
        this.remove(echo);
        if (stopLiveListener != null) {
            stopLiveListener.onLiveSessionStop();
        }
    }

    public void setStopLiveListener(StopLiveListener stopLiveListener) {
        this.stopLiveListener = stopLiveListener;
    }
}
