/*
 * Shows a floorplan image placed by the plan's transform, and loads the image asynchronously. The
 * constructor derives the plan's grid frame and bounds and starts decoding. Each draw checks
 * whether decoding has finished and, once it has, uploads the bitmap as a texture and draws it
 * over bounds. release frees the texture, after which the next draw uploads the same completed
 * bitmap again.
 */
package com.daltato.view.overlay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.daltato.datarun.model.PlanogramData;
import com.daltato.datarun.model.Point2d;
import com.daltato.navigation.BoundingBox;
import com.daltato.navigation.GridFrame;
import com.daltato.resource.ResourceLoader;
import com.daltato.resource.download.MapDataDownloader;
import com.daltato.view.GlDrawing;
import com.daltato.view.TextureManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.microedition.khronos.opengles.GL11;

/**
 * Draws a floorplan texture in the map frame.
 */
public class FloorplanOverlay implements Renderable {

  private TextureManager.Texture texture;
  private final Future<Bitmap> pendingBitmap;
  private final BoundingBox bounds;
  private final Point2d position;
  private final GridFrame localFrame;
  private final float headingDegrees;
  private final TextureManager textureSet;
  public final PlanogramData floorplan;
  public final GridFrame frame;
  private final String tag = this.getClass().getSimpleName();

  private static class BitmapDecoder implements ResourceLoader.StreamProcessor<Bitmap> {
    @Override
    public Bitmap process(InputStream floorplanImageData) throws Exception {
      Bitmap bitmap = BitmapFactory.decodeStream(floorplanImageData);
      if (bitmap == null) {
        throw new IOException("Floorplan image could not be decoded");
      }
      return bitmap;
    }
  }

  public FloorplanOverlay(MapDataDownloader resourceRetriever, TextureManager textureSet,
      PlanogramData floorplan) {
    this.frame = GridFrame.fromTransformAndSize(floorplan.transform, floorplan.image.width, floorplan.image.height);
    this.floorplan = floorplan;
    this.textureSet = textureSet;

    // Only frames with zero orientation get past this check, so headingDegrees is always 0.
    if (this.frame.transform.orientationX != 0) {
      throw new RuntimeException("Time to remove this");
    }
    localFrame = frame.copy();
    localFrame.transform.orientationX = 0;
    headingDegrees = (float) (frame.transform.orientationX * 180 / Math.PI);
    // Rotation pivot: the local origin (0, 0) expressed in universal coordinates.
    position = localFrame.new LocalPoint(0, 0).toUniversal();

    pendingBitmap = resourceRetriever.processFloorplanImage(
        floorplan.image.id, new BitmapDecoder());

    bounds = localFrame.getBounds();
  }

  public void release(GL11 gl) {
    if (texture != null) {
      textureSet.deleteTexture(gl, texture);
      texture = null;
    }
  }

  @Override
  public void draw(GL11 gl) {
    // isDone keeps get from blocking the GL thread. After a failed decode texture stays null, so
    // every later draw calls get again and logs the failure again.
    if (texture == null && pendingBitmap.isDone()) {
      try {
        texture = textureSet.createTexture(pendingBitmap.get());
      } catch (ExecutionException e) {
        Log.e(tag, "Couldn't load floorplan", e);
      } catch (InterruptedException e) {
        Log.e(tag, "Couldn't load floorplan", e);
      }
    }

    if (texture != null) {
      // Translating, rotating and translating back turns the image about position rather than
      // about the world origin.
      gl.glPushMatrix();
      gl.glTranslatef((float) position.x, (float) position.y, 0);
      gl.glRotatef(headingDegrees, 0, 0, 1.0f);
      gl.glTranslatef((float) -position.x, (float) -position.y, 0);
      GlDrawing.drawTexturedRect(gl, bounds, texture, 1.0);
      gl.glPopMatrix();
    }
  }
}
