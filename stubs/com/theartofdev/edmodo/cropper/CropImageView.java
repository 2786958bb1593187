/*
 * Stand-in for the cropper library's CropImageView, which no registry here serves: a small view of
 * this project's own, with only the members that CropImageScreen calls. It shows the image scaled
 * to fit, with a crop window over it that the user resizes by dragging its nearest corner.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends View {

	private Bitmap bitmap;
	// The crop window, in the image's own pixels.
	private final RectF window = new RectF();
	private final Matrix imageToView = new Matrix();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private boolean fixedAspectRatio;
	private int guidelines;
	// The corner opposite the dragged one stays where it is.
	private float anchorX, anchorY, aspectRatio;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFixedAspectRatio(boolean fixedAspectRatio) {
		this.fixedAspectRatio = fixedAspectRatio;
	}

	/**
	 * 0 hides the thirds inside the crop window.
	 */
	public void setGuidelines(int guidelines) {
		// Any nonzero value draws the thirds at all times in this stub. In the library, 1 shows
		// them only while the window is touched and 2 shows them always.
		this.guidelines = guidelines;
		invalidate();
	}

	public void setImageUri(Uri uri) {
		try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
			setBitmap(BitmapFactory.decodeStream(in));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns the image and resets the crop window to the whole of it.
	 */
	public void rotateImage(int degrees) {
		if (bitmap != null) {
			Matrix rotation = new Matrix();
			rotation.postRotate(degrees);
			setBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
					rotation, true));
		}
	}

	public Bitmap getResizeCropBitmap(int width, int height) {
		if (bitmap == null) {
			return null;
		}
		Rect region = new Rect();
		window.round(region);
		return resize(region, width, height);
	}

	public Bitmap getResizeOrignalBitmap(int width, int height) {
		return bitmap == null ? null
				: resize(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), width, height);
	}

	/**
	 * A new bitmap of the region, scaled down to fit within width by height.
	 */
	private Bitmap resize(Rect region, int width, int height) {
		float scale = Math.min(1f, Math.min((float) width / region.width(),
				(float) height / region.height()));
		Bitmap result = Bitmap.createBitmap(Math.max(1, Math.round(region.width() * scale)),
				Math.max(1, Math.round(region.height() * scale)), Bitmap.Config.ARGB_8888);
		new Canvas(result).drawBitmap(bitmap, region,
				new Rect(0, 0, result.getWidth(), result.getHeight()), paint);
		return result;
	}

	private void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		if (bitmap != null) {
			window.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}
		invalidate();
	}

	private void fitImage() {
		float scale = Math.min((float) getWidth() / bitmap.getWidth(),
				(float) getHeight() / bitmap.getHeight());
		imageToView.setScale(scale, scale);
		imageToView.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2,
				(getHeight() - bitmap.getHeight() * scale) / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		fitImage();
		canvas.drawBitmap(bitmap, imageToView, paint);
		RectF frame = new RectF();
		imageToView.mapRect(frame, window);
		Paint line = new Paint();
		line.setColor(Color.WHITE);
		line.setStyle(Paint.Style.STROKE);
		line.setStrokeWidth(3);
		canvas.drawRect(frame, line);
		if (guidelines != 0) {
			line.setStrokeWidth(1);
			for (int i = 1; i < 3; i++) {
				float x = frame.left + frame.width() * i / 3;
				float y = frame.top + frame.height() * i / 3;
				canvas.drawLine(x, frame.top, x, frame.bottom, line);
				canvas.drawLine(frame.left, y, frame.right, y, line);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		fitImage();
		Matrix viewToImage = new Matrix();
		imageToView.invert(viewToImage);
		float[] point = { event.getX(), event.getY() };
		viewToImage.mapPoints(point);
		float x = Math.max(0, Math.min(bitmap.getWidth(), point[0]));
		float y = Math.max(0, Math.min(bitmap.getHeight(), point[1]));
		// Every touch here resizes the window from its nearest corner, with no minimum size. The
		// library also lets the user move the whole window by dragging inside it, and resize it
		// from its edges.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			anchorX = Math.abs(x - window.left) < Math.abs(x - window.right) ? window.right : window.left;
			anchorY = Math.abs(y - window.top) < Math.abs(y - window.bottom) ? window.bottom : window.top;
			aspectRatio = window.width() / window.height();
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			float dx = x - anchorX;
			float dy = y - anchorY;
			if (fixedAspectRatio) {
				float width = Math.min(Math.abs(dx), Math.abs(dy) * aspectRatio);
				dx = Math.copySign(width, dx);
				dy = Math.copySign(width / aspectRatio, dy);
			}
			window.set(Math.min(anchorX, anchorX + dx), Math.min(anchorY, anchorY + dy),
					Math.max(anchorX, anchorX + dx), Math.max(anchorY, anchorY + dy));
			invalidate();
		}
		return true;
	}
}
