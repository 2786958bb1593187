/*
 * Asks for a note or directory name in a dialog with a title, a label and a text field, and hands
 * the trimmed text back to the host activity. newInstance packs the title resource, dialog id and
 * optional current name into the arguments. onCreateDialog inflates the layout, prefills the field
 * and picks the label from the id. OK hides the soft keyboard and calls onFinishEditDialog on the
 * activity, which must implement MyAlertDialogFragmentListener, and Cancel does nothing more than
 * close the dialog.
 */
package com.alvafen.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alvafen.businessnotes.R;

public class MyAlertDialogFragment extends DialogFragment implements
		                               android.content.DialogInterface.OnClickListener {
	/**
	 * Assigned in onCreateDialog, and onClick and hideKeyboard both read it, so they rely on the
	 * dialog having been built first.
	 */
	EditText etxt;
    /**
     * Copied from the arguments in onCreateDialog and returned unchanged to the listener, so one
     * listener can serve several dialog ids.
     */
    int dialog_id;

    public MyAlertDialogFragment() {
        // Empty constructor required for DialogFragment
    	
    }
    
    /**
     * title is a string resource id, not text, because onCreateDialog passes it to setTitle(int).
     */
    public static MyAlertDialogFragment newInstance(int title,int dialog_id,String currentNoteName) {
    	MyAlertDialogFragment frag = new MyAlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("dialog_id", dialog_id);
        args.putString("current_note_name", currentNoteName);
        frag.setArguments(args);
        return frag;
    }
    
    @Override
     public Dialog onCreateDialog(Bundle savedInstanceState) {
    	 int title = getArguments().getInt("title");
    	 dialog_id = getArguments().getInt("dialog_id");
    	 String currentNoteName = getArguments().getString("current_note_name");
    	 AlertDialog.Builder builderDialog = new AlertDialog.Builder(getActivity());
    	 builderDialog.setTitle(title);
    	 builderDialog.setNegativeButton(R.string.alert_dialog_cancel, this);
    	 builderDialog.setPositiveButton(R.string.alert_dialog_ok, this);

    	 LayoutInflater inflater = (LayoutInflater)getActivity().
         getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         ViewGroup dialogNewNote = (ViewGroup) inflater.inflate(
         R.layout.dialog_newnote, null);
         TextView tv = dialogNewNote.findViewById(R.id.tv);
         etxt = dialogNewNote.findViewById(R.id.etxt);
         // A null or empty name leaves the field as the layout defines it. Otherwise, as when
         // editing a title, the field starts with the current name.
         if(currentNoteName != null && currentNoteName.length() > 0 )
         {
        	 	etxt.setText(currentNoteName);
         }
         // For other ids the label keeps its layout text.
         switch (dialog_id) {  
         case Constants.DIALOG_NEW_NOTE:  
        	 tv.setText(getResources().getString(R.string.title));
             break;  
         case Constants.DIALOG_NEW_DIRECTORY:  
        	 tv.setText(getResources().getString(R.string.name));
             break; 
         case Constants.DIALOG_EDIT_NOTETITLE : 
        	 tv.setText(getResources().getString(R.string.title));  
        	 break;
         } 
         
         builderDialog.setView(dialogNewNote);
		 
		 return builderDialog.create();
     
	}
    
    @Override
     public void onClick(DialogInterface dialog, int which) {
         switch (which){
             case DialogInterface.BUTTON_POSITIVE:
            	 
            	 //getting name of new Note
                 String newNoteTitle = etxt.getText().toString().trim();
                 // No check is made here, so an entry that is empty or all spaces reaches the
                 // listener as an empty string.
                 hideKeyboard();
                 ((MyAlertDialogFragmentListener) getActivity()).onFinishEditDialog(dialog_id,
                         newNoteTitle);
                 break;
             case DialogInterface.BUTTON_NEGATIVE:
                 break;
         }

     }

     /**
      * The host activity must implement this, because onClick casts getActivity() to it without
      * checking.
      */
     public interface MyAlertDialogFragmentListener {  
    	 void onFinishEditDialog(int dialog_id,String noteTitle);  
    	 }
     
    private void hideKeyboard() {
         // The flag value 0 asks for no extra hide options, and the window token comes from the
         // text field.
         InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
         imm.hideSoftInputFromWindow(etxt.getWindowToken(), 0);
     }
}
