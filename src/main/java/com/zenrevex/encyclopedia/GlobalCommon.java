package com.zenrevex.encyclopedia;

//Defines the global variables - Only constants...
public class GlobalCommon {

    /**
     * Key strings; whatever is stored under one must be read back with the same value.
     */
    public static final String LOOKUPTERM = "LOOKUPTERM";//The latest lookup term / entry
    public static final String ORIENTATION = "ORIENTATION";//Orientation mode (Portrait / Landscape)
    public static final String ACTION_EXIT = "EXIT";//Exit the app

}
