/*
 * Builds a thick polyline from transformed unit shapes. Each consecutive pair of points becomes a
 * scaled, rotated unit quad, and each segment end gets a small circle that fills the gap at the
 * bend. With fewer than two points no children are added and draw shows nothing.
 */
package com.daltato.view.overlay;

import android.graphics.Color;
import android.opengl.Matrix;

import com.daltato.datarun.model.Point2d;
import com.daltato.view.GlHelper;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Draws a line of a given width joining the points, with a round joint at
 * each point after the first.
 */
public class LinePath extends TransformNode {
  private float lineWidth = 0.5f;
  private int color = Color.RED;

  public LinePath(Iterable<Point2d> points) {
    super(null);

    Point2d last = null;
    for (Point2d point : points) {
      if (last != null) {
        addSegment(last, point);
      }
      last = point;
    }
  }

  private void addSegment(Point2d begin, Point2d end) {
    float dist = (float) Math.hypot(end.y - begin.y, end.x - begin.x);
    addJoint(end, lineWidth);

    double angleDegrees = Math.atan2(end.y - begin.y, end.x - begin.x) * 180
        / Math.PI;

    float[] matrix = new float[16];
    Matrix.setIdentityM(matrix, 0);
    Matrix.translateM(matrix, 0, (float) begin.x, (float) begin.y, 0);
    Matrix.rotateM(matrix, 0, (float) angleDegrees, 0, 0, 1);
    Matrix.scaleM(matrix, 0, dist, lineWidth, 1);
    // Matrix calls post-multiply, so vertices see these steps last to first: shift down 0.5, scale
    // to dist by lineWidth, rotate, then move to begin. From (0,0) to (3,4) this gives a quad 5
    // long and 0.5 wide, centered on the line at 53.13 degrees.
    Matrix.translateM(matrix, 0, 0, -0.5f, 0);
    TransformNode transform = new TransformNode(matrix);
    transform.addChild(UnitQuad.UNIT_QUAD);
    addChild(transform);
  }

  private void addJoint(Point2d end, float lineWidth) {
    float[] matrix = new float[16];
    Matrix.setIdentityM(matrix, 0);
    Matrix.translateM(matrix, 0, (float) end.x, (float) end.y, 0);
    Matrix.scaleM(matrix, 0, lineWidth / 2, lineWidth / 2, 1);
    TransformNode transform = new TransformNode(matrix);
    transform.addChild(CircleShape.SMALL);
    addChild(transform);
  }

  @Override
  public void draw(GL11 gl) {
    // With no texture bound, the quads and circles fill with the flat color.
    gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
    GlHelper.setColor(gl, color);
    super.draw(gl);
  }
}
