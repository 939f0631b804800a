/*
 * Lets ImageView measure as usual, then forces the height to the measured width.
 */
package pt.fenvenor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height always equals its measured width.
 */
public class TPSquareImage extends ImageView
{
	public TPSquareImage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Only the width spec counts here: the height can exceed what the height spec allowed.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
