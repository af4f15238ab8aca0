/*
 * Off the main thread, finds the stored asset for a url and representation, or builds a new one.
 * It then copies the asset into the application's files when the store says it should. On the main
 * thread the asset is added to the store and ASSET_FILE is dispatched with its JSON. The
 * controller's asset store, activity and dispatcher are shared with the rest of the extension.
 */
package com.elsarix.extension.camerarollextended.controller.tasks;

import android.net.Uri;
import android.os.AsyncTask;

import com.elsarix.extension.camerarollextended.assets.Asset;
import com.elsarix.extension.camerarollextended.controller.CameraRollExtendedController;
import com.elsarix.extension.camerarollextended.events.CameraRollExtendedEvent;
import com.elsarix.extension.camerarollextended.util.FREUtils;

/**
 * Copies the asset of a url into the application's files when it needs to, then sends the file event
 */
public class GetFileForAssetAsyncTask extends AsyncTask<Void, Void, Asset>
{
	private CameraRollExtendedController	_controller;
	private String							_url;
	private String							_representation;

	public GetFileForAssetAsyncTask( CameraRollExtendedController controller, String url, String representation )
	{
		_controller = controller;
		_url = url;
		_representation = representation;
	}

	@Override
	protected Asset doInBackground( Void... params )
	{
		Asset asset = _controller.assetStore.getAssetByUrl( _url, _representation );
		try
		{
			// Not stored yet, so the asset is built from the url and its fields are filled from
			// the content or file it points to.
			if (asset == null)
			{
				asset = new Asset();
				asset.uri = Uri.parse( _url );
				asset.representation = _representation;
				Asset.populateAssetFromUri( _controller.activity, asset );
			}
			if (_controller.assetStore.shouldCopyAssetToApplication( asset ))
				_controller.assetStore.copyAssetToApplication( asset );
		}
		catch (Exception e)
		{
			// A failed build or copy still returns the asset, so ASSET_FILE is sent with whatever
			// fields were filled in.
			FREUtils.handleException( e );
		}
		return asset;
	}

	@Override
	protected void onPostExecute( Asset asset )
	{
		// Adding the asset found in the store again does nothing
		_controller.assetStore.addAsset( asset );
		_controller.dispatcher.dispatchEvent( CameraRollExtendedEvent.ASSET_FILE, CameraRollExtendedEvent.formatAssetForEvent( asset ) );
	}
}
