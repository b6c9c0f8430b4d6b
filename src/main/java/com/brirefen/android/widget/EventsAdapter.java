/*
 * Renders EchoEventHolder rows, each pairing an echo with one event, into list rows whose
 * indicator color, icon, time, buttons and HTML description depend on the event's type and message
 * type. The constructor loads the message formats into static fields, and the static
 * getDescription reads them, so a constructor must run before any description is built; each new
 * adapter overwrites them for all adapters. getView reads the edit-mode echo id that callers set
 * through setEditModeEchoId before calling notifyDataSetChanged, which also shows or hides the
 * footer by item count. deleteRow animates an on-screen row away and drops its item when the
 * animation ends.
 */
package com.brirefen.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirefen.android.R;
import com.brirefen.android.model.ChatEvent;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.EchoEventHolder;
import com.brirefen.android.model.Event;
import com.brirefen.android.model.LocationEvent;
import com.brirefen.android.model.PoiEvent;
import com.brirefen.android.utils.UiUtils;

import java.util.Formatter;
import java.util.List;

public abstract class EventsAdapter extends ArrayAdapter<EchoEventHolder> {

	/**
	 * The same list handed to ArrayAdapter, so removeItem and deleteRow change the rows the
	 * adapter serves without going through ArrayAdapter's remove().
	 */
	private List<EchoEventHolder> echoes;

	private static String chatFormat;
	private static String inRequestLocationFormat;
	private static String waitingResponseFormat;
	private static String shareLocationFormat;
	protected static String autoShareLocationFormat;
	private static String meetInSuggetFormat;
	private static String meetInAcceptFormat;
	private static String meetOutSuggestFormat;
	private static String meetOutAcceptFormat;
	private static String liveInRequestFormat;
	private static String liveInConfirmFormat;
	private static String liveInStopFormat;
	private static String liveReconnecting;
	private static String liveOutConfirmFormat;
	
	private View footerView;
	private View.OnClickListener buttonsListener;
	private int newEventColor;
	private int liveEventColor;
	
	/**
	 * -1 means no row is in edit mode; getView compares it with each event's echo id, so every row
	 * of that echo switches together.
	 */
	private long editModeEchoId = -1;
	private View editModeView = null;
	
	/**
	 * Passed to UiUtils.getDisplayTime in getTimeText, so a change shows only in rows bound after
	 * it.
	 */
	private boolean showSeconds;

	public EventsAdapter(Context context, List<EchoEventHolder> echoes) {
		super(context, R.layout.events_list_item, echoes);
		this.echoes = echoes;
		newEventColor = context.getResources().getColor(R.color.new_event);
		liveEventColor = context.getResources().getColor(R.color.live_event);
		shareLocationFormat = context.getString(R.string.event_share_location);
		autoShareLocationFormat = context.getString(R.string.event_share_location);
		inRequestLocationFormat = context.getString(R.string.event_in_request_location);
		meetInSuggetFormat = context.getString(R.string.event_meet_in_suggest);
		meetInAcceptFormat = context.getString(R.string.event_meet_in_accept);
		meetOutSuggestFormat = context.getString(R.string.event_meet_out_suggest);
		meetOutAcceptFormat = context.getString(R.string.event_meet_out_accept);
		chatFormat = context.getString(R.string.event_out_chat);
		waitingResponseFormat = context.getString(R.string.inbox_waiting_response);
		liveInRequestFormat = context.getString(R.string.live_in_request);
		liveInConfirmFormat = context.getString(R.string.live_in_confirm);
		liveOutConfirmFormat = context.getString(R.string.live_out_confirm);
		liveInStopFormat = context.getString(R.string.live_in_stopped);
		liveReconnecting = context.getString(R.string.live_reconnecting);
	}

	public void setFooterView(View footerView) {
		this.footerView = footerView;
	}

	/**
	 * Attached only when a row is inflated, so it must be set before rows are first built. The
	 * delete button's tag is the row position and the reply button's tag is its EchoEventHolder,
	 * which lets one listener tell them apart.
	 */
	public void setButtonsListener(View.OnClickListener buttonsListener) {
		this.buttonsListener = buttonsListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled view is reused only when its row still has a height
		int actualHeight = 0;
		// The cast assumes every recycled view was inflated here and carries a ViewHolder tag.
		if (convertView != null) {
			actualHeight = ((ViewHolder) convertView.getTag()).row.getLayoutParams().height;
		}

		if (actualHeight == 0) {

			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.events_list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.row = convertView.findViewById(R.id.row);
			holder.messageIndicator = (ImageView) convertView.findViewById(R.id.message_indicator);
			holder.photoView = (ImageView) convertView.findViewById(R.id.photo);
			holder.deleteBtn = (TextView) convertView.findViewById(R.id.delete_btn);
			if (buttonsListener != null) {
				holder.deleteBtn.setOnClickListener(buttonsListener);
			}
			holder.detailsButton = (ImageView) convertView.findViewById(R.id.details_btn);
			holder.replyBtn = (TextView) convertView.findViewById(R.id.reply_btn);
			if (buttonsListener != null) {
				holder.replyBtn.setOnClickListener(buttonsListener);
			}
			holder.autoechoView = (ImageView) convertView.findViewById(R.id.autoecho_indicator);
			holder.textContainer = convertView.findViewById(R.id.text_container);
			holder.descriptionView = (TruncateNameTextView) convertView.findViewById(R.id.description);
			holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);

			convertView.setTag(holder);
		}

