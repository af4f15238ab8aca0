package com.elsarix.extension.camerarollextended.util;

public interface IEventDispatcher
{
	/**
	 * Sends the event to the AIR side
	 */
	void dispatchEvent( String code, String data );
}
