/*
 * Exercises MainNote, the paged note screen, through what a user does: moving between pages,
 * adding and deleting them, typing on ruled lines, clearing, saving and answering the orientation
 * question. Notes are written with Screens.saveNote and opened by name; saved() reads back the
 * file MainNote writes on pause, so assertions see persisted state rather than what is on screen.
 * Taps are synthesized at pixel positions derived from lineHeight, so a line number maps to a y
 * coordinate, and every helper idles the main looper so dialogs and posted work are in place
 * before the next check.
 */
package com.alvafen.businessnotes;

import static com.alvafen.businessnotes.Screens.answer;
import static com.alvafen.businessnotes.Screens.dialog;
import static com.alvafen.businessnotes.Screens.idle;
import static com.alvafen.businessnotes.Screens.message;
import static com.alvafen.businessnotes.Screens.readNote;
import static com.alvafen.businessnotes.Screens.saveNote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alvafen.Model.Note;
import com.alvafen.Model.Page;
import com.alvafen.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainNoteTest {

	/**
	 * Start date given to every note that open(Note, String) saves; the first page shows it as its
	 * date.
	 */
	static final String START_DATE = "01/02/2026 10:00:00";

	/** A note of the given pages that takes portrait without asking. */
	static Note note(int pages) {
		// A new Note already holds one page, which is why the loop starts at 1 and note(1) adds
		// none.
		Note note = new Note(0, 0);
		note.setOrientationPromptStatus(true);
		note.setSelectedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		for (int i = 1; i < pages; i++) {
			Page page = new Page(0, 0);
			// The second digit cycles through 2 to 8, so added pages get differing dates; page
			// index 1 gets digit 3, which the recreate test reads back.
			page.setPageDate("01/0" + (i % 7 + 2) + "/2026 10:00:00");
			note.getPageArray().add(page);
		}
		return note;
	}

	/** MainNote started on the saved note as NoteList starts it. */
	static ActivityController<MainNote> open(Note note, String name) {
		saveNote(note, name, START_DATE);
		return open(name);
	}

	static ActivityController<MainNote> open(String name) {
		Intent intent = new Intent(Screens.context(), MainNote.class).putExtra(Constants.NOTE, name);
		// setup() runs create, start and resume; idle() then drains what the screen posted, such
		// as dialogs.
		ActivityController<MainNote> controller = Robolectric.buildActivity(MainNote.class, intent).setup();
		idle();
		return controller;
	}

	/** The note as the screen writes it when it pauses; the screen then resumes. */
	static Note saved(ActivityController<MainNote> controller) {
		// The file is read under the name in the screen's intent, the same key open() saved it
		// under.
		controller.pause();
		Note note = readNote(controller.get().getIntent().getStringExtra(Constants.NOTE));
		controller.resume();
		idle();
		return note;
	}

	static Map<Integer, String> lines(ActivityController<MainNote> controller, int page) {
		return saved(controller).getPageArray().get(page).getTextMap();
	}

	/** The text of the lines from the given one on, up to the first empty line. */
	static String joined(Map<Integer, String> lines, int from) {
		StringBuilder text = new StringBuilder();
		for (int line = from; lines.containsKey(line); line++) {
			text.append(lines.get(line));
		}
		return text.toString();
	}

	static String text(MainNote mainNote, int id) {
		return ((TextView) mainNote.findViewById(id)).getText().toString();
	}

	static void click(MainNote mainNote, int id) {
		mainNote.findViewById(id).performClick();
		idle();
	}

	static View pageView(MainNote mainNote) {
		return ((FrameLayout) mainNote.findViewById(R.id.r_layout2)).getChildAt(0);
	}

	static int lineHeight(MainNote mainNote) {
		// 32 dp in pixels, cut to an int: at density 1.5 a line is 48 px.
		return (int) (32 * mainNote.getResources().getDisplayMetrics().density);
	}

	static void touch(View view, int action, long time, float x, float y) {
		// Down time is 0 for every event; eventTime alone orders gestures, so callers space their
		// times to tell single taps from double taps.
		view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
		idle();
	}

	/** Taps a line of the page in text mode and returns the edit field it opens. */
	static EditText tapLine(MainNote mainNote, int line) {
		float y = line * lineHeight(mainNote) + 5;
		touch(pageView(mainNote), MotionEvent.ACTION_DOWN, 0, 10, y);
		touch(pageView(mainNote), MotionEvent.ACTION_UP, 50, 10, y);
		View editingText = mainNote.findViewById(Constants.VIEW_EDITING_TEXT_ID);
		// Null when no edit field opened, as before text mode is turned on.
		return editingText == null ? null : (EditText) editingText.findViewById(R.id.viewedittext);
	}

	static void type(MainNote mainNote, int line, String text) {
		// Needs text mode; otherwise tapLine gives null and this throws.
		tapLine(mainNote, line).setText(text);
		click(mainNote, R.id.iv_done);
	}

	static String longText() {
		StringBuilder text = new StringBuilder();
		// Twelve words, each followed by a space, 74 characters ending in a space, long enough
		// that the tests expect it to run past one line.
		for (int i = 0; i < 12; i++) {
			text.append("word").append(i).append(' ');
		}
		return text.toString();
	}

	@Test
	public void openShowsTheNotesPageAndKeepsItWhenTheScreenIsMadeAnew() {
		Note plan = note(2);
		plan.getPageArray().get(1).getTextMap().put(3, "second page");
		plan.getPageArray().get(0).setImage(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
		ActivityController<MainNote> controller = open(plan, "Plan");
		MainNote mainNote = controller.get();
		assertEquals("1/2", text(mainNote, R.id.tv_page_no));
		assertEquals(START_DATE, text(mainNote, R.id.tv_date));

		click(mainNote, R.id.iv_next);
		// recreate() destroys and rebuilds the activity, so the page shown afterwards must come
		// from kept state.
		controller.recreate();
		idle();

		assertEquals("2/2", text(controller.get(), R.id.tv_page_no));
		assertEquals("01/03/2026 10:00:00", text(controller.get(), R.id.tv_date));
		click(controller.get(), R.id.iv_type);
		assertEquals("second page", tapLine(controller.get(), 3).getText().toString());
		// The page's bitmap is written as bytes and survives the recreate.
		assertNotNull(saved(controller).getPageArray().get(0).getImageByteArray());
	}

	@Test
	public void pagesAreAddedAfterTheCurrentOneAndDeletedOnOk() {
		Note plan = note(1);
		plan.getPageArray().get(0).getTextMap().put(0, "first");
		ActivityController<MainNote> controller = open(plan, "Plan");
		MainNote mainNote = controller.get();

		click(mainNote, R.id.iv_plus);
		assertEquals("2/2", text(mainNote, R.id.tv_page_no));
		assertTrue(Math.abs(new Date(text(mainNote, R.id.tv_date)).getTime()
				- System.currentTimeMillis()) < 2000);
		click(mainNote, R.id.iv_prev);
		// Adding from page 1 of 2 inserts after the current page, giving 2/3 rather than
		// appending.
		click(mainNote, R.id.iv_plus);
		assertEquals("2/3", text(mainNote, R.id.tv_page_no));
		click(mainNote, R.id.iv_next);
		click(mainNote, R.id.iv_next);
		assertEquals("3/3", text(mainNote, R.id.tv_page_no));

		click(mainNote, R.id.iv_minus);
		assertEquals(Constants.MSG_ALERT_DELETE_PAGE, message(mainNote, "dialog"));
		answer(mainNote, "dialog", DialogInterface.BUTTON_NEGATIVE);
		assertEquals("3/3", text(mainNote, R.id.tv_page_no));
		// Deletes the three pages one by one; for pages 2, 1, 0 the label is 2/2, 1/1, 1/1, since
		// deleting the only page leaves one empty page, checked below.
		for (int pages = 2; pages >= 0; pages--) {
			click(mainNote, R.id.iv_minus);
			answer(mainNote, "dialog", DialogInterface.BUTTON_POSITIVE);
			assertEquals(Math.max(pages, 1) + "/" + Math.max(pages, 1), text(mainNote, R.id.tv_page_no));
		}
		assertTrue(lines(controller, 0).isEmpty());

		MainNote full = open(note(Constants.MAX_PAGES_ALLOWED), "Full").get();
		// At the page limit the add button does nothing and the view stays on page 1.
		click(full, R.id.iv_plus);
		assertEquals("1/" + Constants.MAX_PAGES_ALLOWED, text(full, R.id.tv_page_no));
	}

	@Test
	public void typedTextGoesOnTheTappedLineAndFlowsOnToEmptyLines() {
		Note plan = note(1);
		plan.getPageArray().get(0).getTextMap().put(2, "old");
		ActivityController<MainNote> controller = open(plan, "Plan");
		MainNote mainNote = controller.get();
		assertNull(tapLine(mainNote, 2));

		click(mainNote, R.id.iv_type);
		assertEquals("old", tapLine(mainNote, 2).getText().toString());
		type(mainNote, 2, "new");
		type(mainNote, 4, longText());

		assertNull(mainNote.findViewById(Constants.VIEW_EDITING_TEXT_ID));
		Map<Integer, String> lines = lines(controller, 0);
		assertEquals("new", lines.get(2));
		assertTrue(lines.size() > 2);
		assertEquals(longText(), joined(lines, 4));
	}

	@Test
	public void textPastTheLastLineKeepsWhatFitsOnOk() {
		ActivityController<MainNote> controller = open(note(1), "Plan");
		MainNote mainNote = controller.get();
		// Whole lines the page holds, less one for the index: a 700 px page with 32 px lines has
		// 21 lines, the last being 20.
		int lastLine = pageView(mainNote).getHeight() / lineHeight(mainNote) - 1;
		click(mainNote, R.id.iv_type);

		type(mainNote, lastLine, longText());
		assertEquals(Constants.MSG_ALERT_TEXT_ENTERED_EXCEEDS_PAGE_LIMIT,
				message(mainNote, "dialog"));
		answer(mainNote, "dialog", DialogInterface.BUTTON_POSITIVE);

		Map<Integer, String> lines = lines(controller, 0);
		// On OK only what fits on the last line is kept, as a prefix of the typed text.
		assertEquals(1, lines.size());
		assertTrue(longText().startsWith(lines.get(lastLine)));
	}

	@Test
	public void textOverLinesThatHoldTextOverwritesThemOnOkAndPutsThemBackOnCancel() {
		Note plan = note(1);
		plan.getPageArray().get(0).getTextMap().put(1, "keep me");
		ActivityController<MainNote> controller = open(plan, "Plan");
		MainNote mainNote = controller.get();
		click(mainNote, R.id.iv_type);

		type(mainNote, 0, longText());
		assertEquals(Constants.MSG_ALERT_TEXT_TOO_LONG,
				message(mainNote, Constants.TAG_TEXT_TOO_LONG_DIALOG));
		answer(mainNote, Constants.TAG_TEXT_TOO_LONG_DIALOG, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("keep me", lines(controller, 0).get(1));

		type(mainNote, 0, longText());
		answer(mainNote, Constants.TAG_TEXT_TOO_LONG_DIALOG, DialogInterface.BUTTON_POSITIVE);
		assertTrue(lines(controller, 0).size() > 1);
		assertEquals(longText(), joined(lines(controller, 0), 0));
	}

	@Test
	public void eachLineIsDrawnInItsColourAndBlackWhereItHasNone() {
		Note plan = note(1);
		plan.getPageArray().get(0).getTextMap().put(0, "WWWWWWWW");
		plan.getPageArray().get(0).getTextColor().put(0, Color.RED);
		plan.getPageArray().get(0).getTextMap().put(1, "WWWWWWWW");
		View page = pageView(open(plan, "Plan").get());

		Bitmap drawn = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
		page.draw(new Canvas(drawn));

		int line = lineHeight((MainNote) page.getContext());
		// Only pixels exactly equal to the colour count, so antialiased edges do not; more than 50
		// needs text really drawn in that band, and zero of the other colour shows the line used
		// only its own.
		assertTrue(countPixels(drawn, 0, line, Color.RED) > 50);
		assertEquals(0, countPixels(drawn, 0, line, Color.BLACK));
		assertTrue(countPixels(drawn, line, 2 * line, Color.BLACK) > 50);
		assertEquals(0, countPixels(drawn, line, 2 * line, Color.RED));
	}

	static int countPixels(Bitmap bitmap, int top, int bottom, int color) {
		int count = 0;
		// Rows from top up to, not including, bottom, across the full width.
		for (int y = top; y < bottom; y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				count += bitmap.getPixel(x, y) == color ? 1 : 0;
			}
		}
		return count;
	}

	@Test
	public void clearAllEmptiesThePageOnOkOnly() {
		Note plan = note(1);
		Page page = plan.getPageArray().get(0);
		page.getTextMap().put(0, "text");
		page.getTextColor().put(0, Color.BLUE);
		page.setImage(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
		ActivityController<MainNote> controller = open(plan, "Plan");
		MainNote mainNote = controller.get();

		click(mainNote, R.id.iv_clear_all);
		assertEquals(Constants.MSG_ALERT_CLEAR_ALL, message(mainNote, "dialog"));
		answer(mainNote, "dialog", DialogInterface.BUTTON_NEGATIVE);
		// Cancel keeps both text and image in what the screen writes.
		Page kept = saved(controller).getPageArray().get(0);
		assertEquals("text", kept.getTextMap().get(0));
		assertNotNull(kept.getImageByteArray());

		click(mainNote, R.id.iv_save);
		click(mainNote, R.id.iv_clear_all);
		answer(mainNote, "dialog", DialogInterface.BUTTON_POSITIVE);
		Page cleared = saved(controller).getPageArray().get(0);
		assertTrue(cleared.getTextMap().isEmpty());
		assertTrue(cleared.getTextColor().isEmpty());
		// OK empties text, colours and image together.
		assertNull(cleared.getImageByteArray());
	}

	@Test
	public void saveWritesTheNoteAndSaysSo() {
		MainNote mainNote = open(note(1), "Plan").get();
		click(mainNote, R.id.iv_type);
		type(mainNote, 0, "agenda");

		click(mainNote, R.id.iv_save);

		assertEquals(Constants.MSG_ALERT_SAVED, message(mainNote, "dialog"));
		// Read straight from the file without pausing, so Save itself must have written it.
		assertEquals("agenda", readNote("Plan").getPageArray().get(0).getTextMap().get(0));
	}

	@Test
	public void aPageWithoutOrientationAsksUnlessTheNoteSaysDoNotAskAgain() {
		// A bare Note has neither the prompt setting nor an orientation, so opening it asks.
		ActivityController<MainNote> controller = open(new Note(0, 0), "Trip");
		MainNote mainNote = controller.get();
		AlertDialog question = dialog(mainNote, "orientation_dialog");
		question.findViewById(R.id.tv_orientation_portrait).performClick();
		idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mainNote.getRequestedOrientation());

		click(mainNote, R.id.iv_plus);
		question = dialog(mainNote, "orientation_dialog");
		// Ticking the box before choosing records a note-wide choice that stops later questions.
		question.findViewById(R.id.cb_orientation).performClick();
		question.findViewById(R.id.tv_orientation_landscape).performClick();
		idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mainNote.getRequestedOrientation());

		click(mainNote, R.id.iv_plus);
		// The third page takes landscape without being asked.
		assertNull(dialog(mainNote, "orientation_dialog"));
		click(mainNote, R.id.iv_prev);
		click(mainNote, R.id.iv_prev);
		// Orientation is kept per page: going back to page 1 restores portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mainNote.getRequestedOrientation());
		Note trip = saved(controller);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
				trip.getPageArray().get(2).getScreenOrientation());
		assertTrue(trip.getOrientationStatus());
	}
}
