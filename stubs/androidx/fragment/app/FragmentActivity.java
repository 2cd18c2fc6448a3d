// Stand-in for androidx.fragment's FragmentActivity (androidx is not served by the registries here).
package androidx.fragment.app;

import android.app.Activity;

/**
 * A plain Activity under the androidx name.
 */
public class FragmentActivity extends Activity {
}
