/*
 * Shows the change log as a modal dialog: onCreateDialog inflates a ChangeLogRecyclerView layout
 * and places it in an AlertDialog with the AlertDialogStyle theme, a fixed title and an OK button
 * that dismisses it.
 */
package com.obmeno.freeappsnow.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.obmeno.freeappsnow.R;

import it.gmariotti.changelibs.library.view.ChangeLogRecyclerView;

public class ChangeLogDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The null root leaves the inflated list without a parent, because the dialog builder
        // attaches it through setView.
        ChangeLogRecyclerView chgList = (ChangeLogRecyclerView) inflater.inflate(R.layout.changelog_fragment_dialogmaterial, null);

        return new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle).setTitle("Changelog").setView(chgList).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        }).create();
    }
}
