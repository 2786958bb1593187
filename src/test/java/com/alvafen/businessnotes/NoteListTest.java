/*
 * Checks NoteList, the screen listing saved notes: its order, adding with title checks, renaming,
 * deleting along with a note's audio clips, and opening a note. Notes are saved straight to files
 * before start() builds the screen, so the list reflects what is on disk when it loads. Rows
 * follow one header view, so the first note is child 1 and position 1. AsyncTask work runs at
 * once, and idle() lets its results and dialogs land.
 */
package com.alvafen.businessnotes;

import static com.alvafen.businessnotes.Screens.answer;
import static com.alvafen.businessnotes.Screens.context;
import static com.alvafen.businessnotes.Screens.dialog;
import static com.alvafen.businessnotes.Screens.idle;
import static com.alvafen.businessnotes.Screens.message;
import static com.alvafen.businessnotes.Screens.readNote;
import static com.alvafen.businessnotes.Screens.saveNote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvafen.Model.Note;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoteListTest {

	@Before
	public void runTasksAtOnce() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private NoteList start() {
		NoteList noteList = Robolectric.buildActivity(NoteList.class).setup().get();
		idle();
		return noteList;
	}

	private static ListView list(NoteList noteList) {
		return noteList.findViewById(R.id.lv_notes);
	}

	private static List<String> titles(NoteList noteList) {
		List<String> titles = new ArrayList<String>();
		// Starts past the header views, so only notes are collected, in list order.
		for (int i = list(noteList).getHeaderViewsCount(); i < list(noteList).getCount(); i++) {
			titles.add(((Note) list(noteList).getItemAtPosition(i)).getName());
		}
		return titles;
	}

	private static void writeCroppedImage() throws Exception {
		// Puts a file named bitmap.png among the notes' files, which the list has to skip.
		writeFile("bitmap.png");
	}

	private static void writeFile(String name) throws Exception {
		// Mode 0 is MODE_PRIVATE; the bytes written are not a saved note.
		try (FileOutputStream out = context().openFileOutput(name, 0)) {
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		}
	}

	private static EditText addNote(NoteList noteList, String title) {
		shadowOf(noteList).clickMenuItem(R.id.menu_add);
		idle();
		EditText field = dialog(noteList, "dialog").findViewById(R.id.etxt);
		// The field's opening text is kept and put back after the answer, so the caller sees what
		// the dialog first showed, not the typed title.
		String shown = field.getText().toString();
		field.setText(title);
		answer(noteList, "dialog", DialogInterface.BUTTON_POSITIVE);
		field.setText(shown);
		return field;
	}

	@Test
	public void listShowsEverySavedNoteNewestFirstUnderTheHeader() throws Exception {
		saveNote(new Note(0, 0), "Older", "01/02/2026 10:00:00");
		saveNote(new Note(0, 0), "Newest", "03/01/2026 09:00:00");
		saveNote(new Note(0, 0), "Middle", "03/01/2026 08:59:59");
		writeCroppedImage();
		// A damaged note, read before the others, hides none of them.
		writeFile("Damaged");

		NoteList noteList = start();

		assertEquals(1, list(noteList).getHeaderViewsCount());
		// Middle is one second older than Newest, so the order follows the full start time, newest
		// first.
		assertEquals(Arrays.asList("Newest", "Middle", "Older"), titles(noteList));
		// Child 0 is the header, so child 1 is the newest note's row.
		assertEquals("Newest", ((TextView) list(noteList).getChildAt(1)
				.findViewById(R.id.tvNoteTitle)).getText().toString());
		assertEquals("03/01/2026 09:00:00", ((TextView) list(noteList).getChildAt(1)
				.findViewById(R.id.tvStartDate)).getText().toString());
	}

	@Test
	public void addSavesTheNoteAndOpensIt() {
		NoteList noteList = start();

		// The add dialog opened with an empty field.
		assertEquals("", addNote(noteList, "Budget").getText().toString());

		Note saved = readNote("Budget");
		assertEquals("Budget", saved.getName());
		assertTrue(Math.abs(new Date(saved.getStartDate()).getTime() - System.currentTimeMillis()) < 2000);
		Intent opened = shadowOf(noteList).getNextStartedActivity();
		assertEquals(MainNote.class.getName(), opened.getComponent().getClassName());
		assertEquals("Budget", opened.getStringExtra("note"));
	}

	@Test
	public void addRefusesABlankTitleAndOneInUseWithTheCroppedImageBeside() throws Exception {
		// The title in use is one that the folder lists after the crop screen's image. Folders
		// list by name, by age or by hash: notes are added, and the image written anew, until one is.
		writeCroppedImage();
		List<String> files = Arrays.asList(context().fileList());
		// Ends once a note name is listed last; that name is the one reused below.
		for (int i = 0; files.get(files.size() - 1).equals("bitmap.png"); i++) {
			if (i % 2 == 0) {
				saveNote(new Note(0, 0), "Note " + i, "01/0" + (i % 9 + 1) + "/2026 10:00:00");
			} else {
				context().deleteFile("bitmap.png");
				writeCroppedImage();
			}
			files = Arrays.asList(context().fileList());
		}
		String used = files.get(files.size() - 1);
		String startDate = readNote(used).getStartDate();
		NoteList noteList = start();

		addNote(noteList, "  ");
		assertEquals("Note title can't be blank", message(noteList, "dialog"));
		answer(noteList, "dialog", DialogInterface.BUTTON_POSITIVE);

		addNote(noteList, used);
		assertEquals("Note with title \"" + used
				+ "\" already exists, please try with different title!", message(noteList, "dialog"));
		// The start date is unchanged, so the refused add did not overwrite the existing note, and
		// no screen was opened.
		assertEquals(startDate, readNote(used).getStartDate());
		assertNull(shadowOf(noteList).getNextStartedActivity());
	}

	@Test
	public void editRenamesTheNote() {
		saveNote(new Note(0, 0), "Draft", "01/02/2026 10:00:00");
		NoteList noteList = start();

		list(noteList).getChildAt(1).findViewById(R.id.ivEdit).performClick();
		idle();
		EditText field = dialog(noteList, "dialog").findViewById(R.id.etxt);
		assertEquals("Draft", field.getText().toString());
		field.setText("Final");
		answer(noteList, "dialog", DialogInterface.BUTTON_POSITIVE);

		assertEquals("Final", readNote("Final").getName());
		// The old name's file is gone; readNote gives null for it.
		assertNull(readNote("Draft"));
		assertEquals(Arrays.asList("Final"), titles(noteList));
	}

	@Test
	public void deleteAsksThenRemovesTheNoteAndItsClips() throws Exception {
		Note trip = new Note(0, 0);
		trip.setAudioFileArray(new ArrayList<String>(Arrays.asList("1700000000000-1")));
		saveNote(trip, "Trip", "01/02/2026 10:00:00");
		// A clip is a file in the audiofiles directory named by an entry of the note's audio list
		// plus .3gp; createNewFile returning true confirms it did not exist before.
		File clip = new File(context().getDir("audiofiles", 0), "1700000000000-1.3gp");
		assertTrue(clip.createNewFile());
		NoteList noteList = start();

		list(noteList).getChildAt(1).findViewById(R.id.ivDelete).performClick();
		idle();
		assertEquals("Do you want to delete Trip ?", message(noteList, "dialog"));
		answer(noteList, "dialog", DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Trip", readNote("Trip").getName());

		list(noteList).getChildAt(1).findViewById(R.id.ivDelete).performClick();
		idle();
		answer(noteList, "dialog", DialogInterface.BUTTON_POSITIVE);
		assertNull(readNote("Trip"));
		// OK removes the note file, its clip and its row.
		assertFalse(clip.exists());
		assertEquals(0, titles(noteList).size());
	}

	@Test
	public void tapOnARowOpensItsNote() {
		saveNote(new Note(0, 0), "Meeting", "01/02/2026 10:00:00");
		NoteList noteList = start();

		// Position 1 is the first note, after the header.
		list(noteList).performItemClick(list(noteList).getChildAt(1), 1, 1);

		Intent opened = shadowOf(noteList).getNextStartedActivity();
		assertEquals(MainNote.class.getName(), opened.getComponent().getClassName());
		assertEquals("Meeting", opened.getStringExtra("note"));
	}
}
