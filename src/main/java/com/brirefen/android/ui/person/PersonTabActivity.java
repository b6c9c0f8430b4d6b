package com.brirefen.android.ui.person;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.brirefen.android.EchoApp;
import com.brirefen.android.R;
import com.brirefen.android.model.Echo;
import com.brirefen.android.ui.EchoTabActivity;
import com.brirefen.android.utils.EchoCache;
import com.brirefen.android.utils.UiUtils;
import com.brirefen.android.widget.TabBar;
import com.brirefen.android.widget.TitleBar;

/**
 * Hosts one friend's Find, Chat and Meet screens as activities in a TabHost. The TabBar drives it,
 * and the activity finishes whenever the friend with echoId is no longer in EchoCache.
 */
public class PersonTabActivity extends EchoTabActivity {

	public static final String EXTRA_ECHO_ID = "echoId";
	public static final String EXTRA_START_ANIMATION = "startAnimation";
	public static final String EXTRA_FROM_INBOX = "animateInbox";
	public static final String EXTRA_EVENT_TYPE = "eventType";

	private static final String TAG_FIND = "Find";
	private static final String TAG_MEET = "Meet";
	private static final String TAG_CHAT = "Chat";

	/**
	 * These indices follow the order tabs are added in onCreate (Find, Chat, Meet), which
	 * setActiveTab and setCurrentTab also assume.
	 */
	public static final int TAB_FIND = 0;
	public static final int TAB_CHAT = 1;
	public static final int TAB_MEET = 2;

	private TabBar tabBar;
	ImageView tabIconFind;
	ImageView tabIconChat;
	ImageView tabIconMeet;

	private TabHost tabHostHidden;
	private long echoId;
	protected BroadcastReceiver checkMessagesReceiver;

	private TitleBar fakeTitle;
	private View fakeFooterContainer;
	private Bitmap inboxBitmap;

	private float oldArrowPosition;
	private View tabArrowView;
	private LinearLayout tabContainer;
	private boolean finishAnimationStarted = false;
	private boolean showCustomAnimation = true;

	private Integer selectedTabId;

