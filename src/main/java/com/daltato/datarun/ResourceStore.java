/*
 * Maps resource types and ids to files under a base directory, reads Thrift-serialized resources
 * from them and writes them back. It also creates the directory layout for that base directory and
 * for an optional root directory. A typed resource's path is the id's file name placed under the
 * type's directory from dirByType; binary reads also strip a known binary extension and append
 * ".bin". Construction runs initialize, which rebuilds the aggregate lists of location groups and
 * of each group's locations from what is already on disk. The inner RemoteDownloader requests the
 * same relative paths the load methods read; the load methods themselves never fetch.
 */
package com.daltato.datarun;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.daltato.floor.FloorTransitionList;
import com.daltato.geo.fixedpoint.ApRssiMap;
import com.daltato.geo.fixedpoint.RssiMapMetadata;
import com.daltato.geo.magnetic.MagneticFieldReference;
import com.daltato.datarun.model.ImageMetadata;
import com.daltato.datarun.model.LocationConfiguration;
import com.daltato.datarun.model.LocationConfigurationList;
import com.daltato.datarun.model.LocationGroupList;
import com.daltato.datarun.model.MultiLocationData;
import com.daltato.datarun.model.OccupancyData;
import com.daltato.datarun.model.PermissionSet;
import com.daltato.datarun.model.PlanogramData;
import com.daltato.datarun.model.SubjectRoles;
import com.daltato.datarun.model.VersionData;
import com.daltato.data.RegionList;
import com.daltato.resource.download.CachingResourceLoader;
import com.daltato.resource.download.FileResourceLoader;
import com.daltato.resource.download.RemoteResourceLoader;
import com.daltato.util.CountingInputStream2;
import com.daltato.util.FileUtil;
import com.daltato.util.ThriftFiles;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads and saves resources stored under a base directory.
 */
public class ResourceStore {
	
	/**
	 * Every constant has an entry in both classByType and dirByType, which give the class it is
	 * read into and its subdirectory under the base directory.
	 */
	public enum ResourceType {
		FLOOR_TRANSITION,
		FLOORPLAN,
		FLOORPLAN_IMAGE,
		LOCATION_CONFIG,
		LOCATION_GROUP,
		LOCATION_GROUP_LIST,
		LOCATION_LIST,
		LOCATION_VERSION_DATA,
		MAGREF,
		OCCUPANCY,
		OCCUPANCY_IMAGE,
		PERMISSION_SET,
		POPUP_IMAGE,
		REGION_SET,
		SUBJECT_ROLES,
		VERSION_DATA
	}
		
	public static ProgressListener defaultListener = new NoOpProgressListener();
	
	/**
	 * Checked by checkImageId against the extension part from FileUtil.splitExtension after it is
	 * lower-cased, so entries carry the dot and are lowercase.
	 */
	private static final Set<String> imageExtensions = 
			ImmutableSet.of(".png", ".jpg", ".jpeg");
	
	/**
	 * Only these are stripped by stripBinaryExtension, and the match is case-sensitive:
	 * "store.json" becomes "store", but "store.txt" and "store.BIN" stay whole.
	 */
	private static final Set<String> binaryExtensions = 
			ImmutableSet.of(".json", ".bin", ".thriftbin");
	
