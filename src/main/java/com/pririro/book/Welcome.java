/*
 * Splash screen that runs at launch and hands over to MainActivity. It picks one of two layouts
 * and, when App.forceNightMode is set, writes night mode into storage. It then starts
 * BackgroundSoundService only if sound is enabled and music is on, and stops it otherwise. Finally
 * it opens MainActivity and finishes, either after App.splashDelayMillis or at once when
 * App.showSplash is false.
 */
package com.pririro.book;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.pririro.book.lib.App;
import com.pririro.book.lib.BackgroundSoundService;
import com.pririro.book4inapp.R;

public class Welcome extends AppCompatActivity {

    /**
     * Back is ignored, so the splash cannot be dismissed before it hands over.
     */
    @Override
    public void onBackPressed() {
    }
    /**
     * Set just before MainActivity opens and passed to App.pauseBackgroundSound, so the pause
     * caused by the hand-over is marked as such.
     */
    boolean navigated=false;
    Intent mainIntent;
    Handler handler1 = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (App.useSecondWelcomeLayout){
            setContentView(R.layout.welcome2);
        }else{
            setContentView(R.layout.welcome);
        }
        if (App.forceNightMode){
            Settings_Activity.setNightMode(true,this);
        }

        mainIntent=new Intent(this,MainActivity.class);
        Intent serviceIntent=new Intent(this, BackgroundSoundService.class);
        if (App.soundEnabled) {
            if (Settings_Activity.isMusic(this)) {
                startService(serviceIntent);
            }else{
                stopService(serviceIntent);
            }
        }else{
            stopService(serviceIntent);
        }
        navigated=false;
        if (App.showSplash) {
            handler1.postDelayed(new Runnable() {
                public void run() {
                    navigated=true;
                    startActivity(mainIntent);
                    finish();
                }
            }, App.splashDelayMillis); // delay in milliseconds
        }else{
            navigated=true;
            startActivity(mainIntent);
            finish();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        App.pauseBackgroundSound(navigated,this);
    }

    /**
     * A splash destroyed before its delay ran, for example on rotation, drops its pending hand-over,
     * so only the new instance opens MainActivity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler1.removeCallbacksAndMessages(null);
    }
}
