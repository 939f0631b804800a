/*
 * Draws a half-circle seek bar, which is a large arc clipped by the view's top half, and maps a
 * thumb dragged along its rim to a 0–100 progress. Whenever the size changes,
 * setCircleSizeAndBounds works out the circle's geometry and the angles at the two ends of the
 * usable track. Touch events feed setThumbPosition, which places the thumb on the arc and then
 * updates the angle, the thumb's rotation and the progress, in that order. onDraw paints the
 * background arc, then the progress arc up to the thumb's angle, then the rotated thumb bitmap.
 */
package com.calmerix.invest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.calmerix.R;

public class ArcSeekBar extends SeekBar
{
	/**
	 * The circle's diameter is 1.4 times the view width, so the arc reaches past both sides; for a
	 * width of 1000 the diameter is 1400.
	 */
	private static final float WIDGET_TOTAL_SIZE = 1.4f;
	/**
	 * The usable track starts and ends 8% of the width in from each edge; for a width of 1000 that
	 * is x = 80 to x = 920.
	 */
	private static final float WIDGET_FACTOR_PADDING = 0.08f;

	private int mWidgetTop;
	/**
	 * How far the circle reaches past each side of the view, which is 200 for a width of 1000;
	 * setCircleSizeAndBounds recomputes it.
	 */
	private int mWidgetExcess = 40;
	private int mWidgetDiameter;
	private RectF mOval;

	private Point circleCenter;

	private int strokeWidth; //distance between the innermost and outermost stroke;

	//PADDING BETWEEN THE WIDGET LIMIT AND THE ARC
	private int widgetPadding = 40;

	private int baseStartAngle = 180;
	private int baseSweepAngle = 180;	//180 degrees
	/**
	 * Angle where the usable track starts, counted clockwise from the positive x axis as
	 * Canvas.drawArc counts it; for a width of 1000 it is 180 + 53 = 233.
	 */
	private int progressStartAngle;
	/**
	 * Number of degrees between the track's two ends, which is 73 for a width of 1000;
	 * updateProgress divides by it, so it must not be zero.
	 */
	private int progressTotalAngle;

	/**
	 * Thumb angle measured from the track start, from 0 at the left end to progressTotalAngle at
	 * the right end.
	 */
	private int progressCurAngle;

	private int progressMinX;		//(corresponds to 0%)
	private int progressMaxX;		//(corresponds to 100%)

	//colors
	private int trackColor = Color.BLUE;
	private int progressColor = Color.RED;

	private Paint mBasePaint;	//paints the background arc
	private Paint mProgressPaint; //paints the progress arc

	private Bitmap mThumb;
	private int mThumbX;
	private int mThumbY;
	/**
	 * Rotates the thumb and moves it to its place; it is created in setThumb, so setThumb must run
	 * before any touch.
	 */
	private Matrix mThumbRotator;

	private boolean isDrawing;
	
	public ArcSeekBar(Context context)
	{
		super(context);
		init();
	}

	public ArcSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ArcSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
		this.strokeWidth = getContext().getResources().getInteger(R.integer.stroke_width);
		
