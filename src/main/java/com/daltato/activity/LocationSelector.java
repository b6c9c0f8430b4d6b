/*
 * Drives a two-step location choice. A click on a group loads that group's location configs behind
 * a LoadingActivity, then opens a second list whose first row is *AUTO SELECT* followed by one row
 * per config. That list's result comes back through the group screen to onGroupResult, which sets
 * locationUniverse either to the whole group's set, loaded by loadGroup, or to the single chosen
 * config, and then closes the group screen with RESULT_OK. The picked group's id is kept in
 * pendingGroupId between the two steps.
 */
package com.daltato.activity;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.daltato.datarun.model.LocationConfiguration;
import com.daltato.datarun.model.MultiLocationData;
import com.daltato.loader.LocationLoader;
import com.daltato.multilocation.LocalizerFactory;
import com.daltato.multilocation.MultiLocationSet;
import com.daltato.resource.download.MapDataDownloader;

import java.util.List;
import java.util.concurrent.Future;

public class LocationSelector {

  private LocalizerFactory locationUniverse;
  private String tag;
  private MapDataDownloader dataLoader;

  private List<MultiLocationData> groups;
  private ImmutableList<LocationConfiguration> configs;
  private String pendingGroupId;

  /**
   * A picker over the given groups, loading through dataLoader. A host shows it by setting
   * LocationGroupSelectorActivity.picker and starting that activity over the groups' names.
   */
  public LocationSelector(final MapDataDownloader dataLoader, final List<MultiLocationData> groups) {
    this.tag = getClass().getSimpleName();
    this.dataLoader = dataLoader;
    this.groups = groups;
  }

  /** What the user picked: one location, or the group's set for *AUTO SELECT*. */
  public LocalizerFactory getLocationUniverse() {
    return locationUniverse;
  }

  /**
   * id is the clicked row's adapter id, which ArrayAdapter makes equal to its position, so it
   * indexes groups directly.
   */
  void onGroupPicked(final Activity selectorActivity, final int id) {
    final MultiLocationData userSelectedLocationGroup
        = groups.get(id);
    loadGroupConfigs(selectorActivity, userSelectedLocationGroup);
  }

  void onGroupResult(final Activity selectorActivity, final int resultCode) {
    if (resultCode == Activity.RESULT_OK) {
      // Row 0 is the automatic choice, so config rows are shifted by one: a selected id of 2 picks
      // configs.get(1).
      final int selectedId = ListSelectorActivity.getSelectedId();
      if (selectedId == 0) {
        // Loading the whole group is asynchronous; the group screen only closes once its configs
        // have been loaded.
        loadGroup(pendingGroupId, selectorActivity,
            new LocationLoader.LoadCallback() {
          @Override
          public void onConfigsLoaded(final List<LocationConfiguration> configs,
              final MultiLocationSet possibleLocationTrackerUniverse) {
            selectorActivity.setResult(Activity.RESULT_OK);
            selectorActivity.finish();
          }
        });
      } else {
        final LocationConfiguration selectedConfig = configs.get(selectedId - 1);
        locationUniverse = new LocalizerFactory(selectedConfig);
        selectorActivity.setResult(Activity.RESULT_OK);
        selectorActivity.finish();
      }
    }
  }

  public void loadGroup(final String locationGroupId, final Activity activity,
      final LocationLoader.LoadCallback callback) {
    final LocationLoader locationDataSetup = new LocationLoader(
        dataLoader, activity, locationGroupId,
        new LocationLoader.LoadCallback() {

      @Override
      public void onConfigsLoaded(final List<LocationConfiguration> configs,
          final MultiLocationSet possibleLocationTrackerUniverse) {
        // The universe is set before the caller's callback runs, so the callback already sees it
        // through getLocationUniverse.
        LocationSelector.this.locationUniverse
            = new LocalizerFactory(
                possibleLocationTrackerUniverse);
        callback.onConfigsLoaded(configs, possibleLocationTrackerUniverse);
      }
    });
    locationDataSetup.start();
  }

  private void loadGroupConfigs(final Activity selectorActivity,
      final MultiLocationData locationGroup) {
    pendingGroupId = locationGroup.id;
    final String groupId = locationGroup.id;

    final Future<List<LocationConfiguration>> future
        = this.dataLoader.loadGroupLocations(groupId);
    LoadingActivity.start(dataLoader.getProgressTracker(), selectorActivity,
        "Loading location group " + locationGroup.name, new Future<?>[] { future },
        new LoadingActivity.LoadListener() {
      @Override
      public void onComplete() throws Exception {
        // configs is kept for onGroupResult, which maps the selected row back to a config.
        LocationSelector.this.configs = ImmutableList.copyOf(future.get());
        final List<String> locationNames = Lists.newArrayList();
        locationNames.add("*AUTO SELECT*");
        for (final LocationConfiguration config : configs) {
          locationNames.add(config.description);
        }
        // Launched with request code 0 from the group screen, so its result reaches that screen's
        // onActivityResult.
        ListSelectorActivity.start(selectorActivity,
            new ListSelectorActivity.SelectionList<String>(locationNames), 0);
      }

      @Override
      public void onLoaded(final LoadingActivity self) {
      }

      // A load error only shows a toast; the group screen stays open.
      @Override
      public void onError(final Exception error) {
        Log.e(LocationSelector.this.tag, "Load error: " + error, error);
        Toast.makeText(selectorActivity, "Load error: " + error,
            Toast.LENGTH_LONG).show();
      }
    });
  }

}
