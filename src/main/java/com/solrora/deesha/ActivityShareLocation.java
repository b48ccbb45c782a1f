/*
 * Shares a coordinate passed in the launching intent, in one of four ways chosen by the
 * "shareType" extra: a chooser for plain text, a "geo:" view intent for a maps app, SMS to a
 * contact picked first, or a copy to the clipboard. onCreate reads the location and format options
 * and adapts the title and button, and onClickView builds the share intent from the name the user
 * typed. For SMS, the activity stays open until onActivityResult receives the picked contact and
 * sends the text. Every other path ends by finishing the activity.
 */
package com.solrora.deesha;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

@SuppressLint("NewApi")
public class ActivityShareLocation extends Activity
{
	// share types: 0 default, 1 maps app, 2 SMS, 3 copy to clipboard
	public static int resolveShareType(int shareType, Context context)
	{
		// SMS (2) falls back to clipboard copy (3) on devices that cannot send SMS, and every
		// other type is returned unchanged. For example, 2 becomes 3 on a device without SMS.
		if(shareType == 2 && !AppUtils.canSendSms(context))
		{
			shareType = 3;
		}
		return shareType;
	}
	
	/**
	 * Shows a long toast and finishes the activity. The caller keeps running after it returns.
	 */
	private void finishWithToast(String message)
	{
		AppUtils.showToast(ActivityShareLocation.this, message, Toast.LENGTH_LONG);
		super.finish();
	}
	
	private TextView messageView;
	private EditText nameEdit;
	private Button shareButton;
	
