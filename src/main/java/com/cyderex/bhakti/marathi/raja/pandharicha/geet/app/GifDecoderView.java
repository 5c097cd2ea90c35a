package com.cyderex.bhakti.marathi.raja.pandharicha.geet.app;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import java.nio.ByteBuffer;

/**
 * <P>
 * Shows an ad image given as bytes: an animated GIF plays, a still image is shown as it is.
 */
public class GifDecoderView extends ImageView {
  /**
   * Tag for this view's log lines.
   */
  private final String TAG = "GifDecoderView";

  private byte[] bytes;

  public GifDecoderView(Context context) {
    super(context);
  }

  public void setBytes(byte[] _bytes) {
    bytes = _bytes;
  }

  /**
   * Decodes the bytes with the platform's decoders and starts the animation if the image has one;
   * before Android 9 the first frame is shown.
   */
  public void startAnimation() {
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // A null bytes array makes ByteBuffer.wrap throw; the catch below logs it and the view
        // keeps its earlier image.
        Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bytes)));
        setImageDrawable(drawable);
        // Only an animated image decodes to an Animatable; a still image needs no start.
        if (drawable instanceof Animatable) {
          ((Animatable) drawable).start();
        }
      } else {
        // decodeByteArray gives null for bytes it can't read, which clears the view.
        setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
      }
    } catch (Exception e) {
      Log.e(TAG, "startAnimation(): " + e.toString());
    }
  }
}
