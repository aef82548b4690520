/*
 * Plays an animated GIF decoded into an android.graphics.Movie, shrunk to fit the space the parent
 * allows and centred in the view. onMeasure works out the scale and drawn size, onLayout turns
 * them into centring margins, and onDraw picks the frame time from elapsed uptime. While unpaused
 * and visible, onDraw schedules another redraw, which gives a draw loop with no separate timer.
 * The visible flag, updated by the layout, view, window and screen callbacks, stops that loop when
 * the view cannot be seen.
 */
package com.pririro.book.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.pririro.book4inapp.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * The GifView view class.
 */
public class GifView extends View {
  private Movie movie;
  private int movieResourceId;
  /**
   * Uptime in ms that matches frame time 0. A value of 0 means playback has not started, so the
   * next updateTime sets it.
   */
  private long movieStart;
  /**
   * Position within the movie in ms. It is kept while paused so that playback can resume from it.
   */
  private int currentAnimationTime;
  private float leftMargin;
  private float topMargin;
  /**
   * At most 1, and set only in onMeasure when a movie exists.
   */
  private float scale;
  private int measuredMovieWidth;
  private int measuredMovieHeight;
  private volatile boolean paused;
  private boolean visible;

  public GifView(Context context) {
    this(context, null);
  }

  public GifView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public GifView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    visible = true;
    init(context, attrs, defStyle);
  }


  @SuppressLint("NewApi")
  private void invalidateIfVisible() {
    // Invalidate view if it is visible
    if (visible) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        postInvalidateOnAnimation();
      } else {
        invalidate();
      }
    }
  }


  @SuppressLint("NewApi")
  private void init(Context context, AttributeSet attrs, int defStyle) {
    // Use a software layer on API 11 and above
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    // Reads the gif resource and the paused flag from XML, falling back to the Widget_GifView
    // style. A result of -1 means there is no gif attribute, so nothing is loaded.
    TypedArray a = context.obtainStyledAttributes(attrs, com.pririro.book.R.styleable.GifView, defStyle, R.style.Widget_GifView);
    movieResourceId = a.getResourceId(com.pririro.book.R.styleable.GifView_gif, -1);
    paused = a.getBoolean(com.pririro.book.R.styleable.GifView_paused, false);
    a.recycle();

    if (movieResourceId != -1) {
      setMovieResource(movieResourceId);
    }
  }


  private void drawFrame(Canvas canvas) {
    movie.setTime(currentAnimationTime);
    canvas.save();
    canvas.scale(scale, scale);
    // The canvas is already scaled, so margins in view pixels are divided by scale to land where
    // intended. For example, a margin of 50 at scale 0.5 is drawn at 100 scaled units.
    movie.draw(canvas, leftMargin / scale, topMargin / scale);
    canvas.restore();
  }


  private void updateTime() {
    long currentSystemTime = SystemClock.uptimeMillis();

    if (movieStart == 0) {
      movieStart = currentSystemTime;
    }

    int duration = movie.duration();

    // A zero duration is treated as 1000 ms, which avoids a modulo by zero and still loops the
    // frame time through 0 to 999.
    if (duration == 0) {
      duration = 1000;
    }

    // For example, a start of 10000, a current time of 12500 and a duration of 1000 give frame
    // time 500.
    currentAnimationTime = (int) ((currentSystemTime - movieStart) % duration);
  }


  public Movie getMovie() {
    return movie;
  }


  @Override
  protected void onDraw(Canvas canvas) {
    if (movie != null) {
      if (!paused) {
        updateTime();
        drawFrame(canvas);
        invalidateIfVisible();
      } else {
        // While paused the same frame is drawn and no further redraw is scheduled.
        drawFrame(canvas);
      }
    }
  }


  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    leftMargin = (getWidth() - measuredMovieWidth) / 2f;
    topMargin = (getHeight() - measuredMovieHeight) / 2f;
    visible = getVisibility() == View.VISIBLE;
  }


  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (movie != null) {
      int minimumWidth = movie.width();
      int minimumHeight = movie.height();

      float scaleH = 1f;
      float scaleW = 1f;

      // Only a limit from the parent can shrink the movie; it is never enlarged. For example, a
      // 400x200 movie with width at most 200 and an unspecified height gives scaleW 2, scale 0.5
      // and a measured size of 200x100.
      if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (minimumWidth > measureWidth) {
          scaleW = (float) minimumWidth / measureWidth;
        }
      }

      if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (minimumHeight > measureHeight) {
          scaleH = (float) minimumHeight / measureHeight;
        }
      }

      scale = 1f / Math.max(scaleH, scaleW);
      measuredMovieWidth = (int) (minimumWidth * scale);
      measuredMovieHeight = (int) (minimumHeight * scale);
      setMeasuredDimension(measuredMovieWidth, measuredMovieHeight);
    } else {
      setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
    }
  }


  @SuppressLint("NewApi")
  @Override
  public void onScreenStateChanged(int screenState) {
    super.onScreenStateChanged(screenState);
    visible = screenState == SCREEN_STATE_ON;
    invalidateIfVisible();
  }

  @SuppressLint("NewApi")
  @Override
  protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    visible = visibility == VISIBLE;
    invalidateIfVisible();
  }


  @Override
  protected void onWindowVisibilityChanged(int visibility) {
    super.onWindowVisibilityChanged(visibility);
    visible = visibility == VISIBLE;
    invalidateIfVisible();
  }


  public void setMovie(Movie movie) {
    this.movie = movie;
    requestLayout();
  }


  public void setMovieResource(int movieResourceId) {
    this.movieResourceId = movieResourceId;
    InputStream stream = getResources().openRawResource(this.movieResourceId);
    this.movie = Movie.decodeStream(stream);
    try { stream.close(); } catch (IOException ignored) { }
    requestLayout();
  }


  public void setMovieTime(int time) {
    currentAnimationTime = time;
    invalidate();
  }


  /**
   * Sets whether the movie is paused or not.
   *
   * @param paused True to pause the movie,
   *               false otherwise.
   */
  public void setPaused(boolean paused) {
    this.paused = paused;
    if (!paused) {
      // Moving the start back by the current frame time makes the next updateTime continue from
      // the paused frame. For example, a movie paused at 700 ms resumes at 700.
      movieStart = SystemClock.uptimeMillis() - currentAnimationTime;
    }
    invalidate();
  }
}
