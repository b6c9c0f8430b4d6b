/*
 * Builds a localizer run from a set of sensors, a subset of them to record, an Android context and
 * upload options, configured through chained setters and finished by build. The returned
 * LocalizerRun, once given a location universe in onUniverse, opens a demo run log when upload
 * options exist, starts recording the logged sensors into that log's directory, launches its event
 * loop thread and starts all sensors feeding it through a SensorForwarder. onReset undoes these
 * steps in reverse and submits the run log.
 */
package com.daltato.activity;

import android.content.Context;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.widget.Toast;

import com.daltato.datarun.model.MapKind;
import com.daltato.floor2.FloorInitialization;
import com.daltato.floor2.FloorManager;
import com.daltato.labels.Labeled;
import com.daltato.localizer.AbstractLocalizer;
import com.daltato.maprun.MapRunFactory;
import com.daltato.multilocation.LocalizerFactory;
import com.daltato.sensors.SensorGroup;
import com.daltato.sensors.SensorSource;
import com.daltato.settings.Parameters;
import com.daltato.settings.StoragePaths;
import com.daltato.sync.DataUploadDb;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Allows tweaking the configuration of a location tracker and sensors.
 */
public class LocalizerSetup {

  public static final String TAG = LocalizerSetup.class.getSimpleName();

  /**
   * A specification of how to log / upload this run.
   */
  public static final class UploadOptions {
    public boolean enabled = false;
  }

  /**
   * Inner class, so it reads the enclosing setup's storage, sensor groups, context and upload
   * options when it runs instead of holding copies.
   */
  public final class LocalizerRun extends AbstractLocalizer {
    private MapRunFactory runLog;
    private final SensorSource.SensorObserver observer = new SensorForwarder(this);
    private final EventLoopThread eventLoop = new EventLoopThread(kernel);

    private LocalizerRun(final FloorManager floorEnvironmentLoader,
        final FloorInitialization slamEnvironmentLoader) {
      super(new ConcurrentLinkedQueue<>(), floorEnvironmentLoader,
          storage, slamEnvironmentLoader);
    }

    /**
     * The upload flag comes from uploadOptions.enabled; a failure to create the log is shown to
     * the user and then rethrown as a runtime exception, which stops onUniverse before anything
     * starts.
     */
    private MapRunFactory createRunLog(final Labeled description) {
      final DataUploadDb demoUploadDb = new DataUploadDb(LocalizerSetup.this.context,
          new StoragePaths(
              LocalizerSetup.this.context).demoUploadDir().getPath(),
          "http://upload.example/v3/upload/demo_upload.php",
          uploadOptions.enabled);
      try {
        return new MapRunFactory(LocalizerSetup.this.context,
            description.label(),
            description.description(), MapKind.DEMO, demoUploadDb);
      } catch (final IOException e) {
        Log.e("ViewableLocalizerSetup", "Couldn't log data.", e);
        Toast.makeText(context,
            "Couldn't create logfiles: " + e.toString(),
            Toast.LENGTH_LONG).show();
        throw new AndroidRuntimeException(
            "@jdoe/rroe: What do you want to do in this case? " +
                "We were unable to create a demo run log, " +
                "so we're bound to get other errors if we continue." +
                " Is there a safe way to ignore this error?");
      }
    }

    @Override
    protected void onUniverse(final LocalizerFactory locationUniverse) {

      if (null != uploadOptions) {
        // The universe is cast to Labeled for the run's label and description, so it must
        // implement that interface.
        this.runLog = createRunLog((Labeled) locationUniverse);
      }

      /*
       * Start logging as needed.
       */
      if (!logSensors.isEmpty()) {
        try {
          // build rejects logged sensors without upload options, so runLog is set by this point; a
          // failure to start recording is only logged and the run goes on.
          logSensors.startLogging(new File(runLog.getDirectory()));
        } catch (final IOException e) {
          Log.e(TAG, "Couldn't log sensors", e);
        }
      }
      // If the loop thread dies with an exception, onReset runs on that thread to stop the sensors
      // and submit the log.
      eventLoop.start(new Runnable() {
        @Override
        public void run() {
          LocalizerRun.this.onReset();
        }
      });
      sensors.addObserver(this.observer);
      sensors.startAll();

    }

    @Override
    protected void onReset() {
      // Sensors are stopped and detached before the loop thread is interrupted, so no further
      // readings are forwarded to it.
      sensors.stopAll();
      sensors.removeObserver(this.observer);
      this.eventLoop.stop();
      if (null != this.runLog) {
        this.runLog.submit();
        this.runLog = null;
      }
    }
  }

  private final Parameters storage = Parameters.create();
  private final SensorGroup sensors = new SensorGroup();
  private final SensorGroup logSensors = new SensorGroup();
  private Context context;
  private UploadOptions uploadOptions;

  public LocalizerSetup addSensor(final SensorSource sensor,
      final boolean shouldLog) {
    sensors.add(sensor);
    if (shouldLog) {
      logSensors.add(sensor);
    }
    return this;
  }

  public LocalizerSetup setContext(final Context context) {
    this.context = context;
    return this;
  }

  public LocalizerSetup setUploadOptions(final UploadOptions uploadOptions) {
    this.uploadOptions = uploadOptions;
    return this;
  }

  /**
   * Logging sensors needs a run log, and a run log is only created when upload options are set.
   */
  private void validateLogSpec() {
    if (!logSensors.isEmpty() && null == uploadOptions) {
      throw new AssertionError(
          "demoRunLogSpec must be set if logging sensors");
    }
  }

  public AbstractLocalizer build(final FloorManager floorEnvironmentLoader) {
    validateLogSpec();
    return new LocalizerRun(floorEnvironmentLoader, null);
  }
}
