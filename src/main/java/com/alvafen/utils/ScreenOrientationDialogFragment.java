/*
 * Offers a choice between portrait and landscape in a dialog built from a custom layout, with a
 * check box for not asking again. Taps on the two text views and changes to the check box go to an
 * OnOrientationChoiceSelectionListener, set through setOrientationSelectionListener. With no
 * listener set, a choice still closes the dialog but reports nothing. The listener is a plain
 * field rather than an argument, so any instance the system recreates has no listener until one is
 * set again.
 */
package com.alvafen.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.alvafen.businessnotes.R;

/**
 * Dialog Fragment to launch dialog for screen orientation
 */
public class ScreenOrientationDialogFragment extends DialogFragment {

    /**
     * An instance method, so a fragment must already exist before it can be called. It returns a
     * new fragment that shares nothing with this one, not even the listener.
     */
    public ScreenOrientationDialogFragment getInstance() {
        return new ScreenOrientationDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater orientationDialogInflater = (LayoutInflater)getActivity().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View orientationDialogView = orientationDialogInflater.inflate(R.layout.orientaion_selection_dialog, null);
        orientationDialogView.findViewById(R.id.tv_orientation_portrait).setOnClickListener(viewClickListener);
        orientationDialogView.findViewById(R.id.tv_orientation_landscape).setOnClickListener(viewClickListener);

        // Each toggle forwards the new state at once, before any orientation is chosen, and leaves
        // the dialog open.
        CheckBox cbDoNotAskAgain = orientationDialogView.findViewById(R.id.cb_orientation);
        cbDoNotAskAgain.setOnCheckedChangeListener(checkedChangeListener);

        builder.setView(orientationDialogView);

        return builder.create();
    }

    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if(mListener!=null) {
                mListener.onCheckedDialog(isChecked);
            }
        }
    };

    View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // dismiss() runs before the callback, so the listener acts after the dialog has been
            // told to close. Taps on any other view id are ignored.
            switch (view.getId()) {
                case R.id.tv_orientation_portrait:
                    dismiss();
                    if (mListener != null) {
                        mListener.onSelectPortraitMode();
                    }
                    break;
                case R.id.tv_orientation_landscape:
                    dismiss();
                    if (mListener != null) {
                        mListener.onSelectLandscapeMode();
                    }
                    break;
            }
        }
    };

    /**
     * Null until setOrientationSelectionListener is called, which is why every callback checks it
     * for null first.
     */
    private  OnOrientationChoiceSelectionListener mListener;

    public interface OnOrientationChoiceSelectionListener {
        void onSelectLandscapeMode();
        void onSelectPortraitMode();
        void onCheckedDialog(boolean isChecked);
    }

    public void setOrientationSelectionListener(OnOrientationChoiceSelectionListener orientationSelectionListener) {
        mListener = orientationSelectionListener;
    }
}
