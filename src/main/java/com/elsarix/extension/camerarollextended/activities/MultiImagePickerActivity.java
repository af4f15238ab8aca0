/*
 * Shows every image in the external media store as a checkable list, with a thumbnail beside each
 * title, and sends the checked images as a JSON array of assets. The cursor supplies the titles,
 * and also the row ids that the thumbnails and the selection use. Done builds an Asset for each
 * checked id and dispatches ASSET_SELECTED, even when nothing is checked, which sends an empty
 * array. Back dispatches ASSET_SELECT_CANCELLED. The static dispatcher must be set before the
 * activity starts.
 */
package com.elsarix.extension.camerarollextended.activities;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore.Images;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.elsarix.extension.camerarollextended.assets.Asset;
import com.elsarix.extension.camerarollextended.events.CameraRollExtendedEvent;
import com.elsarix.extension.camerarollextended.util.FREUtils;
import com.elsarix.extension.camerarollextended.util.IEventDispatcher;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Lists the media store's images to check any number of them. Done sends every checked image, Back
 * sends the cancel event.
 */
public class MultiImagePickerActivity extends Activity
{
	public static IEventDispatcher	dispatcher;

	private ListView				_list;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// _ID comes first because the binder reads it with getLong(0), and the adapter uses it as
		// each row's stable id for getCheckedItemIds.
		Cursor cursor = managedQuery( Images.Media.EXTERNAL_CONTENT_URI, new String[] { Images.Media._ID, Images.Media.TITLE }, null, null, null );
		SimpleCursorAdapter adapter = new SimpleCursorAdapter( this, android.R.layout.simple_list_item_multiple_choice, cursor,
				new String[] { Images.Media.TITLE }, new int[] { android.R.id.text1 }, 0 );
		// Each row shows the image beside its title; returning false lets the adapter set the title
		adapter.setViewBinder( ( view, row, column ) -> {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes each thumbnail at an eighth of each side to keep memory small; a 4000 by
			// 3000 photo becomes 500 by 375.
			options.inSampleSize = 8;
			try (InputStream in = getContentResolver().openInputStream( ContentUris.withAppendedId( Images.Media.EXTERNAL_CONTENT_URI, row.getLong( 0 ) ) ))
			{
				Drawable thumbnail = new BitmapDrawable( getResources(), BitmapFactory.decodeStream( in, null, options ) );
				// setCompoundDrawables needs bounds, and these fix every thumbnail at 96 by 96
				// pixels whatever size was decoded.
				thumbnail.setBounds( 0, 0, 96, 96 );
				((TextView) view).setCompoundDrawables( thumbnail, null, null, null );
			}
			catch (Exception e)
			{
				// A failed image is only logged; the row still gets its title because the binder
				// returns false below.
				FREUtils.handleException( e );
			}
			return false;
		} );

		_list = new ListView( this );
		// Gives the list the id android.R.id.list, so callers can find it with findViewById.
		_list.setId( android.R.id.list );
		// Multiple choice mode lets getCheckedItemIds report the _ID of every checked row.
		_list.setChoiceMode( ListView.CHOICE_MODE_MULTIPLE );
		_list.setAdapter( adapter );

		Button done = new Button( this );
		done.setId( android.R.id.button1 );
		done.setText( "Done" );
		done.setOnClickListener( view -> select() );

		LinearLayout layout = new LinearLayout( this );
		layout.setOrientation( LinearLayout.VERTICAL );
		layout.addView( done );
		layout.addView( _list );
		setContentView( layout );
	}

	@Override
	public void onBackPressed()
	{
		dispatcher.dispatchEvent( CameraRollExtendedEvent.ASSET_SELECT_CANCELLED, "" );
		finish();
	}

	private void select()
	{
		ArrayList<Asset> assets = new ArrayList<Asset>();
		// Each id is a media store _ID, so appending it to the collection uri rebuilds that
		// image's content uri.
		for (long id : _list.getCheckedItemIds())
		{
			Asset asset = new Asset();
			asset.uri = ContentUris.withAppendedId( Images.Media.EXTERNAL_CONTENT_URI, id );
			Asset.populateAssetFromUri( this, asset );
			assets.add( asset );
		}
		dispatcher.dispatchEvent( CameraRollExtendedEvent.ASSET_SELECTED, CameraRollExtendedEvent.formatAssetsForEvent( assets ) );
		finish();
	}
}
