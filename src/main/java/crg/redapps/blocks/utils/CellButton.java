/*
 * A Button whose constructors each set its text typeface from the asset fonts/freude.otf, and
 * which holds a pushed flag that callers set and read without the button itself changing it.
 */
package crg.redapps.blocks.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class CellButton extends Button {
	/**
	 * Starts false and changes only through setPushed.
	 */
	private boolean pushed = false;

	public CellButton(Context context) {
		super(context);
		// All three constructors repeat this asset load, so a font change must be made in each.
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/freude.otf");
		this.setTypeface(tf);
	}

	public CellButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/freude.otf");
		this.setTypeface(tf);

	}

	public CellButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/freude.otf");
		this.setTypeface(tf);
	}

	public boolean isPushed() {
		return pushed;
	}

	public void setPushed(boolean pushed) {
		this.pushed = pushed;
	}

}
