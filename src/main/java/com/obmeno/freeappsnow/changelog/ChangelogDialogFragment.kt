/*
 * Shows the app's change log in a modal dialog: onCreateDialog inflates a ChangeLogRecyclerView
 * from a layout and wraps it in an AlertDialog whose single OK button uses a shared stateless
 * listener that dismisses the dialog.
 */
package com.obmeno.freeappsnow.changelog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.obmeno.freeappsnow.R
import it.gmariotti.changelibs.library.view.ChangeLogRecyclerView

class ChangelogDialogFragment: DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater: LayoutInflater = requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The layout's root must be a ChangeLogRecyclerView or this cast throws; no parent is
        // passed because the dialog, not a view group, holds the view.
        val chgList: ChangeLogRecyclerView = inflater.inflate(R.layout.activity_change_log, null) as ChangeLogRecyclerView

        val builder = AlertDialog.Builder(requireActivity(), R.style.AppTheme)
        builder.setTitle("Changelog")
        builder.setView(chgList)
        builder.setPositiveButton("OK", ChangelogOkListener)

        return builder.create()
    }

    object ChangelogOkListener: DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

}
