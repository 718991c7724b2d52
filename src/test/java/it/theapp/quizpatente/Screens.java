/*
 * Lays out an activity's window at a fixed 480 by 800 pixels, prints the text of each shown,
 * non-empty TextView, then draws the window into a bitmap of the same size and writes it as a PNG.
 */
package it.theapp.quizpatente;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

/** Test helper: prints the texts on an activity's screen and saves it as a PNG. */
final class Screens {

	static void print(Activity activity, String png) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view is measured and laid out by hand at exact sizes, since no real screen
		// does it in a test, and the bitmap uses the same size so nothing is cropped.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png);
	}

	/**
	 * Walks the view tree depth first. Buttons are TextViews too, so their labels are printed.
	 */
	private static void printTexts(View view) {
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("SCREEN: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
