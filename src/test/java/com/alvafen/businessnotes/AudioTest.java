/*
 * Robolectric tests that drive MainNote's record and play controls and check the icons, texts and
 * saved note. They cover recording after the microphone prompt, a recorder that fails to prepare,
 * playback through two clips, previous, next, pause and seeking, and a note with no clips. Time
 * moves only when the main looper is idled, and every clip's length comes from a ShadowMediaPlayer
 * info provider.
 */
package com.alvafen.businessnotes;

import static com.alvafen.businessnotes.MainNoteTest.click;
import static com.alvafen.businessnotes.MainNoteTest.note;
import static com.alvafen.businessnotes.MainNoteTest.open;
import static com.alvafen.businessnotes.MainNoteTest.text;
import static com.alvafen.businessnotes.MainNoteTest.touch;
import static com.alvafen.businessnotes.Screens.context;
import static com.alvafen.businessnotes.Screens.message;
import static com.alvafen.businessnotes.Screens.readNote;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.alvafen.Model.Note;
import com.alvafen.utils.Constants;
import com.alvafen.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

	/**
	 * Length reported for every clip; the timings in the playback tests are built on it.
	 */
	private static final int CLIP_MILLIS = 3000;

	private static int image(MainNote mainNote, int id) {
		// Resource id the view's current drawable came from, so icon changes can be asserted.
		return shadowOf(((ImageView) mainNote.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String recordingPath(MainNote mainNote) {
		// Reads MainNote's private field by name, so renaming that field breaks these helpers.
		AudioRecorder recorder = ReflectionHelpers.getField(mainNote, "audioRecorder");
		return shadowOf(recorder.getmRecorder()).getOutputPath();
	}

	private static void play(long millis) {
		// Advances the main looper's clock, running posted work such as progress updates and clip
		// completions.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A note with two clips, whose files the player reads; each clip lasts CLIP_MILLIS. */
	private static MainNote openNoteWithTwoClips() throws Exception {
		Note call = note(1);
		call.setAudioFileArray(new ArrayList<String>(Arrays.asList("100-1", "200-2")));
		for (String clip : call.getAudioFileArray()) {
			// Empty files are created under the same directory and ".3gp" suffix as the recorder
			// uses, so each clip has a data source.
			assertTrue(new File(context().getDir("audiofiles", 0), clip + ".3gp").createNewFile());
		}
		// Every data source reports CLIP_MILLIS, which also becomes the seek bar's maximum.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(CLIP_MILLIS, 0));
		return open(call, "Call").get();
	}

	@Test
	public void recordAsksForTheMicrophoneThenSavesEachClipInTheNote() {
		MainNote mainNote = open(note(1), "Call").get();

		// The first tap only asks for the permission, since none is granted yet.
		click(mainNote, R.id.iv_record);
		ShadowActivity.PermissionsRequest asked = shadowOf(mainNote).getLastRequestedPermission();
		assertArrayEquals(new String[] { Manifest.permission.RECORD_AUDIO }, asked.requestedPermissions);
		shadowOf(mainNote.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// The result is delivered by hand because no system prompt runs under the test.
		mainNote.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(R.drawable.record3, image(mainNote, R.id.iv_record));
		// The output path is read while recording, when the recorder is held.
		String firstPath = recordingPath(mainNote);
		click(mainNote, R.id.iv_record);
		assertEquals(R.drawable.record2, image(mainNote, R.id.iv_record));
		click(mainNote, R.id.iv_record);
		String secondPath = recordingPath(mainNote);
		click(mainNote, R.id.iv_record);

		// The clips are read back from the note's file, so they must have been saved there.
		ArrayList<String> clips = readNote("Call").getAudioFileArray();
		assertEquals(2, clips.size());
		File audioFiles = context().getDir("audiofiles", 0);
		assertEquals(new File(audioFiles, clips.get(0) + ".3gp").getPath(), firstPath);
		assertEquals(new File(audioFiles, clips.get(1) + ".3gp").getPath(), secondPath);
		// The suffixes show the clips were numbered in recording order.
		assertTrue(clips.get(0).endsWith("-1") && clips.get(1).endsWith("-2"));
	}

	/** A microphone that another app holds: the recorder can't be prepared. */
	@Implements(MediaRecorder.class)
	public static class ShadowBusyMicrophone {
		@Implementation
		protected void prepare() throws IOException {
			// Every prepare throws, so no recording can ever start.
			throw new IOException("microphone busy");
		}
	}

	@Test
	@Config(shadows = ShadowBusyMicrophone.class)
	public void recordWithABusyMicrophoneReleasesTheRecorderAndStaysReady() {
		MainNote mainNote = open(note(1), "Call").get();
		shadowOf(mainNote.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

		click(mainNote, R.id.iv_record);

		AudioRecorder recorder = ReflectionHelpers.getField(mainNote, "audioRecorder");
		// A failed start leaves no recorder and keeps the idle icon, and a second tap just tries
		// again.
		assertNull(recorder.getmRecorder());
		assertEquals(R.drawable.record2, image(mainNote, R.id.iv_record));
		click(mainNote, R.id.iv_record);
		assertNull(recorder.getmRecorder());
		// No clip is saved when recording never started.
		assertEquals(0, Utility.getAudioFileArraySize(readNote("Call")));
	}

	@Test
	public void playPlaysTheClipsInOrderUntilTheLastEndsOrStopIsTapped() throws Exception {
		MainNote mainNote = openNoteWithTwoClips();

		click(mainNote, R.id.iv_play);
		assertEquals(View.VISIBLE, mainNote.findViewById(R.id.layout_audio_player).getVisibility());
		assertEquals(R.drawable.stop, image(mainNote, R.id.iv_play));
		assertEquals(Constants.NOW_PLAYING + "100-1", text(mainNote, R.id.tv_audio_file_xx));
		SeekBar seekBar = mainNote.findViewById(R.id.sbr_audio_player);
		assertEquals(CLIP_MILLIS, seekBar.getMax());
		assertEquals(R.drawable.prev_audio_disabled, image(mainNote, R.id.iv_prev_audio));
		assertEquals(R.drawable.next_audio, image(mainNote, R.id.iv_next_audio));
		play(1500);
		// By 1.5 s the updater has run at its 1 s tick.
		assertTrue(seekBar.getProgress() >= 1000);

		// 1.5 s plus 2 s passes the first clip's 3 s end, so the second clip is playing.
		play(CLIP_MILLIS - 1000);
		assertEquals(Constants.NOW_PLAYING + "200-2", text(mainNote, R.id.tv_audio_file_xx));
		assertEquals(R.drawable.back_audio, image(mainNote, R.id.iv_prev_audio));
		assertEquals(R.drawable.next_audio_disabled, image(mainNote, R.id.iv_next_audio));

		// 7 s in total passes both clips' 6 s, so playback ends and the player is hidden.
		play(CLIP_MILLIS + 500);
		assertEquals(View.GONE, mainNote.findViewById(R.id.layout_audio_player).getVisibility());
		assertEquals(R.drawable.play, image(mainNote, R.id.iv_play));
		assertFalse(MainNote.mStartPlaying);

		// Start and then stop right away; idling afterwards must not move on to the next clip.
		click(mainNote, R.id.iv_play);
		click(mainNote, R.id.iv_play);
		assertEquals(View.GONE, mainNote.findViewById(R.id.layout_audio_player).getVisibility());
		assertEquals(R.drawable.play, image(mainNote, R.id.iv_play));
		play(CLIP_MILLIS);
		assertEquals(Constants.NOW_PLAYING + "100-1", text(mainNote, R.id.tv_audio_file_xx));
	}

	@Test
	public void playerControlsMoveBetweenClipsPauseAndSeek() throws Exception {
		MainNote mainNote = openNoteWithTwoClips();
		click(mainNote, R.id.iv_play);

		// At the first clip, previous is disabled and changes nothing; at the last clip, next
		// likewise.
		click(mainNote, R.id.iv_prev_audio);
		assertEquals(Constants.NOW_PLAYING + "100-1", text(mainNote, R.id.tv_audio_file_xx));
		click(mainNote, R.id.iv_next_audio);
		assertEquals(Constants.NOW_PLAYING + "200-2", text(mainNote, R.id.tv_audio_file_xx));
		click(mainNote, R.id.iv_next_audio);
		assertEquals(Constants.NOW_PLAYING + "200-2", text(mainNote, R.id.tv_audio_file_xx));

		AudioRecorder recorder = ReflectionHelpers.getField(mainNote, "audioRecorder");
		click(mainNote, R.id.iv_pause_audio);
		assertFalse(recorder.getmPlayer().isPlaying());
		assertEquals(R.drawable.play_audio, image(mainNote, R.id.iv_pause_audio));
		click(mainNote, R.id.iv_pause_audio);
		assertTrue(recorder.getmPlayer().isPlaying());
		assertEquals(R.drawable.pause_audio, image(mainNote, R.id.iv_pause_audio));

		View seekBar = mainNote.findViewById(R.id.sbr_audio_player);
		// A short tap at the middle of the bar should seek to about half of the clip.
		touch(seekBar, MotionEvent.ACTION_DOWN, 0, seekBar.getWidth() / 2f, seekBar.getHeight() / 2f);
		touch(seekBar, MotionEvent.ACTION_UP, 50, seekBar.getWidth() / 2f, seekBar.getHeight() / 2f);
		int position = recorder.getmPlayer().getCurrentPosition();
		assertTrue(position > CLIP_MILLIS / 3 && position < CLIP_MILLIS * 2 / 3);
	}

	@Test
	public void playWithoutClipsSaysThereIsNone() {
		MainNote mainNote = open(note(1), "Call").get();

		click(mainNote, R.id.iv_play);

		// The message is looked up in the dialog shown under the "dialog" tag.
		assertEquals(Constants.MSG_ALERT_NO_AUDIO_FILE, message(mainNote, "dialog"));
	}
}
