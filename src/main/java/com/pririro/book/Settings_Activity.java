/*
 * Settings screen for the reader, plus static getters and setters for the preferences it edits:
 * font index, text size, keep-screen-on, night mode and background music. Each preference lives in
 * its own SharedPreferences file, under a key with the same name as the file. Other screens can
 * call the static methods without an instance, and the setters use commit, so the value is on disk
 * when they return. onCreate picks the light or dark layout from the stored night mode and sets
 * the switches and the font spinner from storage before attaching their listeners. From then on
 * each preference control writes its value straight back through the setters, and a night-mode
 * change recreates the activity so the other layout is loaded.
 */
package com.pririro.book;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pririro.book.lib.App;
import com.pririro.book.lib.BackgroundSoundService;
import com.pririro.book4inapp.R;

import java.util.Arrays;
import java.util.LinkedList;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.angmarch.views.NiceSpinner;

public class Settings_Activity extends AppCompatActivity {
    SwitchCompat nightSwitch;
    SwitchCompat keepScreenSwitch;
    SwitchCompat musicSwitch;
    LinearLayout keepOnLayout;
    LinearLayout nightLayout;
    LinearLayout musicLayout;
    TextView fontNameText;
    TextView sizeText;
    TextView sampleText;
    /**
     * Current size of the sample text, as passed to setTextSize, which treats it as scaled pixels.
     * It mirrors both the stored size and the seek bar position.
     */
    int fontSize = 0;
    ImageView backArrow;
    /**
     * Passed to App.pauseBackgroundSound on each pause. It is true only when the pause comes from
     * going back or from restartWithFade.
     */
    boolean exiting = false;
    Typeface vazirFont;
    Typeface vazirBoldFont;
    Typeface shabnamFont;
    Typeface shabnamBoldFont;
    Typeface sahelFont;
    Typeface sahelBoldFont;
    /**
     * Static, so it holds the night-mode value read by the most recent onCreate of any instance.
     */
    public static boolean nightMode;

    /**
     * Returns a 0-based font index. When the stored value comes back as 100, nothing has been
     * saved yet. In that case App.defaultFont, which counts from 1, is shifted down by one: a
     * defaultFont of 3 gives index 2. A defaultFont outside 1 to 6 leaves the index at 0.
     */
    public static int getFont(Context context){
        int defaultIndex=0;
        SharedPreferences shared=context.getSharedPreferences("font",Context.MODE_PRIVATE);

        int savedFont=shared.getInt("font", 100);
        if(savedFont==100){
            Log.e("s","test");
                switch (App.defaultFont){
                    case 1:
                        defaultIndex=0;
                        break;
                    case 2:
                        defaultIndex=1;
                        break;
                    case 3:
                        defaultIndex=2;
                        break;
                    case 4:
                        defaultIndex=3;
                        break;
                    case 5:
                       defaultIndex=4;
                        break;
                    case 6:
                        defaultIndex=5;
                        break;
                }
        }
        // This reads the same key a second time. A saved choice wins over defaultIndex, so it
        // matters only when nothing has been stored yet.
        return shared.getInt("font", defaultIndex);
    }

