package com.elsarix.extension.camerarollextended;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import media.MediaStoreProvider;

/**
 * Does the AIR runtime's part: a context handed a host activity, every event printed and kept
 */
public class AirRuntime
{
	public Activity					activity	= Robolectric.buildActivity( Activity.class ).setup().get();
	public FREContext				context		= new CameraRollExtendedExtension().createContext( "" );
	public List<String[]>			events		= new ArrayList<String[]>();
	private Map<String, FREFunction>	_functions;

	public AirRuntime()
	{
		Robolectric.setupContentProvider( MediaStoreProvider.class, "media" );
		ShadowPausedAsyncTask.overrideExecutor( Runnable::run );
		context.activity = activity;
		context.listener = ( code, level ) -> {
			System.out.println( code + " " + level );
			events.add( new String[] { code, level } );
		};
		_functions = context.getFunctions();
	}

	/**
	 * Calls the function by name, then runs what it posted
	 */
	public FREObject call( String name, Object... args ) throws Exception
	{
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++)
			objects[i] = args[i] instanceof String ? FREObject.newObject( (String) args[i] ) : (FREObject) args[i];
		FREObject result = _functions.get( name ).call( context, objects );
		shadowOf( Looper.getMainLooper() ).idle();
		return result;
	}

	/**
	 * The data of the last event, which must have the given code
	 */
	public String last( String code )
	{
		String[] event = events.get( events.size() - 1 );
		assertEquals( code, event[0] );
		return event[1];
	}

	/**
	 * Starts the activity that the host activity was asked to start
	 */
	public <T extends Activity> T started( Class<T> type )
	{
		Intent intent = shadowOf( activity ).getNextStartedActivity();
		assertEquals( type.getName(), intent.getComponent().getClassName() );
		return Robolectric.buildActivity( type, intent ).setup().get();
	}

	/**
	 * Writes the pixels, width wide, as PNG or JPEG by the file's name
	 */
	public File image( String name, int width, int... colors ) throws Exception
	{
		File file = new File( activity.getCacheDir(), name );
		Bitmap bitmap = Bitmap.createBitmap( colors, width, colors.length / width, Bitmap.Config.ARGB_8888 );
		FileOutputStream out = new FileOutputStream( file );
		bitmap.compress( file.getName().endsWith( ".png" ) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out );
		out.close();
		return file;
	}
}
