/*
 * Serializable firmware-update metadata: version bounds, new version, descriptions in two
 * languages, timeout and a list of HttpProfileResponse downloads.
 */
package com.tellevan.blelibrary.model;

import java.io.Serializable;
import java.util.ArrayList;

public class HttpResponse implements Serializable {
    public boolean isGlobal;
    public boolean slience;
    public int old_min_version;
    public int old_max_version;
    public int newVersion;
    public String descriptionZhs;
    public String descriptionEn;
    public String allow;
    public int timeout;
    public ArrayList<HttpProfileResponse> profiles;
}
