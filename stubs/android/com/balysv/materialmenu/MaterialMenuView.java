// Stand-in for the material-menu library (see MaterialMenu): a view that draws three bars for
// BURGER and a cross for X, switching at once rather than animating.
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MaterialMenuView extends View implements MaterialMenu {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private MaterialMenuDrawable.IconState state = MaterialMenuDrawable.IconState.BURGER;

	public MaterialMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	@Override
	public void animateState(MaterialMenuDrawable.IconState state) {
		// This stub sets the state and redraws at once, whereas the library's MaterialMenuView
		// animates the icon between states.
		this.state = state;
		invalidate();
	}

	public MaterialMenuDrawable.IconState getState() {
		return state;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getWidth() * 0.25f, right = getWidth() * 0.75f;
		float top = getHeight() * 0.3f, bottom = getHeight() * 0.7f;
		if (state == MaterialMenuDrawable.IconState.X) {
			canvas.drawLine(left, top, right, bottom, paint);
			canvas.drawLine(left, bottom, right, top, paint);
		} else {
			for (float y : new float[] { top, getHeight() * 0.5f, bottom }) {
				canvas.drawLine(left, y, right, y, paint);
			}
		}
	}
}
