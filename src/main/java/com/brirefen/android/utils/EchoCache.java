package com.brirefen.android.utils;

import android.text.TextUtils;

import com.brirefen.android.EchoApp;
import com.brirefen.android.R;
import com.brirefen.android.live.LiveServiceHelper;
import com.brirefen.android.model.ChatEvent;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.EchoStore;
import com.brirefen.android.model.Event;
import com.brirefen.android.model.LocationEvent;
import com.brirefen.android.model.PoiEvent;
import com.brirefen.android.ui.contacts.ContactsContentObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * EchoCache. 
 */
public class EchoCache {
	/**
	 * Single shared instance, created on the first call to getInstance.
	 */
	private static EchoCache cache;
	
	private boolean cacheLoaded;
	private final List<Echo> echoes = new ArrayList<Echo>();
	
	private final List<Integer> unusedPhotoIds = new ArrayList<Integer>();

	/**
	 * Default photos for echoes
	 */
	private static final int[] defaultPhotoIds = {R.drawable.avatar_blue_face, R.drawable.avatar_blue_logo, 
		R.drawable.avatar_red_face, R.drawable.avatar_red_logo, R.drawable.avatar_yellow_face, R.drawable.avatar_yellow_logo};
	
	/**
	 * The first call loads echoes and default photos from EchoStore before LiveServiceHelper reads
	 * the cache, so the live echoes see the loaded data. Later calls return the same instance
	 * without reloading.
	 */
	public static EchoCache getInstance() {
		if (cache == null) {
			cache = new EchoCache();
			cache.load();
			LiveServiceHelper.getInstance().updateLiveEchoesFromCache();
		}
		return cache;
	}

	/**
	 * Clear the cache. 
	 */
	public void clear() {
		cacheLoaded = false;
		synchronized (echoes) {
			echoes.clear();
		}
	}
	
	/**
	 * @return the copy of Echoes from cache 
	 */
	public List<Echo> getEchoes() {
		// Returns a new list, so adding to or removing from it does not change the cache.
		List<Echo> echoesCopy = new ArrayList<Echo>(echoes.size());
		synchronized (echoes) {
			for (Echo cachedEcho : echoes) {
				echoesCopy.add(cachedEcho.copy());				
			}
		}
		return echoesCopy;
	}
	
	/**
	 * Get Echo by the phone number from cache
	 * @param number
	 * @return the Echo object if found, null otherwise. 
	 */
	public Echo getEchoByPhoneNumber(String number) {
		synchronized (echoes) {
			for (Echo cachedEcho : echoes) {
				if (TextUtils.equals(cachedEcho.getNumber(), number)) {
					return cachedEcho.copy();
				}
			}
		}
		return null;
	}

	/**
	 * Delete the echo from cache.
	 * @param echo
	 */
	public void deleteEcho(Echo echo) {
		synchronized (echoes) {
			echoes.remove(echo);
		}
	}

	/**
	 * Delete all echoes from cache.
	 */
	public void deleteAllEchoes() {
		synchronized (echoes) {
			echoes.clear();
		}
	}
	
	/**
	 * @return the current number of unread events
	 */
	public int getUnreadEventsCount() {
		int count = 0;
		synchronized (echoes) {
			for (Echo echo : echoes) {
				count += echo.getUnreadEvents().size();
			}
		}
		return count;
	}
	
	/**
	 * @return inbox list of Echoes latest events
	 */
	public List<Echo> getEchoesWithEvents() {
		List<Echo> echoesWithEvents = new ArrayList<Echo>(echoes.size());
		synchronized(echoes) {
			for (Echo echo : echoes) {
				if (echo.getLastEvents().size() > 0) {
					echoesWithEvents.add(echo.copy());
				}
			}
		}
		return echoesWithEvents;
	}
	
	/**
	 * @return - list of echoes that have active live events
	 */
	public List<Echo> getActiveLiveEchoes() {
		List<Echo> liveEchoes = new ArrayList<Echo>(echoes.size());
		synchronized(echoes) {
			for (Echo echo : echoes) {				
				if (echo.getLastLocationEvent() != null && echo.getLastLocationEvent().isActiveLive()) {
					liveEchoes.add(echo.copy());
				}
			}
		}
		return liveEchoes;
	}
	
	/**
	 * Save echo to cache
	 * @param echo
	 */
	public void saveEcho(Echo echo) {
		// Echoes are matched by phone number. An existing entry keeps its object and takes the new
		// data. Only an echo not yet cached has its photo loaded and is added.
		synchronized (echoes) {
			for (Echo cachedEcho : echoes) {
				if (TextUtils.equals(cachedEcho.getNumber(), echo.getNumber())) {
					updateCachedEcho(cachedEcho, echo);
					return;
				}
			}
			echo.loadPhoto(false);
			echoes.add(echo);
		}
	}
	
