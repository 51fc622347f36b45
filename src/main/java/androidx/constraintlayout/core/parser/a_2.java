package androidx.constraintlayout.core.parser;

import com.alphamovie.lib.AlphaMovieView;

/**
 * The About logo's end-of-movie action: the logo stays on its last frame, so nothing follows.
 */
public final class a_2 implements AlphaMovieView.OnVideoEndedListener {

  @Override
  public final void onVideoEnded() {
  }
}