	/**
	 * loadResource and loadAllResources instantiate this class by reflection and pass the instance
	 * to ThriftFiles.readFile. LOCATION_VERSION_DATA and VERSION_DATA share VersionData but live
	 * in different directories.
	 */
	private static final ImmutableMap<ResourceType, Class<?>> classByType =
			new ImmutableMap.Builder<ResourceType, Class<?>>()
					.put(ResourceType.FLOOR_TRANSITION, FloorTransitionList.class)
					.put(ResourceType.FLOORPLAN, PlanogramData.class)
					.put(ResourceType.FLOORPLAN_IMAGE, String.class)
					.put(ResourceType.LOCATION_CONFIG, LocationConfiguration.class)
					.put(ResourceType.LOCATION_GROUP, MultiLocationData.class)
					.put(ResourceType.LOCATION_GROUP_LIST, LocationGroupList.class)
					.put(ResourceType.LOCATION_LIST, LocationConfigurationList.class)
					.put(ResourceType.LOCATION_VERSION_DATA, VersionData.class)
					.put(ResourceType.MAGREF, MagneticFieldReference.class)
					.put(ResourceType.OCCUPANCY, OccupancyData.class)
					.put(ResourceType.OCCUPANCY_IMAGE, String.class)
					.put(ResourceType.PERMISSION_SET, PermissionSet.class)
					.put(ResourceType.POPUP_IMAGE, String.class)
					.put(ResourceType.REGION_SET, RegionList.class)
					.put(ResourceType.SUBJECT_ROLES, SubjectRoles.class)
					.put(ResourceType.VERSION_DATA, VersionData.class)
					.build();
	
	/**
	 * Some types share a directory: FLOORPLAN and FLOORPLAN_IMAGE both use "floorplans", so binary
	 * data and images are told apart only by extension, which is why listResourceFiles filters on
	 * ".bin".
	 */
	private static final ImmutableMap<ResourceType, String> dirByType =
			new ImmutableMap.Builder<ResourceType, String>()
					.put(ResourceType.FLOOR_TRANSITION, "floortransitions")
					.put(ResourceType.FLOORPLAN, "floorplans")
					.put(ResourceType.FLOORPLAN_IMAGE, "floorplans")
					.put(ResourceType.LOCATION_CONFIG, "location_configurations")
					.put(ResourceType.LOCATION_GROUP, "location_groups")
					.put(ResourceType.LOCATION_GROUP_LIST, "location_group_lists")
					.put(ResourceType.LOCATION_LIST, "location_lists")
					.put(ResourceType.LOCATION_VERSION_DATA, "location_version_data")
					.put(ResourceType.MAGREF, "magrefs")
					.put(ResourceType.OCCUPANCY, "occupancy_grids")
					.put(ResourceType.OCCUPANCY_IMAGE, "occupancy_grids")
					.put(ResourceType.PERMISSION_SET, "permissions")
					.put(ResourceType.POPUP_IMAGE, "popups")
					.put(ResourceType.REGION_SET, "regions")
					.put(ResourceType.SUBJECT_ROLES, "roles")
					.put(ResourceType.VERSION_DATA, "version_data")
					.build();
	
	/**
	 * RemoteDownloader mutates one instance in place and passes the same object on every callback,
	 * so a listener that keeps it sees later updates. bytesDownloaded and bytesTotal cover a whole
	 * batch; currentBytes and currentTotal cover only the file named by currentResourcePath.
	 */
	public static class Progress {		
		public long filesCompleted;
		public long filesTotal;
		public long bytesDownloaded;
		public long bytesTotal;
		public String currentResourcePath;
		public long currentBytes;
		public long currentTotal;
	}
	
	public static interface ProgressListener {
		public void onProgress(Progress progress);
		public void onComplete(Progress progress);
		/** Called instead of onComplete when an asynchronous download fails. */
		public default void onError(Exception error) {}
	}
	
	public static Downloader defaultDownloader = new NoOpDownloader();
	
	public static interface Downloader {
		// Synchronizing resources
		public void downloadRssiMap(String rssiId, String macAddress, ProgressListener progressListener) throws IOException;		
		public void downloadRssiMetadata(String rssiId, ProgressListener progressListener) throws IOException;		
		public void downloadFloorplanImage(String imageId, ProgressListener progressListener) throws IOException;		
		public void downloadLocationWithVersions(String locationId, ProgressListener versionListener, ProgressListener fileListener) throws IOException, TException;
		public void downloadLocationConfig(String locationId, ProgressListener progressListener) throws IOException;
		public void downloadLocationGroup(String groupId, ProgressListener progressListener) throws IOException;
	}
		
	private final Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * All typed resources and rssi_maps resolve against this directory, for both loads and saves.
	 */
	private final File baseDir;
	private final File rootDir;
	private final ResourceStoreClient storeClient;
	
