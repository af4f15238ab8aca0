/*
 * Describes one picked media item and fills in its details from its Uri. populateAssetFromUri
 * reads asset.uri, which the caller must set first, and branches on the scheme. Content Uris get
 * their MIME type from the ContentResolver and their size, dimensions and title from a MediaStore
 * query. File Uris get a MIME type from the extension and their size and dimensions from the file
 * itself. Videos without dimensions fall back to MediaMetadataRetriever, images take a last
 * orientation from EXIF, and each stage has its own try block, so a failing stage leaves earlier
 * values and later stages still run.
 */
package com.elsarix.extension.camerarollextended.assets;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.webkit.MimeTypeMap;

import com.elsarix.extension.camerarollextended.util.ContentProviderUtils;
import com.elsarix.extension.camerarollextended.util.FREUtils;

import java.io.File;
import java.util.Locale;

public class Asset
{
	public static final String	TAG = Asset.class.getSimpleName();
	
	/**
	 * Values for type: a type is chosen when the MIME type starts with "video" or "image",
	 * otherwise it stays UNKNOWN.
	 */
	public static final String	UNKNOWN	= "unknown";
	public static final String	VIDEO	= "video";
	public static final String	IMAGE	= "image";
	
	public String	mimetype		= UNKNOWN;
	public String	type			= UNKNOWN;
	/**
	 * Second half of the key AssetStore looks assets up by, together with the Uri string, so one
	 * Uri can be held once per representation.
	 */
	public String	representation	= "full:resolution";

	public Uri		uri;
	public String	nativePath		= "";
	public String	filename		= "";

	public long		size			= 0;
	public long		width			= 0;
	public long		height			= 0;
	public double	scale			= 1.0;
	/**
	 * An EXIF orientation code held as a string, e.g. "6" for a 90 degree rotation; see
	 * rotationToEXIFOrientation.
	 */
	public String	orientation		= "0";

	public Bitmap	bitmap			= null;
	
	public ExifInterface	metadata	= null;
	
	
	/**
	 * Basic columns for video assets
	 */
	private static final String[] VIDEO_COLUMNS = { 
		Video.VideoColumns.HEIGHT, 
		Video.VideoColumns.WIDTH, 
		Video.VideoColumns.SIZE, 
		Video.VideoColumns.TITLE 
	};
	
	/**
	 * Basic columns for image assets
	 */
	private static final String[] IMAGE_COLUMNS = { 
		Images.ImageColumns.HEIGHT, 
		Images.ImageColumns.WIDTH, 
		Images.ImageColumns.SIZE, 
		Images.ImageColumns.TITLE, 
		Images.ImageColumns.ORIENTATION 
	};	
	
	
	/**
	 * Fills the asset in place and returns nothing, so callers read its fields afterwards; schemes
	 * other than content and file only get the path lookup.
	 */
	public static void populateAssetFromUri( Context context, Asset asset )
	{
		try
		{
			// The filename is the text after the last slash, so "/sdcard/DCIM/a.jpg" gives "a.jpg"
			// and a path with no slash is kept whole; exceptions here are swallowed so the
			// MediaStore steps still run.
			String path = ContentProviderUtils.getPath( context, asset.uri );
			if (path != null)
			{
				asset.nativePath = path;
				asset.filename = asset.nativePath.substring( asset.nativePath.lastIndexOf( "/" ) + 1 );
			}
			FREUtils.log( TAG, "asset.nativePath: %s", asset.nativePath );
			FREUtils.log( TAG, "asset.filename: %s", asset.filename );
		}
		catch (Exception e) {}

		if (asset.uri.getScheme().equals( "content" ))
		{
			ContentResolver	resolver	= context.getContentResolver();
			asset.mimetype	= resolver.getType( asset.uri );
			if (asset.mimetype == null)
			{
				asset.mimetype	= "";							
				asset.type		= UNKNOWN;
			}
			else
			{
				// indexOf == 0 is a prefix test: "video/mp4" gives VIDEO, "image/jpeg" gives
				// IMAGE, and "audio/mpeg" leaves type at its UNKNOWN default.
				if (asset.mimetype.indexOf( VIDEO ) == 0)
					asset.type		= VIDEO;
				if (asset.mimetype.indexOf( IMAGE ) == 0)
					asset.type		= IMAGE;
			}
			
			try
			{
				// Any non-video type, UNKNOWN included, takes the image branch and queries the
				// image columns.
				if (VIDEO.equals( asset.type ))
				{
					try (Cursor cursor	= resolver.query( asset.uri, VIDEO_COLUMNS, null, null, null ))
					{
						if (cursor.moveToFirst())
						{
							// The MediaStore title is only a fallback; a name taken from the
							// resolved path wins.
							if (asset.filename.equals( "" ))
								asset.filename	= cursor.getString( cursor.getColumnIndex( Video.VideoColumns.TITLE ) );
							asset.width		= cursor.getLong( cursor.getColumnIndex( Video.VideoColumns.WIDTH ) );
							asset.height	= cursor.getLong( cursor.getColumnIndex( Video.VideoColumns.HEIGHT ) );
							asset.size		= cursor.getLong( cursor.getColumnIndex( Video.VideoColumns.SIZE ) );
						}
					}
					
					try 
					{
						// The retriever reads nativePath, so this fallback depends on the path
						// lookup above having succeeded; the rotation in degrees is turned into an
						// EXIF code.
						if (asset.width == 0 || asset.height == 0)
						{
							MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
							metaRetriever.setDataSource( asset.nativePath );
							asset.width		= Long.parseLong( metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) );
							asset.height	= Long.parseLong( metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) );
							asset.orientation	= rotationToEXIFOrientation( Integer.parseInt( metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION) ) );
							metaRetriever.release();
						}
					}
					catch (Exception e)
					{
						FREUtils.handleException( e );
					}
				}
				else
				{
					try (Cursor cursor	= resolver.query( asset.uri, IMAGE_COLUMNS, null, null, null ))
					{
						if (cursor.moveToFirst())
						{
							if (asset.filename.equals( "" ))
								asset.filename		= cursor.getString( cursor.getColumnIndex( Images.ImageColumns.TITLE ) );
							asset.width			= cursor.getLong( cursor.getColumnIndex( Images.ImageColumns.WIDTH ) );
							asset.height		= cursor.getLong( cursor.getColumnIndex( Images.ImageColumns.HEIGHT ) );
							asset.size			= cursor.getLong( cursor.getColumnIndex( Images.ImageColumns.SIZE ) );
							asset.orientation	= rotationToEXIFOrientation( cursor.getInt( cursor.getColumnIndex( Images.ImageColumns.ORIENTATION ) ) );
						}
					}
				}				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
		
