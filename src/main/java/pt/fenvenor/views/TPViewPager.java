package pt.fenvenor.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The library's ViewPager, usable from layouts and from code.
 */
public class TPViewPager extends ViewPager
{
	public TPViewPager(Context context)
	{
		super(context);
	}

	public TPViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
