// Stand-in for the alpha-movie view's base (not served): a TextureView with a render thread that pauses on request; it holds only the members the app uses.
package com.alphamovie.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class GLTextureView extends TextureView {

  /** The monitor the render thread and its callers share. */
  public static final GLThreadManager glThreadManager = new GLThreadManager();

  /** The render thread, started with the view. */
  public GLThread glThread;

  public GLTextureView(Context context, AttributeSet attrs) {
    super(context, attrs);
    glThread = new GLThread();
    glThread.start();
  }

  public static class GLThreadManager {
  }

  /**
   * Every change of paused or exited is announced on glThreadManager.
   */
  public static class GLThread extends Thread {
    public boolean requestPaused;
    public boolean exited;
    public boolean paused;

    public GLThread() {
      super("GLThread");
      setDaemon(true);
      setName("GLThread " + getId());
    }

    @Override
    public void run() {
      synchronized (glThreadManager) {
        try {
          while (true) {
            if (paused != requestPaused) {
              paused = requestPaused;
              glThreadManager.notifyAll();
            }
            glThreadManager.wait();
          }
        } catch (InterruptedException e) {
          // interrupted: the thread ends
        }
        exited = true;
        glThreadManager.notifyAll();
      }
    }
  }
}
