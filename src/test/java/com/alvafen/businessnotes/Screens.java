/*
 * Thin wrappers over Robolectric's application context, the main looper and the support fragment
 * manager, used by every screen test.
 */
package com.alvafen.businessnotes;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.alvafen.Model.Note;
import com.alvafen.utils.LocalPersistence;

import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share: notes saved as the app saves them, and dialogs answered as a user
 * answers them.
 */
class Screens {

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static Note saveNote(Note note, String name, String startDate) {
		note.setName(name);
		note.setStartDate(startDate);
		// The file name is the note's name, which readNote and the screens' intents use as the
		// key.
		LocalPersistence.writeObjectToFile(context(), note, name);
		return note;
	}

	static Note readNote(String name) {
		return (Note) LocalPersistence.readObjectFromFile(context(), name);
	}

	static void idle() {
		// Runs every task queued on the main looper, so posted dialogs and results exist before
		// the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog dialog(FragmentActivity activity, String tag) {
		DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag(tag);
		// Null when no fragment has the tag, which tests use to show no dialog was raised; message
		// and answer assume one exists.
		return fragment == null ? null : (AlertDialog) fragment.getDialog();
	}

	static CharSequence message(FragmentActivity activity, String tag) {
		return shadowOf(dialog(activity, tag)).getMessage();
	}

	static void answer(FragmentActivity activity, String tag, int button) {
		dialog(activity, tag).getButton(button).performClick();
		idle();
	}
}
