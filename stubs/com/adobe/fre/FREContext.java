// Stand-in for the AIR runtime's FREContext, so that the extension builds and runs outside the runtime.
// The host part hands it the activity and sets the listener that hears each status event.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;
import java.util.function.BiConsumer;

public abstract class FREContext
{
	public Activity						activity;
	public BiConsumer<String, String>	listener;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity()
	{
		return activity;
	}

	public void dispatchStatusEventAsync( String code, String level )
	{
		if (listener != null)
			listener.accept( code, level );
	}
}
