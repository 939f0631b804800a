package pt.fenvenor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its bitmap cropped to a centred circle. Drawables that are not bitmaps
 * (placeholders, colours) are drawn as a plain ImageView would.
 */
public class TPRoundedImageView extends ImageView
{
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	public TPRoundedImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		Drawable drawable = getDrawable();
		Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
		if (bitmap == null || getWidth() == 0 || getHeight() == 0)
		{
			super.onDraw(canvas);
			return;
		}
		drawCircle(canvas, bitmap, getWidth(), getHeight(), mPaint);
	}

	/**
	 * Draws the bitmap scaled to cover a width x height area (centre crop), clipped to the largest
	 * circle centred in it.
	 */
	public static void drawCircle(Canvas canvas, Bitmap bitmap, int width, int height, Paint paint)
	{
		float size = Math.min(width, height);
		float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(width / 2f, height / 2f, size / 2f, paint);
	}
}
