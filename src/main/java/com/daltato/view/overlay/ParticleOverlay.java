/*
 * Keeps the latest particle set for one floor as a red point cloud and draws it. Each update
 * rebuilds the cloud, and draw shows nothing before the first update.
 */
package com.daltato.view.overlay;

import android.graphics.Color;

import com.google.common.collect.Lists;
import com.daltato.particle.Particle;

import java.util.List;

import javax.microedition.khronos.opengles.GL11;

/**
 * Draws a dot for each particle.
 */
public class ParticleOverlay implements Renderable {

  private PointCloud points;

  public void update(Particle[] stateVectors, String drawFloor) {
    List<Particle> particlesToDraw = Lists.newArrayList();
    for (Particle particle : stateVectors) {
      // Floors are matched by their describe() text, so drawFloor must use the same wording.
      if (particle.getFloor().describe().equals(drawFloor)) {
        particlesToDraw.add(particle);
      }
    }
    int count = particlesToDraw.size();
    double[] x = new double[count];
    double[] y = new double[count];
    for (int i = 0; i < count; i++) {
      x[i] = particlesToDraw.get(i).positionX;
      y[i] = particlesToDraw.get(i).positionY;
    }
    // A kept particle with a NaN position makes PointCloud throw here.
    this.points = new PointCloud(x, y, 2, Color.RED);
  }

  @Override
  public void draw(GL11 gl) {
    if (this.points != null) {
      this.points.draw(gl);
    }
  }
}
