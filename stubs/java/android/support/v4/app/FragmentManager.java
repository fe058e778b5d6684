// Stand-in for the support library class of this name: Glide 3.7.0 names it; this app never uses it.
package android.support.v4.app;

public class FragmentManager {
}
