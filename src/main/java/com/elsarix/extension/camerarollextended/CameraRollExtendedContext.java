/*
 * Exposes the controller's operations to the AIR runtime as named functions, and passes the
 * controller's events back to it as status events. getFunctions creates the controller with the
 * host activity and this context as its dispatcher, so it must run before any function is called.
 * Each body reads its arguments by position, calls the controller and wraps the result in an
 * FREObject. function() wraps every body, so an exception is logged and the caller gets null
 * instead of an error.
 */
package com.elsarix.extension.camerarollextended;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camerarollextended.controller.BrowseOptions;
import com.elsarix.extension.camerarollextended.controller.CameraRollExtendedController;
import com.elsarix.extension.camerarollextended.util.FREUtils;
import com.elsarix.extension.camerarollextended.util.IEventDispatcher;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the AIR side's functions to the controller, and sends its events as status events
 */
public class CameraRollExtendedContext extends FREContext implements IEventDispatcher
{
	/**
	 * Set only by getFunctions, and read by each function when it is called, so calling
	 * getFunctions again switches every function to the new controller.
	 */
	private CameraRollExtendedController	_controller;

	/**
	 * A function's body; function() handles what it throws
	 */
	private interface Call
	{
		FREObject call( FREObject[] args ) throws Exception;
	}

	@Override
	public void dispatchEvent( String code, String data )
	{
		// The event's code and data become the status event's code and level.
		dispatchStatusEventAsync( code, data );
	}

	@Override
	public Map<String, FREFunction> getFunctions()
	{
		_controller = new CameraRollExtendedController( getActivity(), this );

		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put( "authorisationStatus", function( args -> FREObject.newObject( _controller.authorisationStatus() ) ) );
		functions.put( "hasAccess", function( args -> FREObject.newObject( _controller.hasAccess() ) ) );
		functions.put( "requestAccess", function( args -> FREObject.newObject( _controller.requestAccess() ) ) );
		functions.put( "browseForAsset", function( args -> {
			BrowseOptions options = new BrowseOptions();
			// Only this property of the options object is read; any other property is ignored.
			options.useNativePicker = args[0].getProperty( "useNativePicker" ).getAsBool();
			return FREObject.newObject( _controller.browseForAsset( options ) );
		} ) );
		functions.put( "loadAssetByURL", function( args -> FREObject.newObject( _controller.loadAssetByURL( args[0].getAsString(), args[1].getAsString() ) ) ) );
		functions.put( "getAssetBitmapData", function( args -> FREObject.newObject(
				_controller.getAssetBitmapData( args[0].getAsString(), (FREBitmapData) args[1], args[2].getAsString() ) ) ) );
		functions.put( "cleanupCache", function( args -> {
			_controller.cleanupCache();
			// Returning null gives the AIR side no value, the same as a thrown exception does.
			return null;
		} ) );
		functions.put( "cleanupCacheForAsset", function( args -> {
			_controller.cleanupCacheForAsset( args[0].getAsString() );
			return null;
		} ) );
		functions.put( "getNativePathForAsset", function( args -> FREObject.newObject( _controller.getNativePathForAsset( args[0].getAsString(), args[1].getAsString() ) ) ) );
		functions.put( "getNativePathForAssetAsync", function( args -> FREObject.newObject( _controller.getNativePathForAssetAsync( args[0].getAsString(), args[1].getAsString() ) ) ) );
		return functions;
	}

	@Override
	public void dispose()
	{
	}

	private FREFunction function( Call call )
	{
		return ( context, args ) -> {
			try
			{
				// args is passed on as it came; a body that reads past its length throws and is
				// caught below.
				return call.call( args );
			}
			catch (Exception e)
			{
				FREUtils.handleException( e );
				return null;
			}
		};
	}
}
