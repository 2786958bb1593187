/*
 * Activity that lists every saved note, newest first, and handles creating, renaming and deleting
 * notes. Notes are written through LocalPersistence under their title and are found again through
 * fileList(). loadFiles rebuilds the list on each resume and after each deletion. Dialog results
 * come back through onFinishEditDialog for title entry and doPositiveClick for delete
 * confirmation, and the fields noteTitle and noteInstance carry which note the pending dialog
 * concerns. DeleteNoteTask removes a note's file, together with its audio clips under audioDir
 * when the note is deleted rather than renamed.
 */
package com.alvafen.businessnotes;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvafen.Model.Note;
import com.alvafen.utils.Constants;
import com.alvafen.utils.LocalPersistence;
import com.alvafen.utils.MessageAlertDialog;
import com.alvafen.utils.MyAlertDialogFragment;
import com.alvafen.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class NoteList extends FragmentActivity implements AdapterView.OnItemClickListener,
		MyAlertDialogFragment.MyAlertDialogFragmentListener {

	private ListView lvNotes;
	private View header;
	private NoteListAdapter noteListAdapterInstance;
	private List<Note> listArrayNote;
	private File audioDir;
	private Note noteInstance;
	private int width;
	private int height;
	private String noteTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notelist);
		// Used here only to locate a note's clip files when it is deleted.
		audioDir = getDir("audiofiles", Context.MODE_PRIVATE);
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		lvNotes = findViewById(R.id.lv_notes);
		header = getLayoutInflater().inflate(R.layout.listheader, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listArrayNote == null) {
			listArrayNote = new ArrayList<Note>();
		}
		if (noteListAdapterInstance == null) {
			noteListAdapterInstance = new NoteListAdapter(listArrayNote, this,
					width, height);
		}
		if (header == null) {
			header = getLayoutInflater().inflate(R.layout.listheader,
					null);
		}
		// onStop removes this header and clears the list and adapter, so each onResume re-adds the
		// header and rebuilds them. Removing it in onStop is what stops the header being added
		// twice.
		lvNotes.addHeaderView(header, null, false);
		lvNotes.setAdapter(noteListAdapterInstance);
		lvNotes.setOnItemClickListener(this);
		loadFiles();
	}

	/**
	 * Row views carry the note's file name as their tag. The note is kept in the noteInstance
	 * field so that editNoteTitle can rename it after the dialog returns.
	 */
	public View.OnClickListener mEditNoteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String noteName = (String) v.getTag();
			noteInstance = (Note) LocalPersistence.readObjectFromFile(
					getApplicationContext(), noteName);
			noteTitle = noteInstance.getName();
			showDialog(R.string.edit_note_title, Constants.DIALOG_EDIT_NOTETITLE, noteTitle);
		}
	};

	/**
	 * Only the title is kept, and doPositiveClick uses it once the user confirms.
	 */
	public View.OnClickListener mDeleteNoteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String noteName = (String) v.getTag();
			Note noteInstance = (Note) LocalPersistence.readObjectFromFile(
					getApplicationContext(), noteName);
			noteTitle = noteInstance.getName();
			showMessageAlertDialog(Constants.MSG_ALERT_DELETE_NOTE + noteTitle + " ?");
		}
	};

	private void showDialog(int title, int dialog_id, String currentNoteName) {

		// Create an instance of the dialog fragment and show it
		DialogFragment newFragment = MyAlertDialogFragment.newInstance(title,
				dialog_id, currentNoteName);
		newFragment.show(getSupportFragmentManager(), "dialog");
	}

	/**
	 * Skips the cropped-image file and any file that reads back as null. Because Collections.sort
	 * is stable, notes with equal dates keep the case-insensitive name order set by the first
	 * sort.
	 */
	private void loadFiles() {
		String[] filesArray = fileList();
		Arrays.sort(filesArray, new AlphabeticComparator());
		listArrayNote.clear();
		if (filesArray.length != 0) {
			for (String tempFile : filesArray) {
				if (!tempFile.equalsIgnoreCase(Constants.CROPPED_IMAGE_NAME)) {
					Note noteInstance = (Note) LocalPersistence
							.readObjectFromFile(getApplicationContext(),
									tempFile);
					if (noteInstance == null)
						continue;
					listArrayNote.add(noteInstance);
				}
			}
			System.gc();
		}
		// sort note according to their date from Highest date to Lowest date
		Collections.sort(listArrayNote, new Comparator<Note>() {
			public int compare(Note n1, Note n2) {
				// Each start date must be text that Date(String) can parse, otherwise it throws
				// IllegalArgumentException. Comparing d2 to d1 puts later dates first.
				Date d1 = new Date(n1.getStartDate());
				Date d2 = new Date(n2.getStartDate());
				return d2.compareTo(d1);
			}
		});
		noteListAdapterInstance.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position,
			long id) {
		// Positions count the header row, so the item is taken through the adapter view rather
		// than by indexing listArrayNote. The header was added as not selectable.
		Note noteInstance = (Note) adapter.getItemAtPosition(position);
		if (noteInstance != null) {
			noteTitle = noteInstance.getName();
			navigateToMainNote(noteInstance);
		}
	}

	private void navigateToMainNote(Note noteInstance) {
		Intent myIntent = new Intent();
		myIntent.putExtra(Constants.NOTE, noteInstance.getName());
		myIntent.setClass(this, MainNote.class);
		startActivity(myIntent);
	}

	private void showMessageAlertDialog(String message) {
		DialogFragment newFragment = MessageAlertDialog.newInstance(message,
				Constants.DIALOG_DELETE_NOTE);
		newFragment.show(getSupportFragmentManager(), "dialog");
	}

	@Override
	public void onFinishEditDialog(int dialog_id, String inputText) {
		// A title already in use is rejected. The trimmed stored title is compared with the input
		// as typed, so a stored "Plan " matches the input "Plan". Renaming a note to its own
		// current title also counts as a duplicate, because its own file is scanned too.
		boolean flagSameNoteTitle = false;
		if (inputText.length() > 0) {
			String[] filesArray = fileList();
			if (filesArray.length != 0) {
				for (String tempFile : filesArray) {
					Note noteInstance = (Note) LocalPersistence.readObjectFromFile(
							getApplicationContext(), tempFile);
					if (noteInstance == null)
						continue;
					if (noteInstance.getName().trim().equals(inputText)) {
						flagSameNoteTitle = true;
						break;
					}
				}
			}

			if (flagSameNoteTitle) {
				showMessageAlertDialog(Constants.MSG_ALERT_NOTE_TITLE_EXIST_1 + "\"" + inputText
						+ "\"" + Constants.MSG_ALERT_NOTE_TITLE_EXIST_2,
						Constants.DIALOG_NOTE_TITLE_EXIST);
			} else {

				switch (dialog_id) {
				case Constants.DIALOG_NEW_NOTE:
					// A new note gets today's date from Utility, is written to storage and is then
					// opened at once.
					Note noteInstance = new Note(width, height);
					noteInstance.setName(inputText);
					noteInstance.setStartDate(Utility.getDate());
					LocalPersistence.writeObjectToFile(getApplicationContext(),
							noteInstance, noteInstance.getName());
					navigateToMainNote(noteInstance);
					break;
				case Constants.DIALOG_EDIT_NOTETITLE:
					editNoteTitle(inputText);
					break;
				}
			}
		} else {
			showMessageAlertDialog(Constants.MSG_ALERT_NOTE_TITLE_BLANK,
					Constants.DIALOG_NOTE_TITLE_BLANK);
		}
	}

	/**
	 * The note is written under the new title before the old file is removed, so it exists under
	 * at least one of the two names throughout. Its audio clips are kept because the renamed note
	 * still lists them.
	 */
	private void editNoteTitle(String inputText) {
		String currentNoteTitle = noteInstance.getName();
		noteInstance.setName(inputText);
		LocalPersistence.writeObjectToFile(getApplicationContext(),
				noteInstance, inputText);
		DeleteNote(currentNoteTitle, Constants.DIALOG_EDIT_NOTETITLE);
	}

	public void doPositiveClick() {
		DeleteNote(noteTitle, Constants.DIALOG_DELETE_NOTE);
	}

	private void DeleteNote(String noteName, int type) {
		// The type travels as a string because the task's parameters are all Strings.
		new DeleteNoteTask().execute(noteName, Integer.toString(type));
	}

	public void doNegativeClick() {

	}

	private void showMessageAlertDialog(String message, int dialogId) {
		DialogFragment newFragment = MessageAlertDialog.newInstance(message, dialogId);
		newFragment.show(getSupportFragmentManager(), "dialog");
	}

	/**
	 * Takes the note name and the type as a string. Type DIALOG_EDIT_NOTETITLE removes only the note
	 * file. Any other type finds the note by title and deletes its audio clips first.
	 */
	private class DeleteNoteTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... noteNameAndType) {
			boolean isNoteDeleted = false;
			String[] filesArray = fileList();
			if (filesArray.length != 0) {
				// A rename deletes the file named by the old title directly, leaving the clips in
				// place.
				if (Integer.parseInt(noteNameAndType[1]) == Constants.DIALOG_EDIT_NOTETITLE) {
					isNoteDeleted = deleteNote(noteNameAndType[0]);
				} else {
					for (String tempFile : filesArray) {
						Note noteInstance = (Note) LocalPersistence
								.readObjectFromFile(getApplicationContext(),
										tempFile);
						if (noteInstance == null)
							continue;
						if (noteInstance.getName().equals(noteNameAndType[0])) {
							ArrayList<String> audioFileArray = noteInstance.getAudioFileArray();
							boolean flagFileDeleted = false;
							// Deletion stops at the first clip that fails to delete, and the note
							// file is then kept, so the note stays listed. For example, with clips
							// a and b, if a fails then b is not tried. A note with no clips is
							// deleted at once.
							if ((audioFileArray != null)
									&& (audioFileArray.size() != 0)) {
								for (String audioFile : audioFileArray) {
									flagFileDeleted = new File(audioDir.getAbsolutePath()
											+ Constants.DELIMITER + audioFile
											+ Constants.AUDIOFILE_FORMAT).delete();
									if (!flagFileDeleted)
										break;
								}
							} else {
								flagFileDeleted = true;
							}
							if (flagFileDeleted) {
								isNoteDeleted = deleteNote(tempFile);
							}
							// Only the first note whose title matches is handled.
							break;
						}
					}
				}
			}
			return isNoteDeleted;
		}

		private boolean deleteNote(String tempFile) {
			return new File(getFilesDir(), tempFile).delete();
		}

		@Override
		protected void onPostExecute(Boolean isNoteDeleted) {
			super.onPostExecute(isNoteDeleted);
			// The list is reloaded only when the note file was actually removed.
			if (isNoteDeleted) {
				loadFiles();
			}
		}
	}

	public class AlphabeticComparator implements Comparator<String> {
		public int compare(String filename1, String filename2) {
			// Both names are lowercased, so "beta" sorts before "Gamma".
			return filename1.toLowerCase().compareTo(filename2.toLowerCase());
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		// Releases the header, the list and the adapter while the activity is not visible, and
		// onResume recreates them.
		lvNotes.removeHeaderView(header);
		header = null;
		listArrayNote.clear();
		listArrayNote = null;
		noteListAdapterInstance = null;
		System.gc();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		audioDir = null;
		lvNotes = null;
		noteInstance = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.notelist_activity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_add:
			showDialog(R.string.add_new_note, Constants.DIALOG_NEW_NOTE, "");
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