	/**
	 * Construction touches the filesystem: it creates directories and rebuilds the aggregate
	 * lists, and refresh failures are only logged.
	 */
	public ResourceStore(File basedir, File rootdir) {
		this.baseDir = basedir;
		this.rootDir = rootdir;
		this.storeClient = new ResourceStoreClient(this);	
		this.initialize();
	}
	
	static String stripBinaryExtension(String filename) {
		return stripExtension(filename, binaryExtensions);
	}
	
	/**
	 * Example: "site.thriftbin" gives "site", while "site.png" checked against binaryExtensions is
	 * returned unchanged.
	 */
	private static String stripExtension(String filename, Set<String> extensions) {
		String[] parts = FileUtil.splitExtension(filename);
		String ext = parts[1];
		return extensions.contains(ext) ? parts[0] : filename;			
	}
	
	/**
	 * Returns resource-relative path for WiFi RSSI map.
	 */
	private static String wifiRssiMapPath(String rssiId, String macAddress) {		
		// Only the last path segment is used, so "maps/site.bin" and "site.bin" both give
		// rssi_maps/site/wifi.<macAddress>.
		String basename = new File(rssiId).getName();
		
		return Joiner.on("/").join(
				"rssi_maps",
				stripBinaryExtension(basename),
				"wifi." + macAddress);
	}
	
	/** 
	 * Returns resource-relative path for RSSI map metadata.
	 */
	private static String rssiMetadataPath(String rssiId) {		
		// Same reduction as wifiRssiMapPath: "maps/site.bin" gives
		// rssi_maps/site/metadata.metabin.
		String basename = new File(rssiId).getName();
		return Joiner.on("/").join(
				"rssi_maps",
				stripBinaryExtension(basename),
				"metadata.metabin");
	}
	
	/**
	 * Returns resource-relative path for resources in both local and remote
	 * filesystems.
	 */
	private static String resourcePath(ResourceType type, String id) {
		// The extension is kept here, which image ids need: FLOORPLAN_IMAGE with "x/store.png"
		// gives "floorplans/store.png".
		String basename = new File(id).getName();			
		// If input id is an absolute path, strip off everything except the filename.
		return Joiner.on("/").join(
				dirByType.get(type),
				basename);		
	}
	
	/**
	 * LOCATION_CONFIG with "a/store.bin" gives "location_configurations/store"; callers either
	 * append ".bin" or, in saveResource, pass the path on without an extension.
	 */
	private static String resourcePathWithoutExtension(ResourceType type, String id) {
		String basename = new File(id).getName();
		return Joiner.on("/").join(
				dirByType.get(type),
				stripBinaryExtension(basename));
	}
	
	/**
	 * mkdirs changes nothing for directories that already exist, so this can run on an existing
	 * store without disturbing its contents.
	 */
	private void createBaseDirectories() {		
		final String[] basedirDirs = {
				"floorplans",
				"floorplans",
				"floortransitions",
				"icons",
				"location_configurations",
				"location_groups",
				"location_group_lists",
				"location_lists",
				"location_version_data",
				"magrefs",
				"occupancy_grids",
				"occupancy_grids",
				"permissions",
				"regions",
				"roles",
				"rssi_maps",
				"version_data",
		};
		for (String dir : basedirDirs) {
			new File(baseDir, dir).mkdirs();
		}		
	}
	
	private void createRootDirectories() {
		final String[] rootdirDirs = {
				"bad",
				"deleted",
				"datarun_processing_metadata",
				"demo",
				"gt_runs",
				"hybridlogger",
				"runsets",
		};
		
		for (String dir : rootdirDirs) {
			new File(rootDir, dir).mkdirs();
		}
	}
		
	/**
	 * No extension is appended, unlike loadResource; any failure from ThriftFiles.readFile
	 * propagates to the caller.
	 */
	public ApRssiMap loadWifiRssiMap(String rssiId, String macAddress) throws IOException, TException {		
		File path = new File(baseDir.getPath(), wifiRssiMapPath(rssiId, macAddress));		
		// Deserialize into a temporary instance, then return a copy of it.
		ApRssiMap apRssiMap = ThriftFiles.readFile(path, new ApRssiMap());		
		return new ApRssiMap(apRssiMap);
	}
	
