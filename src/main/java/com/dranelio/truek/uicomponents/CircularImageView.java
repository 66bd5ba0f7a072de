/*
 * Draws an ImageView's bitmap as a filled circle inside a colored ring. The constructors call
 * setup to create the two paints. onMeasure stores the space left inside the border, and onDraw
 * reloads the bitmap on every draw, scales it to the canvas, paints the ring and then the image
 * circle on top. onDraw never calls super, so the drawable is never drawn in its normal
 * rectangular form.
 */
package com.dranelio.truek.uicomponents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircularImageView extends ImageView {

	/**
	 * Border thickness in pixels, default 4; it shifts the circle's center and widens the outer
	 * ring.
	 */
	private int borderWidth = 4;
	/**
	 * Set in onMeasure to the width minus twice borderWidth; onDraw uses half of it as the circle
	 * radius base.
	 */
	private int viewWidth;
	private int viewHeight;

	/**
	 * Last bitmap read from the drawable; it keeps its old value if the drawable later becomes
	 * null.
	 */
	private Bitmap image;
	private Paint paint;
	private Paint paintBorder;
	private BitmapShader shader;

	public CircularImageView(Context context) {
		super(context);
		setup();
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	@SuppressLint("NewApi")
	private void setup() {
		paint = new Paint();
		paint.setAntiAlias(true);

		paintBorder = new Paint();
		setBorderColor(Color.WHITE);
		paintBorder.setAntiAlias(true);

		// Renders the view in a software layer composited with paintBorder.
		this.setLayerType(LAYER_TYPE_SOFTWARE, paintBorder);
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		this.invalidate();
	}

	public void setBorderColor(int borderColor) {
		// Guards calls made before setup has created the border paint.
		if (paintBorder != null)
			paintBorder.setColor(borderColor);

		this.invalidate();
	}

	private void loadBitmap() {

		// Throws ClassCastException if the drawable set on the view is not a BitmapDrawable.
		BitmapDrawable bitmapDrawable = (BitmapDrawable) this.getDrawable();

		if (bitmapDrawable != null) {
			image = bitmapDrawable.getBitmap();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		loadBitmap();

		// init shader
		if (image != null) {
			// The bitmap is scaled to the full canvas size on every draw, so each frame allocates
			// a new scaled copy.
			Bitmap roundBitmap = Bitmap.createScaledBitmap(image,
					canvas.getWidth(), canvas.getHeight(), true);
			shader = new BitmapShader(roundBitmap, Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP);
			paint.setShader(shader);
			// Example: 100 px width with a 4 px border gives viewWidth 92 and circleCenter 46, so
			// both circles sit at (50, 50), the ring has radius 46 and the image has radius 42.
			int circleCenter = viewWidth / 2;

			// circleCenter is the x or y of the view's center
			// radius is the radius in pixels of the circle to be drawn
			// paint contains the shader that will texture the shape
			canvas.drawCircle(circleCenter + borderWidth, circleCenter
					+ borderWidth, circleCenter + borderWidth - 4.0f,
					paintBorder);
			canvas.drawCircle(circleCenter + borderWidth, circleCenter
					+ borderWidth, circleCenter - 4.0f, paint);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureWidth(widthMeasureSpec);
		// measureHeight is handed widthMeasureSpec too but sizes from the height spec alone.
		int height = measureHeight(heightMeasureSpec, widthMeasureSpec);

		viewWidth = width - (borderWidth * 2);
		viewHeight = height - (borderWidth * 2);

		setMeasuredDimension(width, height);
	}

	/**
	 * When the size is not EXACTLY, this returns the drawable's width, within an AT_MOST limit.
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// We were told how big to be
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}

		else {
			// resolveSize caps the drawable's intrinsic width at the spec size under AT_MOST and
			// uses it as is under UNSPECIFIED; with no drawable it uses 0.
			result = resolveSize(getDrawable() == null ? 0 : getDrawable().getIntrinsicWidth(), measureSpec);
		}

		return result;
	}

	private int measureHeight(int measureSpec, int widthMeasureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = resolveSize(getDrawable() == null ? 0 : getDrawable().getIntrinsicHeight(), measureSpec);
		}

		return result;
	}

}