			try
			{
				// Runs after the cursor read, so an EXIF orientation replaces the MediaStore one;
				// a file with no orientation tag yields ORIENTATION_UNDEFINED, i.e. "0".
				if (IMAGE.equals( asset.type ))
				{
					asset.metadata	= new ExifInterface( asset.nativePath );
					if (asset.metadata != null)
					{
						asset.orientation	= Integer.toString( asset.metadata.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED) );
					}					
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
		else if (asset.uri.getScheme().equals( "file" ))
		{
			String extension	= MimeTypeMap.getFileExtensionFromUrl( asset.uri.getPath() );
			if (extension == "")
			{
				// Fallback to the text after the last dot, e.g. "/a/b.JPG" gives "JPG"; dotIndex >
				// 0 ignores a dot in the first character.
				int dotIndex = asset.uri.getPath().lastIndexOf( '.' );
				if (dotIndex > 0)									
					extension	= asset.uri.getPath().substring( dotIndex + 1 );
			}
			FREUtils.log( TAG, "url=%s, extension=%s", asset.uri.getPath(), extension );
			
			if (extension == null)
			{
				asset.mimetype	= "";
				asset.type		= Asset.UNKNOWN;
			}				
			else
			{
				// Lowercasing with a fixed locale keeps the lookup key the same whatever the
				// device locale, so "JPG" finds the same type as "jpg".
				asset.mimetype	= MimeTypeMap.getSingleton().getMimeTypeFromExtension( extension.toLowerCase( Locale.UK ) );
				FREUtils.log( TAG, "extension: %s", extension );
				FREUtils.log( TAG, "mimetype: %s", asset.mimetype );
				// A null result leaves mimetype empty, so neither prefix test below matches and
				// type stays UNKNOWN.
				if (asset.mimetype == null)
				{
					asset.mimetype	= "";							
					asset.type		= Asset.UNKNOWN;
				}
				
				if (asset.mimetype.indexOf( Asset.VIDEO ) == 0)
					asset.type		= Asset.VIDEO;
				if (asset.mimetype.indexOf( Asset.IMAGE ) == 0)
					asset.type		= Asset.IMAGE;						
			}
			try
			{
				if (IMAGE.equals( asset.type ))
				{
					FREUtils.log( TAG, "filename: %s", asset.uri.getPath() );
					File file			= new File( asset.uri.getPath() );

					asset.size			= file.length();
					
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true; // Obtain the size of the image without decoding the pixels
					BitmapFactory.decodeFile( asset.uri.getPath() , options);
					// The decoder's reported MIME type replaces the extension-based one.
					asset.width			= options.outWidth;
					asset.height		= options.outHeight;
					asset.mimetype		= options.outMimeType;
				}
				else if (VIDEO.equals( asset.type ))
				{
					try 
					{
						// On this path width and height are still 0 unless the caller set them, so
						// the retriever normally runs.
						if (asset.width == 0 || asset.height == 0)
						{
							MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
							metaRetriever.setDataSource( asset.uri.getPath() );
							asset.width		= Long.parseLong( metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) );
							asset.height	= Long.parseLong( metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) );
							asset.orientation	= rotationToEXIFOrientation( Integer.parseInt( metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION) ) );
							metaRetriever.release();
						}
					}
					catch (Exception e)
					{
						FREUtils.handleException( e );
					}					
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			
			try
			{
				if (IMAGE.equals( asset.type ))
				{
					asset.metadata	= new ExifInterface( asset.uri.getPath() );
					if (asset.metadata != null)
					{
						asset.orientation	= Integer.toString( asset.metadata.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED) );
					}					
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
	}

	
	
	@Override
	public String toString()
	{
		return String.format( Locale.UK, "%s::%s[%d]", nativePath, uri.toString(), size );
	}
	
	
	

	
	/**
	 * Maps a rotation in degrees to an EXIF orientation value
	 */
	public static String rotationToEXIFOrientation( int rotation )
	{
		// Mapping: 0 gives "1", 90 gives "6", 180 gives "3", 270 gives "8"; any other value, such
		// as -90 or 360, stays "0".
		String orientation	= ExifInterface.ORIENTATION_UNDEFINED + "";
		switch (rotation)
		{
			case 0:
				orientation	= ExifInterface.ORIENTATION_NORMAL + "";
				break;
				
			case 90:
				orientation	= ExifInterface.ORIENTATION_ROTATE_90 + "";
				break;
				
			case 180:
				orientation	= ExifInterface.ORIENTATION_ROTATE_180 + "";
				break;
			
			case 270:
				orientation	= ExifInterface.ORIENTATION_ROTATE_270 + "";
				break;
				
			default:
				break;
		}
		return orientation;
	}
	
	
	
};
