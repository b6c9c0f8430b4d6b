/*
 * Applies each pose and its particles to the renderer. It may switch the floor, moves the marker
 * and heading, updates region tracking with the user position, refreshes the route at most once
 * per second, and hands over the particles last.
 */
package com.daltato.view;

import com.daltato.datarun.model.Point2d;
import com.daltato.navigation.BoundingBox;
import com.daltato.navigation.Router;
import com.daltato.particle.Particle;
import com.daltato.pose.PoseEstimate;
import com.daltato.util.Clock;
import com.daltato.view.overlay.MarkerDrawable;
import com.daltato.view.region.RegionTracker;

import java.util.HashMap;

public class PoseUpdater {
	private MapRenderer renderer;
	private RegionTracker overlay;
	private HashMap<String, MarkerDrawable> floorViews;
	private Router particleLayer;
	private BoundingBox bounds;
	private String floorId;
	private Iterable<Point2d> route;
	private long lastUpdateNanos;

	/**
	 * Routes with the router to the destination box; with no destination there is no route.
	 */
	public PoseUpdater(MapRenderer renderer, RegionTracker regions, Router router, BoundingBox destination) {
		this.renderer = renderer;
		this.overlay = regions;
		this.particleLayer = router;
		this.bounds = destination;
		this.floorViews = new HashMap<String, MarkerDrawable>();
	}
	
	public void update(PoseEstimate pose, Particle[] particles) {		
		if (renderer.followHeading) {
			// Only while the renderer follows the user; otherwise the displayed floor stays as it
			// was.
			renderer.setFloor(pose.floorId);
		}

		renderer.applyPose(pose);

		overlay.updateLocation(pose.userPosition, pose.floorId);
		long time = Clock.nowNanos();
		// Routing is throttled to once per second; lastUpdateNanos starts at 0, and the last route
		// is kept between refreshes.
		if ((time - lastUpdateNanos) > 1000000000L) {
			lastUpdateNanos = time;
			if (bounds != null) {
				route = particleLayer.routeToRegion(pose.userPosition, bounds);
			} else if (floorId != null && floorViews.containsKey(floorId)){
				route = particleLayer.route(pose.userPosition, floorViews.get(floorId).getPosition());
			}			
			// A null route clears the route layer.
			renderer.setRoute(route);
		}

		renderer.onParticles(particles);
	}

}
