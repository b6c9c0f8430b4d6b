package com.daltato.view;

import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;

import com.daltato.activity.LocationPoster;
import com.daltato.localizer.PoseObserver;
import com.daltato.localizer.WifiIndependenceFilter;
import com.daltato.particle.Particle;
import com.daltato.pose.PoseEstimate;

public class IndoorMapSurfaceView extends GLSurfaceView implements SurfaceHolder.Callback, LocationPoster.LocationObserver, PoseObserver.ParticleObserver {

	private GestureDetector gestureDetector;
	private TouchHandler touchHandler;
	private ScaleGestureDetector scaleGestureDetector;
	public PoseUpdater poseUpdater;

	/**
	 * Every event goes to all three detectors. During a pinch the touch handler still tracks the
	 * pointer but is told not to apply it, so panning does not fight scaling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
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

	protected IndoorMapSurfaceView() {
		super(null);
	}
}
