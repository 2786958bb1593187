/*
 * Shows a one-message alert whose buttons report back to the host activity, with the dialog id
 * from Constants deciding where each button goes. newInstance stores the message and id in the
 * fragment arguments, and onCreateDialog reads them back from there, so both survive the system
 * recreating the fragment. The OK handler, and for five ids a Cancel handler, switch on the id and
 * call doPositiveClick or doNegativeClick on the activity. That activity must be a MainNote or a
 * NoteList, as the id requires.
 */
package com.alvafen.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.alvafen.businessnotes.MainNote;
import com.alvafen.businessnotes.NoteList;
import com.alvafen.businessnotes.R;

/**
 * 
 * Utility class for creating Alert Dialogs in various context 
 * with various messages
 */
public class MessageAlertDialog extends DialogFragment {
	public static MessageAlertDialog newInstance(String message,int dialog_id) {
    	MessageAlertDialog frag = new MessageAlertDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putInt("dialog_id", dialog_id);
        frag.setArguments(args);
        return frag;
    }
    
	//Override method to display a message on Alert Dialog
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	 String message = getArguments().getString("message");
    	 final int dialogId = getArguments().getInt("dialog_id");
         AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(getActivity())
		 .setMessage(message);
		 dialogBuilder.setPositiveButton(R.string.alert_dialog_ok,
			     new DialogInterface.OnClickListener() {
				 @Override
			     public void onClick(final DialogInterface dialog, final int whichButton) {
	           // For DIALOG_TEXT_TOO_LONG and any id not listed here, OK only closes the dialog.
	           // DIALOG_DELETE_NOTE casts to NoteList and the rest cast to MainNote, so showing
	           // the dialog over another activity throws ClassCastException.
	           switch(dialogId){
		         case Constants.DIALOG_CLEAR_ALL:
				  ((MainNote) getActivity()).doPositiveClick();
					 break;
				case Constants.DIALOG_UNPASTED_IMAGE_EXIST:
					((MainNote) getActivity()).doPositiveClick();
					 break;
				case Constants.DIALOG_DELETE_PAGE:
					((MainNote) getActivity()).doPositiveClick();
					 break;
				case Constants.DIALOG_DELETE_NOTE:
					((NoteList) getActivity()).doPositiveClick();
					break;
				// This id alone uses the doPositiveClick overload that takes the id, and it passes
				// itself.
				case Constants.DIALOG_TEXT_ENTERED_EXCEEDS_PAGE_LIMIT: 
					((MainNote) getActivity()).doPositiveClick(Constants.DIALOG_TEXT_ENTERED_EXCEEDS_PAGE_LIMIT);
					break;
					
	           }}
			});
		 // Only these five ids get a Cancel button, so for DIALOG_TEXT_ENTERED_EXCEEDS_PAGE_LIMIT
		 // and any other id, OK is the only button.
		 if(dialogId == Constants.DIALOG_TEXT_TOO_LONG
				 ||dialogId == Constants.DIALOG_CLEAR_ALL
				 ||dialogId == Constants.DIALOG_UNPASTED_IMAGE_EXIST
				 ||dialogId == Constants.DIALOG_DELETE_NOTE
				 ||dialogId == Constants.DIALOG_DELETE_PAGE)
		 dialogBuilder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			 @Override
			 public void onClick(DialogInterface dialog, int whichButton) {
				 switch(dialogId){
				 // DIALOG_TEXT_TOO_LONG passes itself to the doNegativeClick overload that takes
				 // an id, while the other four call the no-argument form.
				 case Constants.DIALOG_TEXT_TOO_LONG:
					 ((MainNote) getActivity()).doNegativeClick(Constants.DIALOG_TEXT_TOO_LONG);
					 break;
				 case Constants.DIALOG_CLEAR_ALL:
					 ((MainNote) getActivity()).doNegativeClick();
					 break;
				case Constants.DIALOG_UNPASTED_IMAGE_EXIST:
					((MainNote) getActivity()).doNegativeClick();
					 break;	
				case Constants.DIALOG_DELETE_PAGE:
					((MainNote) getActivity()).doNegativeClick();
					break;
				case Constants.DIALOG_DELETE_NOTE:
					((NoteList) getActivity()).doNegativeClick();
					break;
				}
			 }
		 });
		 return dialogBuilder.create();
    	 
         
     }
}
