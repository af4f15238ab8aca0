package com.elsarix.extension.camerarollextended.util;

import android.util.Log;

import java.util.Locale;

public class FREUtils
{
	public static final String TAG = FREUtils.class.getSimpleName();

	/**
	 * Logs the formatted message under the tag
	 */
	public static void log( String tag, String message, Object... args )
	{
		Log.d( tag, String.format( Locale.UK, message, args ) );
	}

	/**
	 * Logs the exception with its stack trace
	 */
	public static void handleException( Exception e )
	{
		Log.e( TAG, String.valueOf( e.getMessage() ), e );
	}
}
