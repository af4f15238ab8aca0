/*
 * Copies an Android bitmap into AIR bitmap data, scaling it to the target's size first when they
 * differ, then writing each row at the target's line stride.
 */
package com.elsarix.extension.camerarollextended.util;

import android.graphics.Bitmap;

import com.adobe.fre.FREBitmapData;

import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class FREImageUtils
{
	/**
	 * Writes the bitmap's pixels into the bitmap data as ARGB words, scaled to its size. False for a
	 * null or recycled bitmap.
	 */
	public static boolean drawBitmapToBitmapData( Bitmap bitmap, FREBitmapData bitmapData ) throws Exception
	{
		if (bitmap == null || bitmap.isRecycled())
			return false;

		// Bits, size and stride are only valid between acquire and release; the finally releases
		// even when scaling or copying throws.
		bitmapData.acquire();
		try
		{
			int width = bitmapData.getWidth();
			int height = bitmapData.getHeight();
			int stride = bitmapData.getLineStride32();
			Bitmap scaled = bitmap;
			if (bitmap.getWidth() != width || bitmap.getHeight() != height)
				scaled = Bitmap.createScaledBitmap( bitmap, width, height, true );

			// Holds width * height ints, e.g. 2 for a 2 by 1 target, which getPixels fills row by
			// row as ARGB.
			int[] pixels = new int[width * height];
			scaled.getPixels( pixels, 0, width, 0, 0, width, height );
			if (scaled != bitmap)
				scaled.recycle();

			// Each ARGB int written little endian lands as bytes B, G, R, A, so 0xFF010203 becomes
			// 3, 2, 1, -1.
			IntBuffer bits = bitmapData.getBits().order( ByteOrder.LITTLE_ENDIAN ).asIntBuffer();
			for (int y = 0; y < height; y++)
			{
				// Rows start stride ints apart, which can be more than the width, so each row goes
				// to y * stride instead of straight after the previous one.
				bits.position( y * stride );
				bits.put( pixels, y * width, width );
			}
		}
		finally
		{
			bitmapData.release();
		}
		return true;
	}
}
