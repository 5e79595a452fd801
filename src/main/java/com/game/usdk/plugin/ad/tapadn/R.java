package com.game.usdk.plugin.ad.tapadn;

/**
 * a wrapper
 */
public final class R {
    public static final class anim extends com.galrotor.cc.sgdbz_ta.R.anim {
    }
    public static final class animator extends com.galrotor.cc.sgdbz_ta.R.animator {
    }
    public static final class array extends com.galrotor.cc.sgdbz_ta.R.array {
    }
    public static final class attr extends com.galrotor.cc.sgdbz_ta.R.attr {
    }
    public static final class bool extends com.galrotor.cc.sgdbz_ta.R.bool {
    }
    public static final class color extends com.galrotor.cc.sgdbz_ta.R.color {
    }
    public static final class dimen extends com.galrotor.cc.sgdbz_ta.R.dimen {
    }
    public static final class drawable extends com.galrotor.cc.sgdbz_ta.R.drawable {
    }
    public static final class id extends com.galrotor.cc.sgdbz_ta.R.id {
    }
    public static final class integer extends com.galrotor.cc.sgdbz_ta.R.integer {
    }
    public static final class layout extends com.galrotor.cc.sgdbz_ta.R.layout {
    }
    public static final class mipmap extends com.galrotor.cc.sgdbz_ta.R.mipmap {
    }
    public static final class raw extends com.galrotor.cc.sgdbz_ta.R.raw {
    }
    public static final class string extends com.galrotor.cc.sgdbz_ta.R.string {
    }
    public static final class style extends com.galrotor.cc.sgdbz_ta.R.style {
    }
    public static final class styleable extends com.galrotor.cc.sgdbz_ta.R.styleable {
    }
    public static final class xml extends com.galrotor.cc.sgdbz_ta.R.xml {
    }
}
