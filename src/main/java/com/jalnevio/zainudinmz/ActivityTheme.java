package com.jalnevio.zainudinmz;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Puts the background image behind a screen's content; the image arrives from the drawable
 * loader. The screen keeps the returned view and clears it in onDestroy.
 */
final class ActivityTheme {

	/**
	 * Built once from the application context and shared by every screen, so it holds no reference
	 * to the first activity.
	 */
	private static DrawableLoader loader;

	static ImageView apply(Activity activity) {
		if (loader == null) {
			loader = new DrawableLoader(activity.getApplicationContext());
		}
		ImageView background = new ImageView(activity);
		background.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// Index 0 puts the image under the content that setContentView already added.
		content.addView(background, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The image is set whenever the loader hands the drawable back, which may be after this
		// method returns.
		loader.load(0, background::setImageDrawable);
		return background;
	}
}
