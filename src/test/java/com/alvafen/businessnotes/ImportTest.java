/*
 * Drives image import end to end: a picked PNG is written to the cache, the crop screen turns and
 * crops it into a file in the app's files directory, and MainNote shows the result as a waiting
 * image that is dragged and then pasted onto the page. waitingImage plays both sides of the pick
 * and crop round trip by feeding results back through the shadow activity, so each later check
 * depends on the earlier intents having been consumed in order. Every pixel check relies on the
 * source image being exactly half red and half blue.
 */
package com.alvafen.businessnotes;

import static com.alvafen.businessnotes.MainNoteTest.click;
import static com.alvafen.businessnotes.MainNoteTest.note;
import static com.alvafen.businessnotes.MainNoteTest.open;
import static com.alvafen.businessnotes.MainNoteTest.pageView;
import static com.alvafen.businessnotes.MainNoteTest.touch;
import static com.alvafen.businessnotes.Screens.answer;
import static com.alvafen.businessnotes.Screens.context;
import static com.alvafen.businessnotes.Screens.idle;
import static com.alvafen.businessnotes.Screens.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.alvafen.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportTest {

	@Before
	public void runTasksAtOnce() {
		// Makes AsyncTask work run on the calling thread as soon as it is executed; its completion
		// still passes through the main looper, which is why the tests call idle() after actions
		// that start a task.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** An image file of the given size: its left half red, its right half blue. */
	private static Uri image(int width, int height) throws Exception {
		// ARGB_8888 and a lossless PNG keep both colours exact, so later pixel checks can compare
		// with Color.RED and Color.BLUE directly; for an odd width the integer division makes the
		// red part the smaller one, e.g. width 41 gives 20 red columns.
		Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.BLUE);
		Canvas canvas = new Canvas(image);
		canvas.clipRect(0, 0, width / 2, height);
		canvas.drawColor(Color.RED);
		File file = new File(context().getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	private static Bitmap croppedImage() {
		return BitmapFactory.decodeFile(new File(context().getFilesDir(),
				Constants.CROPPED_IMAGE_NAME).getPath());
	}

	/** Crop screen for the image; the button is clicked and the screen left to finish. */
	private static CropImageScreen crop(Intent intent, int button) {
		CropImageScreen screen = Robolectric.buildActivity(CropImageScreen.class, intent).setup().get();
		idle();
		screen.findViewById(button).performClick();
		return screen;
	}

	@Test
	public void cropScreenTurnsTheImageAndWritesTheCropOrTheWholeImageScaledToFit() throws Exception {
		Intent intent = new Intent(context(), CropImageScreen.class)
				.putExtra(Constants.INTENT_EXTRA_IMAGE_URI, image(1200, 600));
		CropImageScreen screen = Robolectric.buildActivity(CropImageScreen.class, intent).setup().get();
		idle();
		View cropView = screen.findViewById(R.id.CropImageView);
		// The image fits the view's width, centred: its bottom right corner is dragged to the middle.
		float bottom = (cropView.getHeight() + cropView.getWidth() / 2f) / 2 - 1;
		touch(cropView, MotionEvent.ACTION_DOWN, 0, cropView.getWidth() - 1, bottom);
		touch(cropView, MotionEvent.ACTION_MOVE, 50, cropView.getWidth() / 2f, bottom + 10);
		touch(cropView, MotionEvent.ACTION_UP, 100, cropView.getWidth() / 2f, bottom + 10);
		screen.findViewById(R.id.tv_crop_done).performClick();

		Dialog progress = ShadowDialog.getLatestDialog();
		// Checked before idle(), while the write task's completion is still queued, so the dialog
		// is seen open during the work and closed at the end.
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		idle();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Bitmap cropped = croppedImage();
		// A 600×600 result is half of the 1200×600 image, and column 580 being red shows the kept
		// half is the left one.
		assertEquals(600, cropped.getWidth());
		assertEquals(600, cropped.getHeight());
		assertEquals(Color.RED, cropped.getPixel(580, 300));
		assertTrue(!progress.isShowing());

		screen = crop(intent, R.id.tv_rotate);
		screen.findViewById(R.id.tv_cancel).performClick();
		idle();
		Bitmap whole = croppedImage();
		// Turned, the 1200×600 image is 600×1200 with its red half on top; Cancel writes it whole
		// at half scale, 300×600, red near the top and blue near the bottom.
		assertEquals(300, whole.getWidth());
		assertEquals(600, whole.getHeight());
		assertEquals(Color.RED, whole.getPixel(150, 20));
		assertEquals(Color.BLUE, whole.getPixel(150, 580));
	}

	/** Import on the note's page up to the waiting image: pick, then crop with Done. */
	private static View waitingImage(MainNote mainNote, Uri picked) {
		click(mainNote, R.id.iv_import);
		ShadowActivity.IntentForResult pick = shadowOf(mainNote).getNextStartedActivityForResult();
		assertEquals(Constants.PICK_FROM_FILE, pick.requestCode);
		Intent getContent = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
		assertEquals("image/*", getContent.getType());
		// Answers the pick as if the user chose the file; MainNote then starts the crop screen,
		// which is the next started activity read below.
		shadowOf(mainNote).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

		ShadowActivity.IntentForResult crop = shadowOf(mainNote).getNextStartedActivityForResult();
		assertEquals(Constants.CROP_FROM_CAMERA, crop.requestCode);
		assertEquals(picked, crop.intent.getParcelableExtra(Constants.INTENT_EXTRA_IMAGE_URI));
		// -2 is a default that is not PORTRAIT, so a missing extra fails; portrait comes from the
		// settings note() gives the note.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
				crop.intent.getIntExtra(Constants.INTENT_EXTRA_ORIENTATION, -2));
		crop(crop.intent, R.id.tv_crop_done);
		idle();
		// The result carries no data, so the image has to reach MainNote through the file the crop
		// screen wrote just above.
		shadowOf(mainNote).receiveResult(crop.intent, Activity.RESULT_OK, null);
		idle();
		return mainNote.findViewById(Constants.IMAGE_VIEW_ID);
	}

	@Test
	public void importedImageIsDraggedAndPastedIntoThePageOnADoubleTap() throws Exception {
		MainNote mainNote = open(note(1), "Plan").get();
		View waiting = waitingImage(mainNote, image(40, 30));
		assertEquals(Constants.MSG_IMAGE, ShadowToast.getTextOfLatestToast());

		// A drag of (100, 80) from (5, 5) moves the waiting view to x 100 while it stays unpasted.
		touch(waiting, MotionEvent.ACTION_DOWN, 1000, 5, 5);
		touch(waiting, MotionEvent.ACTION_MOVE, 1100, 105, 85);
		touch(waiting, MotionEvent.ACTION_UP, 1150, 105, 85);
		assertEquals(100f, waiting.getX(), 0);
		assertNotNull(mainNote.findViewById(Constants.IMAGE_VIEW_ID));
		// Two taps whose downs are 150 ms apart, long after the drag ended, form the double tap
		// that pastes the image and removes the waiting view.
		touch(waiting, MotionEvent.ACTION_DOWN, 2000, 5, 5);
		touch(waiting, MotionEvent.ACTION_UP, 2050, 5, 5);
		touch(waiting, MotionEvent.ACTION_DOWN, 2150, 5, 5);
		assertNull(mainNote.findViewById(Constants.IMAGE_VIEW_ID));
		click(mainNote, R.id.iv_save);
		answer(mainNote, "dialog", DialogInterface.BUTTON_POSITIVE);

		View page = pageView(open("Plan").get());
		Bitmap drawn = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
		page.draw(new Canvas(drawn));
		// Dropped at (100, 80), the 40×30 image covers x 100 to 139 and y 80 to 109: x 105 lies in
		// its red left half, x 135 in its blue right half, and x 95 is bare page.
		assertEquals(Color.RED, drawn.getPixel(105, 90));
		assertEquals(Color.BLUE, drawn.getPixel(135, 90));
		assertEquals(Color.WHITE, drawn.getPixel(95, 90));
	}

	@Test
	public void importWhileAnImageWaitsAsksFirst() throws Exception {
		MainNote mainNote = open(note(1), "Plan").get();
		waitingImage(mainNote, image(40, 30));

		click(mainNote, R.id.iv_import);
		assertEquals(Constants.MSG_ALERT_UNPASTED_IMAGE_EXIST, message(mainNote, "dialog"));
		answer(mainNote, "dialog", DialogInterface.BUTTON_NEGATIVE);
		assertNotNull(mainNote.findViewById(Constants.IMAGE_VIEW_ID));
		// Null means Cancel started no new activity, since waitingImage already consumed the pick
		// and crop intents.
		assertNull(shadowOf(mainNote).getNextStartedActivityForResult());

		click(mainNote, R.id.iv_import);
		answer(mainNote, "dialog", DialogInterface.BUTTON_POSITIVE);
		assertNull(mainNote.findViewById(Constants.IMAGE_VIEW_ID));
		assertEquals(Constants.PICK_FROM_FILE,
				shadowOf(mainNote).getNextStartedActivityForResult().requestCode);
	}
}
