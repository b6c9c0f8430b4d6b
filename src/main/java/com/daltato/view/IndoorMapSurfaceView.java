package com.daltato.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;

import com.daltato.activity.LocationPoster;
import com.daltato.datarun.model.Point2d;
import com.daltato.floor2.FloorManager;
import com.daltato.localizer.PoseObserver;
import com.daltato.localizer.WifiIndependenceFilter;
import com.daltato.navigation.BoundingBox;
import com.daltato.navigation.GridFrame;
import com.daltato.navigation.Router;
import com.daltato.occupancy.OccupancyMap;
import com.daltato.particle.Particle;
import com.daltato.pose.PoseEstimate;
import com.daltato.resource.download.MapDataDownloader;
import com.daltato.view.region.Region;
import com.daltato.view.region.RegionTracker;

import java.util.List;

public class IndoorMapSurfaceView extends GLSurfaceView implements SurfaceHolder.Callback, LocationPoster.LocationObserver, PoseObserver, PoseObserver.ParticleObserver {

	private GestureDetector gestureDetector;
	private TouchHandler touchHandler;
	private ScaleGestureDetector scaleGestureDetector;
	public PoseUpdater poseUpdater;
	private MapRenderer renderer;
	private boolean tracking;

	/**
	 * Every event goes to all three detectors. During a pinch the touch handler still tracks the
	 * pointer but is told not to apply it, so panning does not fight scaling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Before the first floor is shown there is no frame to map touches to, so a gesture is
		// followed only from a down made while one is.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			tracking = renderer.floorplan != null;
		}
		if (!tracking) {
			return true;
		}
		gestureDetector.onTouchEvent(ev);
		scaleGestureDetector.onTouchEvent(ev);
		touchHandler.handleTouch(ev, !scaleGestureDetector.isInProgress());

		return true;
	}

	@Override
	public void onParticles(final PoseEstimate pose, final long timestampNanos, final Particle[] stateVectors, final WifiIndependenceFilter.IndependentWifiScans wifiMeasurement) {
		// Runs the update on the GL thread, so the renderer state it changes is touched by the
		// same thread that draws it.
		queueEvent(new Runnable() {
			@Override
			public void run() {
				poseUpdater.update(pose, stateVectors);
			}
		});

	}

	/**
	 * The pose arrives again with the particles, and the view draws from onParticles.
	 */
	@Override
	public void onPose(PoseEstimate pose) {
	}

	protected IndoorMapSurfaceView() {
		super(null);
	}

	/**
	 * Shows the floors that the floor manager holds, with their floorplans read through the map
	 * data, and tracks the regions. With a destination (a box on one of those floors), it shows
	 * the route to it over that floor's occupancy grid. A drag pans, a pinch zooms about the
	 * centre.
	 */
	public IndoorMapSurfaceView(Context context, MapDataDownloader maps, FloorManager floors, List<Region> regions,
			String destinationFloorId, BoundingBox destination) {
		super(context);
		final MapRenderer renderer = this.renderer = new MapRenderer(maps, floors);
		touchHandler = new TouchHandler(new TouchHandler.TouchListener() {
			@Override
			public GridFrame getFrame() {
				return renderer.floorplan;
			}

			@Override
			public void onTouchDown(GridFrame.LocalPoint touchPoint) {
			}

			@Override
			public void onTouchUp(GridFrame.LocalPoint touchPoint) {
			}

			@Override
			public void onTouchMove(final GridFrame.LocalPoint from, final GridFrame.LocalPoint to, long dt) {
				// The floor follows the finger: the camera moves by the drag, reversed.
				queueEvent(new Runnable() {
					@Override
					public void run() {
						if (renderer.floorplan == null) {
							return;
						}
						Point2d start = from.toUniversal();
						Point2d end = to.toUniversal();
						renderer.floorplan.transform.origin.x += start.x - end.x;
						renderer.floorplan.transform.origin.y += start.y - end.y;
					}
				});
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener());
		scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Fingers apart show less of the floor in each pixel, about the same centre.
				final float scaleFactor = detector.getScaleFactor();
				queueEvent(new Runnable() {
					@Override
					public void run() {
						if (renderer.floorplan == null) {
							return;
						}
						Point2d center = renderer.floorplan.getCenter().toUniversal();
						renderer.floorplan.transform.unitVectorLength /= scaleFactor;
						renderer.floorplan.centerOn(center);
					}
				});
				return true;
			}
		});
		Router router = null;
		if (destinationFloorId != null) {
			OccupancyMap grid = (OccupancyMap) floors.getFloor(destinationFloorId).getOccupancyGrid();
			router = new Router(grid, grid.metadata.transform.unitVectorLength);
		}
		poseUpdater = new PoseUpdater(renderer, new RegionTracker(regions), router, destination);
		setRenderer(renderer);
	}
}
