/*
 * Edits a note one page at a time. The note is read from its file on resume, and the inner
 * PageView draws the current page's bitmap and its line-keyed text map. Before a page change or a
 * save, the working bitmap is put back into the page, so the file always gets the latest drawing.
 * Taps in text mode open an edit box over a ruled line, and the typed text is broken to the page
 * width and flowed down the following lines, with dialogs to confirm cutting it short or
 * overwriting. Imported images go through a picker and a crop screen, then float over the page
 * until a double tap paints them in. Recording and playback go through AudioRecorder, which
 * updates the player controls through the public toggle and setter methods, while a handler moves
 * the seek bar.
 */
package com.alvafen.businessnotes;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvafen.Model.Note;
import com.alvafen.Model.Page;
import com.alvafen.utils.Constants;
import com.alvafen.utils.LocalPersistence;
import com.alvafen.utils.MessageAlertDialog;
import com.alvafen.utils.ScreenOrientationDialogFragment;
import com.alvafen.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows one page of a note at a time: its image, its ruled text lines and its date, with the
 * note's audio clips below. The note is read from its file on resume and written back on pause.
 */
public class MainNote extends FragmentActivity implements View.OnClickListener,
		ScreenOrientationDialogFragment.OnOrientationChoiceSelectionListener {

	/**
	 * Static and public, so it is shared by every instance and readable from outside; onCreate
	 * resets it to false, and each play tap with clips present flips it.
	 */
	public static boolean mStartPlaying;
	private static final String TAG_ORIENTATION_DIALOG = "orientation_dialog";
	/**
	 * Matched in onRequestPermissionsResult, so only the microphone request started here goes on
	 * to toggleRecording.
	 */
	private static final int REQUEST_RECORD_AUDIO = 1;
	private static final int PROGRESS_UPDATE_MILLIS = 1000;

	private String noteName;
	private Note note;
	private int currentPageIndex;
	/**
	 * Working image of the shown page, null when the page has none. Drawing and pasting change
	 * only this bitmap, so saveNote and leavePage copy it back into the page.
	 */
	private Bitmap pageBitmap;
	private FrameLayout pageArea;
	private PageView pageView;
	/**
	 * Constants.TEXT while the type button is selected; only then do touches on the page open an
	 * edit box and get consumed.
	 */
	private int mode = Constants.NONE;
	// Which of the OK/Cancel questions answered by doPositiveClick() was asked last.
	private int askedDialog;
	/**
	 * Line the open edit box sits on; writeText, writeLines and the page-limit answer all count
	 * from it.
	 */
	private int editLine;
	/**
	 * Broken lines of a text that did not fit on the page, kept until the page-limit dialog is
	 * answered.
	 */
	private List<String> linesPastPage;
	/**
	 * Earlier contents of the lines below editLine that the last write flowed over, null where a
	 * line was empty; a Cancel on the text-too-long dialog puts them back.
	 */
	private Map<Integer, String> overwrittenLines;
	private AudioRecorder audioRecorder;
	/**
	 * The last image set on the previous and next clip buttons. A tap on either button acts only
	 * while it shows its enabled image.
	 */
	private int prevAudioImage;
	private int nextAudioImage;
	private SeekBar sbrAudioPlayer;
	private final Handler handler = new Handler();
	/**
	 * Re-enters startPlayProgressUpdater, which posts this runnable again while the player is
	 * playing, so the seek bar keeps moving.
	 */
	private final Runnable playProgressUpdater = new Runnable() {
		@Override
		public void run() {
			startPlayProgressUpdater();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_note);
		// Name of the file the note is read from and written to; it also keys the note in
		// LocalPersistence.
		noteName = getIntent().getStringExtra(Constants.NOTE);
		// The page index survives recreation, for example the one a setRequestedOrientation call
		// can cause.
		if (savedInstanceState != null) {
			currentPageIndex = savedInstanceState.getInt(Constants.BUNDLE_NOTE_CURRENT_PAGE_INDEX);
		}
		pageArea = findViewById(R.id.r_layout2);
		pageView = new PageView(this);
		pageView.setOnTouchListener(pageTouchListener);
		// Index 0 keeps the page beneath the edit box and floating images, which are added later
		// on top.
		pageArea.addView(pageView, 0);
		for (int id : new int[] { R.id.iv_next, R.id.iv_prev, R.id.iv_plus, R.id.iv_minus,
				R.id.iv_type, R.id.iv_done, R.id.iv_clear_all, R.id.iv_save, R.id.iv_import,
				R.id.iv_record, R.id.iv_play, R.id.iv_prev_audio, R.id.iv_next_audio,
				R.id.iv_pause_audio }) {
			findViewById(id).setOnClickListener(this);
		}
		sbrAudioPlayer = findViewById(R.id.sbr_audio_player);
		sbrAudioPlayer.setOnSeekBarChangeListener(seekBarListener);
		// Reset on each creation because the static flag could still hold the state left by an
		// earlier instance.
		mStartPlaying = false;
		audioRecorder = new AudioRecorder(this);
		// Clips are kept in the app-private "audiofiles" directory.
		audioRecorder.setAudioDir(getDir("audiofiles", Context.MODE_PRIVATE));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The note is read again on every resume, so the last saved state is what gets shown, and
		// the note instance handed to the recorder is the one that will be saved.
		note = (Note) LocalPersistence.readObjectFromFile(this, noteName);
		audioRecorder.setNoteInstance(note);
		// Clamps a restored index to the note's pages; for example, a saved index of 3 with 2
		// pages shows index 1.
		showPage(Math.min(currentPageIndex, note.getPageArray().size() - 1));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving here puts the page's current drawing and any text or clip changes into the file
		// whenever the screen is left.
		saveNote();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(Constants.BUNDLE_NOTE_CURRENT_PAGE_INDEX, currentPageIndex);
	}

	/**
	 * Precondition: currentPageIndex is within the page list; showPage and the delete path keep it
	 * so.
	 */
	private Page currentPage() {
		return note.getPageArray().get(currentPageIndex);
	}

	private void saveNote() {
		currentPage().setImage(pageBitmap);
		LocalPersistence.writeObjectToFile(this, note, noteName);
	}

	private void leavePage(int index) {
		currentPage().setImage(pageBitmap);
		showPage(index);
	}

	/**
	 * Makes a page current: it loads the page's image, closes any open edit box, fills in the date
	 * and page number, and settles the orientation. The caller must have stored the previous
	 * page's bitmap first, because pageBitmap is replaced here.
	 */
	private void showPage(int index) {
		currentPageIndex = index;
		Page page = currentPage();
		// The image is asked for at the screen's pixel size, whatever the page view's size is.
		pageBitmap = page.getImage(getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels);
		// Closes an edit box left open on the previous page so its text is not written onto this
		// one.
		pageArea.removeView(pageArea.findViewById(Constants.VIEW_EDITING_TEXT_ID));
		((TextView) findViewById(R.id.tv_date)).setText(page.getPageDate() != null
				? page.getPageDate() : note.getStartDate());
		((TextView) findViewById(R.id.tv_page_no)).setText((index + 1) + "/"
				+ note.getPageArray().size());
		// The orientation comes from the page's own value if it has one. Otherwise, when the
		// note's orientation status is set, the note's remembered choice is applied and stored on
		// the page; failing both, the user is asked.
		if (page.getScreenOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
			setRequestedOrientation(page.getScreenOrientation());
		} else if (note.getOrientationStatus()) {
			setPageOrientation(note.getSelectedOrientation());
		} else {
			// A dialog found by tag is reused after recreation so a second one is not stacked, and
			// its listener is pointed at this instance.
			ScreenOrientationDialogFragment dialog = (ScreenOrientationDialogFragment)
					getSupportFragmentManager().findFragmentByTag(TAG_ORIENTATION_DIALOG);
			if (dialog == null) {
				dialog = new ScreenOrientationDialogFragment();
				dialog.show(getSupportFragmentManager(), TAG_ORIENTATION_DIALOG);
			}
			dialog.setOrientationSelectionListener(this);
		}
		pageView.invalidate();
	}

	/**
	 * Stores the choice on both the page and the note before requesting it, because the request
	 * can recreate the activity and the choice must already be kept.
	 */
	private void setPageOrientation(int orientation) {
		currentPage().setScreenOrientation(orientation);
		note.setSelectedOrientation(orientation);
		setRequestedOrientation(orientation);
	}

	@Override
	public void onSelectLandscapeMode() {
		setPageOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Override
	public void onSelectPortraitMode() {
		setPageOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onCheckedDialog(boolean isChecked) {
		note.setOrientationPromptStatus(isChecked);
	}

	@Override
	public void onClick(View v) {
		int pageCount = note.getPageArray().size();
		switch (v.getId()) {
		case R.id.iv_next:
			// Next and previous do nothing at either end of the note.
			if (currentPageIndex + 1 < pageCount) {
				leavePage(currentPageIndex + 1);
			}
			break;
		case R.id.iv_prev:
			if (currentPageIndex > 0) {
				leavePage(currentPageIndex - 1);
			}
			break;
		case R.id.iv_plus:
			// Inserts a blank page, sized to the page view and dated now, right after the current
			// one and moves to it. For example, at index 0 of 3 pages, the new page becomes index
			// 1 and the old pages 1 and 2 shift to 2 and 3.
			if (pageCount < Constants.MAX_PAGES_ALLOWED) {
				Page page = new Page(pageView.getWidth(), pageView.getHeight());
				page.setPageDate(Utility.getDate());
				note.getPageArray().add(currentPageIndex + 1, page);
				leavePage(currentPageIndex + 1);
			}
			break;
		case R.id.iv_minus:
			// Only asks here; the page is removed in doPositiveClick() once the user confirms.
			ask(Constants.MSG_ALERT_DELETE_PAGE, Constants.DIALOG_DELETE_PAGE);
			break;
		case R.id.iv_type:
			mode = mode == Constants.TEXT ? Constants.NONE : Constants.TEXT;
			v.setSelected(mode == Constants.TEXT);
			break;
		case R.id.iv_done:
			// The box is removed before writing so a page-limit or overwrite dialog does not leave
			// it open.
			View editingText = pageArea.findViewById(Constants.VIEW_EDITING_TEXT_ID);
			if (editingText != null) {
				pageArea.removeView(editingText);
				writeText(((EditText) editingText.findViewById(R.id.viewedittext)).getText()
						.toString());
			}
			break;
		case R.id.iv_clear_all:
			ask(Constants.MSG_ALERT_CLEAR_ALL, Constants.DIALOG_CLEAR_ALL);
			break;
		case R.id.iv_save:
			saveNote();
			showMessage(Constants.MSG_ALERT_SAVED, Constants.DIALOG_SAVE, "dialog");
			break;
		case R.id.iv_import:
			// An image still floating over the page must be discarded before another can be
			// imported, so the user is asked first.
			if (pageArea.findViewById(Constants.IMAGE_VIEW_ID) != null) {
				ask(Constants.MSG_ALERT_UNPASTED_IMAGE_EXIST,
						Constants.DIALOG_UNPASTED_IMAGE_EXIST);
			} else {
				pickImage();
			}
			break;
		case R.id.iv_record:
			// Without the permission, only the request is made; a grant then starts recording
			// through onRequestPermissionsResult.
			if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)
					== PackageManager.PERMISSION_GRANTED) {
				toggleRecording();
			} else {
				requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO },
						REQUEST_RECORD_AUDIO);
			}
			break;
		case R.id.iv_play:
			if (Utility.getAudioFileArraySize(note) == 0) {
				showMessage(Constants.MSG_ALERT_NO_AUDIO_FILE,
						Constants.DIALOG_NOTE_AUDIO_FILE_MISSING, "dialog");
			} else {
				// Starting always begins from the first clip; a tap while playing passes false to
				// onPlay.
				mStartPlaying = !mStartPlaying;
				audioRecorder.setCurrentAudioFile(0);
				audioRecorder.onPlay(mStartPlaying);
				setAudioPlayerVisibility(mStartPlaying ? View.VISIBLE : View.GONE);
				toggleImagePlayStop(mStartPlaying ? R.drawable.stop : R.drawable.play);
			}
			break;
		case R.id.iv_prev_audio:
			// The button acts only while it shows its enabled image, which AudioRecorder sets
			// through toggleImagePrevAudio and toggleImageNextAudio.
			if (prevAudioImage == R.drawable.back_audio) {
				audioRecorder.setCurrentAudioFile(audioRecorder.getCurrentAudioFile() - 1);
				audioRecorder.startPlaying();
			}
			break;
		case R.id.iv_next_audio:
			if (nextAudioImage == R.drawable.next_audio) {
				audioRecorder.setCurrentAudioFile(audioRecorder.getCurrentAudioFile() + 1);
				audioRecorder.startPlaying();
			}
			break;
		case R.id.iv_pause_audio:
			MediaPlayer player = audioRecorder.getmPlayer();
			if (player != null) {
				if (player.isPlaying()) {
					player.pause();
				} else {
					player.start();
					// The updater stops posting while the player is paused, so resuming has to
					// start it again.
					startPlayProgressUpdater();
				}
				// The icon follows the player's actual state after the call, not the branch taken.
				togglePlayMode(player.isPlaying());
			}
			break;
		}
	}

	private void ask(String message, int dialogId) {
		// Records which OK/Cancel question is open so the argument-less doPositiveClick() knows
		// what to do.
		askedDialog = dialogId;
		showMessage(message, dialogId, "dialog");
	}

	private void showMessage(String message, int dialogId, String tag) {
		MessageAlertDialog.newInstance(message, dialogId).show(getSupportFragmentManager(), tag);
	}

	/**
	 * OK on the clear-all, delete-page or unpasted-image question.
	 */
	public void doPositiveClick() {
		switch (askedDialog) {
		case Constants.DIALOG_CLEAR_ALL:
			// Clearing replaces the page with a blank one of the view's size but keeps its date
			// and orientation.
			Page blankPage = new Page(pageView.getWidth(), pageView.getHeight());
			blankPage.setPageDate(currentPage().getPageDate());
			blankPage.setScreenOrientation(currentPage().getScreenOrientation());
			note.getPageArray().set(currentPageIndex, blankPage);
			showPage(currentPageIndex);
			break;
		case Constants.DIALOG_DELETE_PAGE:
			note.getPageArray().remove(currentPageIndex);
			if (note.getPageArray().isEmpty()) {
				// A note never ends up with zero pages: deleting the only page leaves a fresh
				// blank one.
				note.getPageArray().add(new Page(pageView.getWidth(), pageView.getHeight()));
			}
			// Clamps to the new last page; for example, deleting index 2 of 3 pages shows index 1.
			showPage(Math.min(currentPageIndex, note.getPageArray().size() - 1));
			break;
		case Constants.DIALOG_UNPASTED_IMAGE_EXIST:
			pageArea.removeView(pageArea.findViewById(Constants.IMAGE_VIEW_ID));
			pickImage();
			break;
		}
	}

	/**
	 * OK on "exceeds the page limit": the lines that fit on the page are written, the rest dropped.
	 */
	public void doPositiveClick(int dialogId) {
		if (dialogId == Constants.DIALOG_TEXT_ENTERED_EXCEEDS_PAGE_LIMIT) {
			writeLines(linesPastPage.subList(0, pageView.getLineCount() - editLine));
		}
	}

	/**
	 * Cancel on clear all, delete page or unpasted image keeps things as they are.
	 */
	public void doNegativeClick() {
	}

	/**
	 * Cancel on "text too long" puts back the lines that the text flowed over.
	 */
	public void doNegativeClick(int dialogId) {
		if (dialogId == Constants.DIALOG_TEXT_TOO_LONG) {
			// Only lines after editLine are restored; the edited line keeps its new text.
			for (Map.Entry<Integer, String> line : overwrittenLines.entrySet()) {
				if (line.getValue() == null) {
					currentPage().getTextMap().remove(line.getKey());
				} else {
					currentPage().getTextMap().put(line.getKey(), line.getValue());
				}
			}
			pageView.invalidate();
		}
	}

	private final View.OnTouchListener pageTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int line = (int) (event.getY() / pageView.getLineHeight());
			if (mode == Constants.TEXT && event.getActionMasked() == MotionEvent.ACTION_UP
					&& line < pageView.getLineCount()) {
				openEditingText(line);
			}
			// Returning true in text mode claims the gesture from ACTION_DOWN, which is needed for
			// its ACTION_UP to arrive here.
			return mode == Constants.TEXT;
		}
	};

	private void openEditingText(int line) {
		// Only one edit box is open at a time; opening another drops the old one without writing
		// it.
		pageArea.removeView(pageArea.findViewById(Constants.VIEW_EDITING_TEXT_ID));
		editLine = line;
		View editingText = getLayoutInflater().inflate(R.layout.editing_text, pageArea, false);
		editingText.setId(Constants.VIEW_EDITING_TEXT_ID);
		editingText.setY(line * pageView.getLineHeight());
		EditText editText = editingText.findViewById(R.id.viewedittext);
		// Pre-fills the line's current text; a line with no entry has a null value.
		editText.setText(currentPage().getTextMap().get(line));
		pageArea.addView(editingText);
		editText.requestFocus();
	}

	/**
	 * Writes the text from the edited line on, flowing what does not fit on to the next lines.
	 */
	private void writeText(String text) {
		List<String> lines = pageView.breakIntoLines(text);
		// When the text would run past the last line, nothing is written yet. For example, with 10
		// lines, editLine 8 and 3 broken lines, 11 > 10, so the user is asked first.
		if (editLine + lines.size() > pageView.getLineCount()) {
			linesPastPage = lines;
			showMessage(Constants.MSG_ALERT_TEXT_ENTERED_EXCEEDS_PAGE_LIMIT,
					Constants.DIALOG_TEXT_ENTERED_EXCEEDS_PAGE_LIMIT, "dialog");
			return;
		}
		// Saves lines editLine+1 to editLine+size-1 before writing; the edited line itself is left
		// out because it was shown in the box.
		overwrittenLines = new HashMap<Integer, String>();
		boolean overwrites = false;
		for (int i = editLine + 1; i < editLine + lines.size(); i++) {
			overwrittenLines.put(i, currentPage().getTextMap().get(i));
			overwrites |= overwrittenLines.get(i) != null;
		}
		// Writes first and asks afterwards, so a Cancel in doNegativeClick(int) has to undo the
		// write from overwrittenLines.
		writeLines(lines);
		if (overwrites) {
			showMessage(Constants.MSG_ALERT_TEXT_TOO_LONG, Constants.DIALOG_TEXT_TOO_LONG,
					Constants.TAG_TEXT_TOO_LONG_DIALOG);
		}
	}

	private void writeLines(List<String> lines) {
		for (int i = 0; i < lines.size(); i++) {
			// An empty line removes its entry; clearing the box and tapping done deletes that
			// line's text, since empty text breaks into one empty line.
			if (lines.get(i).isEmpty()) {
				currentPage().getTextMap().remove(editLine + i);
			} else {
				currentPage().getTextMap().put(editLine + i, lines.get(i));
			}
		}
		pageView.invalidate();
	}

	private void pickImage() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, getString(R.string.btn_import)),
				Constants.PICK_FROM_FILE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or crop leaves the page as it is.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == Constants.PICK_FROM_FILE) {
			// The picked image's URI and the page's orientation are passed to the crop screen,
			// whose result comes back under CROP_FROM_CAMERA.
			Intent intent = new Intent(this, CropImageScreen.class);
			intent.putExtra(Constants.INTENT_EXTRA_IMAGE_URI, data.getData());
			intent.putExtra(Constants.INTENT_EXTRA_ORIENTATION,
					currentPage().getScreenOrientation());
			startActivityForResult(intent, Constants.CROP_FROM_CAMERA);
		} else if (requestCode == Constants.CROP_FROM_CAMERA) {
			ImageView waitingImage = new ImageView(this);
			// This id is how the import button and the unpasted-image answer find the floating
			// image.
			waitingImage.setId(Constants.IMAGE_VIEW_ID);
			waitingImage.setAdjustViewBounds(true);
			waitingImage.setImageBitmap(BitmapFactory.decodeFile(
					new File(getFilesDir(), Constants.CROPPED_IMAGE_NAME).getPath()));
			waitingImage.setOnTouchListener(waitingImageTouchListener);
			pageArea.addView(waitingImage, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			Toast.makeText(this, Constants.MSG_IMAGE, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Drags the waiting image; a double tap pastes it into the page's image where it stands.
	 */
	private final View.OnTouchListener waitingImageTouchListener = new View.OnTouchListener() {
		// Offset from the touch point to the view's corner, so the image moves without jumping
		// under the finger.
		private float offsetX;
		private float offsetY;
		private long lastDownTime;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Two downs within the double-tap timeout paste the image; the time of every down
				// is then kept for the next check.
				if (event.getEventTime() - lastDownTime <= ViewConfiguration.getDoubleTapTimeout()) {
					pasteImage((ImageView) v);
				}
				lastDownTime = event.getEventTime();
				offsetX = v.getX() - event.getRawX();
				offsetY = v.getY() - event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				v.setX(event.getRawX() + offsetX);
				v.setY(event.getRawY() + offsetY);
				break;
			}
			// Consumes every event so move events keep arriving while dragging.
			return true;
		}
	};

	private void pasteImage(ImageView waitingImage) {
		// A page with no image gets a white bitmap of the view's size to paste onto.
		if (pageBitmap == null) {
			pageBitmap = Bitmap.createBitmap(pageView.getWidth(), pageView.getHeight(),
					Bitmap.Config.ARGB_8888);
			pageBitmap.eraseColor(Color.WHITE);
		}
		// Maps view coordinates to bitmap pixels. For example, with a 1080 px bitmap in a 540 px
		// view the scale is 2, so an image at x=100 that is 200 wide covers 200 to 600.
		float scaleX = (float) pageBitmap.getWidth() / pageView.getWidth();
		float scaleY = (float) pageBitmap.getHeight() / pageView.getHeight();
		new Canvas(pageBitmap).drawBitmap(((BitmapDrawable) waitingImage.getDrawable()).getBitmap(),
				null, new RectF(waitingImage.getX() * scaleX, waitingImage.getY() * scaleY,
						(waitingImage.getX() + waitingImage.getWidth()) * scaleX,
						(waitingImage.getY() + waitingImage.getHeight()) * scaleY), null);
		// Stored in the page right away, and the floating view is removed so it cannot be pasted
		// twice.
		currentPage().setImage(pageBitmap);
		pageArea.removeView(waitingImage);
		pageView.invalidate();
	}

	/**
	 * The icon then shows record3 while a recorder is held and record2 otherwise.
	 */
	private void toggleRecording() {
		// A recorder is held only while recording, so a start that failed leaves it ready.
		audioRecorder.onRecord(audioRecorder.getmRecorder() == null);
		((ImageView) findViewById(R.id.iv_record)).setImageResource(
				audioRecorder.getmRecorder() != null ? R.drawable.record3 : R.drawable.record2);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only a granted first result starts recording; a denial leaves everything as it was.
		if (requestCode == REQUEST_RECORD_AUDIO && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			toggleRecording();
		}
	}

	private final SeekBar.OnSeekBarChangeListener seekBarListener =
			new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags seek, so the updater's own setProgress calls never move the player.
			if (fromUser && audioRecorder.getmPlayer() != null) {
				audioRecorder.getmPlayer().seekTo(progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	/**
	 * Public so the audio player code can set the control images, the clip name and the seek bar
	 * range.
	 */
	public void togglePlayMode(boolean playing) {
		((ImageView) findViewById(R.id.iv_pause_audio)).setImageResource(
				playing ? R.drawable.pause_audio : R.drawable.play_audio);
	}

	public void toggleImagePrevAudio(int image) {
		prevAudioImage = image;
		((ImageView) findViewById(R.id.iv_prev_audio)).setImageResource(image);
	}

	public void toggleImageNextAudio(int image) {
		nextAudioImage = image;
		((ImageView) findViewById(R.id.iv_next_audio)).setImageResource(image);
	}

	public void toggleImagePlayStop(int image) {
		((ImageView) findViewById(R.id.iv_play)).setImageResource(image);
	}

	public void setFileName(String fileName) {
		((TextView) findViewById(R.id.tv_audio_file_xx)).setText(Constants.NOW_PLAYING
				+ Utility.getFileName(fileName));
	}

	public void setSeekBarMax(int max) {
		sbrAudioPlayer.setMax(max);
	}

	public void setAudioPlayerVisibility(int visibility) {
		findViewById(R.id.layout_audio_player).setVisibility(visibility);
	}

	/**
	 * Moves the seek bar with the player about once a second while it plays.
	 */
	public void startPlayProgressUpdater() {
		// Drops any pending post first so repeated calls, for example from pause and resume, never
		// stack timers.
		handler.removeCallbacks(playProgressUpdater);
		MediaPlayer player = audioRecorder.getmPlayer();
		// The loop ends once the player stops or pauses and runs again only when this is called.
		if (player != null && player.isPlaying()) {
			sbrAudioPlayer.setProgress(player.getCurrentPosition());
			handler.postDelayed(playProgressUpdater, PROGRESS_UPDATE_MILLIS);
		}
	}

	/**
	 * The page: its image stretched over the page area, ruled lines of one height, and each
	 * line's text in its own colour, black where it has none.
	 */
	private class PageView extends View {

		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final int lineHeight;

		PageView(Context context) {
			super(context);
			// Rule spacing is 32 dp. For example, at density 2 lines are 64 px apart and the text
			// size is 38.4 px.
			lineHeight = (int) (32 * getResources().getDisplayMetrics().density);
			paint.setTextSize(lineHeight * 0.6f);
			setBackgroundColor(Color.WHITE);
		}

		int getLineHeight() {
			return lineHeight;
		}

		int getLineCount() {
			// Counts whole lines only; for example, a 700 px view with 64 px lines has 10.
			return getHeight() / lineHeight;
		}

		/**
		 * Splits text so each piece fits the view width minus half a line height. Taking at least
		 * one character per step makes the loop advance even when a character is wider than the
		 * page, and the do-while returns one empty line for empty text.
		 */
		List<String> breakIntoLines(String text) {
			List<String> lines = new ArrayList<String>();
			int start = 0;
			do {
				int count = Math.max(1, paint.breakText(text, start, text.length(), true,
						getWidth() - lineHeight / 2, null));
				lines.add(text.substring(start, Math.min(text.length(), start + count)));
				start += count;
			} while (start < text.length());
			return lines;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (pageBitmap != null) {
				// The image is stretched to the view whatever its own size.
				canvas.drawBitmap(pageBitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
			}
			paint.setColor(Color.GRAY);
			for (int i = 1; i <= getLineCount(); i++) {
				canvas.drawLine(0, i * lineHeight, getWidth(), i * lineHeight, paint);
			}
			for (Map.Entry<Integer, String> line : currentPage().getTextMap().entrySet()) {
				Integer color = currentPage().getTextColor().get(line.getKey());
				paint.setColor(color == null ? Color.BLACK : color);
				// Each line's text is indented a quarter line, with its baseline one descent above
				// that row's rule.
				canvas.drawText(line.getValue(), lineHeight / 4,
						(line.getKey() + 1) * lineHeight - paint.descent(), paint);
			}
		}
	}
}
