/*
 * A settings screen that starts or stops the localizer service, picks a stored location
 * configuration and a localizer type, and shows the latest pose estimate. onCreate fills the type
 * and location lists, then binds if the service already runs; LocalizerServiceConnection then
 * pushes the stored choices to the service and registers stateCallback. That callback posts each
 * pose through the handler to showPose on the UI thread. Preference edits reach
 * onSharedPreferenceChanged only between onResume and onPause, and are forwarded to the service
 * API.
 */
package com.daltato.service.activity;

import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.common.collect.Lists;
import com.daltato.pose.PoseEstimate;
import com.daltato.datarun.model.LocationConfiguration;
import com.daltato.localizer.ParticleFilter;
import com.daltato.resources.ResourceIds;
import com.daltato.service.LocalizerListener;
import com.daltato.service.LocalizerServiceConnector;
import com.daltato.service.data.LocationConfigParcel;
import com.daltato.settings.StoragePaths;
import com.daltato.datarun.ResourceStore;
import com.daltato.util.Clock;
import com.daltato.util.TypeConverters;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.thrift.TException;

/**
 * Creates a localization service and in addition updates and allows manipulation of localizer parameters.
 *
 */
public class LocalizerPreferencesActivity extends PreferenceActivity
    implements SharedPreferences.OnSharedPreferenceChangeListener {
  private static final String TAG = LocalizerPreferencesActivity.class.getSimpleName();

  /*
   *  Options menu options.
   */
  private enum LocalizerMenuOption {
    /**
     * Menu item ids are the ordinals of these constants, and onOptionsItemSelected maps ids back
     * by indexing values(), so both sides stay consistent if the constants are reordered.
     */
    ABOUT_BUILD("About build"),
    RESET_PARTICLES("Reset particles");

    public final String label;
    
    // Constructor
    private LocalizerMenuOption(String label) {
      this.label = label;
    }
  }

  /**
   * Package-private so LocalizerServiceConnection and LocalizerStateCallback, which hold a
   * reference to this activity, can reach the client, the handler and the preferences.
   */
  CheckBoxPreference serviceStatusPref;
  ListPreference locationPref;
  ListPreference typePref;
  LocalizerListenerPreference listenerPref;
  LocalizerServiceConnector localizerClient;
  /**
   * Created in onCreate on the UI thread, so runnables posted to it from binder threads run on the
   * UI thread.
   */
  Handler handler;

  // This service connection is invoked from the Activity and passes results
  // back to the activity.
  private final ServiceConnection serviceConnection = new LocalizerServiceConnection(this);

  /**
   * The same instance is registered when the service connects and unregistered when it
   * disconnects, so it must not be replaced.
   */
  final LocalizerListener.LocalizerListenerStub stateCallback = new LocalizerStateCallback(this);

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The findPreference lookups below rely on the keys declared in this resource, so it must be
    // loaded first.
    addPreferencesFromResource(ResourceIds.Xml.localizerPreferences);

    locationPref = (ListPreference) findPreference("localizer_pref_location");
    typePref = (ListPreference) findPreference("localizer_pref_type");
    serviceStatusPref = (CheckBoxPreference) findPreference("localizer_pref_service_status");
    // The cast requires the preferences resource to declare this key with the
    // LocalizerListenerPreference class.
    listenerPref = (LocalizerListenerPreference) findPreference("localizer_pref_listener");

    localizerClient = new LocalizerServiceConnector(this);
    handler = new Handler(); // Used to pass-off to UI thread
    populateLocalizerTypes();
    refreshLocations();
    // The change listener is registered only in onResume, so setting the checkbox here does not
    // start or stop the service.
    updateServiceStatus();
    // Bind to the service if it is already running.
    localizerClient.bindIfRunning(serviceConnection);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Unbinding on destroy releases the connection but does not stop a running service.
    localizerClient.unbind();
  }

  /*
   * Fill the localizer type list with all available localizer types.
   */
  private void populateLocalizerTypes() {
    // The type names are sorted alphabetically and used as both the shown entries and the stored
    // values.
    List<String> localizerTypes = TypeConverters.toStringList(ParticleFilter.localizerTypes());
    Collections.sort(localizerTypes);
    List<CharSequence> entries = Lists.newArrayList();
    for (String t : localizerTypes) {
      entries.add(t);
    }
    typePref.setEntries(entries.toArray(new CharSequence[0]));
    typePref.setEntryValues(entries.toArray(new CharSequence[0]));
  }

  /*
   * Load all location configurations from local storage.
   */
  private List<LocationConfiguration> loadLocationConfigs() throws IOException, TException {
    // A new store on the app's base storage directory is opened on every call; nothing is cached
    // between refreshes.
    ResourceStore db = new ResourceStore(new StoragePaths(this).baseDir(), null);
    List<LocationConfiguration> locationConfigs = db.loadLocationConfigs();
    return locationConfigs;
  }

  /*
   * Reload the location list.
   */
  private void refreshLocations() {
    populateLocations();
  }

  /*
   * Fill the location list from the locally stored location configurations.
   */
  private void populateLocations() {
    // copy the "raw" LocationConfiguration into a parcel with only the parts used by UI
    ArrayList<LocationConfigParcel> locations = Lists.newArrayList();
    // Read or parse failures are rethrown unchecked, so a broken store aborts onCreate instead of
    // leaving the list empty.
    try {
      List<LocationConfiguration> locationConfigs = loadLocationConfigs();
      for (LocationConfiguration config : locationConfigs) {
        locations.add(new LocationConfigParcel(config.id, config.description));
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    } catch (TException e) {
      throw new RuntimeException(e);
    }

    // Order by description
    Collections.sort(locations, new Comparator<LocationConfigParcel>() {
      // String.compareTo is case-sensitive, so for example "Zoo" sorts before "atrium".
      @Override public int compare(LocationConfigParcel a, LocationConfigParcel b) {
        return a.description.compareTo(b.description);
      }
    });

    // Descriptions are shown, location ids are stored.
    List<CharSequence> entries = Lists.newArrayList();
    List<CharSequence> values = Lists.newArrayList();
    for (LocationConfigParcel l : locations) {
      entries.add(l.description);
      // Entries and values are filled in the same loop, so index i of each refers to the same
      // location.
      values.add(l.locationId);
    }
    locationPref.setEntries(entries.toArray(new CharSequence[0]));
    locationPref.setEntryValues(values.toArray(new CharSequence[0]));
  }

  @Override protected void onResume() {
    super.onResume();
    updateServiceStatus();
    updateSummaries();
    // Registering here and unregistering in onPause means changes are forwarded to the service
    // only while the screen is in the foreground.
    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
  }

  @Override protected void onPause() {
    super.onPause();
    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
  }

  /*
   * Update any preference changes invoked during execution, origin can be menu, screen tap, etc.
   */
  @Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
      String key) {
    if ("localizer_pref_service_status".equals(key)) {
      boolean activateService = sharedPreferences.getBoolean(
          "localizer_pref_service_status", false);
      if (activateService) {
        startLocalizer();
      } else {
        localizerClient.stopLocalizerService();
      }
      // The summary follows the checkbox value, not a fresh check of whether the service actually
      // started.
      serviceStatusPref.setSummary(activateService ? "Started" : "Stopped");
    } else if ("localizer_pref_location".equals(key)) {
      try {
        String locationConfigId =
            sharedPreferences.getString("localizer_pref_location", null);
        // A RemoteException is printed and otherwise ignored, so the preference keeps the new id
        // even if the service never received it.
        localizerClient.getApi(true).setLocationConfig(locationConfigId);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    } else if ("localizer_pref_type".equals(key)) {
      try {
        localizerClient.getApi(true)
            .setLocalizerType(sharedPreferences.getString("localizer_pref_type", null));
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    // Runs for every key, including ones not handled above, so both summaries always match the
    // stored values.
    updateSummaries();
  }

  /*
   * Start the localizer service and bind to it.
   */
  private void startLocalizer() {
    localizerClient.startLocalizerService();
    // The service is started first and then bound; once the binding connects, the stored location
    // and type are sent to it.
    localizerClient.bind(serviceConnection);
  }

  /*
   * Updates status as to whether localization service is running or not.
   */
  private void updateServiceStatus() {
    // The checkbox is synced to the real service state, which may differ from the stored value if
    // the service stopped while the screen was hidden.
    boolean active = localizerClient.isServiceRunning();
    serviceStatusPref.setChecked(active);
    if (active) {
      serviceStatusPref.setSummary("Started");
    } else {
      serviceStatusPref.setSummary("Stopped");
    }
  }

  // Set and update summary view values if preferences change.
  private void updateSummaries() {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    // "None" appears when nothing is stored; the location summary shows the stored id, not its
    // description.
    typePref.setSummary(sharedPreferences.getString("localizer_pref_type", "None"));
    locationPref.setSummary(sharedPreferences.getString("localizer_pref_location",
        "None"));
  }

  /*
   * Show the current estimation pose values if requested by callback
   */
  final void showPose(PoseEstimate pose) {
    // A null pose is ignored and the previous values stay on screen.
    if (pose != null) {
      String heading = String.format("%.2f", pose.userHeading);
      listenerPref.headingText.setText(heading);

      listenerPref.labelText.setText(pose.floorId);

      // With no position the old position text is kept, while the other fields are updated.
      if (pose.userPosition != null) {
        String x = String.format("%.2f", pose.userPosition.x);
        String y = String.format("%.2f", pose.userPosition.y);
        listenerPref.positionText.setText("(" + x + ", " + y + ")");
      }

      // Current time in seconds
      double seconds = Clock.nowNanos()/1e9;
      String secondsString = String.format("%.2f", seconds);
      listenerPref.timeText.setText(secondsString);

      listenerPref.valueText.setText(String.format("%.2f", pose.accuracyRadius));
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    for (LocalizerMenuOption menuEntry : LocalizerMenuOption.values()) {
      // Arguments are group 0, item id equal to the ordinal, order 0 and the label as the title.
      menu.add(0, menuEntry.ordinal(), 0, menuEntry.label);
    }
    return true;
  }

  /*
   * Handle the options menu entries.
   * @see android.preference.PreferenceActivity#onOptionsItemSelected(android.view.MenuItem)
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // Item ids equal the ordinals assigned in onCreateOptionsMenu, so indexing values() recovers
    // the option.
    switch (LocalizerMenuOption.values()[item.getItemId()]) {
      case ABOUT_BUILD:
        Toast.makeText(this, ResourceIds.Strings.buildInfo, Toast.LENGTH_LONG).show();
        break;
      case RESET_PARTICLES:
        try {
          localizerClient.getApi(true).resetParticles();
        } catch (RemoteException e) {
          e.printStackTrace();
        }
        break;
    }
    // Every item is reported as handled, so no selection falls through to the superclass.
    return true;
  }
}
