package com.tapsdk.tapad.stub.activity;

/**
 * The full-screen interstitial of Stub_Portrait_Activity, held in landscape by its manifest
 * entry.
 */
public class Stub_Landscape_Activity extends Stub_Portrait_Activity {
}