		Echo echo = getItem(position).echo;
		Event event = getItem(position).event;

		// A holder without an event still takes a list slot but shows nothing, because the view is
		// returned GONE.
		if (event == null) {
			convertView.setVisibility(View.GONE);

		} else {

			ViewHolder holder = (ViewHolder) convertView.getTag();
			convertView.setVisibility(View.VISIBLE);

			// The description depends on the view's width, which is zero before layout, so the
			// listener rebuilds it once the view is laid out.
			holder.descriptionView.setListener(new DescriptionOnLayoutListener(echo, event));
			setBackgroundColor(convertView, position);

			// The live color wins over the new-event color. The cast relies on type 1 always being
			// a LocationEvent, and an outgoing stopped live session falls through to the new or
			// transparent color.
			if (event.getEventType() == 1 && ((LocationEvent) event).isLive()
					&& !event.getMessageType().equals("outStoppedLive")) {
				holder.messageIndicator.setBackgroundColor(liveEventColor);
			} else if (event.isNew()) {
				holder.messageIndicator.setBackgroundColor(newEventColor);
			} else {
				holder.messageIndicator.setBackgroundColor(Color.parseColor("#00000000"));
			}

			// In edit mode the delete button takes the place of the photo and details, and its tag
			// is the position that the buttons listener receives.
			if (editModeEchoId == event.getEchoId()) {
				holder.photoView.setVisibility(View.INVISIBLE);
				holder.detailsButton.setVisibility(View.INVISIBLE);
				holder.deleteBtn.setVisibility(View.VISIBLE);
				holder.deleteBtn.setTag(position);
			} else {
				holder.photoView.setVisibility(View.VISIBLE);
				holder.detailsButton.setVisibility(View.VISIBLE);
				holder.deleteBtn.setVisibility(View.INVISIBLE);
				holder.photoView.setImageBitmap(echo.getPhoto());
			}

			// Incoming location requests get a reply label and incoming live requests an accept
			// label; both cases put the whole EchoEventHolder on the button.
			if (event.getMessageType().equals("inRequestLocation")) {
				showReplyButton(holder, getItem(position), R.string.inbox_reply_btn);
			} else if (event.getMessageType().equals("inRequestLive")) {
				showReplyButton(holder, getItem(position), R.string.inbox_accept_live_btn);
			} else {
				hideReplyButton(holder);
			}

			// The favourite indicator is hidden in edit mode, so it never shows beside the delete
			// button.
			if (echo.isFavorite() && editModeEchoId != event.getEchoId()) {
				holder.autoechoView.setVisibility(View.VISIBLE);
			} else {
				holder.autoechoView.setVisibility(View.INVISIBLE);
			}

			holder.descriptionView.setText(Html.fromHtml(getDescription(echo, event, holder.descriptionView)));
			holder.iconView.setImageResource(getIconResource(echo, event));
			holder.timeView.setText(getTimeText(echo, event));
		}

