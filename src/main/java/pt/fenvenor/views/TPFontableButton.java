package pt.fenvenor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button drawn with the application's first font, like TPFontableTextView.
 */
public class TPFontableButton extends Button
{
	public TPFontableButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TPFontableTextView.applyFont(this);
	}
}
