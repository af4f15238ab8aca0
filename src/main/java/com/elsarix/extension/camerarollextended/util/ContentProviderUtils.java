package com.elsarix.extension.camerarollextended.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class ContentProviderUtils
{
	/**
	 * A file uri's path; for a content uri the provider's _data column where it has one; else null
	 */
	public static String getPath( Context context, Uri uri )
	{
		String path = null;
		if ("file".equals( uri.getScheme() ))
		{
			path = uri.getPath();
		}
		else if ("content".equals( uri.getScheme() ))
		{
			Cursor cursor = context.getContentResolver().query( uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null );
			if (cursor != null)
			{
				int index = cursor.getColumnIndex( MediaStore.MediaColumns.DATA );
				if (index != -1 && cursor.moveToFirst())
					path = cursor.getString( index );
				cursor.close();
			}
		}
		return path;
	}
}
