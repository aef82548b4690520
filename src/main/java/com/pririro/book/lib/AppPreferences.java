/*
 * Wraps the default SharedPreferences for the given context; App.onCreate stores one instance in
 * App.appPreferences.
 */
package com.pririro.book.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences {

	private final SharedPreferences preferences;

	public AppPreferences(Context context) 
	{
	 
		preferences = PreferenceManager.getDefaultSharedPreferences(context);

	}



}
