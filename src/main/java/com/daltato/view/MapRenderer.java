/*
 * Renders the indoor map on the GL thread. A rate-capped draw loop copies the camera frame's
 * transform onto a layer tree holding the floorplan, route, particles and marker. Pose updates
 * choose the displayed floor, move the marker, recentre the camera and start short animations
 * toward a new camera heading. The camera frame is rebuilt from a floor's frame whenever a floor
 * is switched in and again on each surface size change, so it depends on the view size that
 * onSurfaceChanged stores. Textures are tracked by the texture manager and uploaded again when a
 * surface is created.
 */
package com.daltato.view;

import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import com.apsalar.sdk.Apsalar;
import com.daltato.datarun.model.PlanogramData;
import com.daltato.datarun.model.Point2d;
import com.daltato.floor2.FloorManager;
import com.daltato.floor2.StaticFloorEnvironment;
import com.daltato.navigation.GridFrame;
import com.daltato.particle.Particle;
import com.daltato.pose.PoseEstimate;
import com.daltato.resource.download.MapDataDownloader;
import com.daltato.stats2.MetricRegistry;
import com.daltato.util.Clock;
import com.daltato.util.FrameRateCounter;
import com.daltato.view.overlay.CenterMarker;
import com.daltato.view.overlay.FloorplanOverlay;
import com.daltato.view.overlay.LinePath;
import com.daltato.view.overlay.MarkerDrawable;
import com.daltato.view.overlay.ParticleOverlay;
import com.daltato.view.overlay.TransformNode;

import java.util.Objects;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * GL Renderer that composes all the drawable objects and manages the display surface.
 */

public class MapRenderer implements GLSurfaceView.Renderer {
	private static final Paint paint = new Paint();
	private static long frameRate = 30;
	/**
	 * 30 frames per second gives 33,333,333 ns per frame once the long cast truncates.
	 */
	private static long frameNanos = (long) (1e9 / frameRate);
	static {
		paint.setColor(Color.RED);
		paint.setStrokeWidth(0.5f);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
	}

	CenterMarker crosshair;
	/**
	 * While true, poses set the floor, start heading animations and recentre the camera on the
	 * marker.
	 */
	boolean followHeading;

	private MapDataDownloader sensorData;

	public String currentFloorId;
	private String logTag;

	private TransformNode floorLayer;
	private TransformNode pathLayer;

	private TransformNode markerLayer;
	private TransformNode routeLayer;

	private ParticleOverlay particleOverlay;

	private GL11 gl;
	/**
	 * The camera frame: null until a floor with a floorplan has been applied; every frame is drawn
	 * under its transform.
	 */
	GridFrame floorplan;

	TextureManager textures;

	private MarkerDrawable marker;

	/**
	 * The width and height of the GL view
	 */
	private int viewWidth, viewHeight;

	private boolean useHeadingUpdates;

	private FrameRateCounter scaleBar;

	/**
	 * The next viewport we wish to apply to the floorplan.  This can be null.
	 */
	private GridFrame pendingFrame;
	FloorManager locator;

	private FloorplanOverlay currentDisplay;
	/**
	 * Non-null while a heading turn is running; new headings are ignored until it ends.
	 */
	private AnimatedValue headingAnimation;
	private String poseFloorId;
	private long lastFrameNanos;

	/**
	 * Draws, under the camera transform, the floorplan, the route, the particles and the marker,
	 * in that order, and follows the user's floor. Floorplans come from the floor manager's floors
	 * and their images through the map data.
	 */
	public MapRenderer(MapDataDownloader sensorData, FloorManager locator) {
		this.sensorData = sensorData;
		this.locator = locator;
		logTag = getClass().getSimpleName();
		textures = new TextureManager();
		marker = new MarkerDrawable();
		scaleBar = new FrameRateCounter("Map fps: ", MetricRegistry.MetricKey.PERF_FPS);
		followHeading = true;
		floorLayer = new TransformNode(null);
		routeLayer = new TransformNode(null);
		particleOverlay = new ParticleOverlay();
		markerLayer = new TransformNode(null);
		markerLayer.addChild(floorLayer);
		markerLayer.addChild(routeLayer);
		markerLayer.addChild(particleOverlay);
		markerLayer.addChild(marker);
		pathLayer = new TransformNode(null);
		pathLayer.addChild(markerLayer);
	}

	/**
	 * Apply the next selected floor's viewport.
	 */
	private void applyFloorplan(GridFrame nextFloorplanCoordinateFrame) {
		pendingFrame = nextFloorplanCoordinateFrame;

		// Chosen so that width times height times its square is 1600; for example, 800 by 480
		// gives about 0.0645.
		double defaultPixelWidth = Math.sqrt(1600.0 / viewHeight / viewWidth);
		double floorplanOrientation = pendingFrame.transform.orientationX;
		// The new camera keeps the floor frame's centre and orientation but drops any pan and
		// zoom.
		floorplan = GridFrame.fromCameraView(pendingFrame.getCenter().toUniversal(), defaultPixelWidth, viewWidth, viewHeight, floorplanOrientation);

		updateCrosshair();
	}