	public RssiMapMetadata loadRssiMetadata(String rssiId) throws IOException, TException {
		File path = FileUtil.toFile(
				baseDir.getPath(),
				rssiMetadataPath(rssiId));		
		RssiMapMetadata mapMetadata = ThriftFiles.readFile(path, new RssiMapMetadata());		
		return mapMetadata;
	}
	
	/**
	 * validateFloorplan throws AssertionError if the stored id or image id is malformed, and a
	 * zero unitVectorLength throws RuntimeException. Neither is an IOException, so callers
	 * catching only IOException will not see them.
	 */
	public PlanogramData loadFloorplan(String floorplanId) throws IOException, TException {		
		PlanogramData floorplan = loadResource(ResourceType.FLOORPLAN, floorplanId);
		validateFloorplan(floorplan);
		if (floorplan.transform.unitVectorLength == 0.0) {
			throw new RuntimeException("floorplan id=" + floorplanId + " has a zero-length unit vector, but that's invalid");
		}
		return floorplan;
	}	
	
	@Deprecated
	public String floorplanImagePath(String floorplanImageId) {
		checkImageId("floorplans", floorplanImageId);
		return FileUtil.joinPath(
				baseDir.getPath(),
				resourcePath(ResourceType.FLOORPLAN_IMAGE, floorplanImageId));
	}
	
	/**
	 * A config that fails isValidLocationConfig surfaces as an IOException, which
	 * loadGroupLocationConfigs treats as skippable.
	 */
	public LocationConfiguration loadLocationConfig(String locationConfigId) throws IOException, TException {
		LocationConfiguration config = loadResource(ResourceType.LOCATION_CONFIG, locationConfigId);
		if (!isValidLocationConfig(config)) {
			throw new IOException("Invalid location config " + locationConfigId);
		}
		return config;
	}
	
	/**
	 * isValidLocationConfig is not applied here, and unreadable files are skipped instead of
	 * thrown.
	 */
	public List<LocationConfiguration> loadLocationConfigs() throws IOException, TException {
		return loadAllResources(ResourceType.LOCATION_CONFIG);
	}	

	/**
	 * An unreadable group fails the whole call as a TException that wraps the IOException. Missing
	 * or invalid configs are logged and left out, so the result can be shorter than
	 * locationConfigIds or empty. A TException from a config read is not caught and propagates.
	 */
	public List<LocationConfiguration> loadGroupLocationConfigs(String groupId) throws TException {
		MultiLocationData locationGroup;
		try {
			locationGroup = loadLocationGroup(groupId);				
		} catch (IOException e) {
			logger.warn("Couldn't read location group '{}', failing request.  {}", groupId, e);
			throw new TException(e);
		}		
		List<LocationConfiguration> locationConfigurations = Lists.newArrayList();
		for (String locationId : locationGroup.locationConfigIds) {
			try {
				locationConfigurations.add(loadLocationConfig(locationId));
			} catch (IOException e) {
				// Continue if some of the location configs can't be fetched.  
				logger.warn("Couldn't read location config '{}' while reading group " + groupId + ", skipping it. {}", 
						locationId, e);
			}
		}
		return locationConfigurations;
	}
	
	public MultiLocationData loadLocationGroup(String locationGroupId) throws IOException, TException {
		return loadResource(ResourceType.LOCATION_GROUP, locationGroupId);
	}
	
	public List<MultiLocationData> loadLocationGroups() throws IOException {
		return loadAllResources(ResourceType.LOCATION_GROUP);
	}
	
	/**
	 * Keyed by location id: reads location_version_data/<id>.bin, the path downloadVersionData
	 * requests.
	 */
	public VersionData loadLocationVersionData(String locationId) throws IOException, TException {		
		return loadResource(ResourceType.LOCATION_VERSION_DATA, locationId);
	}
	
