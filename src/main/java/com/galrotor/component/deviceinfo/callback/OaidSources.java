/*
 * Defines the three identifier type constants and gives each instance one fetcher per type, all
 * sharing a single static OaidManager2.
 */
package com.galrotor.component.deviceinfo.callback;

/**
 * OAID提供集合
 */
public class OaidSources {
    public static final OaidManager2 sharedManager = new OaidManager2();
    public final OaidFetcher oaidFetcher = new OaidFetcher(sharedManager, OAID);
    public final OaidFetcher vaidFetcher = new OaidFetcher(sharedManager, VAID);
    public final OaidFetcher aaidFetcher = new OaidFetcher(sharedManager, AAID);

    public static final int OAID = 1;
    public static final int VAID = 2;
    public static final int AAID = 3;

}
