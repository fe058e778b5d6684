// Stand-in for the support library's AppCompatActivity: a plain Activity that hands the action bar
// calls on to the framework's own.
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public ActionBar getSupportActionBar() {
        return new ActionBar(getActionBar());
    }

    /** The toolbar becomes the window's action bar, so the options menu shows on it. */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
