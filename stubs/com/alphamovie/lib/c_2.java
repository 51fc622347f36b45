// Stand-in for the alpha-movie view's base (not served): a TextureView with a render thread that pauses on request; members keep the names the app reads.
package com.alphamovie.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class c_2 extends TextureView {

  /** The monitor the render thread and its callers share. */
  public static final j_2 z = new j_2();

  /** The render thread, started with the view. */
  public i_2 h;

  public c_2(Context context, AttributeSet attrs) {
    super(context, attrs);
    h = new i_2();
    h.start();
  }

  public static class j_2 {
  }

  /**
   * n: pause requested; p: paused; h: exited. Every change of p or h is announced on z.
   */
  public static class i_2 extends Thread {
    public boolean n;
    public boolean h;
    public boolean p;

    public i_2() {
      super("GLThread");
      setDaemon(true);
      setName("GLThread " + getId());
    }

    @Override
    public void run() {
      synchronized (z) {
        try {
          while (true) {
            if (p != n) {
              p = n;
              z.notifyAll();
            }
            z.wait();
          }
        } catch (InterruptedException e) {
          // interrupted: the thread ends
        }
        h = true;
        z.notifyAll();
      }
    }
  }
}
