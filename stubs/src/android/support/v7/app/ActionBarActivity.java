// Stand-in for the support library v7 ActionBarActivity (appcompat, served only as an archive a
// plain Maven build can't use): a FragmentActivity whose support action bar hands on to the
// platform action bar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {
    private ActionBar supportActionBar;

    public ActionBar getSupportActionBar() {
        if (supportActionBar == null) supportActionBar = new ActionBar(this);
        return supportActionBar;
    }
}
