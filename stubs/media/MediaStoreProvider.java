// Stand-in for the device's media store, which the host part registers under the authority "media".
// It keeps the rows inserted into it in SQLite and answers for a collection uri (all its rows) or an
// item uri (.../<_id>): query, getType from the row's mime_type and openFile from the row's _data.
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreProvider extends ContentProvider
{
	private SQLiteDatabase _db;

	@Override
	public boolean onCreate()
	{
		_db = SQLiteDatabase.create( null );
		_db.execSQL( "CREATE TABLE media (_id INTEGER PRIMARY KEY, collection TEXT, _data TEXT, mime_type TEXT, "
				+ "title TEXT, width INTEGER, height INTEGER, _size INTEGER, orientation INTEGER)" );
		return true;
	}

	@Override
	public Uri insert( Uri uri, ContentValues values )
	{
		ContentValues row = new ContentValues( values );
		row.put( "collection", uri.getPath() );
		return ContentUris.withAppendedId( uri, _db.insert( "media", null, row ) );
	}

	@Override
	public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder )
	{
		boolean item = TextUtils.isDigitsOnly( uri.getLastPathSegment() );
		return _db.query( "media", projection, item ? "_id = ?" : "collection = ?",
				new String[] { item ? uri.getLastPathSegment() : uri.getPath() }, null, null, null );
	}

	@Override
	public String getType( Uri uri )
	{
		return value( uri, "mime_type" );
	}

	@Override
	public ParcelFileDescriptor openFile( Uri uri, String mode ) throws FileNotFoundException
	{
		String path = value( uri, "_data" );
		if (path == null)
			throw new FileNotFoundException( uri.toString() );
		return ParcelFileDescriptor.open( new File( path ), ParcelFileDescriptor.MODE_READ_ONLY );
	}

	@Override
	public int update( Uri uri, ContentValues values, String selection, String[] selectionArgs )
	{
		return 0;
	}

	@Override
	public int delete( Uri uri, String selection, String[] selectionArgs )
	{
		return 0;
	}

	private String value( Uri uri, String column )
	{
		Cursor cursor = query( uri, new String[] { column }, null, null, null );
		String value = cursor.moveToFirst() ? cursor.getString( 0 ) : null;
		cursor.close();
		return value;
	}
}
