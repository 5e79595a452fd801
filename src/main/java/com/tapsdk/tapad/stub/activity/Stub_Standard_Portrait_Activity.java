package com.tapsdk.tapad.stub.activity;

/**
 * The reward video screen of ads rendered in portrait: the standard template of
 * Stub_Standard_Landscape_Activity, which picks its layout by the video's own shape, held in
 * portrait by its manifest entry.
 */
public class Stub_Standard_Portrait_Activity extends Stub_Standard_Landscape_Activity {
}