	/**
	 * All of these are filled from intent extras in onCreate, and locationLabel is also set in
	 * onClickView.
	 */
	private Coordinate location;
	private int shareType, locationFormat;
	private boolean longitudeFirst, alwaysShareGeodetic, addGoogleMapsLink, addDeeshaInfo;
	private String locationLabel;
	private Intent shareIntent;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// 60 is the request code for the contact pick started for SMS sharing.
		if(requestCode == 60)
		{
			if(resultCode == RESULT_OK)
			{
				final ShareIntentResult shareIntentResult = ShareIntentResult.parse(getApplicationContext(), data);
				// With no target in the result, the activity is left open.
				if(shareIntentResult.getTarget() != null)
				{
					// locationLabel was set in onClickView before the picker started. A non-empty
					// label is added as the first line, ahead of the formatted share text.
					final String shareText = (locationLabel.length() > 0 ? locationLabel + "\n" : "") + CoordinateUtils.formatShareText(location, locationLabel, locationFormat, longitudeFirst, alwaysShareGeodetic, addGoogleMapsLink, addDeeshaInfo);
					if(!AppUtils.launchShare(ActivityShareLocation.this, getApplicationContext(), shareIntentResult.getTarget(), shareText))
					{
						AppUtils.showToast(ActivityShareLocation.this, R.string.toast_no_supported_app_available, Toast.LENGTH_LONG);
					}
					finish();
				}
			}
		}
	}
	
	public void onClickView(View view)
	{
	    if(view.getId() == R.id.buttonShareLocationShare)
	    {
	    	// An empty name is replaced by a default label, and clipboard copies use their own
	    	// default.
	    	locationLabel = String.valueOf(nameEdit.getText());
	    	if(locationLabel == null || locationLabel.length() <= 0)
	    	{
	    		locationLabel = (shareType != 3) ? getString(R.string.share_location_default_name) : getString(R.string.share_location_default_name_copy);
	    	}
	    	
	    	// Every type except the maps type (1) gets a plain-text share intent. Type 1 gets a
	    	// "geo:" URI with five decimals in US locale, so latitude 12.345678 and longitude 98.7
	    	// give "geo:12.34568,98.70000?q=12.34568,98.70000 (label)".
	    	shareIntent = (shareType != 1) ?
	    			AppUtils.buildShareIntent
    				(
    					locationLabel,
    					CoordinateUtils.formatShareText(location, locationLabel, locationFormat, longitudeFirst, alwaysShareGeodetic, addGoogleMapsLink, addDeeshaInfo)
			    	) :
					AppUtils.wrapChooserIntent
					(
						getApplicationContext(),
						new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(String.format(Locale.US, "geo:%7.5f,%7.5f?q=%7.5f,%7.5f (%s)", location.getLatitude(), location.getLongitude(), location.getLatitude(), location.getLongitude(), AppUtils.encodeLabel(locationLabel)))
							)
						,new String[]
						{
							"deesha"
						},
						"Share Location Using"
					)
	    	;
				
	    	// ensure device supports the selected share option
	    	final boolean appNotAvailableForShare = (shareType != 2 && shareType != 3) && (shareIntent != null && shareIntent.resolveActivity(getPackageManager()) == null);
	    	// SMS and copy are excluded from this check because neither starts shareIntent
	    	// directly. For the other types, an intent that no installed activity can handle ends
	    	// the activity with a toast.
	    	if(appNotAvailableForShare)
	    	{
	    		AppUtils.showToast(ActivityShareLocation.this, R.string.toast_no_supported_app_available, Toast.LENGTH_LONG);
	    		super.finish();
	    		return;
	    	}
	    	
	    	boolean clipboardSubjectShared = false;
	    	
	    	switch(shareType)
	    	{
	    		case 3:
	    			// The clipboard text comes from the share intent's text, with "Shared from"
	    			// replaced by "Copied with".
	    			clipboardSubjectShared = AppUtils.copyToClipboard
					(
						ActivityShareLocation.this,
						locationLabel,
						shareIntent.getStringExtra(Intent.EXTRA_TEXT).replace("Shared from", "Copied with")
					);
	    			break;
	    			
	    		case 1:
	    			startActivity(shareIntent);
	    			break;
	    			
	    		case 2:
	    			// Returns so the activity stays open until onActivityResult receives the
	    			// contact.
	    			startActivityForResult(AppUtils.pickContactIntent, 60);
	    			return;
	    			
	    		default:
	    			startActivity(Intent.createChooser(shareIntent, "Share Location Text Using"));
	    			break;
	    	}
	    	
	    	/** display pop-up notifications for UI feedback */
    		final boolean isGeodeticFormat = CoordinateUtils.isGeodeticFormat(location, locationFormat);
	    	// The copy toast is chosen by whether the location's format is geodetic.
	    	if(clipboardSubjectShared && shareType == 3)
	    	{
	    		AppUtils.showToast(ActivityShareLocation.this, (isGeodeticFormat) ? R.string.share_location_toast_copied : R.string.share_location_toast_copied_geodetic, Toast.LENGTH_LONG);
	    	}
	    	else
	    	{
	    		// After a default share of a location whose format is not geodetic, a toast tells
	    		// the user.
	    		if((shareType == 0 || shareType == 2) && !isGeodeticFormat)
	    		{
	    			AppUtils.showToast(ActivityShareLocation.this, R.string.share_location_toast_geodetic, Toast.LENGTH_LONG);
	    		}
	    	}
	    }
	    // Any view that reaches this method finishes the activity, not only the share button.
	    super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_activity_share_location);
		
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
	    AppUtils.setupActivityWindow(this);
	    
	    messageView = findViewById(R.id.textViewShareLocationLocationMessage);
	    nameEdit = findViewById(R.id.editTextShareLocationLocationName);
	    shareButton = findViewById(R.id.buttonShareLocationShare);
	    
	    final Bundle extras = getIntent().getExtras();
		// Both "longitude" and "latitude" must be present, otherwise the activity finishes with a
		// toast.
		if(extras != null && extras.containsKey("longitude") && extras.containsKey("latitude"))
		{
			/** set up default share type */
			shareType = extras.getInt("shareType", 0);
			// Applies the same SMS-to-copy fallback as resolveShareType.
			if(!AppUtils.canSendSms(getApplicationContext()) && shareType == 2)
			{
				shareType = 3;
			}
			
			/** location to share */
			location = new Coordinate(extras.getDouble("longitude"), extras.getDouble("latitude"));
			if(!location.isValid())
			{
				finishWithToast("Location invalid");
			}
			if(extras.containsKey("locationName"))
			{
				nameEdit.setText(extras.getString("locationName"));
			}
			
			/** set up settings */
			locationFormat = extras.getInt("LocationFormat", 0);
			longitudeFirst = extras.getBoolean("longitudeFirst", true);
			alwaysShareGeodetic = extras.getBoolean("alwaysShareGeodetic", true);
			addGoogleMapsLink = extras.getBoolean("addGoogleMapsLink", true);
			addDeeshaInfo =extras.getBoolean("addDeeshaInfo", true);
		} else
		{
			finishWithToast(getString(R.string.text_location_unavailable));
		}
		
		/** customize UI elements */
		switch(shareType)
		{
			// Type 0 keeps the layout's default title and texts. Type 3 is only reached when
			// extras were present, because type 0 is used otherwise.
			case 3:
				
				setTitle(R.string.share_location_activity_title_copy);
				messageView.setText(R.string.share_location_message_copy);
				
				if(!extras.containsKey("locationName"))
				{
					nameEdit.setText(R.string.share_location_default_name_copy);
				}
				
				shareButton.setText(R.string.button_copy);
				break;
				
			case 1:
				
				setTitle(R.string.share_location_activity_title);
				break;
				
			case 2:
				
				setTitle(R.string.share_location_activity_title_sms);
				shareButton.setText(R.string.button_send_sms);
				break;
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Hides the keyboard on pause, and onResume shows it again for the name field.
		AppUtils.hideKeyboard(getApplicationContext(), nameEdit);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		AppUtils.showKeyboard(ActivityShareLocation.this, nameEdit);
	}
}
