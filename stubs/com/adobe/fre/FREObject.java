// Stand-in for the AIR runtime's FREObject, so that the extension builds and runs outside the runtime:
// a string, a boolean or an object with named properties.
package com.adobe.fre;

import java.util.HashMap;
import java.util.Map;

public class FREObject
{
	private Object					_value;
	private Map<String, FREObject>	_properties	= new HashMap<String, FREObject>();

	protected FREObject( Object value )
	{
		_value = value;
	}

	public static FREObject newObject( String value ) throws Exception
	{
		return new FREObject( value );
	}

	public static FREObject newObject( boolean value ) throws Exception
	{
		return new FREObject( value );
	}

	public static FREObject newObject( String className, FREObject[] constructorArgs ) throws Exception
	{
		return new FREObject( className );
	}

	public String getAsString() throws Exception
	{
		return (String) _value;
	}

	public boolean getAsBool() throws Exception
	{
		return (Boolean) _value;
	}

	public FREObject getProperty( String name ) throws Exception
	{
		return _properties.get( name );
	}

	public void setProperty( String name, FREObject value ) throws Exception
	{
		_properties.put( name, value );
	}
}