	/**
	 * Save event to the cached echo
	 * @param event
	 */
	public void saveEvent(Event event) {
		// Only the first echo whose id matches the event is updated. An event type other than 1, 2
		// or 3 leaves it unchanged but still ends the search.
		synchronized (echoes) {
			for (Echo cachedEcho : echoes) {
				if (cachedEcho.getId() != event.getEchoId()) {
					continue;
				}
				switch (event.getEventType()) {
				case 1:
					// if we already have last location event loaded, simply update it with new info
					// to avoid creation of a new object
					if (cachedEcho.getLastLocationEvent() == null) {
						cachedEcho.setLastLocationEvent((LocationEvent)event.copy());
					} else {
						// For type 1, the new data is copied into the existing location event, so
						// anything holding that object sees the update.
						LocationEvent newEvent = (LocationEvent) event;
						newEvent.copy(cachedEcho.getLastLocationEvent());
					}
					break;
				case 2:
					cachedEcho.setLastPoiEvent((PoiEvent)event.copy());
					break;
				case 3:
					cachedEcho.setLastChatEvent((ChatEvent)event.copy());
					break;
				}
				return;				
			}
		}
	}
	
	/**
	 * Update echo by id by requesting the latest data from EchoStore
	 * @param echoId
	 */
	public void updateEcho(long echoId) {
		// Reads the latest state from EchoStore. An id the store does not return leaves the cache
		// unchanged.
		Echo echo = EchoApp.getInstance().getEchoStore().getEchoWithLatestEvents(echoId);
		if (echo != null) {
			EchoCache.getInstance().saveEcho(echo);
		}
	}
	
	/**
	 * @param echoId
	 * @return Echo by the given id
	 */
	public Echo getEchoById(long echoId) {
		for (Echo echo : getEchoes()) {
			if (echo.getId() == echoId) {
				return echo.copy();
			}
		}
		return null;
	}
	
	/**
	 * @return random default photo id. 
	 */
	public int getRandomPhotoId() {
		// An empty pool is refilled with all six defaults, so nextInt always gets a positive
		// bound.
		if (unusedPhotoIds.size() == 0) {
			loadDefaultPhotos();
		}
		int randomIndex = new Random().nextInt(unusedPhotoIds.size());
		return unusedPhotoIds.get(randomIndex);
	}
	
	/**
	 * Mark photo id as used
	 * @param photoId
	 */
	public void markPhotoIdUsed(int photoId) {
		// Boxing makes this call remove(Object) and not remove(int index), so the photo id itself
		// is removed.
		unusedPhotoIds.remove(Integer.valueOf(photoId));
	}
	
	/**
	 * Return the photo id back to the list of unused photo ids. 
	 * @param photoId
	 */
	public void returnDefaultPhotoId(int photoId) {
		// 0 is never returned to the pool, and an id already in the pool is not added twice.
		if (photoId != 0 && !unusedPhotoIds.contains(photoId)) {
			unusedPhotoIds.add(photoId);
		}
	}
	
	/**
	 * Method loads the cache. 
	 */
	public void load() {
		// Contact changes are written back to EchoStore only for echoes that changed. The cached
		// list is then replaced under the lock, and each photo is loaded.
		cacheLoaded = true;
		
		loadDefaultPhotos();
		EchoStore echoStore = EchoApp.getInstance().getEchoStore();
		ContactsContentObserver contactsContentObserver = new ContactsContentObserver();
		List<Echo> dbEchoes = echoStore.getEchoesWithLatestEvents();
		
		// update echoes from contacts and save the changed ones
		for (Echo dbEcho : dbEchoes) {
			if (contactsContentObserver.updateEcho(dbEcho)) {
				echoStore.saveEcho(dbEcho);
			}
		}
		
		synchronized (echoes) {
			echoes.clear();
			echoes.addAll(dbEchoes);
			for (Echo echo : echoes) {
				echo.loadPhoto(false);
			}
		}
	}
	
	protected EchoCache() {
		
	}

	/**
	 * Copies the incoming echo's data into the cached object, which stays in the list.
	 */
	private void updateCachedEcho(Echo cachedEcho, Echo echo) {
		echo.copy(cachedEcho);		
	}
	
	private void loadDefaultPhotos() {
		for (int defPhotoId : defaultPhotoIds) {
			unusedPhotoIds.add(defPhotoId);
		}
	}
}
