package com.alvafen.utils;

/**
 * 
 * This class handles all the constants,
 * these can be categorized as :
 * 1. Constants used for activity/dialog result
 * 2. Constants used for passing data between activities like for audio and images
 * 3. Constants used for temporary actions
 * 4. Constants required for alert dialog messages
 * 5. Constants required for alert dialog rquest
 *
 */
public class Constants {
	
	/********************************************************/
	//drawing variables
	public static final int PAINT = 0;
	
	/**
	 * PAINT, TEXT, IMAGES and NONE are 0 to 3 and must stay distinct from each other. Their values
	 * overlap with other groups in this file.
	 */
	public static final int TEXT = 1;
	
	public static final int IMAGES = 2;
	
	public static final int NONE = 3;
	
	/**
	 * Request codes here are 3, 1 and 2. They only need to be unique among themselves, even though
	 * PICK_FROM_FILE shares 3 with NONE.
	 */
	public static final int PICK_FROM_FILE = 3;
	
	public static final int PICK_FROM_CAMERA = 1;
	
	public static final int CROP_FROM_CAMERA = 2;
	
	/**
	 * FIRSTPART through ON_BACKPRESSED run 1 to 6 and must stay distinct within this group.
	 */
	public static final int FIRSTPART = 1;
 
	public static final int SECONDPART = 2;
	
	public static final int PLUS = 3;
	
	public static final int SAVE = 4;
	
	public static final int ON_PAUSE = 5;
	
	public static final int ON_BACKPRESSED = 6;
	
	/**
	 * DELETE_PAGE and SAVE are both 4, so a value only has meaning within the group it is compared
	 * against.
	 */
	public static final int DELETE_PAGE = 4;
	
	public static final int NEXT = 2;
	
	public static final int PREVIOUS = 1;
	
	/**
	 * Alpha runs 0 to 255. 100 gives roughly 39% opacity (100/255), and 255 is fully opaque.
	 */
	public static final int ALPHA_MEDIUM = 100,
	                                ALPHA_MAX = 255;	
	/*******************************************************************/
	
	/*****************************************************
	 * Dialog ids
	 */
	//Dialog id for creating a new note
	public static final int DIALOG_NEW_NOTE = 1;
	//Request code for creating a new Note Directory
	public static final int DIALOG_NEW_DIRECTORY = 2;
	//Confirmation dialog id for deleting a Note
	public static final int DIALOG_DELETE_NOTE = 3;
	//Request code for the dialog shown when the entered text is too long
	public static final int DIALOG_TEXT_TOO_LONG = 4;
	//Confirmation dialog id for clearing everything
	public static final int DIALOG_CLEAR_ALL = 5;
	//Request code to save a note
	public static final int DIALOG_SAVE = 6;
    //Error dialog when the note title is blank
	public static final int DIALOG_NOTE_TITLE_BLANK = 7;
	//Error dialog while creating a new Note in case another note with same name exists
	public static final int DIALOG_NOTE_TITLE_EXIST = 8;
	//Error dialog when there is no audio file to play
	public static final int DIALOG_NOTE_AUDIO_FILE_MISSING = 9;
	//Request code for editing existing note From NoteList Screen
	public static final int DIALOG_EDIT_NOTETITLE = 10;
	//Request code to check if older pasted item exists while importing a new image
	//in that case user must confirm before importing
	public static final int DIALOG_UNPASTED_IMAGE_EXIST = 11;
	//Confirmation Request code to delete a Page 
	public static final int DIALOG_DELETE_PAGE = 12;	
	
	/**
	 * Dialog ids 1 to 13 must stay unique because MessageAlertDialog and MyAlertDialogFragment
	 * switch on them.
	 */
	public static final int DIALOG_TEXT_ENTERED_EXCEEDS_PAGE_LIMIT = 13;
	/*************************************************/
	
	/**************************************************
	 * String constants for messages to user
	 * 
	 */
	public static final String MSG_ALERT_TEXT_TOO_LONG = "Text entered exceeds the current line. Do you want to overwrite?";
	/**
	 * The trailing space separates this prefix from whatever name is appended.
	 */
	public static final String MSG_ALERT_DELETE_NOTE = "Do you want to delete ";
	public static final String MSG_ALERT_CLEAR_ALL = "Do you want to clear all ?";
	public static final String MSG_ALERT_SAVED = "Changes successfully saved !";
	public static final String MSG_ALERT_NOTE_TITLE_BLANK = "Note title can't be blank";
	/**
	 * This is joined as EXIST_1 + title + EXIST_2. The spaces at both joins keep the title from
	 * touching the words.
	 */
	public static final String MSG_ALERT_NOTE_TITLE_EXIST_1 = "Note with title ";
	public static final String MSG_ALERT_NOTE_TITLE_EXIST_2 = " already exists, please try with different title!";
	public static final String MSG_ALERT_UNPASTED_IMAGE_EXIST = "Importing another image will lead to losing the existing image. Are you sure you want to import ?";
	public static final String MSG_ALERT_DELETE_PAGE = "Do you want to delete current page ?";
	public static final String MSG_IMAGE = "Double Tap to Paste";
	public static final String MSG_ALERT_NO_AUDIO_FILE = "No audio file to play";
	public static final String NOW_PLAYING = "Now Playing : ";
	public static final String MSG_ALERT_TEXT_ENTERED_EXCEEDS_PAGE_LIMIT = "Text entered exceeds the page limit";
	/*****************************************************
	 * 
	 */
	public static final String BUNDLE_NOTE_CURRENT_PAGE_INDEX = "current_page_index";
	public static final String BUNDLE_NOTE_INSTANCE_KEY = "note_instance";

	/**************************************************/
	
	/**************************************************
	 * 
	 * Various delimiter used in Application
	 * 
	 */
	public static final String DELIMITER = "/";	
	public static final String DELIMITER_PERIOD = ".";
	
	public static final String DELIMITER_HYPHEN = "-";
	
	
	/**************************************************/
	public static final String AUDIO= "Audio";
	
	public static final String NOTE = "note";
	
	/**
	 * This already includes the leading period, so append it directly without DELIMITER_PERIOD.
	 */
	public static final String AUDIOFILE_FORMAT= ".3gp";
	
	public static final int TEMP_ACTION_NONE=0;
	
	public static final String INTENT_EXTRA_CANVAS_HEIGHT="canvas_height";
	
	public static final String INTENT_EXTRA_CANVAS_WIDTH="canvas_width";
	
	/**
	 * These view ids are set by hand and must not clash with other ids in the same view hierarchy.
	 * Otherwise findViewById could return the wrong view.
	 */
	public static final int IMAGE_VIEW_ID=4321;
	
	public static final int VIEW_EDITING_TEXT_ID=4567;
	
	public static final String CROPPED_IMAGE_NAME = "bitmap.png";
	
	public static final String TAG_TEXT_TOO_LONG_DIALOG = "tag_text_too_long_dialog";
	
	public static final String INTENT_EXTRA_IMAGE_URI = "image_uri";
	
	public static final String INTENT_EXTRA_ORIENTATION = "orientation";
	
	//Limiting maximum pages allowed
	public static final int MAX_PAGES_ALLOWED = 99;
	
	/**** Constant for Screen Orientation ****/
	
	public static final String PREF_CHECK_ORIENTATION_DIALOG = "pref_orientation_dialog";
	
    /**
     * The seek bar circle radius is kept within 0 to 15.
     */
    public static final int SEEKBAR_CIRCLE_RADIUS_MAX = 15;
	
	public static final int SEEKBAR_CIRCLE_RADIUS_MIN = 0;
}