	public MagneticFieldReference loadMagref(String magrefId) throws IOException, TException {
		return loadResource(ResourceType.MAGREF, magrefId);
	}
	
	/**
	 * The id is overwritten with the requested one, so the result carries the lookup id even if
	 * the stored id differs or is unset.
	 */
	public OccupancyData loadOccupancyGrid(String occupancyId) throws IOException, TException {
		OccupancyData occupancy = loadResource(ResourceType.OCCUPANCY, occupancyId); 
		occupancy.id = occupancyId;
		return occupancy;
	}
	
	@Deprecated
	public String occupancyImagePath(String occupancyImageId) {
		checkImageId("occupancy_grids", occupancyImageId);
		return FileUtil.joinPath(
				baseDir.getPath(), 
				resourcePath(ResourceType.OCCUPANCY_IMAGE, occupancyImageId));		
	}
	
	public <U extends TBase<U,?>> U loadResource(ResourceType type, String id) throws IOException, TException {
		if (Strings.isNullOrEmpty(id)) {
			throw new IOException("Tried to load a null resource, type=" + type);
		}
		String path = FileUtil.joinPath(
				baseDir.getPath(),
				relativeResourcePath(type, id) + ".bin");
		try {
			@SuppressWarnings("unchecked")
			Class<U> resourceClass = (Class<U>) classByType.get(type);
			return ThriftFiles.readFile(new File(path), resourceClass.newInstance());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		}		
	}
	
	private List<File> listResourceFiles(ResourceType type) {
		return listFilesInDirectory(baseDir.getPath(), type, ".bin");
	}
	
	/**
	 * A missing directory yields an empty list instead of an error, and the order is whatever
	 * File.listFiles returns, which is unspecified.
	 */
	private static List<File> listFilesInDirectory(String basepath, ResourceType type, final String filesEndWith) {
		File resourceDir = new File(basepath, dirByType.get(type));
		if (!resourceDir.isDirectory()) {
			return Lists.newArrayList();
		}		
		FileFilter binFilter = new FileFilter() {			
			@Override
			public boolean accept(File file) {				
				return file.isFile() && file.getName().endsWith(filesEndWith);
			}
		};		
		List<File> list = Lists.newArrayList(resourceDir.listFiles(binFilter));		
		return list;
	}
	
	/**
	 * loadResource appends ".bin" to this, giving the same path the downloader requests for the
	 * type and id.
	 */
	private String relativeResourcePath(ResourceType type, String id) {
		String basename = new File(id).getName();				
		String dir = dirByType.get(type);		
		return Joiner.on("/").join(dir, stripBinaryExtension(basename));
	}
		
	/**
	 * Never throws a checked exception: empty files and files that fail to instantiate or read are
	 * logged and left out, so the list may be empty.
	 */
	private <U extends TBase<U,?>> List<U> loadAllResources(ResourceType type) {
		List<File> list = listResourceFiles(type);		
		List<U> resources = Lists.newArrayList();
		
		for (File file : list) {
			if (file.exists() && file.length() == 0) {
				logger.warn("Empty resource {}, skipping", file);
				continue;
			}
			logger.debug("Loading resource, type=" + type + " file="+ file);
			try {
				@SuppressWarnings("unchecked")
				U resource = ThriftFiles.readFile(file, (U) classByType.get(type).newInstance());
				resources.add(resource);
			} catch (IOException e) {
				logger.error("Error loading resource, type=" + type + " file=" + file + ", skipping; {}", e);
			} catch (TException e) {
				logger.error("Error loading resource, type=" + type + " file=" + file + ", skipping; {}", e);
			} catch (InstantiationException e) {
				logger.error("Error loading resource, type=" + type + " file=" + file + ", skipping; {}", e);
			} catch (IllegalAccessException e) {
				logger.error("Error loading resource, type=" + type + " file=" + file + ", skipping; {}", e);
			}
		}
		
		return resources;		
	}
		
