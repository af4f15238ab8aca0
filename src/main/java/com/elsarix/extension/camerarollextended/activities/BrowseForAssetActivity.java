/*
 * Runs one system content picker for a single image or video and reports the pick through the
 * static dispatcher, which must be set before the activity starts. A picked uri becomes an Asset
 * and is sent as a one-element JSON array under ASSET_SELECTED. A cancel, or a result without a
 * uri, sends ASSET_SELECT_CANCELLED with empty data. In every case the activity then finishes.
 */
package com.elsarix.extension.camerarollextended.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elsarix.extension.camerarollextended.assets.Asset;
import com.elsarix.extension.camerarollextended.events.CameraRollExtendedEvent;
import com.elsarix.extension.camerarollextended.util.IEventDispatcher;

import java.util.Collections;

/**
 * Opens the system's picker for an image or a video and sends the chosen asset, or the cancel event
 */
public class BrowseForAssetActivity extends Activity
{
	/**
	 * Static, so the launcher can hand it over without going through the intent; every instance
	 * shares it.
	 */
	public static IEventDispatcher	dispatcher;

	private static final int		REQUEST_BROWSE	= 1;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// A recreated activity still has its request pending, so starting the picker here again
		// would open a second one.
		if (savedInstanceState == null)
		{
			Intent browse = new Intent( Intent.ACTION_GET_CONTENT );
			// The broad type lets EXTRA_MIME_TYPES narrow the choice to images and videos.
			browse.setType( "*/*" );
			browse.putExtra( Intent.EXTRA_MIME_TYPES, new String[] { "image/*", "video/*" } );
			startActivityForResult( browse, REQUEST_BROWSE );
		}
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		if (resultCode == RESULT_OK && data != null && data.getData() != null)
		{
			Asset asset = new Asset();
			asset.uri = data.getData();
			Asset.populateAssetFromUri( this, asset );
			dispatcher.dispatchEvent( CameraRollExtendedEvent.ASSET_SELECTED, CameraRollExtendedEvent.formatAssetsForEvent( Collections.singletonList( asset ) ) );
		}
		else
		{
			dispatcher.dispatchEvent( CameraRollExtendedEvent.ASSET_SELECT_CANCELLED, "" );
		}
		finish();
	}
}