		return convertView;
	}
	
	public void setEditModeEchoId(long editModeEchoId) {
		this.editModeEchoId = editModeEchoId;
	}
	
	public long getEditModeEchoId() {
		return editModeEchoId;
	}
	
	public View getEditModeView() {
		return editModeView;
	}
	
	public void setEditModeView(View editModeView) {
		this.editModeView = editModeView;
	}
	
	public boolean isInEditMode(long echoId) {
		return editModeEchoId == echoId;
	}
	
	public void setShowSeconds(boolean showSeconds) {
		this.showSeconds = showSeconds;
	}
	
	/**
	 * Removes without notifying, so the caller must call notifyDataSetChanged afterwards.
	 */
	public void removeItem(int position) {
		echoes.remove(position);
	}
	
	/**
	 * Nothing is animated or removed when the position is off screen. The item is captured now and
	 * removed by object rather than by position once the 600 ms animation ends.
	 */
	public void deleteRow(final ListView listView, final int position) {

		final int wantedChild = position - listView.getFirstVisiblePosition();
		// Say, first visible position is 8, you want position 10, wantedChild
		// will now be 2
		// So that means your view is child #2 in the ViewGroup:
		if (wantedChild >= 0 && wantedChild < listView.getChildCount()) {
			View row = listView.getChildAt(wantedChild).findViewById(R.id.row);
			final EchoEventHolder item = getItem(position);
			Animation anim = new DeleteRowAnimation(0, -row.getWidth(), row.getHeight(), 0, row);
			anim.setFillAfter(true);
			anim.setDuration(600);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Removes the row's item, which a refresh during the 600 ms run (a stopped live
					// session, new messages) may already have dropped or moved.
					echoes.remove(item);
					notifyDataSetChanged();
				}
			});
			row.startAnimation(anim);
		}
	}

	/**
	 * Every data change also updates the footer: it is hidden for an empty list and shown
	 * otherwise.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (getCount() == 0) {
			hideFooter();
		} else {
			showFooter();
		}
	}

	protected void setBackgroundColor(View convertView, int position) {
		// Position 0 takes the even selector and 1 the odd one, so the stripes follow list
		// position rather than the item.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.event_item_even_selector);
		} else {
			convertView.setBackgroundResource(R.drawable.event_item_odd_selector);
		}
	}

	/**
	 * Type 1 uses the plain location icon unless the event is live, type 2 the icon the PoiEvent
	 * supplies and type 3 the chat icon; any other type keeps the location default.
	 */
	protected int getIconResource(Echo echo, Event event) {
		int imageResource = R.drawable.ic_location;
		switch (event.getEventType()) {
			case 1:
				LocationEvent locationEvent = (LocationEvent) event;
				if (locationEvent.isLive()) {
					imageResource = R.drawable.ic_location_live_solid;
				}
				break;
			case 2:
				PoiEvent poiEvent = (PoiEvent) event;
				imageResource = poiEvent.getIconResource();
				break;
			case 3:
				imageResource = R.drawable.ic_chat;
				break;
		}
		return imageResource;
	}

	protected String getTimeText(Echo echo, Event event) {
		return UiUtils.getDisplayTime(event.getDateCreated(), false, showSeconds);
	}

	private void hideFooter() {
		// Only GONE and VISIBLE are toggled, so both methods leave a footer set INVISIBLE
		// elsewhere as it is.
		if (footerView != null && footerView.getVisibility() == View.VISIBLE) {
			footerView.setVisibility(View.GONE);
		}
	}

	private void showFooter() {
		if (footerView != null && footerView.getVisibility() == View.GONE) {
			footerView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The text container is anchored left of the reply button, so the text stops where the button
	 * starts. hideReplyButton re-anchors it to the details button, and because addRule replaces
	 * the previous LEFT_OF anchor, a recycled row can switch either way.
	 */
	private void showReplyButton(ViewHolder holder, EchoEventHolder eventHolder, int replyResId) {
		holder.replyBtn.setVisibility(View.VISIBLE);
		holder.replyBtn.setTag(eventHolder);
		holder.detailsButton.setVisibility(View.GONE);
		holder.replyBtn.setText(replyResId);

		RelativeLayout.LayoutParams textContainerLp = (RelativeLayout.LayoutParams) holder.textContainer.getLayoutParams();
		textContainerLp.addRule(RelativeLayout.LEFT_OF, holder.replyBtn.getId());
	}
	
	
	private void hideReplyButton(ViewHolder holder) {
		holder.replyBtn.setVisibility(View.GONE);
		holder.detailsButton.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams textContainerLp = (RelativeLayout.LayoutParams) holder.textContainer.getLayoutParams();
		textContainerLp.addRule(RelativeLayout.LEFT_OF, holder.detailsButton.getId());
	}

	/**
	 * Picks a format by event type and message type and fills it with a user name and a comment,
	 * which is an address, remaining time, place name or chat text. For multi-line results it
	 * shortens the name so the first line fits the view's width. When no format matches, it
	 * returns the bare full name.
	 */
	private static String getDescription(Echo echo, Event event, TextView descriptionView) {
		final String emptyStr = "";
		String description = null;

		String username = echo.getFullName();

		String eventComment = emptyStr;

		String messageType = event.getMessageType();

		switch (event.getEventType()) {

			case 1:

				LocationEvent locationEvent = (LocationEvent) event;

				if (messageType.equals("inRequestLocation")) {

					description = inRequestLocationFormat;

				} else if (messageType.equals("outRequestLocation") || messageType.equals("outRequestLive")) {

					description = waitingResponseFormat;

				} else if (messageType.equals("inRequestLive")) {

					description = liveInRequestFormat;

					// Converts minutes to milliseconds: a 5 minute timeout gives 300000 ms for
					// UiUtils.getRemainingTime.
					long activeTimeout = locationEvent.getLiveSessionTimeoutMins() * 60 * 1000L;
					eventComment = UiUtils.getRemainingTime(activeTimeout, true, emptyStr);

				} else if (locationEvent.isActiveLive() && locationEvent.isLiveLocationExpired()) {
					
					description = liveReconnecting;

				} else if (messageType.equals("inStoppedLive")) {

					description = liveInStopFormat;

				} else if (event.isNew() && messageType.equals("inConfirmLive")) {

					description = liveInConfirmFormat;

				} else if (TextUtils.isEmpty(locationEvent.getVisibleLocation().getAddress()) && messageType.equals("outConfirmLive")) {

					description = liveOutConfirmFormat;

				} else if (!TextUtils.isEmpty(locationEvent.getVisibleLocation().getAddress())) {

					description = shareLocationFormat;
					eventComment = locationEvent.getVisibleLocation().getAddress();

					if (echo.isFavorite()) {
						description = autoShareLocationFormat;
					}

				}
				break;

			case 2:

				if (messageType.equals("inSuggest")) {

					description = meetInSuggetFormat;
					eventComment = ((PoiEvent) event).getName();

				} else if (messageType.equals("inAccept")) {

					description = meetInAcceptFormat;
					eventComment = ((PoiEvent) event).getName();

				} else if (messageType.equals("outSuggest")) {

					// Outgoing suggestions swap the arguments: the place name fills the user name
					// slot and the echo's name fills the comment slot.
					description = meetOutSuggestFormat;
					username = ((PoiEvent) event).getName();
					eventComment = echo.getFullName();

				} else if (messageType.equals("outAccept")) {

					description = meetOutAcceptFormat;
					eventComment = ((PoiEvent) event).getName();

				}

				break;

			case 3:

				if (messageType.equals("inChat")) {

					description = chatFormat;
					eventComment = ((ChatEvent) event).getMessage();

				}
				break;

		}

		if (description == null) {

			description = echo.getFullName();

		} else {

			String messageFormat = description;
			// A Formatter created without a destination writes to its own StringBuilder, so
			// toString() returns just this text.
			description = new Formatter().format(messageFormat, username, eventComment).toString();

			String descriptionHtml[] = description.split("<br/>");

			// Check name length and truncate if needed
			if (descriptionHtml.length > 1) {

				String line1 = Html.fromHtml(descriptionHtml[0]).toString();
				// breakText counts how many characters of the first line fit in the view's width.
				// Example: a 10-character name, a 30-character first line and 25 fitting
				// characters give an overflow of 5 and a 5-character name. Before layout the width
				// is 0, so nothing fits, the new length is -20 and the name stays whole.
				int charCount = descriptionView.getPaint().breakText(line1, true, descriptionView.getWidth(), null);

				if (line1.length() > charCount) { // line1 overflow exists
					int numberOfCharsInName = echo.getFullName().length();
					int line1Overflow = line1.length() - charCount;
					int numberOfCharsInNewName = numberOfCharsInName - line1Overflow;

					// An outgoing suggestion's first line holds the place, not the name, so it is kept
					// untruncated.
					if (numberOfCharsInNewName > 0 && !(event.getEventType() == 2 && messageType.equals("outSuggest"))) {

						String truncatedName = echo.getTruncatedFullName(numberOfCharsInNewName);
						description = new Formatter().format(messageFormat, truncatedName, eventComment).toString();
					}
				}
			}

		}

		return description;
	}

	/**
	 * Holds views found once at inflation and kept as the row's tag, so binding a recycled row
	 * needs no findViewById calls.
	 */
	static class ViewHolder {
		ImageView messageIndicator;
		ImageView photoView;
		TextView deleteBtn;
		ImageView detailsButton;
		TextView replyBtn;
		ImageView autoechoView;

		View row;
		View textContainer;
		TruncateNameTextView descriptionView;
		ImageView iconView;
		TextView timeView;

	}

	/**
	 * Keeps the echo and event a row was bound with. On layout it rebuilds the description against
	 * the laid-out width and sets the text only when it differs, so a layout with unchanged text
	 * does not set it again.
	 */
	private static class DescriptionOnLayoutListener implements TruncateNameTextView.LayoutListener {

		private Echo echo;
		private Event event;

		private DescriptionOnLayoutListener(Echo echo, Event event) {
			this.echo = echo;
			this.event = event;
		}

		@Override
		public void onLayout(TextView view) {
			Spanned description = Html.fromHtml(getDescription(echo, event, view));
			if (!TextUtils.equals(description.toString(), view.getText().toString())) {
				view.setText(description);
			}
		}
	}

}
