// Stand-in for the AIR runtime's FREFunction, so that the extension builds and runs outside the runtime.
package com.adobe.fre;

public interface FREFunction
{
	FREObject call( FREContext context, FREObject[] args );
}
