// Stand-in for the AIR runtime's FREBitmapData, so that the extension builds and runs outside the runtime.
// Its bits are one 32-bit ARGB word a pixel, little-endian, readable only while acquired.
package com.adobe.fre;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FREBitmapData extends FREObject
{
	private int			_width;
	private int			_height;
	private ByteBuffer	_bits;
	private boolean		_acquired;

	public FREBitmapData( int width, int height )
	{
		super( null );
		_width = width;
		_height = height;
		_bits = ByteBuffer.allocate( width * height * 4 ).order( ByteOrder.LITTLE_ENDIAN );
	}

	public void acquire() throws Exception
	{
		_acquired = true;
	}

	public void release() throws Exception
	{
		_acquired = false;
	}

	public int getWidth() throws Exception
	{
		return _width;
	}

	public int getHeight() throws Exception
	{
		return _height;
	}

	public int getLineStride32() throws Exception
	{
		return _width;
	}

	public ByteBuffer getBits() throws Exception
	{
		if (!_acquired)
			throw new IllegalStateException( "bitmap data not acquired" );
		return _bits;
	}
}