	/**
	 * Directories are created before anything is read or written. The group list is saved first,
	 * then each group's location list under the group's id in location_lists. An IOException or
	 * TException is logged and stops the refresh, so groups after a failing one are not refreshed.
	 */
	public void initialize() {
		this.createBaseDirectories();
		if (rootDir != null) {
			createRootDirectories();
		}	
		
		// Save/refresh aggregate resources.
		try {
			this.saveLocationGroupList();
			for (MultiLocationData locationGroup : loadLocationGroups()) {
				this.saveGroupLocationList(locationGroup.id);
			}
		} catch (IOException e) {
			logger.error("Error doing refresh during setup.", e);
		} catch (TException e) {
			logger.error("Error doing refresh during setup.", e);
		}
		
	}
	
	/**
	 * Requires a non-empty id and at least one floor configuration whose first entry names a
	 * non-empty planogram; later floors are not checked.
	 */
	private boolean isValidLocationConfig(LocationConfiguration config) {
		return !Strings.isNullOrEmpty(config.id) &&
				config.floorConfigurations != null &&
				(config.floorConfigurations.size() >= 1) &&
				!Strings.isNullOrEmpty(config.floorConfigurations.get(0).planogram);
	}
	
	/**
	 * Saves a resource based on its provided id.
	 */
	public void saveLocationList(String locationListId, LocationConfigurationList locationList) throws IOException, TException {		
		saveResource(ResourceType.LOCATION_LIST, locationListId, locationList);
	}
	
	/**
	 * Creates the type's directory if needed, then hands ThriftFiles.writeBinaryAndJson an
	 * extension-less path such as <baseDir>/location_lists/g1.
	 */
	private <U extends TBase<U, ?>> void saveResource(ResourceType type, String id, U resource) throws IOException, TException {		
		String resourceDir = dirByType.get(type);
		FileUtil.toFile(baseDir.getPath(), resourceDir).mkdirs();		
		
		String pathWithoutExtension = FileUtil.joinPath(
				baseDir.getPath(),
				resourcePathWithoutExtension(type, id));
		
		ThriftFiles.writeBinaryAndJson(resource, pathWithoutExtension);				
	}
	
	/**
	 * Built from the configs readable now, so any config skipped by loadGroupLocationConfigs is
	 * absent from the saved list.
	 */
	private void saveGroupLocationList(String locationGroupId) throws IOException, TException {
		LocationConfigurationList configs = new LocationConfigurationList(loadGroupLocationConfigs(locationGroupId));
		saveLocationList(locationGroupId, configs);
	}
	
	private void saveLocationGroupList() throws TException, IOException {
		LocationGroupList locationGroupList = new LocationGroupList(loadLocationGroups());
		// This id reduces to the file name "default", so the list is written at
		// <baseDir>/location_group_lists/default.
		this.saveResource(ResourceType.LOCATION_GROUP_LIST, "location_group_lists/default.bin", locationGroupList);
	}
	
	private void validateFloorplan(PlanogramData floorplan) {
		// The floorplan id must have no extension or ".bin" and sit under "floorplans", and its
		// image must share the id's stem.
		checkBinResourceId("floorplans", floorplan.id);
		checkImageMatches(floorplan.id, floorplan.image);		
	}
	
	/**
	 * Throws AssertionError through a plain throw, whether or not assertions are enabled, when the
	 * stem is empty, the lower-cased extension is not in the set, the id is absolute, or its
	 * directory differs from expectedDir. For example, "floorplans/store.PNG" with expectedDir
	 * "floorplans" passes, while "maps/store.png" fails. The directory check is skipped when the
	 * normalized parent is null or expectedDir is null or empty.
	 */
	private void checkResourceId(String expectedDir, String resourceId, Set<String> extensions) {
		String[] parts = FileUtil.splitExtension(resourceId);
		if (parts[0].equals("")) {
			throw new AssertionError("invalid id, id=" + resourceId);
		}
		if (!extensions.contains(parts[1].toLowerCase())) {
			throw new AssertionError("unrecognized file extension, id=" + resourceId);
		}
		File file = new File(resourceId);
		if (file.isAbsolute()) {
			throw new AssertionError("id should not be an absolute path, id=" + file);
		}
		String dir = FileUtil.normalizeSeparators(file.getParent());
		if (dir != null &&
				!Strings.isNullOrEmpty(expectedDir) &&
				!dir.equals(expectedDir)) {
			throw new AssertionError("expected id to include directory, expectedDir=" + expectedDir + " dir=" + dir);
		}
	}
	