    /**
     * Stores the spinner position unchanged. Once saved, getFont returns it as is, whatever
     * App.defaultFont says.
     */
    public static void setFont(int font,Context context){
        SharedPreferences sharedPreferences=context.getSharedPreferences("font",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putInt("font", font);
        editor.commit();
    }


    public static void setKeepOn(boolean isOn,Context context){
        SharedPreferences sharedPreferences=context.getSharedPreferences("keep",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putBoolean("keep",isOn);
        editor.commit();
    }

    /**
     * If no size has been saved, this falls back to App.fontSizeMedium. The seek bar keeps stored
     * sizes between App.fontSizeSmall and App.fontSizeLarge.
     */
    public static int getSize(Context context){
        SharedPreferences shared=context.getSharedPreferences("size",Context.MODE_PRIVATE);
        return shared.getInt("size",App.fontSizeMedium);
    }

    public static void setSize(int size,Context context){
        SharedPreferences sharedPreferences=context.getSharedPreferences("size",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putInt("size",size);
        editor.commit();
    }

    public static void setNightMode(boolean isActive,Context context){
        SharedPreferences sharedPreferences=context.getSharedPreferences("nm",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putBoolean("nm",isActive);
        editor.commit();
    }

    public static void setMusic(boolean isActive,Context context){
        SharedPreferences sharedPreferences=context.getSharedPreferences("mus",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putBoolean("mus",isActive);
        editor.commit();
    }

    /**
     * Defaults to true, so the screen is kept on until the user turns it off.
     */
    public static boolean isKeepOn(Context context){
        SharedPreferences shared=context.getSharedPreferences("keep",Context.MODE_PRIVATE);
        return shared.getBoolean("keep",true);
    }

    /**
     * Defaults to false unless setNightMode has run. Welcome runs setNightMode when
     * App.forceNightMode is set.
     */
    public static boolean isNightMode(Context context){
        SharedPreferences shared=context.getSharedPreferences("nm",Context.MODE_PRIVATE);
        return shared.getBoolean("nm",false);
    }

    /**
     * The default comes from App.defaultMusicOn, so a fresh install follows the app's
     * configuration.
     */
    public static boolean isMusic(Context context){
        SharedPreferences shared=context.getSharedPreferences("mus",Context.MODE_PRIVATE);
        return shared.getBoolean("mus",App.defaultMusicOn);
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.pauseBackgroundSound(exiting,this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.resumeBackgroundSound(this);
    }

    /**
     * Waits 200 ms so the switch can finish its toggle animation. recreate then builds a new
     * instance, whose onCreate reads the new night-mode value and loads the matching layout.
     * overridePendingTransition replaces the default transition with a fade.
     */
    public void restartWithFade(){
        Handler handler1 = new Handler();
        handler1.postDelayed(new Runnable() {
            public void run() {
                // Set before recreate, so the onPause that recreate causes passes true to
                // App.pauseBackgroundSound.
                exiting=true;
                recreate();
                overridePendingTransition(R.anim.fadein,R.anim.fadeout);
            }
        }, 200); // delay in milliseconds
    }

    @Override
    public void onBackPressed() {
        // Setting exiting before finish lets the following onPause report that the screen is being
        // left on purpose.
        exiting=true;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance also starts here, so the flag starts false until the user leaves
        // again.
        exiting=false;
        // Read once here: the layout choice and the static field both depend on it, so only a
        // recreate can switch the theme.
        nightMode = isNightMode(this);
        if (nightMode) {
            App.applyStatusBarColor(this);
            setContentView(R.layout.settings_layout_dark);
        } else {
            setContentView(R.layout.settings_layout);


        }
        vazirFont = Typeface.createFromAsset(getAssets(), "fonts/vazir.ttf");
        vazirBoldFont = Typeface.createFromAsset(getAssets(), "fonts/vazirb.ttf");
        shabnamFont = Typeface.createFromAsset(getAssets(), "fonts/shabnam.ttf");
        shabnamBoldFont = Typeface.createFromAsset(getAssets(), "fonts/shabnamb.ttf");
        sahelFont = Typeface.createFromAsset(getAssets(), "fonts/sahel.ttf");
        sahelBoldFont = Typeface.createFromAsset(getAssets(), "fonts/sahelb.ttf");

        fontNameText = (TextView) findViewById(R.id.s2);
        sizeText = (TextView) findViewById(R.id.size);
        sampleText = (TextView) findViewById(R.id.sample);
        keepOnLayout = (LinearLayout) findViewById(R.id.keepon);
        nightLayout = (LinearLayout) findViewById(R.id.night);
        musicLayout = (LinearLayout) findViewById(R.id.music);
        nightSwitch = (SwitchCompat) findViewById(R.id.nightmode);
        keepScreenSwitch = (SwitchCompat) findViewById(R.id.screenon);
        musicSwitch = (SwitchCompat) findViewById(R.id.musict);
        backArrow = (ImageView) findViewById(R.id.back_arrow);

        sdkVersion = android.os.Build.VERSION.SDK_INT;

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        // These rows are hidden entirely when the app's configuration turns the feature off. Their
        // stored values and listeners are still set up.
        if (App.soundEnabled){
            musicLayout.setVisibility(View.VISIBLE);
        }else{
            musicLayout.setVisibility(View.GONE);
        }

        if (App.nightModeEnabled){
            nightLayout.setVisibility(View.VISIBLE);
        }else{
            nightLayout.setVisibility(View.GONE);
        }

        // These run before the switch listeners are attached, so setting the starting states
        // neither writes preferences nor starts or stops the music service.
        if (isKeepOn(this)) {
            keepScreenSwitch.setChecked(true);
        } else {
            keepScreenSwitch.setChecked(false);
        }

        if (isNightMode(this)) {
            nightSwitch.setChecked(true);
        } else {
            nightSwitch.setChecked(false);
        }

        if (isMusic(this)) {
            musicSwitch.setChecked(true);
        } else {
            musicSwitch.setChecked(false);
        }

        // Tapping the row flips the stored value, not the switch's visible state. Because
        // setChecked changes the state, the switch's own listener also runs and stores the same
        // value.
        keepOnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean b;
                if (isKeepOn(Settings_Activity.this)) {
                    b = false;
                    keepScreenSwitch.setChecked(b);

                } else {
                    b = true;
                    keepScreenSwitch.setChecked(b);

                }
                setKeepOn(b, Settings_Activity.this);
            }
        });
        keepScreenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setKeepOn(b, Settings_Activity.this);
            }
        });
        // Toggles from the stored value. The setChecked call also runs nightSwitch's listener,
        // which saves the value and schedules a restart, and then this handler does both again.
        nightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean b;
                if (isNightMode(Settings_Activity.this)) {
                    b = false;
                    nightSwitch.setChecked(b);

                } else {
                    b = true;
                    nightSwitch.setChecked(b);

                }
                setNightMode(b, Settings_Activity.this);
                restartWithFade();
            }
        });
        nightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Any change to the switch, whether a tap or a setChecked from the row handler,
                // saves the value and recreates the screen after the delay.
                setNightMode(b, Settings_Activity.this);
                restartWithFade();
            }
        });

        // Keeps the service and the preference in step: turning music off stops
        // BackgroundSoundService and turning it on starts it. setChecked also runs the switch
        // listener below, which repeats the same step.
        musicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isMusic(Settings_Activity.this)){
                    musicSwitch.setChecked(false);
                    setMusic(false,Settings_Activity.this);
                    Intent serviceIntent = new Intent(Settings_Activity.this, BackgroundSoundService.class);
                    stopService(serviceIntent);
                }else{
                    musicSwitch.setChecked(true);
                    setMusic(true,Settings_Activity.this);
                    Intent serviceIntent = new Intent(Settings_Activity.this, BackgroundSoundService.class);
                    startService(serviceIntent);
                }
            }
        });
        musicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Tapping the switch starts or stops the service just as tapping the row does, so
                // both paths leave storage and the service in agreement.
                if (!b){
                    setMusic(false,Settings_Activity.this);
                    Intent serviceIntent = new Intent(Settings_Activity.this, BackgroundSoundService.class);
                    stopService(serviceIntent);
                }else{
                    setMusic(true,Settings_Activity.this);
                    Intent serviceIntent = new Intent(Settings_Activity.this, BackgroundSoundService.class);
                    startService(serviceIntent);
                }
            }
        });
        NiceSpinner niceSpinner=(NiceSpinner) findViewById(R.id.spinner_font);
        // Spinner entries come from the font_selector array. Their positions are the indices
        // stored by setFont and matched in the switches below: 0, 1 and 2.
        LinkedList<String> dataset=new LinkedList<>(Arrays.asList(getResources().getStringArray(R.array.font_selector)));
        niceSpinner.attachDataSource(dataset);

        fontSize=getSize(this);
        sampleText.setTextSize(fontSize);
        sizeText.setText("سایز فعلی: "+fontSize);
        // Only indices 0 to 2 have a typeface here. Any other stored index, such as 4 derived from
        // a defaultFont of 5, leaves the sample's typeface and the font label as the layout set
        // them.
        switch (getFont(this)){
            case 0:
                sampleText.setTypeface(vazirFont);
                fontNameText.setText("فونت فعلی: "+getResources().getString(R.string.font1));
                break;
            case 1:
                sampleText.setTypeface(shabnamFont);
                fontNameText.setText("فونت فعلی: "+getResources().getString(R.string.font2));
                break;
            case 2:
                sampleText.setTypeface(sahelFont);
                fontNameText.setText("فونت فعلی: "+getResources().getString(R.string.font3));
                break;
            default:
                break;
        }
        // The text color is set in code to match the theme, since the spinner is the same widget
        // in both layouts.
        if (!isNightMode(this)) {
            niceSpinner.setTextColor(Color.parseColor("#202020"));
        } else {
            niceSpinner.setTextColor(Color.parseColor("#ffffff"));
        }
        // Called before the listener below is attached, so showing the saved index does not itself
        // store a value through this listener.
        niceSpinner.setSelectedIndex(getFont(this));
        niceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The choice is saved at once, before the preview is updated, so leaving the
                // screen right after selecting keeps it.
                setFont(i,Settings_Activity.this);
                switch (i) {
                    case 0:
                        sampleText.setTypeface(vazirFont);
                        fontNameText.setText("فونت فعلی: "+getResources().getString(R.string.font1));
                        break;
                    case 1:
                        sampleText.setTypeface(shabnamFont);
                        fontNameText.setText("فونت فعلی: "+getResources().getString(R.string.font2));
                        break;
                    case 2:
                        sampleText.setTypeface(sahelFont);
                        fontNameText.setText("فونت فعلی: "+getResources().getString(R.string.font3));
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        DiscreteSeekBar dsb=(DiscreteSeekBar)findViewById(R.id.seekBar);
        // The bounds are set before setProgress below, so the stored size is placed within the
        // small-to-large range rather than the bar's default range.
        dsb.setMin(App.fontSizeSmall);
        dsb.setMax(App.fontSizeLarge);
        dsb.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int i, boolean fromUser) {
                // fromUser is not checked, so every call of this listener saves the size, whatever
                // caused the progress change.
                fontSize=i;
                setSize(fontSize,Settings_Activity.this);
                sampleText.setTextSize(fontSize);
                sizeText.setText("سایز فعلی: "+fontSize);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {

            }
        });

        // Re-read after the seek bar is configured, so the label, the sample and the thumb all
        // show the same stored size.
        fontSize=getSize(this);
        sampleText.setTextSize(fontSize);
        sizeText.setText("سایز فعلی: "+fontSize);
        dsb.setProgress(fontSize);

        LinearLayout email=(LinearLayout)findViewById(R.id.email);
        // The support row is hidden when no address is configured, but it keeps its click
        // listener.
        if (App.supportEmail.equals("")){
            email.setVisibility(View.GONE);
        }
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent email = new Intent(Intent.ACTION_SEND);
                // The rfc822 type limits the chooser to apps that handle email. The recipient is
                // App.supportEmail, and the subject is the app name.
                email.setType("message/rfc822");

                email.putExtra(Intent.EXTRA_EMAIL, new String[]{App.supportEmail});
                email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                try {
                    startActivity(Intent.createChooser(email,"Send Email..."));
                }catch (ActivityNotFoundException e){
                    Toast.makeText(Settings_Activity.this, "برنامه جیمیل را نصب ندارید؟!", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    int sdkVersion;
}
