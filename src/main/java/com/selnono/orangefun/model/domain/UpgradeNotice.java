/*
 * Pairs a showTime value with a version number, both longs.
 */
package com.selnono.orangefun.model.domain;

public class UpgradeNotice {
    public long showTime;
    public long version;
}
