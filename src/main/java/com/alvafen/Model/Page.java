/*
 * Serializable page of a note. It keeps its image as PNG bytes, along with text strings and text
 * colours keyed by integer, a date string and a screen orientation. setImage compresses a Bitmap
 * into the byte array, and getImage decodes it back scaled to the requested bounds and then drops
 * the stored bytes.
 */
package com.alvafen.Model;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alvafen.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.LinkedHashMap;

public class Page implements Serializable {

	private static final long serialVersionUID = 6799063037227733562L;
	/**
	 * Null until setImage succeeds, and null again after getImage has decoded it. The image is
	 * kept as bytes because Bitmap itself is not Serializable.
	 */
	byte[] imageByteArray;
	LinkedHashMap<Integer,String> textMap = new LinkedHashMap<Integer,String>();
	LinkedHashMap<Integer,Integer> textColor = new LinkedHashMap<Integer,Integer>();
	String pageDate;
	/**
	 * Stays SCREEN_ORIENTATION_UNSPECIFIED until setScreenOrientation is called.
	 */
	int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

	/**
	 * Width and height are ignored, and the page has no image until setImage is called.
	 */
	public Page(int width, int height) {
	}

	public Bitmap getImage(int width, int height) {
		Bitmap image = null;
		if ((imageByteArray!=null) && (imageByteArray.length > 0)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode only reads the image bounds into options, with no pixel allocation,
			// so the sample size can be chosen before the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(imageByteArray, 0,
					imageByteArray.length, options);
			options.inSampleSize = Utility.calculateInSampleSize(options, width, height);
			// RGB_565 uses two bytes per pixel instead of four and has no alpha channel. inMutable
			// lets callers draw on the result.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inJustDecodeBounds = false;
			options.inMutable = true;
			image = BitmapFactory.decodeByteArray(imageByteArray, 0,
					imageByteArray.length, options);
			// After this, a second getImage call returns null and a later serialization saves no
			// image, unless setImage runs again first.
			imageByteArray = null;
			System.gc();
		}
		return image;
	}

	public void setImage(Bitmap image) {
		if(image!=null){
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect. On a null image or a failed
		// compression the previous bytes are kept.
		boolean success = image.compress(Bitmap.CompressFormat.PNG, 100,
				byteStream);
		if(success){
		imageByteArray = byteStream.toByteArray();
		System.gc();
		}
	 }
	}

	public String getPageDate() {
		return pageDate;
	}

	public void setPageDate(String pageDate) {
		this.pageDate = pageDate;
	}

	public LinkedHashMap<Integer,String> getTextMap() {
		return textMap;
	}

	public void setTextMap(LinkedHashMap<Integer,String> textMap) {
		this.textMap = textMap;
	}

	public LinkedHashMap<Integer,Integer> getTextColor() {
		return textColor;
	}

	public void setTextColor(LinkedHashMap<Integer,Integer> textColor) {
		this.textColor = textColor;
	}

	public void setScreenOrientation(int orientation) {
		screenOrientation = orientation;
	}

	public int getScreenOrientation() {
		return screenOrientation;
	}
	
	public byte[] getImageByteArray(){
		return imageByteArray;
	}
}
