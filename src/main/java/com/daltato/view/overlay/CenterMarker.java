/*
 * Marks the layout center with a 20-unit square drawn from a blue outline texture. The texture is
 * painted into a bitmap once, at construction. setCenter must run before draw, since draw reads
 * center's coordinates without a null check.
 */
package com.daltato.view.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.daltato.navigation.BoundingBox;
import com.daltato.navigation.GridFrame;
import com.daltato.view.GlDrawing;
import com.daltato.view.TextureManager;

import javax.microedition.khronos.opengles.GL11;

/**
 * Draws a textured square around the center of the layout.
 */
public class CenterMarker implements Renderable {
  private static final Paint PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);
  private TextureManager.Texture texture;
  private GridFrame.LocalPoint center;
  static {
    // The flag passed to the Paint constructor is cleared here, so the outline is drawn without
    // antialiasing.
    PAINT.setAntiAlias(false);
    PAINT.setColor(Color.BLUE);
    PAINT.setAlpha(255);
    PAINT.setStyle(Paint.Style.STROKE);
    PAINT.setStrokeWidth(2.0f);
  }

  /**
   * The texture is a square outline in PAINT.
   */
  public CenterMarker(TextureManager textures) {
    Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
    // A 2-pixel stroke centered on edges inset by 1 stays inside the 32x32 bitmap.
    new Canvas(bitmap).drawRect(1, 1, 31, 31, PAINT);
    texture = textures.createTexture(bitmap);
  }

  public void setCenter(GridFrame.LocalPoint centerOfLayout) {
    this.center = centerOfLayout;
  }

  @Override
  public void draw(GL11 gl) {
    // Half the side in map units, so the square is 20 units wide around center.
    int size = 10;

    float centerX = (float) center.x;
    float centerY = (float) center.y;
    BoundingBox rect = new BoundingBox(centerX - size, centerY - size, centerX
        + size, centerY + size);

    GlDrawing.drawTexturedRect(gl, rect, texture, 1.0);
  }
}
