/*
 * Activity that shows an image taken from the intent in a crop view and lets the user rotate it in
 * 90-degree steps. It then writes either the cropped area (Done) or the whole uncropped image
 * (Cancel) as a PNG into the private app file Constants.CROPPED_IMAGE_NAME. Both paths ask for the
 * bitmap with REQUIRED_WIDTH and REQUIRED_HEIGHT of 600. The result code tells the caller whether
 * the file was written, and the activity finishes either way.
 */
package com.alvafen.businessnotes;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.alvafen.utils.Constants;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.FileOutputStream;

public class CropImageScreen extends BaseActivity {

	private static final int ROTATE_NINETY_DEGREES = 90;
	private static final int DEFAULT_ASPECT_RATIO_X = 4;
	private static final int DEFAULT_ASPECT_RATIO_Y = 3;
	private static final int REQUIRED_WIDTH = 600;
	private static final int REQUIRED_HEIGHT = 600;
	private CropImageView mCropImageView;
	private int mCanvasWidth;
	private int mCanvasHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop);
		init();
	}

	private void init() {
		// The orientation requested by the caller is applied, defaulting to portrait when the
		// intent carries none.
		int orientation = getIntent().getIntExtra(Constants.INTENT_EXTRA_ORIENTATION,
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setRequestedOrientation(orientation);
		mCropImageView = findViewById(R.id.CropImageView);
		mCropImageView.setFixedAspectRatio(false);
		mCropImageView.setGuidelines(1);
		Uri imageUri = getIntent().getParcelableExtra(Constants.INTENT_EXTRA_IMAGE_URI);
		// Without a URI the crop view stays empty, and Done or Cancel then gives a null bitmap and
		// RESULT_CANCELED.
		if (imageUri != null)
			mCropImageView.setImageUri(imageUri);

		findViewById(R.id.tv_rotate).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mCropImageView.rotateImage(ROTATE_NINETY_DEGREES);
			}
		});

		findViewById(R.id.tv_crop_done).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				handleImage(true,mCanvasWidth,mCanvasHeight);
			}
		});
		
		findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				handleImage(false,mCanvasWidth,mCanvasHeight);
			}
		});
	}

	/**
	 * The bitmap is fetched and written in the background, with a progress dialog shown before the
	 * work and hidden after it.
	 */
	private void handleImage(final boolean isCropped,final int canvasWidth,final int canvasHeight) {
		// Async task to get the cropped image
		new AsyncTask<Void, Void, Void>() {
			// Set once the image is written, so a failed crop doesn't report success.
			private boolean saved;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgressDialog("Loading...");
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// RESULT_OK only when the file was written. A null bitmap or an exception while
				// writing gives RESULT_CANCELED.
				setResult(saved ? RESULT_OK : RESULT_CANCELED);
				hideProgressDialog();
				finish();
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				Bitmap bitmap = null;
				if(isCropped){
				bitmap = mCropImageView.getResizeCropBitmap(REQUIRED_WIDTH, REQUIRED_HEIGHT);
				}else{
				bitmap = mCropImageView.getResizeOrignalBitmap(REQUIRED_WIDTH, REQUIRED_HEIGHT);
				}
				if (bitmap != null) {
					try {
						FileOutputStream outputStream = openFileOutput(
								Constants.CROPPED_IMAGE_NAME, Context.MODE_PRIVATE);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100,
								outputStream);
						outputStream.close();
						saved = true;
						// Recycling frees the pixel memory once the PNG has been written, since
						// the bitmap is not used again.
						bitmap.recycle();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}
		}.execute();
	}
}
