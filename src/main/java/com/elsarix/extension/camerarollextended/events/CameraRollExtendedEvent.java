package com.elsarix.extension.camerarollextended.events;

import com.elsarix.extension.camerarollextended.assets.Asset;
import com.elsarix.extension.camerarollextended.util.FREUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The codes of the events sent to the AIR side, and the JSON of their assets
 */
public class CameraRollExtendedEvent
{
	public static final String	ASSET_LOADED			= "camerarollextended:asset:loaded";
	public static final String	ASSET_LOAD_ERROR		= "camerarollextended:asset:load:error";
	public static final String	ASSET_SELECTED			= "camerarollextended:asset:selected";
	public static final String	ASSET_SELECT_CANCELLED	= "camerarollextended:asset:select:cancelled";
	public static final String	ASSET_FILE				= "camerarollextended:asset:file";
	public static final String	AUTHORISATION_CHANGED	= "camerarollextended:authorisation:changed";

	/**
	 * The asset's public fields as a JSON object, with its uri string as "url"
	 */
	public static String formatAssetForEvent( Asset asset )
	{
		return toJSON( asset ).toString();
	}

	/**
	 * The assets as a JSON array
	 */
	public static String formatAssetsForEvent( List<Asset> assets )
	{
		JSONArray array = new JSONArray();
		for (Asset asset : assets)
			array.put( toJSON( asset ) );
		return array.toString();
	}

	private static JSONObject toJSON( Asset asset )
	{
		JSONObject object = new JSONObject();
		try
		{
			object.put( "url", asset.uri.toString() );
			object.put( "representation", asset.representation );
			object.put( "type", asset.type );
			object.put( "mimetype", asset.mimetype );
			object.put( "nativePath", asset.nativePath );
			object.put( "filename", asset.filename );
			object.put( "size", asset.size );
			object.put( "width", asset.width );
			object.put( "height", asset.height );
			object.put( "orientation", asset.orientation );
		}
		catch (Exception e)
		{
			FREUtils.handleException( e );
		}
		return object;
	}
}
