/*
 * Resolves a fixed set of input and output file paths under one run directory, and loads the run's
 * metadata from a binary Thrift file when the object is built. If that read fails or yields no run
 * type, the metadata is rebuilt from older plain-text files and written back as the binary file.
 * Equality and hashing depend only on the absolute process_output path. Static helpers turn a
 * run-type string into a MapKind and a directory name into a Date.
 */
package com.daltato.datarun;

import com.google.common.base.Strings;
import com.daltato.datarun.model.DataRunMetadata;
import com.daltato.datarun.model.MapKind;
import com.daltato.util.FileUtil;
import com.daltato.util.ThriftFiles;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents everything stored inside the datarun directory.
 */
public class DataRun {
    private static final Logger logger = LoggerFactory.getLogger(DataRun.class);

    public final String path;

    private final String accelDataPath;
    private final String gyroDataPath;
    public final String userEnteredLocalPositionPath;
    private final String magDataPath;
    public final String processOutputDir;
    private final String wifiTextPath;

    public final String accelThriftPath;
    private final String magThriftPath;
    public final String magdataThriftPath;
    public final String magdataScatterThriftPath;
    private final String gyroThriftPath;
    private final String scaleThriftPath;
    public final String surveyTextPath;
    public final String userPathHistoryThriftPath;
    public final String userPathHistoryPngPath;
    public final String allUserPointsPngPath;
    public final String wifiThriftPath;
    public final String wifiPathHistoryThriftPath;
    public final String wifiPathHistoryPngPath;
    public final String allWifiPointsPngPath;
    public final String localizationThriftPath;
    public final String bluedotCsvPath;
    public final String timestampsCsvPath;
    public final String metricTxtPath;

    /**
     * Filled in place during construction by loadMetadata, and possibly overwritten field by field
     * by migrateLegacyMetadata; the reference itself never changes.
     */
    public final DataRunMetadata metadata;

    public final String runName;

    /** Pass in the top-level directory. */
    public DataRun(final File rundir) {
        // isDirectory is also false for a path that does not exist, so a missing directory fails
        // here before any path is built.
        if (!rundir.isDirectory())
            throw new RuntimeException("You tried to construct a DataRun object " + "representing the path " + rundir.getPath() + " but that's not a directory.");

        // Kept exactly as given, so it stays relative if rundir was relative, unlike the absolute
        // paths below; saveMetadata builds its target from this field.
        this.path = rundir.getPath();
        this.accelDataPath = new File(rundir, "accel.dat").getAbsolutePath();
        this.gyroDataPath = new File(rundir, "gyro.dat").getAbsolutePath();
        this.userEnteredLocalPositionPath = new File(rundir, "userEnteredLocalPosition.thriftbin").getAbsolutePath();
        this.magDataPath = new File(rundir, "mag.dat").getAbsolutePath();
        this.processOutputDir = new File(rundir, "process_output").getAbsolutePath();
        this.wifiTextPath = new File(rundir, "wifi.txt").getAbsolutePath();

        this.accelThriftPath = new File(rundir, "process_output/accel.thriftbin").getAbsolutePath();
        this.magThriftPath = new File(rundir, "process_output/mag.thriftbin").getAbsolutePath();
        this.magdataThriftPath = new File(rundir, "process_output/magdata.thriftbin").getAbsolutePath();
        this.magdataScatterThriftPath = new File(rundir, "process_output/magdata.scatter.thriftbin").getAbsolutePath();
        this.gyroThriftPath = new File(rundir, "process_output/gyro.thriftbin").getAbsolutePath();
        this.scaleThriftPath = new File(rundir, "process_output/scale.thriftbin").getAbsolutePath();
        this.surveyTextPath = new File(rundir, "process_output/survey.txt").getAbsolutePath();
        this.userPathHistoryThriftPath = new File(rundir, "process_output/userPathHistory.thriftbin").getAbsolutePath();
        this.userPathHistoryPngPath = new File(rundir, "process_output/userPathHistory.thriftbin.png").getAbsolutePath();
        this.allUserPointsPngPath = new File(rundir, "process_output/all.userpoints.png").getAbsolutePath();
        this.wifiThriftPath = new File(rundir, "process_output/wifi.thriftbin").getAbsolutePath();
        this.wifiPathHistoryThriftPath = new File(rundir, "process_output/wifiPathHistory.thriftbin").getAbsolutePath();
        this.wifiPathHistoryPngPath = new File(rundir, "process_output/wifiPathHistory.thriftbin.png").getAbsolutePath();
        this.allWifiPointsPngPath = new File(rundir, "process_output/all.wifipoints.png").getAbsolutePath();
        this.localizationThriftPath = new File(rundir, "process_output/localization.thriftbin").getAbsolutePath();
        // These three files sit in the run directory itself, next to
        // userEnteredLocalPosition.thriftbin, not under process_output.
        this.bluedotCsvPath = new File(rundir, "userEnteredLocalPosition.thriftbin.bluedot.csv").getAbsolutePath();
        this.timestampsCsvPath = new File(rundir, "userEnteredLocalPosition.thriftbin.timestamps.csv").getAbsolutePath();
        this.metricTxtPath = new File(rundir, "userEnteredLocalPosition.thriftbin.metric.txt").getAbsolutePath();

        // The instance must exist before loadMetadata runs, because both the Thrift read and the
        // legacy migration write into this same object.
        this.metadata = new DataRunMetadata();
        loadMetadata(rundir);

        this.runName = rundirName(rundir);
    }

