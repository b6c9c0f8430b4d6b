/*
 * A scene-graph node: draw multiplies its matrix into the current GL matrix and then draws each
 * child, so every child inherits it. The node does not push the matrix itself, so whoever draws it
 * must save and restore state, as this node does for its own children.
 */
package com.daltato.view.overlay;

import android.opengl.Matrix;
import android.util.AndroidRuntimeException;

import com.daltato.datarun.model.HomogeneousOrthonormalMatrix2d;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL11;

/**
 * Applies a standard OpenGL transformation matrix. Children are drawn under the
 * transformed space.
 */
public class TransformNode implements Renderable {
  private float[] matrix;
  /**
   * Copy-on-write lets children be added or cleared while a draw iterates over an earlier
   * snapshot.
   */
  private final CopyOnWriteArrayList<Renderable> children = new CopyOnWriteArrayList<Renderable>();

  public TransformNode(float[] matrix) {
    this.matrix = matrix;
  }

  @Override
  public void draw(GL11 gl) {
    if (matrix != null) {
      gl.glMultMatrixf(matrix, 0);
    }
    for (Renderable d : children) {
      gl.glPushMatrix();
      d.draw(gl);
      gl.glPopMatrix();
    }
  }

  public void addChild(Renderable d) {
    children.add(d);
  }

  public void clear() {
    children.clear();
  }

  public void setMatrix(float[] matrix) {
    if (matrix.length != 16) {
      throw new AndroidRuntimeException("You are doing something crazy.  "
          + "You passed us a " + matrix.length + " element matrix "
          + "instead of a 16 element matrix");
    }
    this.matrix = matrix;
  }

  public static float[] toGlMatrix(HomogeneousOrthonormalMatrix2d matrix) {
    if (!matrix.isRightHanded()) {
      throw new AndroidRuntimeException("This doesn't really support "
          + "left-handed matrices.  In fact, this whole function is "
          + "pretty sketchy for any uses aside from layoutCoordinateFrame");
    }
    float[] glMatrix = new float[16];
    Matrix.setIdentityM(glMatrix, 0);
    float anglePx = (float) (matrix.orientationX * 180 / Math.PI);
    // Matrix calls post-multiply, so a point is first shifted by -origin, then scaled by
    // 1/unitVectorLength, then rotated. With origin (2, 3), length 0.5 and orientation 0, the
    // point (3, 3) maps to (2, 0).
    Matrix.rotateM(glMatrix, 0, anglePx, 0, 0, -1);
    Matrix.scaleM(glMatrix, 0, (float) (1 / matrix.unitVectorLength), (float) (1 / matrix.unitVectorLength), 1);
    Matrix.translateM(glMatrix, 0, (float) (-matrix.origin.x),
        (float) (-matrix.origin.y), 0);
    return glMatrix;
  }
}
