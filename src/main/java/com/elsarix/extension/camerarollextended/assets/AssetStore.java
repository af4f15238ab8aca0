/*
 * Keeps an in-memory list of assets keyed by Uri string plus representation, manages their cached
 * bitmaps, and copies content that has no readable file into the app's private storage. Lookups
 * scan the list in order, and addAsset replaces a different instance with the same key, so each
 * key has at most one entry. The cleanup methods recycle bitmaps and null them, and only the
 * three-argument form with removeAsset set drops entries.
 */
package com.elsarix.extension.camerarollextended.assets;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.elsarix.extension.camerarollextended.util.Assets;
import com.elsarix.extension.camerarollextended.util.FREUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AssetStore
{
	public static final String TAG = AssetStore.class.getSimpleName();

	public ArrayList<Asset> assets;

	private Activity _activity;

	public AssetStore(Activity activity)
	{
		_activity = activity;
		assets = new ArrayList<Asset>();
	}

	/**
	 * Recycles every cached bitmap but keeps every asset, so later lookups still find them with a
	 * null bitmap.
	 */
	public void cleanupCache()
	{
		for (Asset asset : assets)
		{
			if (asset.bitmap != null)
			{
				asset.bitmap.recycle();
				asset.bitmap = null;
			}
		}
	}

	/**
	 * A content Uri with an empty nativePath is copied without checking; otherwise the copy is
	 * skipped only when nativePath names a readable file. Any exception, such as from a null
	 * scheme, answers false.
	 */
	public boolean shouldCopyAssetToApplication(Asset asset)
	{
		boolean shouldCopy = true;

		try
		{
			if (!asset.uri.getScheme().equals("content") || asset.nativePath.length() != 0)
			{
				File file = new File(asset.nativePath);
				if (file.canRead())
					shouldCopy = false;
			}
		}
		catch (Exception e)
		{
			shouldCopy = false;
		}

		return shouldCopy;
	}

	public void copyAssetToApplication(Asset asset)
	{
		FREUtils.log(TAG, "copyAssetToApplication( %s )", asset.toString());

		try
		{
			String filename = filenameForAsset(asset);
			FREUtils.log(TAG, "filename=%s", filename);

			// Writes into app private files under filenameForAsset's name, replacing an earlier
			// file of that name. A failed copy is reported, and the path fields keep their values.
			try (InputStream in = _activity.getContentResolver().openInputStream(asset.uri);
					FileOutputStream out = _activity.openFileOutput(filename, Context.MODE_PRIVATE))
			{
				Assets.copyFile(in, out);
			}
			catch (IOException e)
			{
				FREUtils.handleException(e);
				return;
			}

			asset.filename = filename;
			// Rebuilt from getFilesDir, which is where openFileOutput writes, so nativePath points
			// at the new copy.
			asset.nativePath = _activity.getFilesDir().getAbsolutePath() + "/" + filename;
			FREUtils.log(TAG, "asset.nativePath=%s", asset.nativePath);
		}
		catch (Exception e)
		{
			FREUtils.handleException(e);
		}
	}

	/**
	 * Flattens the Uri path into one file name: one leading slash, then one leading dash, are
	 * removed and every "/" and ":" becomes "_", e.g. "/external/images/media/42" gives
	 * "external_images_media_42".
	 */
	public static String filenameForAsset(Asset asset)
	{
		String url = asset.uri.getPath();
		// remove a leading slash
		if (url.substring(0, 1).equals("/"))
			url = url.substring(1);
		// remove a leading dash
		if (url.substring(0, 1).equals("-"))
			url = url.substring(1);
		return url.replace("/", "_").replace(":", "_");
	}

	/**
	 * Keeps one entry per Uri and representation: a new key is appended, a different instance with
	 * the same key has its old entry's bitmap recycled and removed before the new one goes at the
	 * end, and re-adding the same instance changes nothing.
	 */
	public void addAsset(Asset asset)
	{
		FREUtils.log(TAG, "addAsset( [%s, %s] )", asset.uri.toString(), asset.representation);

		Asset existingAsset = getAssetByUrl(asset.uri.toString(), asset.representation);
		if (existingAsset == null)
		{
			assets.add(asset);
		}
		else if (existingAsset != asset)
		{
			cleanupAssetByUrl(asset.uri.toString(), asset.representation, true);
			assets.add(asset);
		}
	}

	/**
	 * Recycles the bitmap of the asset, keeping the asset in the AssetStore
	 * 
	 * @param url
	 * @param representation
	 */
	public void cleanupAssetByUrl(String url, String representation)
	{
		cleanupAssetByUrl(url, representation, false);
	}

	/**
	 * Recycles the bitmap of the asset and, if removeAsset is set, removes the asset from the AssetStore
	 * 
	 * @param url
	 * @param representation
	 * @param removeAsset
	 */
	public void cleanupAssetByUrl(String url, String representation, boolean removeAsset)
	{
		FREUtils.log(TAG, "cleanupAssetByUrl( %s, %s )", url, representation);

		int index = getAssetIndexByUrl(url, representation);
		if (index != -1)
		{
			Asset asset = assets.get(index);

			if (asset.bitmap != null)
			{
				FREUtils.log(TAG, "cleanupAssetByUrl::recycling bitmap");
				asset.bitmap.recycle();
				asset.bitmap = null;
			}
			if (removeAsset)
				assets.remove(index);
		}
	}

	/**
	 * Linear scan comparing the Uri's string form and the representation; returns the first match
	 * or -1.
	 */
	public int getAssetIndexByUrl(String url, String representation)
	{
		FREUtils.log(TAG, "getAssetIndexByUrl( %s,  %s )", url, representation);

		int i;
		for (i = 0; i < assets.size(); i++)
		{
			FREUtils.log(TAG, "assets[%d] = %s:%s", i, assets.get(i).uri, assets.get(i).representation);
			if (url.equals(assets.get(i).uri.toString()) && representation.equals(assets.get(i).representation))
				return i;
		}

		return -1;
	}

	public Asset getAssetByUrl(String url, String representation)
	{
		int index = getAssetIndexByUrl(url, representation);
		if (index != -1)
			return assets.get(index);

		return null;
	}

	/* Checks if external storage is available for read and write */
	public boolean isExternalStorageWritable()
	{
		// Only MEDIA_MOUNTED counts, so a read-only mount returns false.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			return true;
		}
		return false;
	}
}
