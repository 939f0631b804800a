package pt.fenvenor.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * TypefaceSpan that draws its text with the given Typeface instead of a font family name. A bold
 * or italic style already on the text is kept, synthesized when the typeface lacks it.
 */
public class TPTypefaceSpan extends TypefaceSpan
{
	private final Typeface mTypeface;

	public TPTypefaceSpan(String family, Typeface typeface)
	{
		super(family);
		mTypeface = typeface;
	}

	@Override
	public void updateDrawState(TextPaint paint)
	{
		apply(paint);
	}

	@Override
	public void updateMeasureState(TextPaint paint)
	{
		apply(paint);
	}

	private void apply(Paint paint)
	{
		Typeface old = paint.getTypeface();
		int fake = (old == null ? 0 : old.getStyle()) & ~mTypeface.getStyle();
		if ((fake & Typeface.BOLD) != 0)
			paint.setFakeBoldText(true);
		if ((fake & Typeface.ITALIC) != 0)
			paint.setTextSkewX(-0.25f);
		paint.setTypeface(mTypeface);
	}
}
