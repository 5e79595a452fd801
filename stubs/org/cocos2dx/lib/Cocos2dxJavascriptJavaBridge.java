package org.cocos2dx.lib;

/**
 * Plain stand-in for the Cocos2d-x engine's Java-to-script bridge: there is no script engine, so
 * each text handed to the script is printed as "JS: <text>".
 */
public class Cocos2dxJavascriptJavaBridge {

    public static int evalString(String value) {
        System.out.println("JS: " + value);
        return 1;
    }
}
