/*
 * Serves the extension's calls against the device media library, holding the AssetStore and
 * reporting results through the dispatcher. Access is judged on the single READ_EXTERNAL_STORAGE
 * permission, and picking is handed to one of two activities. Bitmap loads go through a queue that
 * runs one LoadBitmapTask at a time: checkLoadQueue starts the next only while _loadInProgress is
 * false, and cleanupCacheForAsset clears that flag and starts the next. getAssetBitmapData hands a
 * bitmap over once and then recycles it, so a later load of the same asset decodes it again.
 */
package com.elsarix.extension.camerarollextended.controller;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Handler;

import com.adobe.fre.FREBitmapData;
import com.elsarix.extension.camerarollextended.activities.BrowseForAssetActivity;
import com.elsarix.extension.camerarollextended.activities.MultiImagePickerActivity;
import com.elsarix.extension.camerarollextended.assets.Asset;
import com.elsarix.extension.camerarollextended.assets.AssetStore;
import com.elsarix.extension.camerarollextended.controller.tasks.GetFileForAssetAsyncTask;
import com.elsarix.extension.camerarollextended.controller.tasks.LoadBitmapTask;
import com.elsarix.extension.camerarollextended.events.CameraRollExtendedEvent;
import com.elsarix.extension.camerarollextended.permissions.Authorisation;
import com.elsarix.extension.camerarollextended.util.FREImageUtils;
import com.elsarix.extension.camerarollextended.util.FREUtils;
import com.elsarix.extension.camerarollextended.util.IEventDispatcher;

import java.util.ArrayList;

public class CameraRollExtendedController
{
	public static final String									TAG					= CameraRollExtendedController.class.getSimpleName();

	public Activity												activity;
	public IEventDispatcher										dispatcher;
	public AssetStore											assetStore;

	private ArrayList<LoadBitmapTask>	_loadQueue;
	/**
	 * Set when a queued task starts and cleared only in cleanupCacheForAsset; until then further
	 * tasks wait in _loadQueue.
	 */
	private boolean										_loadInProgress		= false;
	private Authorisation 								_auth;
	private String[] 									_permissions;
	

	public CameraRollExtendedController(Activity activity, IEventDispatcher dispatcher)
	{
		this.activity = activity;
		this.dispatcher = dispatcher;
		this.assetStore = new AssetStore(activity);

		_loadQueue = new ArrayList<LoadBitmapTask>();

		_auth 				= new Authorisation( activity, dispatcher );
		_permissions 		= new String[] { Manifest.permission.READ_EXTERNAL_STORAGE };
	}

	public ContentResolver getContentResolver()
	{
		return activity.getContentResolver();
	}

	
	/**
	 * One of three strings: "authorised" when granted, "should_explain" when a rationale should be
	 * shown, else "not_determined".
	 */
	public String authorisationStatus()
	{
		FREUtils.log(TAG, "authorisationStatus()");
		
		String authorisationStatus	= "not_determined";
		if (_auth.hasPermissions( _permissions ))
		{
			authorisationStatus	= "authorised";
		}
		else if (_auth.shouldExplainPermissions( _permissions ))
		{
			authorisationStatus	= "should_explain";
		}
		return authorisationStatus;
	}
	
	
	public boolean hasAccess()
	{
		FREUtils.log(TAG, "hasAccess()");
		return _auth.hasPermissions( _permissions );
	}


	public boolean requestAccess()
	{
		FREUtils.log(TAG, "requestAccess()");
		return _auth.requestPermissions( _permissions );
	}
	
	
	/**
	 * 
	 * @param options
	 * @return	AIR boolean
	 */
	public boolean browseForAsset(BrowseOptions options)
	{
		FREUtils.log(TAG, "browseForAsset()");
		// The dispatcher goes into a static field because the system, not this code, creates the
		// started activity; the options travel as an intent extra. The pick result arrives later
		// as an event, and true is returned at once.
		if (options.useNativePicker == true)
		{
			BrowseForAssetActivity.dispatcher = dispatcher;
			  
			Intent browse = new Intent( activity.getApplicationContext(), BrowseForAssetActivity.class );
			browse.putExtra("options", options );
			activity.startActivity(browse);
		}
		else
		{
			MultiImagePickerActivity.dispatcher = dispatcher;
			  
			Intent browse = new Intent( activity.getApplicationContext(), MultiImagePickerActivity.class );
			browse.putExtra("options", options );
			activity.startActivity(browse);
		}

		return true;
	}

	
	
