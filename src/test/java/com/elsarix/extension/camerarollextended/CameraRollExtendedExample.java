/*
 * Runs the extension on real image files named in a comma-separated -Dfiles list, printing every
 * event the runtime receives. For each file whose load ends in ASSET_LOADED, it makes bitmap data
 * of the event's width and height. It then draws into it, asks for the native path and frees the
 * cached asset, printing each result. Empty entries, including the default empty list, are
 * skipped.
 */
package com.elsarix.extension.camerarollextended;

import android.net.Uri;

import com.adobe.fre.FREBitmapData;
import com.elsarix.extension.camerarollextended.events.CameraRollExtendedEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Loads each image file named in -Dfiles, draws, locates and frees it, printing every event and result
 */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class CameraRollExtendedExample extends AirRuntime
{
	@Test
	public void run() throws Exception
	{
		for (String file : System.getProperty( "files", "" ).split( "," ))
		{
			if (file.isEmpty())
				continue;
			String url = Uri.fromFile( new File( file ).getAbsoluteFile() ).toString();
			call( "loadAssetByURL", url, "full:resolution" );
			// call has already idled the main looper and the task runs inline, so the newest event
			// is this load's result.
			String[] event = events.get( events.size() - 1 );
			if (event[0].equals( CameraRollExtendedEvent.ASSET_LOADED ))
			{
				JSONObject asset = new JSONObject( event[1] );
				FREBitmapData bitmapData = new FREBitmapData( asset.getInt( "width" ), asset.getInt( "height" ) );
				System.out.println( "getAssetBitmapData: " + call( "getAssetBitmapData", url, bitmapData, "full:resolution" ).getAsBool() );
				System.out.println( "getNativePathForAsset: " + call( "getNativePathForAsset", url, "full:resolution" ).getAsString() );
				// cleanupCacheForAsset returns null, so this line prints null.
				System.out.println( "cleanupCacheForAsset: " + call( "cleanupCacheForAsset", url ) );
			}
		}
	}
}
