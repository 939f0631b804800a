/*
 * Blurs a bitmap with a two-pass box blur, each pass transposing its output, unlike the library,
 * which blurs with RenderScript or a stack blur.
 */
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Stand-in for glide-transformations' BlurTransformation(Context, int radius), for Glide 3.7: blurs with a
 * box blur of the given radius, once across and once down. Not the library's code.
 */
public class BlurTransformation extends BitmapTransformation {

	private final int radius;

	public BlurTransformation(Context context, int radius) {
		super(context);
		this.radius = radius;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width * height];
		int[] turned = new int[width * height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);
		blurRows(pixels, turned, width, height, radius);
		blurRows(turned, pixels, height, width, radius);
		Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

	/** Averages each pixel of each row with r pixels either side (edges repeated); writes out transposed. */
	private static void blurRows(int[] in, int[] out, int width, int height, int r) {
		int span = 2 * r + 1;
		for (int y = 0; y < height; y++) {
			int row = y * width;
			long a = 0, red = 0, green = 0, blue = 0;
			for (int i = -r; i <= r; i++) {
				int p = in[row + clamp(i, width)];
				a += p >>> 24;
				red += (p >> 16) & 0xff;
				green += (p >> 8) & 0xff;
				blue += p & 0xff;
			}
			for (int x = 0; x < width; x++) {
				out[x * height + y] = (int) (a / span) << 24 | (int) (red / span) << 16 | (int) (green / span) << 8 | (int) (blue / span);
				int add = in[row + clamp(x + r + 1, width)];
				int drop = in[row + clamp(x - r, width)];
				a += (add >>> 24) - (drop >>> 24);
				red += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
				green += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
				blue += (add & 0xff) - (drop & 0xff);
			}
		}
	}

	private static int clamp(int i, int size) {
		return i < 0 ? 0 : i >= size ? size - 1 : i;
	}

	@Override
	public String getId() {
		// Leaves out the sampling that the library's id includes.
		return "BlurTransformation(radius=" + radius + ")";
	}
}
