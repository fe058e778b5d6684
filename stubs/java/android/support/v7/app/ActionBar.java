// Stand-in for the support library's ActionBar under the short method names of a shrunk build;
// hands on to the framework's action bar.
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** Shows or hides the home icon. */
    public void a(boolean show) {
        bar.setDisplayShowHomeEnabled(show);
    }

    /** Sets the home icon. */
    public void a(int resId) {
        bar.setIcon(resId);
    }

    public void a(CharSequence title) {
        bar.setTitle(title);
    }
}
