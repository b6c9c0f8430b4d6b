/*
 * Writes Thrift records for a location group and its configurations into a temporary directory,
 * builds a MapDataDownloader over that directory, and starts a LocationLoader from a bare
 * activity. The loader opens LoadingActivity. The test builds that screen from the started intent
 * and idles the main looper until it finishes, and the callback records each configuration's
 * description in loaded. One test checks which of the group's locations come through and in what
 * order. The other checks that an unknown group ends in the error dialog.
 */
package com.daltato.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.daltato.activity.LoadingActivity;
import com.daltato.datarun.ResourceStore;
import com.daltato.datarun.model.FloorConfiguration;
import com.daltato.datarun.model.LocationConfiguration;
import com.daltato.datarun.model.MultiLocationData;
import com.daltato.multilocation.MultiLocationSet;
import com.daltato.resource.DiskResourceSource;
import com.daltato.resource.ResourceLoader;
import com.daltato.resource.download.MapDataDownloader;
import com.daltato.util.ThriftFiles;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** LocationLoader over a local map store: the loading screen, then the locations it hands on. */
@RunWith(RobolectricTestRunner.class)
public class LocationLoaderTest {
    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test.
     */
    private final List<String> loaded = new ArrayList<>();

    private static void write(File base, String dir, String id, org.apache.thrift.TBase<?, ?> value) throws Exception {
        // Creates the subdirectory, then writes the record as base/dir/id.
        new File(base, dir).mkdirs();
        ThriftFiles.writeBinaryAndJson((org.apache.thrift.TBase) value, new File(base, dir + "/" + id).getPath());
    }

    /**
     * Builds one floor for each planogram name, using the name as the floor's id. A null name
     * gives a floor without a planogram.
     */
    private static LocationConfiguration location(String id, String description, String... planograms) {
        LocationConfiguration config = new LocationConfiguration();
        config.id = id;
        config.description = description;
        config.floorConfigurations = new ArrayList<>();
        for (String planogram : planograms) {
            FloorConfiguration floor = new FloorConfiguration();
            floor.id = planogram;
            floor.planogram = planogram;
            config.floorConfigurations.add(floor);
        }
        return config;
    }

    /** Starts the loader for groupId from activity, and runs the loading screen it opens until it ends. */
    private Activity load(File base, String groupId) {
        // Store, download source and resource loader all point at the same directory.
        MapDataDownloader store = new MapDataDownloader(new ResourceStore(base, null),
                ResourceStore.defaultDownloader, new ResourceLoader(new DiskResourceSource(base)));
        // A plain activity serves only as the context the loader starts its screen from.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new LocationLoader(store, activity, groupId, new LocationLoader.LoadCallback() {
            @Override public void onConfigsLoaded(List<LocationConfiguration> configs, MultiLocationSet set) {
                for (LocationConfiguration config : configs) loaded.add(config.description);
            }
        }).start();
        // start() must have launched LoadingActivity. Its intent is taken to build that screen.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), started.getComponent().getClassName());
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, started).setup().get();
        assertEquals("Initializing...", ((TextView) loading.findViewById(
                com.daltato.resources.ResourceIds.Id.loadTitle)).getText().toString());
        // Gives the screen up to 100 steps of 500 ms, that is 50 s of looper time, to finish.
        for (int i = 0; i < 100 && !loading.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertTrue("the loading screen ended", loading.isFinishing());
        // One more idle runs work posted as the screen ends, before the assertions look at it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void theGroupsUsableLocationsComeSortedByDescription() throws Exception {
        File base = Files.createTempDirectory("store").toFile();
        MultiLocationData group = new MultiLocationData();
        group.id = "g";
        group.name = "Group";
        // The group lists four ids. The file "elsewhere" is never written, and "other" exists but
        // is not in the group.
        group.locationConfigIds = Arrays.asList("b", "a", "noplan", "elsewhere");
        write(base, "location_groups", "g", group);
        write(base, "location_configurations", "b", location("b", "beta", "pb"));
        write(base, "location_configurations", "a", location("a", "Alpha", "pa"));
        write(base, "location_configurations", "noplan", location("noplan", "No plan", (String) null));
        write(base, "location_configurations", "other", location("other", "Other group", "po"));

        load(base, "g");
        // Only Alpha and beta come through: noplan has no planogram and elsewhere has no file.
        // They are sorted by description, the reverse of the group's order b, a.
        assertEquals(Arrays.asList("Alpha", "beta"), loaded);
    }

    @Test
    public void aGroupThatCannotBeLoadedEndsInTheErrorDialog() throws Exception {
        // The store is empty, so the group itself cannot be found.
        load(Files.createTempDirectory("store").toFile(), "nowhere");
        assertTrue(loaded.isEmpty());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's message begins with the configuration error.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Couldn't load the configuration"));
    }
}
