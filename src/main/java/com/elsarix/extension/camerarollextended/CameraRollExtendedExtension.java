package com.elsarix.extension.camerarollextended;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The class that the AIR runtime loads: each context it asks for is a new CameraRollExtendedContext
 */
public class CameraRollExtendedExtension implements FREExtension
{
	@Override
	public void initialize()
	{
	}

	@Override
	public FREContext createContext( String contextType )
	{
		return new CameraRollExtendedContext();
	}

	@Override
	public void dispose()
	{
	}
}
