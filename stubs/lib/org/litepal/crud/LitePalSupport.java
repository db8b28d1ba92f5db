// Stand-in for LitePal's model base class (org.litepal.guolindev:core, not served).
package org.litepal.crud;

import org.litepal.LitePal;

public class LitePalSupport {
    /** The row's id; 0 until the row is saved or read. */
    public transient long baseObjId;

    public boolean save() {
        return LitePal.save(this);
    }
}
