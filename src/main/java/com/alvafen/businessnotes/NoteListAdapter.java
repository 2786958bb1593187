/*
 * Backs a list view with the given list of notes. Each row shows a note's name and start date, and
 * its edit and delete icons carry the note's name as their tag and share the list screen's two
 * listeners, which can use the tag to tell which note was tapped.
 */
package com.alvafen.businessnotes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvafen.Model.Note;

import java.util.List;

/**
 * Rows of the note list: each shows a note's title and start date, with edit and delete controls
 * tagged with the note's file name, which is its title.
 */
public class NoteListAdapter extends BaseAdapter {

	private List<Note> listArrayNote;
	private NoteList noteList;

	public NoteListAdapter(List<Note> listArrayNote, NoteList noteList, int width, int height) {
		this.listArrayNote = listArrayNote;
		this.noteList = noteList;
	}

	@Override
	public int getCount() {
		return listArrayNote.size();
	}

	@Override
	public Object getItem(int position) {
		return listArrayNote.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as given, so the texts, tags and listeners below are set again
		// for every position.
		if (convertView == null) {
			convertView = LayoutInflater.from(noteList).inflate(R.layout.listitem, parent, false);
		}
		Note note = listArrayNote.get(position);
		((TextView) convertView.findViewById(R.id.tvNoteTitle)).setText(note.getName());
		((TextView) convertView.findViewById(R.id.tvStartDate)).setText(note.getStartDate());
		View ivEdit = convertView.findViewById(R.id.ivEdit);
		// The tag is the only link from a tapped icon back to its note.
		ivEdit.setTag(note.getName());
		ivEdit.setOnClickListener(noteList.mEditNoteListener);
		View ivDelete = convertView.findViewById(R.id.ivDelete);
		ivDelete.setTag(note.getName());
		ivDelete.setOnClickListener(noteList.mDeleteNoteListener);
		return convertView;
	}
}
