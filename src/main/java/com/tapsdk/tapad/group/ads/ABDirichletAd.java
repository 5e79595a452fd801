package com.tapsdk.tapad.group.ads;

/**
 * Base of the public ads the app gets: each wraps the winning network's inner ad.
 */
public abstract class ABDirichletAd<I extends DirichletAd<I, O>, O> {

    protected final I innerAd;

    public ABDirichletAd(I innerAd) {
        this.innerAd = innerAd;
    }

    public I getInnerAd() {
        return innerAd;
    }
}
