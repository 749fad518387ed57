/*
 * Builds one of three alert dialogs, chosen by an integer "type" kept in the fragment's arguments:
 * a copy-to-clipboard list, a remove-column confirmation, or a reset-to-defaults confirmation.
 * Button clicks go to small listener classes, and some of them keep a reference back to this
 * fragment. The copy list takes its entries from a callback that the host sets with setListener
 * before the dialog is built.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ixnelio.android.mobilebiz.trial.R;

public final class ListDialogFragment extends DialogFragment {

    ListFragmentCallback listener;

    /**
     * The type goes into the arguments bundle rather than a field, so it is still there when the
     * system recreates the fragment.
     */
    public static ListDialogFragment newInstance(int dialogId) {
        ListDialogFragment fragment = new ListDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", dialogId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public final void setListener(ListFragmentCallback listenerCallback) {
        listener = listenerCallback;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps the listener field across configuration changes, since the
        // listener is not stored in the arguments.
        setRetainInstance(true);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        int type = getArguments().getInt("type");

        // Type 1 reads its entries from listener, so listener must be non-null by now. The same
        // array is handed to the copy listener so a click index maps back to its text.
        if (type == 1) {
            AlertDialog dialog;
            String[] items = listener.getOptions();

            dialog = new AlertDialog.Builder(getActivity())
                    .setTitle("Select to copy")
                    .setItems(items, new ClipboardCopyListener(this, items))
                    .setPositiveButton(R.string.ok, new NoOpClickListener(this))
                    .create();

            return dialog;
        }

        if (type == 2) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setMessage("Really remove this column?")
                    .setPositiveButton(R.string.yes,
                            new OptionsDialogListener(this))
                    .setNegativeButton(R.string.no,
                            new DialogNoopListener(this))
                    .create();
            return dialog;
        }

        if (type == 3) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setMessage("Really reset to defaults?")
                    .setPositiveButton(R.string.yes,
                            new ResetDialogListener(this))
                    .setNegativeButton(R.string.no,
                            new SalesDialogNeutralListener(this))
                    .create();
            return dialog;
        }


        // Any other type, such as 0, falls back to DialogFragment's default dialog.
        return super.onCreateDialog(savedInstanceState);
    }

}
