// Stand-in for the Youmi ads SDK that lets the app's code run; it is not the SDK and shows no ads.
package net.youmi.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A placeholder bar 48dip high, a solid grey with the word 广告 in the middle.
 */
public class AdView extends View {
	
	private static final String TEXT = "广告";
	
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mHeight;

	public AdView(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		mHeight = (int) (48 * density + 0.5f);
		setBackgroundColor(Color.rgb(200, 200, 200));
		setContentDescription(TEXT);
		mTextPaint.setColor(Color.rgb(90, 90, 90));
		mTextPaint.setTextSize(18 * density);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(mHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float y = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
		canvas.drawText(TEXT, getWidth() / 2f, y, mTextPaint);
	}
}
