package pt.fenvenor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import pt.fenvenor.application.TPApplication;

/**
 * TextView drawn with the application's first font (TPApplication.getFont(0)), keeping its text
 * style. Outside a TPApplication, as in a layout preview, it keeps the default typeface.
 */
public class TPFontableTextView extends TextView
{
	public TPFontableTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		applyFont(this);
	}

	/**
	 * Shared by the fontable views. A bold or italic text style is kept, synthesized on the font
	 * when the font has no such face.
	 */
	static void applyFont(TextView view)
	{
		Context app = view.getContext().getApplicationContext();
		if (view.isInEditMode() || !(app instanceof TPApplication))
			return;
		Typeface current = view.getTypeface();
		view.setTypeface(((TPApplication) app).getFont(0), current == null ? Typeface.NORMAL : current.getStyle());
	}
}
