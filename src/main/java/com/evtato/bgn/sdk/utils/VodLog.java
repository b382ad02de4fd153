/*
 * Wraps Android logging under the fixed tag VodLog and formats each message with String.format;
 * every method returns at once while output_ is false.
 */
package com.evtato.bgn.sdk.utils;

import android.util.Log;

public class VodLog 
{
	/**
	 * Private and never assigned anywhere else, so output stays off and String.format is never
	 * reached.
	 */
	private static boolean output_ = false;
	
	public static void d(String fmt, Object... args)
	{
		if (output_ == false) return;
		
		Log.d( "VodLog", String.format(fmt, args) );
	}
	
	public static void i(String fmt, Object... args)
	{
		if (output_ == false) return;
		
		Log.i( "VodLog", String.format(fmt, args) );
	}
	
	public static void v(String fmt, Object... args)
	{
		if (output_ == false) return;
		
		Log.v( "VodLog", String.format(fmt, args) );
	}
	
	public static void w(String fmt, Object... args)
	{
		if (output_ == false) return;
		
		Log.w( "VodLog", String.format(fmt, args) );
	}
	
	public static void e(String fmt, Object... args)
	{
		if (output_ == false) return;
		
		Log.e( "VodLog", String.format(fmt, args) );
	}
}
