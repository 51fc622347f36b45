// Stand-in for the install client's application base class (not served): a plain Application.
package base;

import android.app.Application;

public class BaseApplication extends Application {
}
