// Stand-in for the support library's AppCompatActivity under its short name in a shrunk build.
package android.support.v7.app;

public class c extends AppCompatActivity {

    public ActionBar g() {
        return getSupportActionBar();
    }
}
