// Small working replacement of the afinal library: FinalActivity is a plain Activity base class.
package net.tsz.afinal;

import android.app.Activity;

public class FinalActivity extends Activity {
}