	private void checkImageId(String expectedDir, String imageId) {
		checkResourceId(expectedDir, imageId, imageExtensions);
	}
	
	/**
	 * Accepts "floorplans/store" as well as "floorplans/store.bin", in any case, because
	 * checkResourceId lower-cases the extension.
	 */
	private void checkBinResourceId(String expectedDir, String resourceId) {
		checkResourceId(expectedDir, resourceId, Sets.newHashSet("", ".bin"));
	}
	
	/**
	 * Stems must match with the directory included: "floorplans/store.bin" matches image
	 * "floorplans/store.png" but not "floorplans/store2.png". The image's directory must then
	 * equal the stem's parent, here "floorplans".
	 */
	private void checkImageMatches(String resourceId, ImageMetadata image) {
		if (image == null) {
			throw new AssertionError("invalid null image");
		}		
		String[] resourceParts = FileUtil.splitExtension(resourceId);
		String[] imageParts = FileUtil.splitExtension(image.id);
		if (!resourceParts[0].equals(imageParts[0])) {			
			throw new AssertionError("resource and image names don't match, resourceId=" + resourceId + " imageId=" + image.id);
		}
		checkImageId(new File(resourceParts[0]).getParent(), image.id);
	}
	
	/**
	 * Non-static inner class, so the string constructor can use the enclosing store's baseDir.
	 * fileLoader is queried directly only for local versions; every fetch goes through the
	 * CachingResourceLoader built from both loaders.
	 */
	public class RemoteDownloader implements Downloader {
		
		private final FileResourceLoader fileLoader;
		private final CachingResourceLoader fileAndHttpLoader;
		
		public RemoteDownloader(FileResourceLoader fileLoader, RemoteResourceLoader httpLoader) { 
			this.fileLoader = fileLoader;
			this.fileAndHttpLoader = new CachingResourceLoader(fileLoader, httpLoader);
		}
		
		public RemoteDownloader(String baseUri) {
			this(new FileResourceLoader(baseDir), new RemoteResourceLoader(baseUri));
		}
		
		@Override
		public void downloadRssiMap(String rssiId, String macAddress, ProgressListener progressListener) throws IOException {
			String resourcePath = wifiRssiMapPath(rssiId, macAddress);
			downloadResource(resourcePath, progressListener);			
		}
		
		@Override
		public void downloadRssiMetadata(String rssiId, ProgressListener progressListener) throws IOException {
			String resourcePath = rssiMetadataPath(rssiId);
			downloadResource(resourcePath, progressListener);
		}
		
		@Override
		public void downloadFloorplanImage(String imageId, ProgressListener progressListener) throws IOException {
			// An invalid id throws AssertionError before anything is fetched; the path keeps the
			// image extension, as in floorplans/store.png.
			checkImageId("floorplans", imageId);
			String resourcePath = resourcePath(ResourceType.FLOORPLAN_IMAGE, imageId);
			downloadResource(resourcePath, progressListener);
		}		
		
