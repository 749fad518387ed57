/*
 * Edits scan options in a dialog. The caller passes the current options and a mode through the
 * arguments, the dialog preselects the spinner and checkboxes, and ScanOptionsOkListener builds
 * new ScanOptions from those controls. Mode 1 shows only the transaction-type row, and any other
 * mode shows only the checkbox row. Hidden controls are still filled in and still read on OK.
 */
package com.ixnelio.android.mobilebiz.scan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public final class ScanOptionsDialog extends DialogFragment {
    // argument keys: "0" mode, "1" use descriptions, "2" use non-existing items, "3" transaction type
    public static ScanOptionsDialog newInstance(ScanOptions options, int type) {
        ScanOptionsDialog dialog = new ScanOptionsDialog();
        Bundle args = new Bundle();
        args.putBoolean("1", options.isUseDescriptions());
        args.putBoolean("2", options.isUseNonExisting());
        args.putString("3", options.getTranType());
        args.putInt("0", type);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        int option = getArguments().getInt("0");
        String dbtrantype = getArguments().getString("3");
        boolean usedesc = getArguments().getBoolean("1");
        boolean noexist = getArguments().getBoolean("2");

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_scanbarcode_options, null);

        LinearLayout toRow = (LinearLayout) view.findViewById(R.id.scan_to_row);
        LinearLayout useRow = (LinearLayout) view.findViewById(R.id.use_row);
        Spinner spScanTo = (Spinner) view.findViewById(R.id.scan_to);

        // Spinner entries are display labels, so each is converted to its database type and
        // compared with the stored type to find the index to preselect. When nothing matches, the
        // loop ends with position equal to the array length and falls back to the first entry; for
        // example, an unknown type in a 3-entry array gives 3, then 0.
        String[] trantypes = getResources().getStringArray(R.array.list_scanbarcode_trantypes);
        String trantype;
        int position;
        for (position = 0; position < trantypes.length; position++) {
            trantype = AppUtils.getDbTranType(getActivity(), trantypes[position]);
            if (trantype.equals(dbtrantype)) {
                break;
            }
        }
        if (position >= trantypes.length) {
            position = 0;
        }
        spScanTo.setSelection(position);

        CheckBox cbUseDesc = (CheckBox) view.findViewById(R.id.scan_use_descriptions);
        cbUseDesc.setChecked(usedesc);
        CheckBox cbUseNotExist = (CheckBox) view.findViewById(R.id.scan_use_nonexisting_items);
        cbUseNotExist.setChecked(noexist);

        if (option == 1) {
            toRow.setVisibility(View.VISIBLE);
            useRow.setVisibility(View.GONE);
        } else {
            toRow.setVisibility(View.GONE);
            useRow.setVisibility(View.VISIBLE);
        }

        // OK reports the new options through the hosting activity, and cancel goes to
        // CancelClickListener.
        return new AlertDialog.Builder(getActivity()).setView(view)
                .setPositiveButton(R.string.ok, new ScanOptionsOkListener(
                        this, spScanTo, cbUseDesc, cbUseNotExist))
                .setNegativeButton(R.string.cancel, new CancelClickListener(this)).create();
    }
}
