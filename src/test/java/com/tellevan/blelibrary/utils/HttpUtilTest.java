/*
 * Checks that HttpUtil.check returns null for a freshly built DeviceInfo with a null second
 * argument.
 */
package com.tellevan.blelibrary.utils;

import static org.junit.Assert.assertNull;

import com.tellevan.blelibrary.model.DeviceInfo;

import org.junit.Test;

public class HttpUtilTest {

    @Test
    public void checkSendsNothingWhileTheHardwareVersionIsUnknown() {
        assertNull(HttpUtil.getInstance().check(new DeviceInfo(), null));
    }
}
