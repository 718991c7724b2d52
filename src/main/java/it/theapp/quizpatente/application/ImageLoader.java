/*
 * Fetches an image URL on a new background thread for each call and hands the decoded bitmap to
 * the main thread through a Handler, because views may only be changed there. There is no cache,
 * so each call downloads the image again.
 */
package it.theapp.quizpatente.application;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image from a URL off the main thread and shows it in an ImageView. A failed download
 * leaves the view's image as it was.
 */
public class ImageLoader {

	/**
	 * Bound to the main looper at construction, whichever thread creates the loader.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream is = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					// decodeStream returns null for bytes it can't decode; the view then keeps its
					// current image.
					if (bitmap == null) {
						return;
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					Log.e("ImageLoader", "image not loaded: " + url + " " + e);
				}
			}
		}).start();
	}
}