    private void loadMetadata(File rundir) {
        try {
            // Either read failure falls back to the legacy text files instead of propagating, so
            // construction still succeeds when the binary file is absent.
            ThriftFiles.readFile(new File(rundir, "datarun_metadata.bin"), metadata);
        } catch (IOException e) {
            logger.debug(e.toString());
            migrateLegacyMetadata(rundir);
        } catch (TException e) {
            logger.debug(e.toString());
            migrateLegacyMetadata(rundir);
        }

        // After a migration runType cannot be null, since parseRunType returns OTHER or an enum
        // constant, so this branch only fires when the binary read succeeded but left runType
        // unset.
        if (metadata.runType == null) {
            logger.warn("our thrift conversion succeeded, but somehow we got an invalid runtype, " + "fallback to legacy)");
            migrateLegacyMetadata(rundir);
        }
    }

    @Deprecated
    private void migrateLegacyMetadata(File rundir) {
        this.metadata.locationId = FileUtil.readFirstLine(new File(rundir, "location_configuration.txt"));
        if (Strings.isNullOrEmpty(metadata.locationId)) {
            // location_configuration.txt is empty, so let's try getting it from
            // planogram.txt
            String floorplan = FileUtil.readFirstLine(new File(rundir, "planogram.txt")).toLowerCase();
            // Lower-cases the first line, removes its binary extension via ResourceStore, then
            // keeps only the last path component as the location id.
            metadata.locationId = new File(ResourceStore.stripBinaryExtension(floorplan)).getName();
        }
        metadata.runType = parseRunType(FileUtil.readFirstLine(new File(rundir, "run_type.txt")));
        metadata.phoneModel = "Unknown"; // placeholder; the legacy files hold no phone model
        try {
            // Saving the converted metadata lets later loads take the binary path; a failed save
            // is only logged, so the migration runs again on every load.
            ThriftFiles.writeFile(metadata, new File(rundir, "datarun_metadata.bin"));
        } catch (TException e) {
            logger.error("Couldn't save out our converted metadata; you're doomed to " + "see this error message forever until you fix it", e);
        } catch (IOException e) {
            logger.error("Couldn't save out our converted metadata; you're doomed to " + "see this error message forever until you fix it", e);
        }
    }

    @Deprecated
    public static MapKind parseRunType(String runTypeString) {
        // Null or empty gives OTHER; any other text is upper-cased and must match a MapKind
        // constant name exactly, otherwise valueOf throws IllegalArgumentException, which escapes
        // the constructor when called during migration.
        return Strings.isNullOrEmpty(runTypeString) ? MapKind.OTHER : MapKind.valueOf(runTypeString.toUpperCase());
    }

    private static String rundirName(final File rundir) {
        return rundir.getName();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only processOutputDir contributes, matching equals, so two runs built from the same
        // absolute directory path hash and compare equal whatever their metadata.
        result = prime * result + ((processOutputDir == null) ? 0 : processOutputDir.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // getClass rather than instanceof means a subclass instance never equals a plain DataRun.
        if (getClass() != obj.getClass())
            return false;
        DataRun other = (DataRun) obj;
        if (processOutputDir == null) {
            if (other.processOutputDir != null)
                return false;
        } else if (!processOutputDir.equals(other.processOutputDir))
            return false;
        return true;
    }

    public static Date parseTimestamp(File path) {
        // Given a datadirectory name, return it as a timestamp.
        String name = FileUtil.splitExtension(path.getName())[0];
        final Date result;
        // A 32-character stem is read at fixed offsets: year from characters 13–16, then month,
        // day, hour, minute and second as two digits each, separated by single characters; a
        // non-digit in any field makes parseInt throw NumberFormatException.
        if (name.length() == 32) {
            int year = Integer.parseInt(name.substring(13, 17));
            int month = Integer.parseInt(name.substring(18, 20));
            int day = Integer.parseInt(name.substring(21, 23));
            int hour = Integer.parseInt(name.substring(24, 26));
            int minute = Integer.parseInt(name.substring(27, 29));
            int second = Integer.parseInt(name.substring(30, 32));

            // The instance uses the default time zone, so the fields are read as local time.
            Calendar c = Calendar.getInstance();
            // Calendar months are zero-based
            c.set(year, month - 1, day, hour, minute, second);
            // set leaves the current time's milliseconds in place, so clearing them makes repeated
            // parses of the same name return equal Dates.
            c.set(Calendar.MILLISECOND, 0);

            result = c.getTime();
        } else {
            // Any other stem length falls back to the file's modification time; a path that does
            // not exist reports 0 there, giving the epoch.
            result = new Date(path.lastModified());
        }
        return result;
    }

    /** Saves the given metadata into this run's directory. */
    public void saveMetadata(DataRunMetadata metadata) throws TException, IOException {
        // Only the argument is written; this object's metadata field keeps its earlier contents.
        ThriftFiles.writeBinaryAndJson(metadata, this.path + "/datarun_metadata");
    }
}
