/*
 * The launching intent may set the title, hide the current-location button and give an initial
 * point, which is shown formatted and copied into the two fields. The current-location button
 * refills the fields from DeeshaService.currentLocation(). Any other click parses both fields and
 * finishes with them only when they form a valid point.
 */
package com.solrora.deesha;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Lets the user type a location in decimal degrees and returns it as the extras longitude and
 * latitude.
 */
public class ActivitySpecifyLocation extends Activity
{
	private EditText longitudeEdit, latitudeEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_specify_location);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		
		longitudeEdit = findViewById(R.id.editTextSpecifyLocationLongitude);
		latitudeEdit = findViewById(R.id.editTextSpecifyLocationLatitude);
		
		final Intent intent = getIntent();
		if(intent.hasExtra("specifyLocationCustomTitle"))
		{
			setTitle(intent.getCharSequenceExtra("specifyLocationCustomTitle"));
		}
		if(intent.hasExtra("specifyLocationNoCurrentLast"))
		{
			findViewById(R.id.buttonSpecifyLocationCurrent).setVisibility(View.GONE);
		}
		// Both extras are needed; one alone is ignored.
		if(intent.hasExtra("specifyLocationLongitude") && intent.hasExtra("specifyLocationLatitude"))
		{
			final GeoPoint initial = new GeoPoint(intent.getDoubleExtra("specifyLocationLongitude", Double.NaN), intent.getDoubleExtra("specifyLocationLatitude", Double.NaN));
			// An explicit specifyLocationFormat extra wins over the LocationFormat preference.
			final int format = intent.getIntExtra("specifyLocationFormat", Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("LocationFormat", "0")));
			((TextView) findViewById(R.id.textViewSpecifyLocationInitial)).setText(initial.format(format, true));
			showLocation(initial);
		}
	}
	
	private void showLocation(GeoPoint point)
	{
		// An invalid point leaves whatever the fields already hold.
		if(point.isValid())
		{
			longitudeEdit.setText(String.valueOf(point.getLongitude()));
			latitudeEdit.setText(String.valueOf(point.getLatitude()));
		}
	}
	
	public void onClickView(View view)
	{
		if(view.getId() == R.id.buttonSpecifyLocationCurrent)
		{
			// Only fills the fields; the user still confirms with the other button.
			showLocation(DeeshaService.currentLocation());
			return;
		}
		final String longitude = longitudeEdit.getText().toString(), latitude = latitudeEdit.getText().toString();
		// If either field is not numeric the result is new GeoPoint(), so both paths meet the same
		// isValid check.
		final GeoPoint point = AppUtils.isNumeric(longitude) && AppUtils.isNumeric(latitude) ? new GeoPoint(Double.parseDouble(longitude), Double.parseDouble(latitude)) : new GeoPoint();
		if(!point.isValid())
		{
			// The screen stays open with no result set.
			AppUtils.showToast(this, "Location invalid");
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("longitude", point.getLongitude()).putExtra("latitude", point.getLatitude()));
		finish();
	}
}
