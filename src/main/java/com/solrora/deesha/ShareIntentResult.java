package com.solrora.deesha;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

/**
 * The phone number of the contact picked for an SMS share.
 */
class ShareIntentResult
{
	private final String target;
	
	private ShareIntentResult(String target)
	{
		this.target = target;
	}
	
	static ShareIntentResult parse(Context context, Intent data)
	{
		String number = null;
		if(data != null && data.getData() != null)
		{
			final Cursor cursor = context.getContentResolver().query(data.getData(), new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
			if(cursor != null)
			{
				if(cursor.moveToFirst())
				{
					number = cursor.getString(0);
				}
				cursor.close();
			}
		}
		return new ShareIntentResult(number);
	}
	
	/** the picked phone number, null when none */
	String getTarget()
	{
		return target;
	}
}