	/**
	 * 
	 * @param url
	 * @param representation
	 * @return	AIR boolean
	 */
	public boolean loadAssetByURL(String url, String representation)
	{
		FREUtils.log(TAG, "loadAssetByURL( %s, %s )", url, representation);
		/**
		 * If the bitmap has already been loaded then we don't need to do
		 * anything, we just dispatch the event
		 */
		Asset asset = assetStore.getAssetByUrl(url,representation);
		// A cached bitmap means no decode: the loaded event is posted 200 ms later on a Handler of
		// the calling thread's Looper, so it arrives after this call has returned.
		if (asset != null && asset.bitmap != null)
		{
			/**
			 * Already loaded, dispatch the event after a short delay
			 */
			Handler h = new Handler();
			h.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					dispatcher.dispatchEvent("camerarollextended:asset:loaded", CameraRollExtendedEvent.formatAssetForEvent(asset));
				}

			}, 200);
		}
		else
		{
			/**
			 * Queue the bitmap to be loaded asynchronously
			 */
			_loadQueue.add( new LoadBitmapTask( this, url, representation ) );
			// Starts the task now only if none is running; repeated requests each add a task and
			// run first in, first out.
			checkLoadQueue();
		}

		return true;
	}

	/**
	 * 
	 * @param url
	 * @param bitmapData
	 * @param representation
	 * @return
	 */
	public boolean getAssetBitmapData(String url, FREBitmapData bitmapData, String representation)
	{
		FREUtils.log(TAG, "getAssetBitmapData( %s, bd, %s )", url, representation);
		// ok stays false when no asset matches or drawing throws; the cleanup after it runs in
		// every case, recycling the bitmap so it is copied out only once per load.
		boolean ok = false;
		Asset asset = assetStore.getAssetByUrl(url,representation);
		if (asset != null)
		{
			try
			{
				ok = FREImageUtils.drawBitmapToBitmapData( asset.bitmap, bitmapData );
			}
			catch (Exception e)
			{
				FREUtils.handleException( e );
			}
		}
		assetStore.cleanupAssetByUrl( url, representation );
		return ok;
	}

	/* Forces the cache to be cleaned */

	public void cleanupCache()
	{
		FREUtils.log(TAG, "cleanupCache()");
		assetStore.cleanupCache();
		System.gc();
	}

	/**
	 * Recycles the bitmaps of every stored asset, then marks the running load finished and starts
	 * the next queued one.
	 */
	public void cleanupCacheForAsset(String url)
	{
		assetStore.cleanupCache();
		System.gc();

		_loadInProgress = false;
		checkLoadQueue();
	}

	/**
	 * Answer order: an existing nativePath, then the path copyAssetToApplication would write to
	 * (filesDir plus filenameForAsset) without copying anything, then a file Uri's own path; ""
	 * when the asset is unknown or none applies.
	 */
	public String getNativePathForAsset(String url, String representation)
	{
		Asset realAsset = assetStore.getAssetByUrl( url, representation );
		if (realAsset != null)
		{
			if (realAsset.nativePath != null && realAsset.nativePath.length() > 0)
				return realAsset.nativePath;
			if (assetStore.shouldCopyAssetToApplication( realAsset ))
			{
				return activity.getFilesDir().getAbsolutePath() + "/" + AssetStore.filenameForAsset( realAsset );
			}
			else if (realAsset.uri.getScheme().equals( "file" ))
			{
				return realAsset.uri.getPath();
			}
		}
		return "";		
	}
	

	
	
	public boolean getNativePathForAssetAsync(String url, String representation)
	{
		new GetFileForAssetAsyncTask( this, url, representation ).execute();				
		return true;
	}
	

	private void checkLoadQueue()
	{
		if (_loadInProgress == false && _loadQueue.isEmpty() == false)
		{
			try
			{
				// remove(0) takes the oldest task, and the flag is set before execute so later
				// calls queue behind it.
				LoadBitmapTask task = _loadQueue.remove( 0 );
				_loadInProgress	= true;
				task.execute();
			}
			catch (Exception e)
			{
				FREUtils.handleException( e );
			}
		}
	}

}
