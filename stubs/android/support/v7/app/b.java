// Stand-in for the support library's activity, kept under its shrunk name b, the base class of
// the app's three activities. No registry serves it; the platform's Activity does all the work.
package android.support.v7.app;

import android.app.Activity;

public class b extends Activity
{
}
