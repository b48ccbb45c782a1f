/*
 * Fills a file field and four bound fields from the launching intent. On the button it checks each
 * bound, packs the values back into a result intent under the same extra names and finishes with
 * RESULT_OK.
 */
package com.solrora.deesha;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Edits a map image: its file and the four bounds in degrees. The extras mapImageFile and
 * mapImageNorth/East/South/West fill the fields when given and come back on OK, with mapImageIndex
 * when it was given.
 */
public class ActivityMapImage extends Activity
{
	/**
	 * The order must match boundEdits: index 0 north, 1 east, 2 south, 3 west.
	 */
	private static final String[] extras = { "mapImageNorth", "mapImageEast", "mapImageSouth", "mapImageWest" };
	
	private EditText fileEdit;
	private final EditText[] boundEdits = new EditText[4];
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_image);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		
		fileEdit = findViewById(R.id.editTextMapImageFile);
		boundEdits[0] = findViewById(R.id.editTextMapImageNorth);
		boundEdits[1] = findViewById(R.id.editTextMapImageEast);
		boundEdits[2] = findViewById(R.id.editTextMapImageSouth);
		boundEdits[3] = findViewById(R.id.editTextMapImageWest);
		
		final Intent intent = getIntent();
		if(intent.hasExtra("mapImageFile"))
		{
			fileEdit.setText(intent.getStringExtra("mapImageFile"));
		}
		for(int n = 0; n < extras.length; ++n)
		{
			if(intent.hasExtra(extras[n]))
			{
				// An absent bound extra leaves its field empty; a present one is shown via
				// String.valueOf, so 12.5 appears as "12.5".
				boundEdits[n].setText(String.valueOf(intent.getDoubleExtra(extras[n], Double.NaN)));
			}
		}
	}
	
	public void onClickView(View view)
	{
		final Intent result = new Intent().putExtra("mapImageFile", fileEdit.getText().toString());
		for(int n = 0; n < extras.length; ++n)
		{
			final String bound = boundEdits[n].getText().toString();
			// The first non-numeric bound shows a toast with that field's hint and returns without
			// a result, so the screen stays open; the file name is not checked.
			if(!AppUtils.isNumeric(bound))
			{
				AppUtils.showToast(this, boundEdits[n].getHint() + ": not a number");
				return;
			}
			result.putExtra(extras[n], Double.parseDouble(bound));
		}
		if(getIntent().hasExtra("mapImageIndex"))
		{
			// Echoed back unchanged; the 0 default is never used because hasExtra was checked
			// first.
			result.putExtra("mapImageIndex", getIntent().getIntExtra("mapImageIndex", 0));
		}
		setResult(RESULT_OK, result);
		finish();
	}
}
