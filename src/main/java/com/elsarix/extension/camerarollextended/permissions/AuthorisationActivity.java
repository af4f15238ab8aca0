package com.elsarix.extension.camerarollextended.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.elsarix.extension.camerarollextended.events.CameraRollExtendedEvent;
import com.elsarix.extension.camerarollextended.util.IEventDispatcher;

/**
 * Asks the system for the intent's "permissions" and sends "authorised" when all were granted, else
 * "denied"
 */
public class AuthorisationActivity extends Activity
{
	public static IEventDispatcher	dispatcher;

	private static final int		REQUEST_PERMISSIONS	= 1;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		if (savedInstanceState == null)
			requestPermissions( getIntent().getStringArrayExtra( "permissions" ), REQUEST_PERMISSIONS );
	}

	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
	{
		// An interrupted request gives no results, which counts as denied
		String status = grantResults.length > 0 ? "authorised" : "denied";
		for (int result : grantResults)
		{
			if (result != PackageManager.PERMISSION_GRANTED)
				status = "denied";
		}
		dispatcher.dispatchEvent( CameraRollExtendedEvent.AUTHORISATION_CHANGED, status );
		finish();
	}
}
