package pt.fenvenor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText drawn with the application's first font, like TPFontableTextView.
 */
public class TPFontableEditText extends EditText
{
	public TPFontableEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TPFontableTextView.applyFont(this);
	}
}
