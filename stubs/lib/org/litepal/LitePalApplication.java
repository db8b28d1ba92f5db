// Stand-in for LitePal's application class (org.litepal.guolindev:core, not served): hands the
// context to LitePal.
package org.litepal;

import android.app.Application;

public class LitePalApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        LitePal.initialize(this);
    }
}
