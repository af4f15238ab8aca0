package com.elsarix.extension.camerarollextended.permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.elsarix.extension.camerarollextended.util.IEventDispatcher;

/**
 * Checks and requests the activity's permissions
 */
public class Authorisation
{
	private Activity			_activity;
	private IEventDispatcher	_dispatcher;

	public Authorisation( Activity activity, IEventDispatcher dispatcher )
	{
		_activity = activity;
		_dispatcher = dispatcher;
	}

	/**
	 * True when every permission is granted to the activity
	 */
	public boolean hasPermissions( String[] permissions )
	{
		for (String permission : permissions)
		{
			if (_activity.checkSelfPermission( permission ) != PackageManager.PERMISSION_GRANTED)
				return false;
		}
		return true;
	}

	/**
	 * True when the system says a rationale should be shown for any of the permissions
	 */
	public boolean shouldExplainPermissions( String[] permissions )
	{
		for (String permission : permissions)
		{
			if (_activity.shouldShowRequestPermissionRationale( permission ))
				return true;
		}
		return false;
	}

	/**
	 * Starts AuthorisationActivity, which asks the system for the permissions
	 */
	public boolean requestPermissions( String[] permissions )
	{
		AuthorisationActivity.dispatcher = _dispatcher;

		Intent request = new Intent( _activity.getApplicationContext(), AuthorisationActivity.class );
		request.putExtra( "permissions", permissions );
		_activity.startActivity( request );
		return true;
	}
}
