/*
 * Records microphone clips into files under audioDir and plays a note's clips back one after
 * another, mirroring the state in the MainNote screen. onRecord builds a new file name from the
 * current time and the clip count, records to it, and on stop appends the name to the note's clip
 * list and writes the note back to storage. Playback starts at currentAudioFile, and onCompletion
 * advances to the next clip until the last one, then resets the index to 0. mFileName is shared by
 * the recording and playback paths, so whichever path ran last sets it.
 */
package com.alvafen.businessnotes;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;

import com.alvafen.Model.Note;
import com.alvafen.utils.Constants;
import com.alvafen.utils.LocalPersistence;
import com.alvafen.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * setAudioDir and setNoteInstance must be called before recording or playing. The context must be
 * a MainNote activity, because every UI update casts to it.
 */
public class AudioRecorder implements MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener,MediaPlayer.OnErrorListener{

	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer = null;
	private String mFileName = null;

	private Note noteInstance;
	private Context appContext;

	private ArrayList<String> audioFileArray;
	private int currentAudioFile;
	private File audioDir;
 
	public AudioRecorder(Context appContext){
		this.appContext = appContext;
	}

	public void onRecord(boolean start) {
		if (start) {
			buildNextAudioFileName();
			startRecording();
		} else {
			stopRecording();
		}
	}

	/**
	 * Loads the note's clip list so that stopRecording can append to it. The name is the audioDir
	 * path, Constants.DELIMITER, the current milliseconds, Constants.DELIMITER_HYPHEN, the clip's
	 * 1-based position and the format suffix. For example, with two clips already saved the
	 * position part is 3.
	 */
	private void buildNextAudioFileName() {
		audioFileArray = noteInstance.getAudioFileArray();
		if (audioFileArray == null) {
			audioFileArray = new ArrayList<String>();
		}
		mFileName = audioDir.getAbsolutePath() + Constants.DELIMITER
				+ Calendar.getInstance().getTimeInMillis() + Constants.DELIMITER_HYPHEN
				+ (audioFileArray.size() + 1) + Constants.AUDIOFILE_FORMAT;

	}

	public void onPlay(boolean start) {
		if (start) {
			startPlaying();
		} else {
			stopPlaying();
		}
	}

	/**
	 * The previous button is enabled only when currentAudioFile is above 0, and the next button
	 * only when another clip follows. For example, index 1 of 3 clips enables both. Playback
	 * itself starts later, in onPrepared.
	 */
	public void startPlaying() {
		((MainNote) appContext).togglePlayMode(true);
		if (currentAudioFile > 0) {
			((MainNote) appContext).toggleImagePrevAudio(R.drawable.back_audio);
		} else {
			((MainNote) appContext).toggleImagePrevAudio(R.drawable.prev_audio_disabled);
		}
		if (currentAudioFile + 1 < Utility.getAudioFileArraySize(noteInstance)) {
			((MainNote) appContext).toggleImageNextAudio(R.drawable.next_audio);
		} else {
			((MainNote) appContext).toggleImageNextAudio(R.drawable.next_audio_disabled);
		}
		// Each stored list entry is joined with the directory path and the format suffix to form
		// the file path.
		mFileName = audioDir.getAbsolutePath() + Constants.DELIMITER
				+ noteInstance.getAudioFileArray().get(currentAudioFile)
				+ Constants.AUDIOFILE_FORMAT;
		// Releasing any earlier player first keeps only one player alive while onCompletion chains
		// clips.
		releaseMediaPlayer();
		mPlayer = new MediaPlayer();
		mPlayer.setOnErrorListener(this);
		mPlayer.setWakeMode(appContext,
				   PowerManager.PARTIAL_WAKE_LOCK);
		mPlayer.setOnCompletionListener(this);
		try {
			FileInputStream fileInputStream = new FileInputStream(mFileName);
			mPlayer.setDataSource(fileInputStream.getFD());
			// The player holds its own copy of the descriptor.
			fileInputStream.close();
			mPlayer.setOnPreparedListener(this);
			// prepareAsync returns at once, and starting playback and setting up the seek bar wait
			// for onPrepared.
			mPlayer.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
		}catch(IllegalStateException e){
			mPlayer.stop();
		}
	}
	 @Override
	public void onPrepared(MediaPlayer mp) {
		 Log.e("AudioRecorder.java", "onPreapred");
		mp.start();
		((MainNote) appContext).setFileName(mFileName);
		((MainNote) appContext).setSeekBarMax(mPlayer.getDuration());
		((MainNote) appContext).startPlayProgressUpdater();
	}
	public void stopPlaying() {
		((MainNote) appContext).togglePlayMode(false);
		releaseMediaPlayer();
	}

	/**
	 * Needs mFileName to have been set by buildNextAudioFileName, which onRecord(true) calls
	 * first.
	 */
	public void startRecording() {
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setOutputFile(mFileName);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		try {
			mRecorder.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			// Without a prepared recorder there is nothing to start or stop later.
			mRecorder.release();
			mRecorder = null;
			return;
		}

		mRecorder.start();
	}

	/**
	 * Requires a started recorder and the list loaded by buildNextAudioFileName. The note is
	 * rewritten under its name, and the index is reset so that the next playback starts from the
	 * first clip.
	 */
	public void stopRecording() {
		mRecorder.stop();
		mRecorder.release();
		mRecorder = null;
		audioFileArray.add(Utility.getFileName(mFileName));
		// creating file object and write to internal memory
		noteInstance.setAudioFileArray(audioFileArray);
		LocalPersistence.writeObjectToFile(appContext,
				noteInstance, noteInstance.getName());
		currentAudioFile = 0;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// When the finished clip was the last one, this hides the player, resets the play state
		// and index, and releases the player. Otherwise it plays the next clip: with 3 clips,
		// finishing index 0 starts index 1.
		if (currentAudioFile + 1 == Utility.getAudioFileArraySize(noteInstance)) {
			((MainNote) appContext).setAudioPlayerVisibility(View.GONE);
			MainNote.mStartPlaying = false;
			((MainNote) appContext).toggleImagePlayStop(R.drawable.play);
			((MainNote) appContext).togglePlayMode(false);
			currentAudioFile = 0;
			releaseMediaPlayer();
		} else {
			currentAudioFile = currentAudioFile + 1;
			startPlaying();
		}
	}
	
	private void releaseMediaPlayer() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false makes MediaPlayer call onCompletion after an error, which moves on to
		// the next clip or ends playback.
		return false;
	}

	public MediaRecorder getmRecorder() {
		return mRecorder;
	}

	public MediaPlayer getmPlayer() {
		return mPlayer;
	}

	public void setAudioDir(File audioDir) {
		this.audioDir = audioDir;
	}

	public int getCurrentAudioFile() {
		return currentAudioFile;
	}

	public void setCurrentAudioFile(int currentAudioFile) {
		this.currentAudioFile = currentAudioFile;
	}
	
	public void setNoteInstance(Note noteInstance){
		this.noteInstance = noteInstance;
	}
}
