/*
 * Plays a looping raw sound as an unbound service and exposes its MediaPlayer through the static
 * player field, so App can pause and resume it. onCreate builds the player, onStartCommand starts
 * it, and onDestroy stops and releases it.
 */
package com.pririro.book.lib;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.pririro.book4inapp.R;

public class BackgroundSoundService extends Service {
	public static MediaPlayer player;
	 
	 @Override
	 public IBinder onBind(Intent arg0) {
	  return null;
	 }

	 @Override
	 public void onCreate() { 
	  super.onCreate();
	  
	  player = MediaPlayer.create(this, R.raw.sound);
	  player.setLooping(true); 
	  player.setVolume(100,100); 
	 }

	 @Override
	 public int onStartCommand(Intent intent, int flags, int startId) {
	  
	  player.start();
	  
	  // The system may restart the service after killing it.
	  return START_STICKY;
	 }
	 
	 @Override
	 public void onDestroy() {
	  player.stop();
	  player.release();
	 }

	 @Override
	 public void onLowMemory() {
	   
	 }

}
