package pt.fenvenor.utils;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * Count-up animations for numbers shown in views.
 */
public class TPAnimationUtils
{
	/**
	 * Animates from one value to another over duration ms. A ProgressBar gets it as its progress,
	 * a TextView as its text. The listener may be null.
	 */
	public static void tweenIntValue(View view, int from, int to, int duration, Animator.AnimatorListener listener)
	{
		tweenIntValue(view, null, from, to, duration, listener);
	}

	/**
	 * Like the other form, but a TextView shows the value inside label: its first %d or %s, or
	 * %1$d or %1$s (in any case, as uppercased labels have %1$S), becomes the value.
	 */
	public static void tweenIntValue(final View view, final String label, int from, int to, int duration, Animator.AnimatorListener listener)
	{
		ValueAnimator animator = ValueAnimator.ofInt(from, to);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				int value = (Integer) animation.getAnimatedValue();
				if (view instanceof ProgressBar)
					((ProgressBar) view).setProgress(value);
				else if (view instanceof TextView)
				{
					String text = String.valueOf(value);
					if (label != null)
						text = label.replaceFirst("(?i)%(1\\$)?[ds]", text);
					((TextView) view).setText(text);
				}
			}
		});
		if (listener != null)
			animator.addListener(listener);
		animator.start();
	}
}
