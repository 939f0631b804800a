/*
 * Configures the shared Universal Image Loader instance and builds the display options for list
 * images. It also offers bitmap helpers that fit a photo into a mask shape. The placeholder IDs
 * and the cache flag must be set before initImageLoader, because their values are copied into
 * optionsListLoader when it is built. makeMaskPhoto scales a copy of the photo to cover the mask,
 * clips it to the mask's alpha, and can draw a frame on top.
 */
package pt.fenvenor.application;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class TPImageService {

	public static ImageLoader imageLoader = ImageLoader.getInstance();
	public static boolean cacheEnabled = true;
	public static boolean pauseOnScroll = true;
	public static boolean pauseOnFling = true;
	/**
	 * Built when the class loads, so later changes to pauseOnScroll or pauseOnFling do not reach
	 * this listener.
	 */
	public static PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling);
	public static DisplayImageOptions optionsListLoader ;
	/**
	 * Drawable resource IDs for the failure and loading placeholders, read only when
	 * initImageLoader builds optionsListLoader.
	 */
	public static int imageOnFail;
	public static int imageOnLoading;

	public static void initImageLoader(Context context) {
		// LIFO processing starts the most recently requested images first, and disc cache file
		// names are MD5 hashes of the image URI.
		ImageLoaderConfiguration config= new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache())
				.memoryCacheSize(2)
				.threadPoolSize(5)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();

		ImageLoader.getInstance().init(config);


		// These options capture cacheEnabled and the placeholder IDs as they are now. RGB_565 and
		// power-of-two sampling reduce the memory of decoded bitmaps.
		optionsListLoader = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.cacheInMemory(cacheEnabled)
				.cacheOnDisc(cacheEnabled)
				.showImageOnFail(imageOnFail)
				.showImageOnLoading(imageOnLoading)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new FadeInBitmapDisplayer(1500))
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	public static Bitmap makeMaskPhoto(Context ctx, Bitmap bmp, int maskResource,int frameResource){
		Resources mResources = ctx.getResources();
		Bitmap mMask = BitmapFactory.decodeResource(mResources,maskResource);
		Bitmap mMaskFrame = BitmapFactory.decodeResource(mResources,frameResource);
		Bitmap.Config config = bmp.getConfig();
		// getConfig can return null. In that case the copy is made as ARGB_8888.
		if(config == null) {
			config = Bitmap.Config.ARGB_8888;
		}
		// The mutable copy is what gets scaled and drawn, so the caller's bitmap is not altered
		// here.
		Bitmap bitmap = bmp.copy(config, true);

		Float l = (float)bitmap.getWidth();
		Float a = (float)bitmap.getHeight();
		boolean flag = l>a;
		// The shorter side is scaled to the matching mask side while keeping the aspect ratio: a
		// 400x200 photo with a 100x100 mask gives f = 2, so the photo becomes 200x100.
		if(flag){
			Float f = l.floatValue()/a.floatValue();
			l = f*(mMask.getHeight());
			a = (float)mMask.getHeight();
		}else{
			Float f = a.floatValue()/l.floatValue();
			a = f*(mMask.getWidth());
			l = (float)mMask.getWidth();
		}

		bitmap = Bitmap.createScaledBitmap(bitmap, l.intValue(), a.intValue(),true);
		Bitmap result = Bitmap.createBitmap(mMask.getWidth(), mMask.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(result);
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// The scaled photo is centred along its longer side; in the 200x100 example x = (100 -
		// 200) / 2 = -50, so 50 pixels fall off each side.
		if(flag)
			mCanvas.drawBitmap(bitmap, (mMask.getWidth()-bitmap.getWidth())/2, 0,null);
		else
			mCanvas.drawBitmap(bitmap, 0, (mMask.getHeight()-bitmap.getHeight())/2,null);

		// DST_IN keeps photo pixels only where the mask is opaque and scales their alpha by the
		// mask's alpha.
		mCanvas.drawBitmap(mMask, 0, 0, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		// The frame is drawn with normal over-blending on top of the masked photo, so the mask
		// does not clip it.
		mCanvas.drawBitmap(mMaskFrame, 0, 0, paint);
		return result;
	}

	/**
	 * Same fit-and-clip steps as the frame overload, but it returns right after the mask pass
	 * without drawing a frame.
	 */
	public static Bitmap makeMaskPhoto(Context ctx, Bitmap bmp, int maskResource){
		Resources mResources = ctx.getResources();
		Bitmap mMask = BitmapFactory.decodeResource(mResources,maskResource);
		Bitmap.Config config = bmp.getConfig();
		if(config == null) {
			config = Bitmap.Config.ARGB_8888;
		}

		Bitmap bitmap = bmp.copy(config, true);

		Float l = (float)bitmap.getWidth();
		Float a = (float)bitmap.getHeight();
		boolean flag = l>a;
		if(flag){
			Float f = l.floatValue()/a.floatValue();
			l = f*(mMask.getHeight());
			a = (float)mMask.getHeight();
		}else{
			Float f = a.floatValue()/l.floatValue();
			a = f*(mMask.getWidth());
			l = (float)mMask.getWidth();
		}

		bitmap = Bitmap.createScaledBitmap(bitmap, l.intValue(), a.intValue(),true);

		Bitmap result = Bitmap.createBitmap(mMask.getWidth(),
				mMask.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(result);
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		if(flag)
			mCanvas.drawBitmap(bitmap, (mMask.getWidth()-bitmap.getWidth())/2, 0,null);
		else
			mCanvas.drawBitmap(bitmap, 0, (mMask.getHeight()-bitmap.getHeight())/2,null);

		mCanvas.drawBitmap(mMask, 0, 0, paint);

		return result;
	}
}
