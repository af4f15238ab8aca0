// Stand-in for the AIR runtime's FREExtension, so that the extension builds and runs outside the runtime.
package com.adobe.fre;

public interface FREExtension
{
	void initialize();

	FREContext createContext( String contextType );

	void dispose();
}
