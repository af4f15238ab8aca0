/*
 * Drives the extension through AirRuntime as the AIR side would, calling its functions by name and
 * checking the events and values that come back. The checks cover loading, drawing and locating
 * assets, and copying content that has no file path. They also cover metadata read from the media
 * store and from the files, the asset store's keying, both pickers and the permission flow.
 * Helpers build small images with chosen pixels, JPEGs with an EXIF orientation, and media store
 * rows.
 */
package com.elsarix.extension.camerarollextended;

import static com.elsarix.extension.camerarollextended.events.CameraRollExtendedEvent.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.widget.ListView;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camerarollextended.activities.BrowseForAssetActivity;
import com.elsarix.extension.camerarollextended.activities.MultiImagePickerActivity;
import com.elsarix.extension.camerarollextended.assets.Asset;
import com.elsarix.extension.camerarollextended.assets.AssetStore;
import com.elsarix.extension.camerarollextended.permissions.AuthorisationActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class CameraRollExtendedTest extends AirRuntime
{
	/**
	 * The representation that every call here passes.
	 */
	private static final String	FULL	= "full:resolution";
	private static final String	READ	= Manifest.permission.READ_EXTERNAL_STORAGE;

	/**
	 * Makes a 2 by 1 red JPEG, then has ExifInterface rewrite the file in place to add the given
	 * orientation tag.
	 */
	private File jpeg( String name, String orientation ) throws Exception
	{
		File jpeg = image( name, 2, Color.RED, Color.RED );
		ExifInterface exif = new ExifInterface( jpeg.getPath() );
		exif.setAttribute( ExifInterface.TAG_ORIENTATION, orientation );
		exif.saveAttributes();
		return jpeg;
	}

	/**
	 * Inserts a media store row with the mime type, _data path and a square size, where null
	 * stores null for both width and height. It adds a size of 1234 and an orientation of 90, and
	 * returns the row's content uri.
	 */
	private Uri insert( Uri collection, String mimetype, String path, Integer width )
	{
		ContentValues values = new ContentValues();
		values.put( Images.Media.MIME_TYPE, mimetype );
		values.put( Images.Media.DATA, path );
		values.put( Images.Media.WIDTH, width );
		values.put( Images.Media.HEIGHT, width );
		values.put( Images.Media.SIZE, 1234 );
		values.put( Images.Media.ORIENTATION, 90 );
		return activity.getContentResolver().insert( collection, values );
	}

	@Test
	public void loadsOneFileAtATimeAndLocatesIt() throws Exception
	{
		// The asset is expected to report this EXIF tag "6" as its orientation.
		File jpeg = jpeg( "a.jpg", "6" );
		String url = Uri.fromFile( jpeg ).toString();
		String other = Uri.fromFile( image( "b.png", 1, Color.BLUE ) ).toString();

		assertTrue( call( "loadAssetByURL", url, FULL ).getAsBool() );
		// No event arrives for this load yet; its ASSET_LOADED only comes once
		// cleanupCacheForAsset frees the first url below.
		call( "loadAssetByURL", other, FULL );
		assertEquals( 1, events.size() );
		JSONObject asset = new JSONObject( last( ASSET_LOADED ) );
		assertEquals( "image", asset.getString( "type" ) );
		assertEquals( jpeg.length(), asset.getLong( "size" ) );
		// The image was made from two colours with width 2, so it is 2 wide and 1 high.
		assertEquals( 2, asset.getLong( "width" ) );
		assertEquals( 1, asset.getLong( "height" ) );
		assertEquals( "6", asset.getString( "orientation" ) );
		assertEquals( jpeg.getPath(), call( "getNativePathForAsset", url, FULL ).getAsString() );
		call( "cleanupCache" );
		// After cleanupCache, drawing returns false, although the path lookup above still worked.
		assertFalse( call( "getAssetBitmapData", url, new FREBitmapData( 2, 1 ), FULL ).getAsBool() );

		call( "cleanupCacheForAsset", url );
		assertEquals( other, new JSONObject( last( ASSET_LOADED ) ).getString( "url" ) );
	}

	@Test
	public void anUnreadableUrlGivesTheErrorEvent() throws Exception
	{
		// No such file exists, so the load fails and the error event carries the url unchanged.
		call( "loadAssetByURL", "file:///missing.jpg", FULL );
		assertEquals( "file:///missing.jpg", last( ASSET_LOAD_ERROR ) );
	}

	@Test
	public void drawsTheBitmapOnce() throws Exception
	{
		// A 2 by 1 PNG whose pixels are red, then ARGB 255, 1, 2, 3.
		String url = Uri.fromFile( image( "c.png", 2, Color.RED, Color.argb( 255, 1, 2, 3 ) ) ).toString();
		call( "loadAssetByURL", url, FULL );
		FREBitmapData bitmapData = new FREBitmapData( 2, 1 );

		assertTrue( call( "getAssetBitmapData", url, bitmapData, FULL ).getAsBool() );
		bitmapData.acquire();
		// Red 0xFFFF0000 becomes 0, 0, -1, -1 and 0xFF010203 becomes 3, 2, 1, -1. Each pixel is
		// blue, green, red, alpha, and 255 reads as -1 in a signed byte.
		assertArrayEquals( new byte[] { 0, 0, -1, -1, 3, 2, 1, -1 }, bitmapData.getBits().array() );
		// A second draw of the same asset returns false.
		assertFalse( call( "getAssetBitmapData", url, bitmapData, FULL ).getAsBool() );
	}

	@Test
	public void copiesAContentAssetWithoutDataIntoTheApplicationFiles() throws Exception
	{
		// A row with no _data path, so the asset's content can only be read through the resolver.
		Uri uri = insert( Images.Media.EXTERNAL_CONTENT_URI, "image/png", null, null );
		byte[] png = Files.readAllBytes( image( "d.png", 1, Color.BLUE ).toPath() );
		// The resolver serves these PNG bytes whenever this uri is opened.
		shadowOf( activity.getContentResolver() ).registerInputStreamSupplier( uri, () -> new ByteArrayInputStream( png ) );
		// The copy is expected in the files directory, named external_images_media_ followed by
		// the row id.
		String path = activity.getFilesDir() + "/external_images_media_" + uri.getLastPathSegment();

		call( "loadAssetByURL", uri.toString(), FULL );
		assertEquals( path, call( "getNativePathForAsset", uri.toString(), FULL ).getAsString() );

		assertTrue( call( "getNativePathForAssetAsync", uri.toString(), FULL ).getAsBool() );
		JSONObject asset = new JSONObject( last( ASSET_FILE ) );
		assertEquals( path, asset.getString( "nativePath" ) );
		// The row's orientation of 90 is reported as "6", the EXIF tag for that rotation.
		assertEquals( "6", asset.getString( "orientation" ) );
		assertArrayEquals( png, Files.readAllBytes( new File( path ).toPath() ) );
	}

	@Test
	public void contentAssetsTakeTheStoreValuesThenTheFilesOwn() throws Exception
	{
		// The file's EXIF tag is 3 while its row says 90; the asset must take width and size from
		// the row but orientation "3" from the file.
		File jpeg = jpeg( "e.jpg", "3" );
		Asset image = new Asset();
		image.uri = insert( Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg", jpeg.getPath(), 40 );
		Asset.populateAssetFromUri( activity, image );
		assertEquals( 40, image.width );
		assertEquals( 1234, image.size );
		assertEquals( "3", image.orientation );

		String path = "/sdcard/clip.mp4";
		// Video metadata for the row's path: 640 by 480, rotated 90, which is expected as width,
		// height and orientation "6", with the size still taken from the row.
		ShadowMediaMetadataRetriever.addMetadata( path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640" );
		ShadowMediaMetadataRetriever.addMetadata( path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480" );
		ShadowMediaMetadataRetriever.addMetadata( path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90" );
		Asset video = new Asset();
		video.uri = insert( Video.Media.EXTERNAL_CONTENT_URI, "video/mp4", path, null );
		Asset.populateAssetFromUri( activity, video );
		assertEquals( 640, video.width );
		assertEquals( 480, video.height );
		assertEquals( 1234, video.size );
		assertEquals( "6", video.orientation );
	}

	@Test
	public void theStoreKeepsOneAssetAKey()
	{
		AssetStore store = new AssetStore( activity );
		Asset first = new Asset();
		first.uri = Uri.parse( "content://docs/-primary:DCIM/a.jpg" );
		Bitmap bitmap = first.bitmap = Bitmap.createBitmap( 1, 1, Bitmap.Config.ARGB_8888 );
		// Adding the same asset twice keeps its bitmap alive.
		store.addAsset( first );
		store.addAsset( first );
		assertFalse( bitmap.isRecycled() );

		Asset second = new Asset();
		second.uri = first.uri;
		// A different asset with the same uri replaces the first and recycles the first's bitmap,
		// leaving one entry.
		store.addAsset( second );
		assertSame( second, store.getAssetByUrl( first.uri.toString(), FULL ) );
		assertEquals( 1, store.assets.size() );
		assertTrue( bitmap.isRecycled() );
		// The expected name drops the leading '-' and has '_' in place of ':' and '/'.
		assertEquals( "primary_DCIM_a.jpg", AssetStore.filenameForAsset( first ) );
	}

	private void browse( boolean useNativePicker ) throws Exception
	{
		// An options object that holds only the flag browseForAsset reads.
		FREObject options = FREObject.newObject( "Object", null );
		options.setProperty( "useNativePicker", FREObject.newObject( useNativePicker ) );
		assertTrue( call( "browseForAsset", options ).getAsBool() );
	}

	@Test
	public void theSystemPickerSendsTheChosenAssetOrCancels() throws Exception
	{
		File png = image( "f.png", 1, Color.RED );
		browse( true );
		BrowseForAssetActivity picker = started( BrowseForAssetActivity.class );
		Intent request = shadowOf( picker ).getNextStartedActivityForResult().intent;
		// A file uri with RESULT_OK makes the picker send a one-element array and finish.
		shadowOf( picker ).receiveResult( request, Activity.RESULT_OK, new Intent().setData( Uri.fromFile( png ) ) );
		JSONObject asset = new JSONArray( last( ASSET_SELECTED ) ).getJSONObject( 0 );
		assertEquals( "image", asset.getString( "type" ) );
		assertEquals( png.length(), asset.getLong( "size" ) );
		assertTrue( picker.isFinishing() );

		browse( true );
		// The first picker's request is reused; its request code is the one the new picker waits
		// for.
		shadowOf( started( BrowseForAssetActivity.class ) ).receiveResult( request, Activity.RESULT_CANCELED, null );
		assertEquals( "", last( ASSET_SELECT_CANCELLED ) );
	}

	@Test
	public void theMultiImagePickerSendsEveryCheckedImageOrCancels() throws Exception
	{
		// Two 1 by 1 image rows; the assertions below expect the list in insert order, so row 0 is
		// g.png.
		Uri first = insert( Images.Media.EXTERNAL_CONTENT_URI, "image/png", image( "g.png", 1, Color.RED ).getPath(), 1 );
		insert( Images.Media.EXTERNAL_CONTENT_URI, "image/png", image( "h.png", 1, Color.BLUE ).getPath(), 1 );
		browse( false );
		MultiImagePickerActivity picker = started( MultiImagePickerActivity.class );
		ListView list = picker.findViewById( android.R.id.list );
		list.setItemChecked( 0, true );
		list.setItemChecked( 1, true );
		// Done is found by android.R.id.button1, the id the picker gives it.
		picker.findViewById( android.R.id.button1 ).performClick();
		JSONArray assets = new JSONArray( last( ASSET_SELECTED ) );
		assertEquals( first.toString(), assets.getJSONObject( 0 ).getString( "url" ) );
		assertEquals( "h.png", assets.getJSONObject( 1 ).getString( "filename" ) );

		browse( false );
		started( MultiImagePickerActivity.class ).onBackPressed();
		assertEquals( "", last( ASSET_SELECT_CANCELLED ) );
	}

	@Test
	public void theStatusFollowsTheGrantAndTheRationale() throws Exception
	{
		// With no grant and no rationale, the status is not_determined and there is no access.
		assertEquals( "not_determined", call( "authorisationStatus" ).getAsString() );
		assertFalse( call( "hasAccess" ).getAsBool() );

		// The rationale flag alone gives should_explain; a grant after it outranks it and gives
		// authorised.
		shadowOf( activity.getPackageManager() ).setShouldShowRequestPermissionRationale( READ, true );
		assertEquals( "should_explain", call( "authorisationStatus" ).getAsString() );

		shadowOf( activity.getApplication() ).grantPermissions( READ );
		assertEquals( "authorised", call( "authorisationStatus" ).getAsString() );
		assertTrue( call( "hasAccess" ).getAsBool() );
	}

	@Test
	public void requestAccessSendsTheUsersAnswer() throws Exception
	{
		// Answers in order, denied then granted; each round starts a new AuthorisationActivity.
		for (int answer : new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED })
		{
			assertTrue( call( "requestAccess" ).getAsBool() );
			AuthorisationActivity activity = started( AuthorisationActivity.class );
			PermissionsRequest request = shadowOf( activity ).getLastRequestedPermission();
			// requestAccess asks only for read external storage.
			assertArrayEquals( new String[] { READ }, request.requestedPermissions );
			activity.onRequestPermissionsResult( request.requestCode, request.requestedPermissions, new int[] { answer } );
			assertTrue( activity.isFinishing() );
		}
		assertEquals( "denied", events.get( 0 )[1] );
		assertEquals( "authorised", last( AUTHORISATION_CHANGED ) );
	}
}
