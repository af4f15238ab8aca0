/*
 * Off the main thread, builds a new asset for a url and representation, fills its fields from the
 * uri and gets a bitmap. A video gives the frame getFrameAtTime picks; anything else is decoded
 * from its stream. On the main thread, an asset with a bitmap is added to the controller's store
 * and sent as ASSET_LOADED. Any failure leaves the bitmap null and sends ASSET_LOAD_ERROR with the
 * url as given.
 */
package com.elsarix.extension.camerarollextended.controller.tasks;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;

import com.elsarix.extension.camerarollextended.assets.Asset;
import com.elsarix.extension.camerarollextended.controller.CameraRollExtendedController;
import com.elsarix.extension.camerarollextended.events.CameraRollExtendedEvent;
import com.elsarix.extension.camerarollextended.util.FREUtils;

import java.io.InputStream;

/**
 * Loads the asset of a url with its bitmap, then stores it and sends the loaded or load error event
 */
public class LoadBitmapTask extends AsyncTask<Void, Void, Asset>
{
	private CameraRollExtendedController	_controller;
	private String							_url;
	private String							_representation;

	public LoadBitmapTask( CameraRollExtendedController controller, String url, String representation )
	{
		_controller = controller;
		_url = url;
		_representation = representation;
	}

	@Override
	protected Asset doInBackground( Void... params )
	{
		// Always a fresh asset here, unlike GetFileForAssetAsyncTask, which reuses the stored one.
		Asset asset = new Asset();
		try
		{
			asset.uri = Uri.parse( _url );
			asset.representation = _representation;
			Asset.populateAssetFromUri( _controller.activity, asset );
			// The type set by populateAssetFromUri picks the path; a null type falls to the image
			// decoder.
			if (Asset.VIDEO.equals( asset.type ))
			{
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				retriever.setDataSource( _controller.activity, asset.uri );
				asset.bitmap = retriever.getFrameAtTime();
				retriever.release();
			}
			else
			{
				InputStream in = _controller.getContentResolver().openInputStream( asset.uri );
				// decodeStream returns null for data it cannot decode, and onPostExecute treats
				// that as a load error.
				asset.bitmap = BitmapFactory.decodeStream( in );
				in.close();
			}
		}
		catch (Exception e)
		{
			// A thrown error, such as a missing file, also leaves the bitmap null and so becomes
			// ASSET_LOAD_ERROR.
			FREUtils.handleException( e );
		}
		return asset;
	}

	@Override
	protected void onPostExecute( Asset asset )
	{
		if (asset.bitmap != null)
		{
			_controller.assetStore.addAsset( asset );
			_controller.dispatcher.dispatchEvent( CameraRollExtendedEvent.ASSET_LOADED, CameraRollExtendedEvent.formatAssetForEvent( asset ) );
		}
		else
		{
			_controller.dispatcher.dispatchEvent( CameraRollExtendedEvent.ASSET_LOAD_ERROR, _url );
		}
	}
}