		/**
		 * Two passes: the first selects paths whose local version does not equal the remote one
		 * and totals their sizes, and the second fetches them while updating one shared Progress.
		 * For example, outdated paths of 100 and 200 bytes give filesTotal 2 and bytesTotal 300; a
		 * path missing from the size map adds 0 bytes but still counts as a file.
		 */
		private void downloadOutdatedResources(VersionData versionData, final ProgressListener listener) throws IOException {
			final Progress progress = new Progress();			
			List<String> resourcesToDownload = Lists.newArrayList();
			// Determine how many files need to be downloaded here (because they're
			// outdated) so we can show fractional progress.
			for (String resourcePath : versionData.getVersionMap().keySet()) {				
				long remoteVersion = versionData.getVersionMap().get(resourcePath);
				long localVersion = fileLoader.getVersion(resourcePath);				
				// A local version of Long.MIN_VALUE never counts as up to date, and any mismatch,
				// older or newer, triggers a download.
				if (localVersion != Long.MIN_VALUE && localVersion == remoteVersion) {
					logger.info("Skipping download for " + remoteVersion + ", local resource " +
							resourcePath + " is up to date, version=" + remoteVersion);
					continue;
				}				
				progress.bytesTotal += versionData.getSizeMap().getOrDefault(resourcePath, 0L);
				progress.filesTotal += 1;
				resourcesToDownload.add(resourcePath);
			}
			
			progress.bytesDownloaded = 0;
			progress.filesCompleted = 0;
			for (String resourcePath : resourcesToDownload) {								
				progress.currentResourcePath = resourcePath;
				fileAndHttpLoader.loadResource(
						resourcePath,
						new CountingInputStream2.ProgressListener() {							
							// A new listener is created for each file, so lastBytes restarts at 0
							// and only deltas reach the batch total: callbacks of 40 and then 100
							// add 40 and then 60.
							private long lastBytes = 0;							
							@Override public void onProgress(long current, long total) {
								logger.debug("current=" + current + " total=" + total);
							
								progress.currentBytes = current;
								progress.currentTotal = total;
								progress.bytesDownloaded += current - lastBytes;
								lastBytes = current;
								listener.onProgress(progress);
							}
						});
				// If loadResource throws IOException, the batch ends here and onComplete is not
				// called.
				progress.filesCompleted += 1;
			}
			
			listener.onComplete(progress);			
		}

		@Override
		public void downloadLocationWithVersions(String locationId, ProgressListener versionListener, ProgressListener fileListener) throws IOException, TException {
			// The version data must come first, because loadLocationVersionData then reads
			// location_version_data/<id>.bin under baseDir, the path just requested, and its
			// version and size maps decide what gets fetched.
			downloadVersionData(locationId, versionListener);
			VersionData locationVersionData = loadLocationVersionData(locationId);
			downloadOutdatedResources(locationVersionData, fileListener);
		}

		@Override
		public void downloadLocationConfig(String locationId, ProgressListener progressListener) throws IOException {
			String resourcePath = resourcePathWithoutExtension(ResourceType.LOCATION_CONFIG, locationId) + ".bin";
			downloadResource(resourcePath, progressListener);
		}
		
		@Override		
		public void downloadLocationGroup(String groupId, ProgressListener progressListener) throws IOException {
			String resourcePath = resourcePathWithoutExtension(ResourceType.LOCATION_GROUP, groupId) + ".bin";
			downloadResource(resourcePath, progressListener);
		}
		
		private void downloadVersionData(String locationId, ProgressListener listener) throws IOException {
			String resourcePath = resourcePathWithoutExtension(ResourceType.LOCATION_VERSION_DATA, locationId) + ".bin";
			downloadResource(resourcePath, listener);
		}
		
		/**
		 * Single-file fetch: filesTotal is 1, and the batch and current byte fields get the same
		 * values on each callback. onComplete runs only if loadResource returns normally.
		 */
		private void downloadResource(String resourcePath, final ProgressListener listener) throws IOException {
			final Progress versionProgress = new Progress();
			versionProgress.filesCompleted = 0;
			versionProgress.filesTotal = 1;
			versionProgress.currentResourcePath = resourcePath;
			fileAndHttpLoader.loadResource(
					resourcePath,
					new CountingInputStream2.ProgressListener() {
						@Override
						public void onProgress(long current, long total) {
							versionProgress.bytesDownloaded = current;
							versionProgress.bytesTotal = total;
							versionProgress.currentBytes = current;
							versionProgress.currentTotal = total;
							listener.onProgress(versionProgress);
						}
					});
			listener.onComplete(versionProgress);
		}
	}	
}