	public void animateHeading(long currentTimeNanos) {
		if (headingAnimation != null) {
			double heading = headingAnimation.valueAt(currentTimeNanos);
			setHeading(heading);
			updateMarker();

			// Cleared only after the end time has passed; valueAt clamps, so the last frame
			// already landed exactly on the end heading.
			if (currentTimeNanos > headingAnimation.endTime) {
				headingAnimation = null;
			}
		}
	}

	void setRoute(Iterable<Point2d> routingPath) {
		routeLayer.clear();
		if (routingPath != null) {
			routeLayer.addChild(new LinePath(routingPath));
		}
	}

	void applyPose(PoseEstimate pose) {
		poseFloorId = pose.floorId;
		//if we're in the building we're showing and our location makes sense, display the marker
		if (currentFloorId != null && currentFloorId.equals(poseFloorId) && !poseFloorId.equals(StaticFloorEnvironment.offMap.describe())) {
			marker.setPosition(pose.userPosition);
			marker.setAccuracyRadius(pose.accuracyRadius);
			marker.setHeading(pose.measuredHeading);
		} else {
			marker.setPosition((Point2d) null);
		}

		if (useHeadingUpdates) {
			applyHeading(pose.screenHeading);
		} else {
			// Without heading updates, π/2 becomes a camera heading of 0 in applyHeading, so the
			// map animates back to orientation 0.
			applyHeading(Math.PI / 2.0);
		}

		refreshIfFollowing();
	}

	void onParticles(Particle[] particles) {
		particleOverlay.update(particles, currentFloorId);
	}

	private void applyHeading(double heading) {
		if (followHeading && !Double.isNaN(heading) && floorplan != null) {
			double cameraHeading = heading - Math.PI / 2;
			if (headingAnimation == null) {
				startHeadingAnimation(cameraHeading);
			}
		}
	}

	private void refreshIfFollowing() {
		if (followHeading) {
			updateMarker();
		}
	}

	void updateMarker() {
		if (marker != null && marker.getPosition() != null) {
			// Keeps the displayed floor on the pose floor before centring the camera on the
			// marker.
			setFloor(poseFloorId);
			floorplan.centerOn(marker.getPosition());
		}
	}

	private void updateCrosshair() {
		if (crosshair != null) {
			crosshair.setCenter(floorplan.getCenter());
			Log.d(logTag, "Crosshair: " + crosshair);
		}
	}

	void startHeadingAnimation(double newHeading) {
		// Both headings are reduced into 0 to 2π, because % keeps the sign of the dividend.
		double curHeading = floorplan.transform.orientationX % (2 * Math.PI);
		if (curHeading < 0) {
			curHeading += 2 * Math.PI;
		}

		newHeading = newHeading % (2 * Math.PI);
		if (newHeading < 0) {
			newHeading += 2 * Math.PI;
		}

		//find the shortest path
		double dif = newHeading - curHeading;
		// Example: turning from 350 to 10 degrees gives a difference of -340, which becomes +20,
		// so the animation ends at 370 degrees instead of going the long way round.
		if (dif > Math.PI) {
			dif -= 2 * Math.PI;
		} else if (dif < -Math.PI) {
			dif += 2 * Math.PI;
		}
		newHeading = curHeading + dif;

		long curTimeNanos = Clock.nowNanos();
		// A 250 ms decelerating turn, timed in Clock nanoseconds like onDrawFrame.
		headingAnimation = new AnimatedValue(curHeading, newHeading, curTimeNanos, curTimeNanos + 250000000, new DecelerateInterpolator());
	}

	void setHeading(double heading) {
		floorplan.transform.orientationX = heading;
	}

	@Override
	public void onDrawFrame(GL10 gl10) {
		long curNanos = Clock.nowNanos();
		long deltaNanos = curNanos - lastFrameNanos;
		// Caps the drawing rate at frameRate: 10 ms after the last frame it sleeps 23 ms plus
		// 333,333 ns, and an interrupt just ends the wait early.
		if (deltaNanos < frameNanos) {
			try {
				long sleepTime = frameNanos - deltaNanos;
				Thread.sleep(sleepTime / 1000000, (int) (sleepTime % 1000000));
			} catch (InterruptedException ex) {
			}
		}

		lastFrameNanos = Clock.nowNanos();
		// The heading animation advances before drawing, so the transform copied below carries
		// this frame's heading and centre.
		animateHeading(Clock.nowNanos());

		GL11 gl = (GL11) gl10;
		gl.glClear(GL11.GL_COLOR_BUFFER_BIT);

		// The marker layer takes the floorplan transform every frame, so heading animation and
		// recentering show up. Until the first floor is shown there is no camera, and only the clear.
		if (floorplan != null) {
			markerLayer.setMatrix(TransformNode.toGlMatrix(floorplan.transform));
		}
		pathLayer.draw(gl);
		scaleBar.tick();
	}

