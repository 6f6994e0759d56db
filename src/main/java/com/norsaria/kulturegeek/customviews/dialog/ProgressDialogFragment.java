package com.norsaria.kulturegeek.customviews.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * A dialog that shows only a spinner, while the user waits (e.g. for a purchase).
 */
public class ProgressDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(new ProgressBar(getActivity()));
		return dialog;
	}

}
