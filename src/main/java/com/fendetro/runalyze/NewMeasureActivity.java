/*
 * Form for a new height and weight measure, with its date chosen in a date picker dialog. The date
 * is kept in mYear, mMonth and mDay, with the month counted from 0 as in Calendar. Both onCreate
 * and the picker listener write it to the read-only date field as dd.MM.yyyy. The "done" menu item
 * calls saveMeasure, which reads the fields, falls back to hints, caps the date at now, and stores
 * the Measure through the service. The service stays open from onCreate until onDestroy.
 */
package com.fendetro.runalyze;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fendetro.sportalyze.domain.Measure;
import com.fendetro.sportalyze.service.MeasureService;
import com.fendetro.sportalyze.service.StandardMeasureService;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class NewMeasureActivity extends SherlockActivity
{
	/**
	 * Passed to showDialog and matched in onCreateDialog to build the date picker.
	 */
	static final int DATE_DIALOG_ID = 0;

	private EditText weightInput;
	private EditText heightInput;
	private EditText inputDate;
	private int mYear;
	private int mMonth;
	private int mDay;
	MeasureService service;

	/**
	 * Stores the picked date in the fields that getDate and saveMeasure read, and shows it in the
	 * date field.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			String sMonth;
			mYear = year;
			mMonth = monthOfYear;
			// DatePicker gives months from 0, so 1 is added for display and one-digit values are
			// padded. For example, monthOfYear 2 becomes "03" and day 5 becomes "05".
			if (mMonth + 1 < 10)
			{
				sMonth = "0" + (mMonth + 1);
			}
			else
			{
				sMonth = "" + (mMonth + 1);
			}
			mDay = dayOfMonth;
			String sDay;
			if (mDay < 10)
			{
				sDay = "0" + mDay;
			}
			else
			{
				sDay = "" + mDay;
			}
			inputDate.setText(new StringBuilder().append(sDay).append(".").append(sMonth).append(".").append(mYear));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newmeasure);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		service = new StandardMeasureService(this);
		heightInput = (EditText) findViewById(R.id.inputHeight);
		weightInput = (EditText) findViewById(R.id.inputWeight);

		// The latest values become hints, and saveMeasure falls back to a hint when a field is
		// left empty.
		Measure latest = service.getLatestMeasure();
		if (latest != null)
		{
			heightInput.setHint(String.valueOf(latest.getHeight()));
			weightInput.setHint(String.valueOf(latest.getWeight()));
		}
		else
		{
			heightInput.setHint("");
			weightInput.setHint("");
		}

		inputDate = (EditText) findViewById(R.id.dateInput);
		inputDate.setClickable(true);
		// TYPE_NULL keeps the soft keyboard away, so the date changes only through the picker.
		inputDate.setInputType(InputType.TYPE_NULL);
		inputDate.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showDialog(DATE_DIALOG_ID);
			}
		});
		// Reaching the field by focus, not just by tapping, also opens the picker.
		inputDate.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					showDialog(DATE_DIALOG_ID);
				}
			}
		});
		Bundle extras = this.getIntent().getExtras();

		// With no extras the form starts on today's date.
		if (extras == null)
		{
			GregorianCalendar calendar = new GregorianCalendar();
			mYear = calendar.get(Calendar.YEAR);
			mMonth = calendar.get(Calendar.MONTH);
			mDay = calendar.get(Calendar.DAY_OF_MONTH);
		}
		else
		{
			// With extras, "date" is split on "-" as year, month and day, and each part is parsed
			// straight into the fields.
			setDateFromString(extras.getString("date"));
		}

		// Same two-digit formatting as in the date listener, applied to the starting date.
		String sMonth;
		if (mMonth + 1 < 10)
		{
			sMonth = "0" + (mMonth + 1);
		}
		else
		{
			sMonth = "" + (mMonth + 1);
		}
		String sDay;
		if (mDay < 10)
		{
			sDay = "0" + mDay;
		}
		else
		{
			sDay = "" + mDay;
		}
		inputDate.setText(new StringBuilder().append(sDay).append(".").append(sMonth).append(".").append(mYear));
	}

	private void saveMeasure()
	{
		GregorianCalendar date = getDate();
		GregorianCalendar today = new GregorianCalendar();
		// today carries the current time, while date is at midnight, so only a later day is
		// replaced by now.
		if (date.getTimeInMillis() > today.getTimeInMillis())
		{
			date = today;
		}
		String heightString = heightInput.getText().toString();
		String weightString = weightInput.getText().toString();
		if (heightString.equals(""))
		{
			// With no earlier measure the hint is "", so an empty field fails to parse below and
			// the fill-out toast is shown.
			heightString = String.valueOf(heightInput.getHint());
		}
		if (weightString.equals(""))
		{
			weightString = String.valueOf(weightInput.getHint());
		}

		int height;
		double weight;

		try
		{
			height = Integer.parseInt(heightString);
			// Rounds the weight to one decimal place. For example, "72.46" becomes 724.6, which
			// rounds to 725, which gives 72.5.
			long ret = Math.round(Double.parseDouble(weightString) * 10);
			weight = (double) ret / 10;
		}
		catch (NumberFormatException e)
		{
			Toast toast = Toast.makeText(this, R.string.measureFillout, Toast.LENGTH_SHORT);
			toast.show();
			return;
		}

		// The new Measure gets id -1 and is handed to the service to be stored.
		Measure measure = new Measure(-1, height, weight, date);
		service.createMeasure(measure);
		Toast toast = Toast.makeText(this, R.string.measureSaved, Toast.LENGTH_SHORT);
		toast.show();
		finish();
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog ret = null;
		switch (id)
		{
			case DATE_DIALOG_ID:
			{
				// Built from the current date fields. Activity keeps the dialog it creates and
				// reuses it on later showDialog calls.
				ret = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
				break;
			}
		}
		// null is returned for any id other than DATE_DIALOG_ID.
		return ret;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.new_measuremenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			Intent intent = new Intent(this, TrainingsplanActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		}
		else if (item.getItemId() == R.id.done)
		{
			saveMeasure();
			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onDestroy()
	{
		service.close();
		super.onDestroy();
	}

	private void setDateFromString(String dateString)
	{
		String[] dateArray = dateString.split("-");
		mYear = Integer.parseInt(dateArray[0]);
		mMonth = Integer.parseInt(dateArray[1]);
		mDay = Integer.parseInt(dateArray[2]);
	}

	public GregorianCalendar getDate()
	{
		// The GregorianCalendar constructor takes a 0-based month and sets the time to midnight.
		return new GregorianCalendar(mYear, mMonth, mDay);
	}
}
