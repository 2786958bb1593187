/*
 * Serializable note record holding a list of pages, the names of its recorded audio clips, a
 * title, a start date string and orientation flags. The constructor adds one page, so a new note
 * starts with a single blank page. The getters return the live fields rather than copies, so a
 * change made through a returned list changes the note itself.
 */
package com.alvafen.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class Note implements Serializable{

	/**
	 * Changing this value makes notes serialized earlier unreadable by deserialization.
	 */
	private static final long serialVersionUID = 6799063037227733562L;
	ArrayList<Page> pageArray = new ArrayList<Page>();
	/**
	 * Stays null until setAudioFileArray is called, so callers must check for null before reading
	 * it.
	 */
	ArrayList<String> audioFileArray;
	String name;
	String startDate;
	int selectedOrientation;
	boolean showOrientationPrompt;
	boolean isCreatedFirstPage;

	public Note(int width, int height) {
		pageArray.add(new Page(width, height));
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public ArrayList<Page> getPageArray() {
		return pageArray;
	}

	public void setPageArray(ArrayList<Page> pageArray) {
		this.pageArray = pageArray;
	}

	public ArrayList<String> getAudioFileArray() {
		return audioFileArray;
	}

	public void setAudioFileArray(ArrayList<String> audioFileArray) {
		this.audioFileArray = audioFileArray;
	}

	public void setSelectedOrientation(int orientation) {
		selectedOrientation = orientation;
	}

	public int getSelectedOrientation() {
		return selectedOrientation;
	}

	public void setOrientationPromptStatus(boolean status) {
		showOrientationPrompt = status;
	}

	public boolean getOrientationStatus() {
		return showOrientationPrompt;
	}

	public void setCreatedFirstPage(boolean b) {
		isCreatedFirstPage = b;
	}
	
	public boolean isCreatedFirstPage(){
			return isCreatedFirstPage; 
	}
}