		setPaints();
		// A maximum of 100 makes the percentage from updateProgress usable as the progress value
		// itself.
		setMax(100);
	}
	
	private void setPaints(){
		mBasePaint = new Paint();
		mBasePaint.setAntiAlias(true);
		mBasePaint.setColor(trackColor);
		mBasePaint.setStrokeWidth(strokeWidth);
		mBasePaint.setStyle(Paint.Style.STROKE);

		mProgressPaint = new Paint();
		mProgressPaint.setAntiAlias(true);
		mProgressPaint.setColor(progressColor);
		mProgressPaint.setStrokeWidth(strokeWidth);
		mProgressPaint.setStyle(Paint.Style.STROKE);
	}
	
	//PUBLIC METHODS FOR PROPERTIES SETTING 
	public void setColors(int trackColor, int progressColor){
		this.trackColor = trackColor;
		this.progressColor = progressColor;
		
		setPaints();
	}
	
	/**
	 * Only takes effect until the next size change, because setCircleSizeAndBounds replaces mOval.
	 */
	public void setOval(RectF oval) {
		this.mOval = oval;
	}

	/**
	 * Read in setCircleSizeAndBounds, so it must be set before layout for the track angles to
	 * follow it.
	 */
	public void setBaseStartAngle(int baseStartAngle) {
		this.baseStartAngle = baseStartAngle;
	}

	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
		setPaints();
	}

	public void setTrackColor(int trackColor) {
		this.trackColor = trackColor;
		setPaints();
	}

	public void setProgressColor(int progressColor) {
		this.progressColor = progressColor;
		setPaints();
	}

	/**
	 * The thumb is always drawn into a new bitmap at its intrinsic size; that bitmap's height also
	 * sets the padding above the arc.
	 */
	@Override
	public void setThumb(Drawable thumbDrawable)
	{
		if(thumbDrawable instanceof BitmapDrawable){
			mThumb = ((BitmapDrawable)thumbDrawable).getBitmap();
		}
		
		Bitmap bitmap = Bitmap.createBitmap(thumbDrawable.getIntrinsicWidth(), thumbDrawable.getIntrinsicHeight() , Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		thumbDrawable.setBounds(0, 0, canvas.getWidth(),canvas.getHeight());
		thumbDrawable.draw(canvas);
		
		mThumb = bitmap;
		
		mThumbRotator = new Matrix();
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The height is half of the value given for the width, which gives the view its
		// half-circle shape.
		setMeasuredDimension(widthMeasureSpec, widthMeasureSpec/2);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
			
		//update widget's radius and bounds based on the new width
		setCircleSizeAndBounds(w);
	}

	private void setCircleSizeAndBounds(int w)
	{
		mWidgetExcess = (int) ((w*WIDGET_TOTAL_SIZE - w)/2 );
				
		progressMinX = (int) (w*WIDGET_FACTOR_PADDING);
		progressMaxX = w - progressMinX;

		mWidgetDiameter = (int) (w*WIDGET_TOTAL_SIZE);

		int viewLoc[] = {0,0};
		getLocationInWindow(viewLoc);
		mWidgetTop = viewLoc[1];
		
		// Reads mThumb, so a thumb must be set before the first layout; this padding leaves room
		// above the arc for the thumb.
		widgetPadding = mThumb.getHeight();
		
		// With a width of 1000 the oval spans x from -200 to 1200, so only its top part falls
		// inside the view.
		mOval = new RectF(0 - mWidgetExcess, widgetPadding, mWidgetDiameter - mWidgetExcess, widgetPadding + mWidgetDiameter);

		circleCenter = new Point();
		circleCenter.set(mWidgetDiameter/2 - mWidgetExcess, mWidgetTop + (mWidgetDiameter/2 + widgetPadding));

		// getAngle(80) = acos(420/700) = 53, so the start is 233; getAngle(920) = asin(0.6) + 90 =
		// 126, so the total is 306 − 233 = 73.
		progressStartAngle = baseStartAngle + getAngle(progressMinX);
		progressTotalAngle = baseStartAngle + getAngle(progressMaxX) - progressStartAngle;
		progressCurAngle = 0;

		// Puts the thumb back at the left end and resets progress to 0 after every resize.
		setThumbPosition(progressMinX);
		
		setProgress(0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		//draw background arc
		canvas.drawArc(mOval, baseStartAngle, baseSweepAngle, false, mBasePaint);
		//draw progress arc
		canvas.drawArc(mOval, baseStartAngle, progressStartAngle - baseStartAngle + progressCurAngle, false, mProgressPaint);
		//draw thumb
		canvas.drawBitmap(mThumb,mThumbRotator, null);

		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		Point p = new Point();

		switch (event.getAction())
		{
			
		case MotionEvent.ACTION_DOWN:
			p.set((int)event.getX(), (int)event.getY());
			
			// A drag starts only when the press lands within half a thumb height of the arc; after
			// that, moves follow even off the arc.
			if(isTouchingArc(p)){
				isDrawing = true;
				setThumbPosition(event.getX());
			}
			
			break;
		
		case MotionEvent.ACTION_MOVE:
			
			if(isDrawing)
				setThumbPosition(event.getX());
			
			break;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			
			isDrawing = false;
			break;
		}

		// Every event is consumed, so SeekBar's own touch handling never runs; progress changes
		// only through setThumbPosition.
		return true;
	}

	private boolean isTouchingArc(Point touchEv){
		// X is the horizontal distance from the circle's center; getYofX takes its absolute value,
		// so the side does not matter.
		int X = mWidgetDiameter/2 - this.mWidgetExcess - touchEv.x;
		int Y = this.getYofX(X);
		
		int offset = mThumb.getHeight() / 2;

		return (Y > (touchEv.y - offset) &&
				Y < (touchEv.y + offset));
	}

	private void setThumbPosition(float touchX){
		int X;

		// A touch x outside progressMinX..progressMaxX is held at the nearest track end, so the
		// thumb never leaves the track.
		if(touchX < progressMinX){
			mThumbX = progressMinX - mThumb.getWidth()/2;
			X = mWidgetDiameter/2 - this.mWidgetExcess - progressMinX; //x in the margin consider 0
		}else if(touchX > progressMaxX){
			mThumbX = progressMaxX - mThumb.getWidth()/2;
			X = mWidgetDiameter/2 - this.mWidgetExcess - progressMinX; //x in the margin consider 0
		}else{
			mThumbX = (int) (touchX - mThumb.getWidth()/2);
			X = (int) (mWidgetDiameter/2 - this.mWidgetExcess - touchX); //distance from middle x
		}

		mThumbY = getYofX(X) - mThumb.getHeight()/2;
		
		updateAngle();
		updateThumbRotation();
		updateProgress();
	}

	public void updateThumbRotation()
    {
        Matrix matrix = new Matrix();

        // The thumb turns about its own center so it stays tangent to the rim: at the track middle
        // 233 + 37 − 270 = 0, and at the left end it is −37.
        matrix.postRotate(progressStartAngle + progressCurAngle - 270, mThumb.getWidth()/2, mThumb.getHeight()/2);
        matrix.postTranslate(mThumbX, mThumbY);

        mThumbRotator.set(matrix);
    }
	
	private void updateAngle(){
		// Adding 180 cancels the base start angle inside progressStartAngle: at the left end 53 −
		// 233 + 180 = 0, and at the middle 90 − 233 + 180 = 37.
		progressCurAngle = getAngle(mThumbX + (mThumb.getWidth()/2)) - progressStartAngle + 180;
	}

	private int getYofX(int X){
		X = Math.abs(X);

		// Height of the circle above its center at horizontal offset X; with radius 700 and X =
		// 420, sqrt(490000 − 176400) = 560.
		int Y = (int) Math.sqrt((Math.pow((mWidgetDiameter/2), 2) - Math.pow(X, 2)));
		
		// Turns that into a view y on the top rim: 700 − 560 + padding = 140 + padding, and X = 0
		// gives just the padding.
		Y = mWidgetDiameter/2 - Y + widgetPadding; 
		
		return  Y;
	}

	/**
	 * Returns an angle from 0 to about 180 for the point on the rim above view x, measured from
	 * the left end of the horizontal diameter.
	 */
	private int getAngle(int X){
		double adj = Math.abs(mWidgetDiameter/2 - (mWidgetExcess + X)) ;
		
		int angle = (int) (Math.acos( adj/(mWidgetDiameter/2)) * (180 / Math.PI));
		
		//second quadrant
		if(X > circleCenter.x){
			angle = (int) (Math.asin( adj/(mWidgetDiameter/2)) * (180 / Math.PI)) ;
			angle += 90;
		}
		
		return angle;
	}
	
	private void updateProgress(){
		// Integer percentage that rounds down: at the middle, 37 × 100 / 73 = 50.
		int curProgress = (progressCurAngle*100)/progressTotalAngle;
		setProgress(curProgress);
	}
}
