package com.fendetro.sportalyze.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fendetro.runalyze.R;
import com.fendetro.sportalyze.domain.Measure;
import com.fendetro.sportalyze.service.MeasureService;
import com.fendetro.sportalyze.service.StandardMeasureService;

import java.util.GregorianCalendar;

public class NewMeasureDialogFragment extends DialogFragment {

    private MeasureService service;
    private GregorianCalendar date;

    public NewMeasureDialogFragment() {
	// With no date given, the measure is stamped with the current time.
	this.date = new GregorianCalendar();
    }

    public NewMeasureDialogFragment(GregorianCalendar date) {
	this.date = date;
	// Kept in the arguments, so a dialog recreated through the empty constructor keeps the date.
	Bundle args = new Bundle();
	args.putSerializable("date", date);
	setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
	if (getArguments() != null)
	    date = (GregorianCalendar) getArguments().getSerializable("date");
	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	builder.setTitle(R.string.alertNoMeasure);
	LayoutInflater inflater = getActivity().getLayoutInflater();
	// The service is closed by whichever button is pressed, or on cancel.
	service = new StandardMeasureService(getActivity());

	// Inflate the layout for this fragment
	View content = inflater.inflate(R.layout.fragment_new_measure_dialog,
		null);

	// Get edittexts
	final EditText editHeight = (EditText) content
		.findViewById(R.id.edit_height);
	final EditText editWeight = (EditText) content
		.findViewById(R.id.edit_weight);

	// Get latest Measure
	Measure m = service.getLatestMeasure();

	// Fill in data if available
	if (m != null) {
	    // The last measure is shown as hints, so leaving a field empty keeps its previous value.
	    editHeight.setHint(String.valueOf(m.getHeight()));
	    editWeight.setHint(String.valueOf(m.getWeight()));
	} else {
	    editHeight.setHint("");
	    editWeight.setHint("");
	}

	builder.setView(content);

	// Set actions
	builder.setPositiveButton(R.string.save,
		new DialogInterface.OnClickListener() {

		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			String h = editHeight.getText().toString();
			String w = editWeight.getText().toString();

			// Get preset values if edittext empty
			if (h.equals(""))
			    h = String.valueOf(editHeight.getHint());

			if (w.equals(""))
			    w = String.valueOf(editWeight.getHint());

			// Save measure
			saveMeasure(h, w);

			service.close();
		    }
		});
	builder.setNegativeButton(R.string.cancel,
		new DialogInterface.OnClickListener() {

		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();

			service.close();
		    }
		});

	return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
	super.onCancel(dialog);
	service.close();
    }

    private void saveMeasure(String height, String weight) {
	int h;
	double w;

	// Parse data to numbers
	try {
	    // Height must be a whole number, while weight accepts decimals. Any parse failure aborts
	    // the save.
	    h = Integer.parseInt(height);
	    w = Double.parseDouble(weight);
	} catch (NumberFormatException e) {
	    // Show Toast if not all number fields were filled out
	    Toast.makeText(getActivity(),
		    getActivity().getString(R.string.measureFillout),
		    Toast.LENGTH_SHORT).show();
	    return;
	}
	// An id of -1 marks a measure that has not been stored yet.
	Measure measure = new Measure(-1, h, w, this.date);

	// Create measure in DB
	service.createMeasure(measure);
    }

}
