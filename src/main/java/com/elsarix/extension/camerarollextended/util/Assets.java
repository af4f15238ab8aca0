package com.elsarix.extension.camerarollextended.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Assets
{
	/**
	 * Copies everything from in to out, leaving both open
	 */
	public static void copyFile( InputStream in, OutputStream out ) throws IOException
	{
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read( buffer )) != -1)
			out.write( buffer, 0, read );
	}
}
