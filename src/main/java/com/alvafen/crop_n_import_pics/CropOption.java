package com.alvafen.crop_n_import_pics;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * 
 * Management of internal data for choosing  the Type of Crop app... 
 */
public class CropOption {
	//Crop App Name
    public CharSequence title;
    //Icon for Crop app
    public Drawable icon;
    //Depiction of Action for the Intent to launch the required Crop App
    public Intent appIntent;
}