	private Echo friend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_tab_activity);

		tabArrowView = findViewById(R.id.tab_arrow);

		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setupTitle(this);

		// A missing extra gives 0, and the cache lookup below decides whether the activity stays
		// open.
		echoId = getIntent().getLongExtra(EXTRA_ECHO_ID, 0);

		tabContainer = (LinearLayout) findViewById(R.id.tabs_container);
		tabHostHidden = getTabHost();

		tabBar = (TabBar) findViewById(R.id.tabbar);
		tabBar.setTabListener(new TabBar.TabListener() {

			@Override
			public void onTabChanged(View tab) {
				// Stored before switching so onRetainNonConfigurationInstance returns the tab last
				// chosen.
				selectedTabId = tab.getId();

				switch (tab.getId()) {
				case R.id.tab_find:
					setCurrentTab(0);
					break;
				case R.id.tab_chat:
					setCurrentTab(1);
					break;
				case R.id.tab_meet:
					setCurrentTab(2);
					break;
				}

			}
		});

		tabIconFind = (ImageView) tabBar.findViewById(R.id.tab_find_icon);
		tabIconChat = (ImageView) tabBar.findViewById(R.id.tab_chat_icon);
		tabIconMeet = (ImageView) tabBar.findViewById(R.id.tab_meet_icon);

		boolean startAnimation = getIntent().getBooleanExtra(EXTRA_START_ANIMATION, false);
		boolean fromInbox = getIntent().getBooleanExtra(EXTRA_FROM_INBOX, false);

		if (fromInbox) {
			inboxBitmap = UiUtils.loadInboxBitmap(this);
		}

		// After a configuration change the retained tab wins over the intent's event type.
		selectedTabId = (Integer) getLastNonConfigurationInstance();
		if (selectedTabId == null) {
			selectedTabId = R.id.tab_find;

			// Event type 1 selects Find, 2 selects Meet and 3 selects Chat. Any other value keeps
			// the Find default.
			int eventType = getIntent().getIntExtra(PersonTabActivity.EXTRA_EVENT_TYPE, 0);
			switch (eventType) {
			case 3:
				selectedTabId = R.id.tab_chat;
				break;
			case 1:
				selectedTabId = R.id.tab_find;
				break;
			case 2:
				selectedTabId = R.id.tab_meet;
				break;
			}
		}

		// find the friend
		friend = EchoCache.getInstance().getEchoById(echoId);
		// setupFavoriteButton and the tab setup below read friend, so they only run when it was
		// found.
		if (friend == null) {
			finish();
		} else {
			setupFavoriteButton();
			titleBar.hideSettingsBtn();

			setRegisterReceiver(false);

			Intent intent = new Intent(this, PersonFindActivity.class);
			intent.putExtra(EXTRA_ECHO_ID, echoId);
			intent.putExtra(EXTRA_FROM_INBOX, fromInbox);
			// The caller's extras are copied last, so they override any extra put above under the
			// same key.
			if (getIntent().getExtras() != null) {
				intent.putExtras(getIntent().getExtras());
			}
			// Only the tab shown first gets "zoomMap".
			if (selectedTabId == R.id.tab_find) {
				intent.putExtra("zoomMap", true);
			}
			// These blank views are tab indicators that are never shown, because switching happens
			// through tabBar.
			View view1 = new View(this);
			View view2 = new View(this);
			View view3 = new View(this);

			// The activity TabHost
			TabHost.TabSpec spec = tabHostHidden.newTabSpec(TAG_FIND).setIndicator(view1).setContent(intent);
			tabHostHidden.addTab(spec);

			Intent intent2 = new Intent(this, PersonChatActivity.class);
			intent2.putExtra(EXTRA_ECHO_ID, echoId);
			spec = tabHostHidden.newTabSpec(TAG_CHAT).setIndicator(view2).setContent(intent2);
			tabHostHidden.addTab(spec);

			Intent intent3 = new Intent(this, PersonMeetActivity.class);
			intent3.putExtra(EXTRA_ECHO_ID, echoId);
			intent3.putExtra(EXTRA_FROM_INBOX, fromInbox);
			if (selectedTabId == R.id.tab_meet) {
				intent3.putExtra("zoomMap", true);
			}
			spec = tabHostHidden.newTabSpec(TAG_MEET).setIndicator(view3).setContent(intent3);
			tabHostHidden.addTab(spec);

			tabBar.setCurrentTab(selectedTabId);

			fakeFooterContainer = findViewById(R.id.footer_container);

			if (inboxBitmap != null) {
				ImageView inboxInner = (ImageView) fakeFooterContainer.findViewById(R.id.inbox);
				inboxInner.setVisibility(View.VISIBLE);
				inboxInner.setImageBitmap(inboxBitmap);

				fakeFooterContainer.findViewById(R.id.my_location_btn).setVisibility(View.GONE);
				fakeFooterContainer.findViewById(R.id.add_friend_btn).setVisibility(View.GONE);
				fakeFooterContainer.findViewById(R.id.inbox_btn).setVisibility(View.GONE);
			}

			fakeTitle = (TitleBar) findViewById(R.id.fake_title);
			fakeTitle.setupTitle(this).hideBackButton();

			if (!startAnimation) {
				fakeFooterContainer.setVisibility(View.GONE);
				fakeTitle.setVisibility(View.GONE);
			} else {
				View firstInnerFooterBar = null;

				// getCurrentActivity must be the selected tab's activity for these casts to hold.
				// Chat has nothing to slide in, so that case hides the fake bars and returns
				// without removing the extras.
				switch (selectedTabId) {
				case R.id.tab_find:
					PersonFindActivity personFind = (PersonFindActivity) getCurrentActivity();
					firstInnerFooterBar = personFind.getFooterContainer();
					break;
				case R.id.tab_chat:
					fakeFooterContainer.setVisibility(View.GONE);
					fakeTitle.setVisibility(View.GONE);
					return;
				case R.id.tab_meet:
					PersonMeetActivity personMeet = (PersonMeetActivity) getCurrentActivity();
					firstInnerFooterBar = personMeet.getFooterContainer();
					break;
				}

				Animation leftOut = AnimationUtils.loadAnimation(this, R.anim.left_out);
				// Fill-after keeps each view at its end position once the animation stops.
				leftOut.setFillAfter(true);

				Animation leftIn = AnimationUtils.loadAnimation(this, R.anim.left_in);
				leftIn.setFillAfter(true);
				leftIn.setFillEnabled(true);

				this.tabBar = (TabBar) this.findViewById(R.id.tabbar);
				tabContainer.startAnimation(leftIn);
				fakeFooterContainer.startAnimation(leftOut);
				titleBar.startAnimation(leftIn);
				fakeTitle.startAnimation(leftOut);

				if (firstInnerFooterBar != null) {
					firstInnerFooterBar.bringToFront();
					firstInnerFooterBar.startAnimation(leftIn);
				}

				// When the slide-in ends, startAnimHandler hides the fake title and footer.
				UiUtils.onAnimationEnd(leftIn, startAnimHandler);

				// Dropped so a later onCreate reading this intent does not replay the entry
				// animation or reload the inbox bitmap.
				getIntent().removeExtra(EXTRA_START_ANIMATION);
				getIntent().removeExtra(EXTRA_FROM_INBOX);
			}
		}
	}

	/**
	 * Puts a favourite toggle in the title bar. Each click flips the flag and saves the friend to
	 * the echo store.
	 */
	private void setupFavoriteButton() {
		LayoutInflater inflater = getLayoutInflater();
		View contentLayout = inflater.inflate(R.layout.favorite_button, null);

		final ImageButton button = (ImageButton) contentLayout.findViewById(R.id.btn_favorite);
		button.setSelected(friend.isFavorite());
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (friend.isFavorite()) {
					friend.setFavorite(false);
					button.setSelected(false);
				} else {
					friend.setFavorite(true);
					button.setSelected(true);
				}
				EchoApp.getInstance().getEchoStore().saveEcho(friend);
			}
		});

		titleBar.setMiddleView(contentLayout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		friend = EchoCache.getInstance().getEchoById(echoId);
		if (friend == null) {
			finish();
		} else {
			// Registered on every resume and unregistered in onPause, so title and badges only
			// update while the screen is in front.
			checkMessagesReceiver = new UpdateTitleBroadcastReceiver();
			registerReceiver(checkMessagesReceiver, new IntentFilter("updateTitle"));
			titleBar.setTitleText(friend.getTruncatedFullName(15));
			titleBar.updateUnreadEvents();
			updateTabs();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (checkMessagesReceiver != null) {
			unregisterReceiver(checkMessagesReceiver);
			checkMessagesReceiver = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Further back presses are ignored while the exit animation runs.
		if (!finishAnimationStarted) {
			finishAnimationStarted = true;

			// With no echoes that have events, showCustomAnimation is cleared so finish keeps the
			// default transition.
			if (EchoCache.getInstance().getEchoesWithEvents().size() == 0) {
				showCustomAnimation = false;
				finish();
			} else {
				View secondInnerFooterBar = null;
				// Tab indices are 0 Find, 1 Chat, 2 Meet. Chat never uses the custom exit.
				switch (tabHostHidden.getCurrentTab()) {
				case 0: {
					PersonFindActivity findActivity = (PersonFindActivity) getCurrentActivity();
					secondInnerFooterBar = findActivity.getFooterContainer();
					showCustomAnimation = findActivity.showCustomAnimation();
					break;
				}
				case 1:
					showCustomAnimation = false;
					break;
				case 2: {
					PersonMeetActivity meetActivity = (PersonMeetActivity) getCurrentActivity();
					secondInnerFooterBar = meetActivity.getFooterContainer();
					showCustomAnimation = meetActivity.showCustomAnimation();
					break;
				}
				}

				if (!showCustomAnimation) {
					finish();
				} else {
					fakeTitle.setVisibility(View.VISIBLE);
					fakeFooterContainer.setVisibility(View.VISIBLE);

					Animation inAnimation = AnimationUtils.loadAnimation(this, R.anim.right_in);
					inAnimation.setFillAfter(true);

					Animation outAnimation = AnimationUtils.loadAnimation(this, R.anim.right_out);
					outAnimation.setFillAfter(true);
					outAnimation.setFillEnabled(true);

					titleBar.startAnimation(outAnimation);

					tabBar = (TabBar) this.findViewById(R.id.tabbar);
					tabContainer.startAnimation(outAnimation);
					fakeFooterContainer.startAnimation(inAnimation);

					fakeTitle.startAnimation(inAnimation);

					if (secondInnerFooterBar != null) {
						secondInnerFooterBar.startAnimation(outAnimation);
					}

					// The activity finishes only after the slide-out completes.
					UiUtils.onAnimationEnd(outAnimation, finishAnimHandler);
				}
			}
		}
	}

	/**
	 * When the views animated themselves, the window transition is set to none.
	 * showCustomAnimation starts true, so a finish from onCreate also gets no transition.
	 */
	@Override
	public void finish() {
		super.finish();

		if (showCustomAnimation) {
			overridePendingTransition(0, 0);
		}
	}

	private Handler finishAnimHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			finish();
		}
	};

	private Handler startAnimHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// clearAnimation drops the fill-after state so the hidden views no longer draw at
			// their end position.
			fakeTitle.setVisibility(View.GONE);
			fakeTitle.clearAnimation();
			fakeFooterContainer.setVisibility(View.GONE);
			fakeFooterContainer.clearAnimation();
			tabHostHidden.invalidate();
		}
	};

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Read back by getLastNonConfigurationInstance in onCreate.
		super.onRetainNonConfigurationInstance();
		return selectedTabId;
	}

	private class UpdateTitleBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			titleBar.updateUnreadEvents();
			updateTabs();
		}
	}

	public TitleBar getTitleBar() {
		return titleBar;
	}

	/**
	 * Takes a TAB_* index. Other values change nothing.
	 */
	public void setActiveTab(int tab) {
		switch (tab) {
		case 0:
			tabBar.setCurrentTab(R.id.tab_find);
			break;
		case 1:
			tabBar.setCurrentTab(R.id.tab_chat);
			break;
		case 2:
			tabBar.setCurrentTab(R.id.tab_meet);
			break;
		}
	}

	private void setCurrentTab(int tabId) {
		tabHostHidden.setCurrentTab(tabId);
		titleBar.updateUnreadEvents();
		updateTabs();

		// The arrow is centred under the tab. For example, a 480px screen gives 160px tabs, and a
		// 40px arrow on tab 2 lands at 320 + 60 = 380.
		float tabWidth = getResources().getDisplayMetrics().widthPixels / 3.0f;
		float newPos = (tabWidth * tabHostHidden.getCurrentTab()) + ((tabWidth - tabArrowView.getWidth()) / 2.0f);
		// oldArrowPosition starts at 0, so the first move animates from the left edge.
		TranslateAnimation anim = new TranslateAnimation(oldArrowPosition, newPos, 0, 0);
		anim.setDuration(100);
		anim.setFillAfter(true);
		tabArrowView.startAnimation(anim);
		oldArrowPosition = newPos;
	}

	/**
	 * Re-reads the friend and finishes if it is gone. Otherwise each tab icon shows its badged
	 * version while that kind's last event is new.
	 */
	private void updateTabs() {
		friend = EchoCache.getInstance().getEchoById(echoId);
		if (friend == null) {
			finish();
		} else {
			if (friend.getLastLocationEvent() != null && friend.getLastLocationEvent().isNew()) {
				tabIconFind.setImageResource(R.drawable.tab_find_selector_badged);
			} else {
				tabIconFind.setImageResource(R.drawable.tab_find_selector);
			}

			if (friend.getLastChatEvent() != null && friend.getLastChatEvent().isNew()) {
				tabIconChat.setImageResource(R.drawable.tab_chat_selector_badged);
			} else {
				tabIconChat.setImageResource(R.drawable.tab_chat_selector);
			}

			if (friend.getLastPoiEvent() != null && friend.getLastPoiEvent().isNew()) {
				tabIconMeet.setImageResource(R.drawable.tab_meet_selector_badged);
			} else {
				tabIconMeet.setImageResource(R.drawable.tab_meet_selector);
			}
		}
	}
}
