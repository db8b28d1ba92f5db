/*
 * Serializable record of one downloadable firmware profile: profile number, size, md5 and url.
 */
package com.tellevan.blelibrary.model;

import java.io.Serializable;

public class HttpProfileResponse implements Serializable {
    public int profile;
    public int size;
    public String md5;
    public String url;
}
