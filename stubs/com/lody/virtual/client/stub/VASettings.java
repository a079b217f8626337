/* Stand-in for the virtual-space engine com.lody.virtual (not rebuilt): it runs no app inside this one and keeps its state in memory. */
package com.lody.virtual.client.stub;

public class VASettings {
    public static boolean ENABLE_IO_REDIRECT;
    public static boolean ENABLE_INNER_SHORTCUT;
}
