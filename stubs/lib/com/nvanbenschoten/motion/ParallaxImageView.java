package com.nvanbenschoten.motion;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for Motion's ParallaxImageView: a plain ImageView; the device-tilt parallax is left out, so
 * registering for the sensors does nothing. Not the library's code.
 */
public class ParallaxImageView extends ImageView {

	public ParallaxImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void registerSensorManager() {
		// No tilt sensing.
	}

	public void unregisterSensorManager() {
		// No tilt sensing.
	}
}