	@Override
	public void onSurfaceChanged(GL10 gl10, int width, int height) {
		GL11 gl = (GL11) gl10;
		Log.d(logTag, "Surface changed to " + width + " " + height);

		gl.glEnable(GL11.GL_TEXTURE_2D);

		gl.glDisable(GL11.GL_DEPTH_TEST);
		gl.glDisable(GL11.GL_CULL_FACE);

		gl.glViewport(0, 0, width, height);

		gl.glMatrixMode(GL11.GL_PROJECTION);
		gl.glLoadIdentity();

		// One unit per pixel, with the origin at the bottom left and y pointing up.
		gl.glOrthof(0, width, 0, height, 0, 1);

		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);

		gl.glBindTexture(GL11.GL_TEXTURE_2D, 0);
		// Modulate mode multiplies the texture colour by the current colour, which lets glColor4f
		// tint and fade textured quads.
		gl.glTexEnvi(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);
		gl.glTexEnvi(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV, GL11.GL_PRIMARY_COLOR);
		gl.glTexEnvi(GL11.GL_TEXTURE_ENV, GL11.GL_SRC0_RGB, GL11.GL_PRIMARY_COLOR);
		gl.glTexEnvi(GL11.GL_TEXTURE_ENV, GL11.GL_SRC0_ALPHA, GL11.GL_PRIMARY_COLOR);
		gl.glTexEnvi(GL11.GL_TEXTURE_ENV, GL11.GL_SRC1_RGB, GL11.GL_PRIMARY_COLOR);
		gl.glTexEnvi(GL11.GL_TEXTURE_ENV, GL11.GL_SRC1_ALPHA, GL11.GL_PRIMARY_COLOR);
		gl.glTexEnvi(GL11.GL_TEXTURE_ENV, GL11.GL_SRC2_RGB, GL11.GL_PRIMARY_COLOR);
		gl.glTexEnvi(GL11.GL_TEXTURE_ENV, GL11.GL_SRC2_ALPHA, GL11.GL_PRIMARY_COLOR);

		gl.glTexEnvi(GL11.GL_TEXTURE_ENV, GL11.GL_OPERAND0_ALPHA, GL11.GL_SRC_ALPHA);
		gl.glTexEnvi(GL11.GL_TEXTURE_ENV, GL11.GL_OPERAND1_ALPHA, GL11.GL_SRC_ALPHA);

		gl.glEnable(GL11.GL_BLEND);
		// Standard alpha blending, needed for the faded textures and translucent colours.
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

		viewWidth = width;
		viewHeight = height;

		// pendingFrame is kept after use, so each size change rebuilds the camera for the new size
		// from the current floor's frame and drops pan and zoom.
		if (pendingFrame != null) {
			applyFloorplan(pendingFrame);
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl10, EGLConfig config) {
		if (!(gl10 instanceof GL11)) {
			throw new AndroidRuntimeException("Uh oh... we don't support GL11?!  That should be impossible!");
		}

		GL11 gl = (GL11) gl10;
		this.gl = gl;

		// A new surface means a new GL context, so every tracked texture is uploaded again and
		// receives a new name.
		textures.loadAll(gl);
	}

	/**
	 * Called whenever we're changing to a new floor
	 */

	private void switchFloor(String floorId) {
		if (floorId == null) {
			currentFloorId = null;
			Log.w(logTag, "Got a null floor; that's weird!");
		} else {
			Apsalar.event("location_switched", "floor", floorId);

			Log.i("IndoorMapView", "Attempting floor change to " + floorId);

			if (currentDisplay != null) {
				// Frees the old floorplan's GL resources through the context stored in
				// onSurfaceCreated, so this must run on the GL thread after a surface exists.
				currentDisplay.release(gl);
				currentDisplay = null;
			}

			// Cleared even when the new floor has no floorplan, so the old floor stops being drawn
			// while the camera frame stays as it was.
			floorLayer.clear();

			//this is an empty floorplan we should remain empty on.
			PlanogramData floorplanData = locator.getFloor(floorId).getFloorplanData();
			if (floorplanData != null) {
				FloorplanOverlay floorplanDisplay = new FloorplanOverlay(sensorData, textures, floorplanData);
				applyFloorplan(floorplanDisplay.frame);
				floorLayer.addChild(floorplanDisplay);
				currentDisplay = floorplanDisplay;
				currentFloorId = floorId;
				Log.i(logTag, "Floor changed to " + floorId);
			} else {
				Log.w(logTag, "Null floorplan data, nothing to display");
				// Leaving the id null makes the next setFloor with this id try the switch again.
				currentFloorId = null;
			}
		}
	}

	/**
	 * Updates the floor display.  If it's the same floor, no change is made.
	 */
	public void setFloor(String floorId) {
		// currentFloorId is set before switchFloor runs, and switchFloor may reset it to null when
		// the floor has nothing to show.
		if (!Objects.equals(this.currentFloorId, floorId)) {
			this.currentFloorId = floorId;
			switchFloor(floorId);
		}
	}
}
