// Stand-in for the alpha-movie view (not served): plays an asset movie once through a MediaPlayer on the view's surface; it holds only the members the app uses.
package com.alphamovie.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Frames go straight to the TextureView's surface with no OpenGL pass, unlike the library's view,
 * which draws them through its own renderer to make part of each picture transparent.
 */
public class AlphaMovieView extends GLTextureView implements TextureView.SurfaceTextureListener {

  public enum PlayerState { STARTED, PAUSED, STOPPED }

  public interface OnVideoEndedListener {
    void onVideoEnded();
  }

  /** The player, null until start() starts one. */
  public MediaPlayer mediaPlayer;
  /** The player's state (null before it starts), kept in step by whoever changes it. */
  public PlayerState state;

  private AssetFileDescriptor video;
  private boolean looping;
  private OnVideoEndedListener onVideoEndedListener;

  public AlphaMovieView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setSurfaceTextureListener(this);
  }

  public void setVideoFromAssets(String assetName) {
    try {
      video = getContext().getAssets().openFd(assetName);
    } catch (IOException e) {
      Log.w("AlphaMovieView", "Cannot open " + assetName, e);
      video = null;
    }
  }

  public void setLooping(boolean looping) {
    this.looping = looping;
  }

  public void setOnVideoEndedListener(OnVideoEndedListener listener) {
    onVideoEndedListener = listener;
  }

  /**
   * Starts playing; a movie that cannot be played counts as ended at once.
   */
  public void start() {
    try {
      MediaPlayer player = new MediaPlayer();
      mediaPlayer = player;
      player.setDataSource(video.getFileDescriptor(), video.getStartOffset(), video.getLength());
      // The player keeps its own copy of the descriptor
      video.close();
      player.setLooping(looping);
      player.setOnCompletionListener(mp -> {
        state = PlayerState.STOPPED;
        ended();
      });
      if (isAvailable()) {
        player.setSurface(new Surface(getSurfaceTexture()));
      }
      player.prepare();
      player.start();
      state = PlayerState.STARTED;
    } catch (IOException | RuntimeException e) {
      Log.w("AlphaMovieView", "Cannot play the movie", e);
      state = PlayerState.STOPPED;
      ended();
    }
  }

  private void ended() {
    if (onVideoEndedListener != null) {
      onVideoEndedListener.onVideoEnded();
    }
  }

  /**
   * A view that leaves the window ends its render thread and player.
   */
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    glThread.interrupt();
    if (mediaPlayer != null) {
      mediaPlayer.release();
      mediaPlayer = null;
    }
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    if (mediaPlayer != null) {
      mediaPlayer.setSurface(new Surface(surface));
    }
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    return true;
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface) {
  }
}
