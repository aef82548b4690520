/*
 * Acts as the application object, holding process-wide settings and helpers in static fields and
 * methods that any activity can read or change. onCreate runs before any activity: it loads the
 * two shared typefaces, creates the AppPreferences instance, forces an English locale on the app
 * resources and turns off the zoom animation in the default Zoomy config. The sound helpers reach
 * into BackgroundSoundService.player, so they only act once that service has created its player.
 * findMipmapId maps a file name to a mipmap resource, falling back to shorter names through
 * stripLastSegment.
 */
package com.pririro.book.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ablanco.zoomy.Zoomy;
import com.ablanco.zoomy.ZoomyConfig;
import com.d.a.f;
import com.pririro.book.Settings_Activity;
import com.pririro.book4inapp.R;

import java.util.Locale;

public class App extends Application {


	/**
	 * Null until onCreate runs; it is assigned there and nowhere else in this class.
	 */
	public static AppPreferences appPreferences;


	/**
	 * Both are loaded from assets in onCreate, so views that read them before then get null.
	 */
	public static Typeface regularFont, boldFont;

	public static String supportEmail = "contact@mail.example";

	/**
	 * Created on first use by getImageLoader and reused afterwards, one per App instance.
	 */
	private f imageLoader; 
	public static String separatorMarker = "!___!!___!";

	public static int fontSizeSmall = 10;
	public static int fontSizeMedium = 10;
	public static int fontSizeLarge = 27;
	public static int columnCount = 1;
	public static int paddingSize = 16;

	public static boolean pageAnimationEnabled = true;
	public static boolean vibrationEnabled = true;
	public static boolean tapToTurnEnabled = true;
	public static boolean gridMenuEnabled = true;

	public static int splashDelayMillis = 2000;
	public static boolean showSplash = true;
	public static boolean useSecondWelcomeLayout = false;
	public static boolean forceNightMode = false;
	public static boolean defaultMusicOn = true;
	public static int defaultFont = 1;

	public static boolean keepScreenOn = true;
	public static boolean showToolbar = true;
	public static boolean showNavigation = true;
	public static boolean showPageNumber = true;
	public static boolean allowRotation = true;
	public static boolean useSmoothScroll = true;

	public static boolean soundEnabled = true;
	public static boolean showAds = true;
	public static boolean isPremium = false;


	public static boolean showTips = true;


	public static boolean isFirstLaunch = false;
	public static boolean isDownloading = false;

	public static String currentAuthor;
	public static String currentTitle;
	public static String currentPagePath;
	public static String currentBookPath;

	public static boolean isLoaded = false;

	public static boolean hasMoreIconEnabled = true;
	public static boolean autoScrollEnabled = true;

	public static boolean debugMode = false;
	public static boolean nightModeEnabled = true;
	/**
	 * getScreenWidthUnits divides the screen width in dp by this value.
	 */
	public static int screenUnitDivisor = 180;

	public static boolean showCover = true;
	public static boolean isRated = false;




	public static boolean seasonMenuIsHome = false;
	public static int maxRetryCount = 3;

	public static boolean doublePressToExit = false;
	public static boolean hasNotes = false;


	private f createImageLoader() {
		return new f(this);
	}




