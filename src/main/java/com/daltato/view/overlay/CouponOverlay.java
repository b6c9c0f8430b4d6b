/*
 * Paints a coupon card into a 357x188 bitmap, uploads it as a texture and draws it on a quad. The
 * card has a cached background image, an optional icon, a centered title and, unless compact, a
 * bottom line. The texture is built once, on the first draw that finds a background image; until
 * then each draw repaints the card and tries again. Background images come from a static cache
 * shared by all instances, where emptyBitmap marks a name with no usable image.
 */
package com.daltato.view.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.daltato.data.PopupData;
import com.daltato.view.GlHelper;
import com.daltato.view.TextureManager;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.microedition.khronos.opengles.GL11;

/**
 * Renders a coupon card into a texture and draws it.
 */
public class CouponOverlay implements Renderable {
  private int alpha;
  private boolean compact;
  private int contentWidth;
  private PopupData coupon;
  private Drawable icon;
  private Bitmap bitmap;
  private TextureManager.Texture texture;
  private UnitQuad quad;
  private TextureManager textureSet;
  TextPaint basePaint;
  TextPaint titlePaint;
  TextPaint bottomPaint;

  private static ConcurrentMap<String, Bitmap> bitmapCache = new ConcurrentHashMap<String, Bitmap>();
  private static Bitmap emptyBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);

  private void drawCoupon(Canvas canvas) {
    if (bitmap == null) {
      if (coupon != null && coupon.backgroundImageName != null) {
        // Identity comparison against the sentinel: a name mapped to emptyBitmap leaves bitmap
        // null, so nothing is painted.
        if (bitmapCache.get(coupon.backgroundImageName) != emptyBitmap) {
          bitmap = bitmapCache.get(coupon.backgroundImageName);
        }
      }
    }

    if (coupon != null && bitmap != null) {
      contentWidth = 357;
      canvas.save();

      Paint composite = new Paint();
      composite.setColor(Color.WHITE);
      canvas.drawBitmap(bitmap, null, new RectF(0, 0, contentWidth, 188),
          composite);

      int iconRight = 50;

      basePaint.setAlpha(alpha);
      titlePaint.setAlpha(alpha);
      bottomPaint.setAlpha(alpha);

      if (icon != null) {
        icon.setAlpha(alpha);
        canvas.translate(10, 0);
        icon.draw(canvas);
        canvas.translate(-10, 0);
        iconRight = icon.getBounds().right;
      }

      // Text width left of x=250 after the icon: with no icon iconRight is 50, giving 195.
      int textAreaWidth = Math.max(0, 250 - (iconRight + 5));

      canvas.translate(iconRight + 10, 0);

      StaticLayout couponTitle = new StaticLayout(coupon.title, titlePaint,
          textAreaWidth, Layout.Alignment.ALIGN_CENTER, 1, 1, false);
      StaticLayout couponBottomText = new StaticLayout("Lakeside Medical Center",
          bottomPaint, textAreaWidth, Layout.Alignment.ALIGN_CENTER, 1, 1, false);

      // Centers the title vertically on y=50; a title 40 pixels tall starts at y=30.
      canvas.translate(0, 50 - couponTitle.getHeight() / 2);
      couponTitle.draw(canvas);

      if (!compact) {
        // This offset is relative to the title's top, since the canvas was already moved there.
        canvas.translate(0, 100 - couponTitle.getHeight()
            - couponBottomText.getHeight() - 30 - 10);
        couponBottomText.draw(canvas);
      }

      canvas.restore();
    }
  }

  @Override
  public void draw(GL11 gl) {
    if (texture == null) {
      Bitmap bitmap = Bitmap.createBitmap(357, 188,
          Bitmap.Config.ARGB_8888);

      Canvas c = new Canvas(bitmap);
      drawCoupon(c);
      // this.bitmap is the background; the local bitmap above shadows it and is the one uploaded.
      if (this.bitmap != null) {
        texture = textureSet.createTexture(bitmap);
      }
    }

    if (texture != null) {
      texture.bind(gl);

      GlHelper.resetMatrix(gl);
      gl.glTranslatef(-100, 0, 0);
      gl.glColor4f(1, 1, 1, 1);
      quad.draw(gl);
    }
  }
}