	/**
	 * The cast only works when the context belongs to this application and its Application class
	 * is App. Otherwise it throws ClassCastException.
	 */
	public static f getImageLoader(Context context) {

		App app =(App)context.getApplicationContext();

		if(app.imageLoader == null)
			app.imageLoader = app.createImageLoader();

		return app.imageLoader;
	}
	public static void applyStatusBarColor(Activity activity) {
		// Below API 21 the call leaves the window unchanged. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
		// needed for setStatusBarColor to take effect.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = activity.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(activity.getResources().getColor(R.color.night_maincolor_darker));
		}
	}

	public static void pauseBackgroundSound(boolean hasFocus, Context context)
	{
		try
		{
			// Pauses only when focus is lost and both the soundEnabled flag and the music setting
			// are on. If the service never created the player, the null access throws, and the
			// empty catch swallows it.
			if(!hasFocus && App.soundEnabled && Settings_Activity.isMusic(context))
			{
				BackgroundSoundService.player.pause(); 
			}	
		}catch(Exception ex){}
	}

	public static void resumeBackgroundSound(Context context)
	{
		try
		{
			// Starts the player only if it is not already playing, so repeated calls do not
			// restart it.
			if(App.soundEnabled && Settings_Activity.isMusic(context) && !BackgroundSoundService.player.isPlaying() )
			{
				BackgroundSoundService.player.start(); 
			}	
		}catch(Exception ex){}
	}


	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, and that case counts
		// as disconnected.
		return (networkInfo != null && networkInfo.isConnectedOrConnecting());
	}

	/**
	 * Converts the width to dp and then truncates to whole units. For example, 1080 px at density
	 * 3.0 gives 360 dp, and 360 / 180 = 2.
	 */
	public static int getScreenWidthUnits(final Context context) {
		final float scale = context.getResources().getDisplayMetrics().density;
		final DisplayMetrics m = context.getResources().getDisplayMetrics();
		return (int) ((m.widthPixels / scale) / screenUnitDivisor);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		boldFont  = Typeface.createFromAsset(getAssets(), "fonts/vazirb.ttf");
		regularFont = Typeface.createFromAsset(getAssets(), "fonts/vazir.ttf");

		appPreferences = new AppPreferences(this);

		// The English locale is applied both as the JVM default and to the base context's
		// resources, so later string lookups resolve to English resources.
		Configuration config = new Configuration();
		config.locale = Locale.ENGLISH;
		super.onConfigurationChanged(config);

		Locale.setDefault(config.locale);
		getBaseContext().getResources().updateConfiguration(config,
				getResources().getDisplayMetrics());

		// The config is passed to Zoomy as its default with zoom animation disabled.
		ZoomyConfig config2 = new ZoomyConfig();
		config2.setZoomAnimationEnabled(false);

		Zoomy.setDefaultConfig(config2);
	}


	public static void showToast(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showAlert(Context context, String title, String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setCancelable(true);
		dialog.setTitle(title);
		dialog.setMessage(message);
		// The listener is empty, so pressing OK only dismisses the dialog.
		dialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		dialog.show();
	}

	public static void logError(String msg)
	{
		Log.e("Book Tag",msg);
	}

	/**
	 * Hyphens become underscores and a "t" prefix is added before the lookup. getIdentifier
	 * returns 0 when no resource matches. For example, "a-b-c-d" tries ta_b_c_d, then ta_b_c, ta_b
	 * and ta, and returns 0 if none of these exist.
	 */
	public static int findMipmapId(Context context, String fileName)
	{
		fileName = fileName.replaceAll("-", "_");

		String resourceId = "t" + fileName;
		int id = context.getResources().getIdentifier(resourceId , "mipmap", context.getPackageName());

		if (id != 0) 
		{
			App.logError("t" + fileName + "   exact match");
			return id;
		}

		// fall back to parent names by dropping the last "_" segment, up to three levels
		if(resourceId.contains("_"))
		{
			App.logError("l1 before: " + resourceId);
			resourceId = stripLastSegment(resourceId);
			App.logError("l1 after: " + resourceId); 

			id = context.getResources().getIdentifier(resourceId , "mipmap", context.getPackageName());
			if (id != 0) 
			{
				App.logError("t" + fileName + "   mother match " + resourceId);
				return id;
			}
		}

		// Each later level runs only if the previous strip still left an underscore, so names with
		// fewer segments stop early.
		if(resourceId.contains("_"))
		{
			App.logError("l2 before: " + resourceId);
			resourceId = stripLastSegment(resourceId);
			App.logError("l2 after: " + resourceId); 

			id = context.getResources().getIdentifier(resourceId , "mipmap", context.getPackageName());
			if (id != 0) 
			{
				App.logError("t" + fileName + "   2level mother match " + resourceId); 
				return id;
			}
		}

		if(resourceId.contains("_"))
		{
			App.logError("l3 before: " + resourceId);
			resourceId = stripLastSegment(resourceId);
			App.logError("l3 after: " + resourceId); 

			id = context.getResources().getIdentifier(resourceId , "mipmap", context.getPackageName());
			if (id != 0) 
			{
				App.logError("t" + fileName + "   3level mother match " + resourceId); 
				return id;
			}
		}

		App.logError("t" + resourceId + "   no match");
		return 0;
	}

	/**
	 * Splits on "_" and rejoins every part except the last. For example, "ta_b_c" becomes "ta_b".
	 * A string with no underscore becomes "". Because split drops trailing empty strings, "ta_b_"
	 * becomes "ta".
	 */
	public static String stripLastSegment(String s)    
	{
		String result="";
		String[] parts = s.split("_");
		for (int i =0;i<parts.length - 1 ;i++)    
		{
			// Appends "_" after each kept part except the final one (index length-2), so the
			// result has no trailing underscore.
			result += i!=(parts.length-2)? parts[i]+"_":   parts[i] ; 
		}

		return result;
	}



}
