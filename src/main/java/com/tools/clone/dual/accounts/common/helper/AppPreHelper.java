/*
 * Static getters and setters for app settings kept in the "PREFERENCES_DB" preference store, each
 * under a fixed key. Setters and getters pair up by key. Sets and maps are stored as plain objects
 * and cast back without a check on read, so each writer must store the type its getter expects.
 * The hot-app set is the only value seeded with defaults: the first read that finds it empty fills
 * it and writes it back.
 */
package com.tools.clone.dual.accounts.common.helper;

import com.core.lib.helper.Helper;
import com.core.lib.helper.PreferencesHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AppPreHelper {

    @SuppressWarnings("unchecked")
    public static HashSet<String> getHotApps() {
        // The unchecked cast assumes whatever sits under "HOT_APP" is a HashSet<String>; any other
        // stored type throws ClassCastException here.
        HashSet<String> packages = (HashSet<String>) PreferencesHelper.getInstance("PREFERENCES_DB").getObject("HOT_APP");
        if (Helper.isEmpty(packages)) {
            // An anonymous HashSet subclass with an instance initializer; this subclass object is
            // what gets stored.
            packages = new HashSet<String>() {
                {
                    add("com.whatsapp");
                    add("com.facebook.katana");
                    add("com.twitter.android");
                    add("com.instagram.android");
                    add("cn.soulapp.android");
                    add("com.facebook.lite");
                    add("com.tumblr");
                    add("com.pinterest");
                    add("com.zhiliaoapp.musically");
                    add("com.snapchat.android");
                    add("com.badoo.mobile");
                    add("net.lovoo.android");
                    add("com.facebook.orca");
                    add("jp.naver.line.android");
                    add("com.kakao.talk");
                    add("org.telegram.messenger");
                    add("com.tencent.mm");
                    add("com.viber.voip");
                    add("com.discord");
                }
            };
            // Writing the defaults back matters because removeHotApp only edits a set that is
            // already stored; without it, a removal before any getHotApps call would do nothing.
            PreferencesHelper.getInstance("PREFERENCES_DB").putObject("HOT_APP", packages);
        }
        return packages;
    }

    public static void setLastRequestConfigTime(long time) {
        PreferencesHelper.getInstance("PREFERENCES_DB").putLong("LAST_REQUEST_CONFIG_TIME", time);
    }

    @SuppressWarnings("unchecked")
    public static void removeHotApp(String packageName) {
        HashSet<String> packages = (HashSet<String>) PreferencesHelper.getInstance("PREFERENCES_DB").getObject("HOT_APP");
        // With nothing stored this is a no-op; removing a name that is not in the set still
        // rewrites the unchanged set.
        if (Helper.isNotEmpty(packages)) {
            // Removing the last name leaves an empty set, which the next getHotApps refills with
            // the full defaults if Helper.isEmpty reports it empty.
            packages.remove(packageName);
            PreferencesHelper.getInstance("PREFERENCES_DB").putObject("HOT_APP", packages);
        }
    }

    public static void setAddQuick(Map<String, Boolean> map) {
        PreferencesHelper.getInstance("PREFERENCES_DB").putObject("ADD_QUICK", map);
    }

    public static void setShowCountry(Set<String> countries) {
        PreferencesHelper.getInstance("PREFERENCES_DB").putObject("SHOW_COUNTRY", countries);
    }

    public static void setHideAppIcon(boolean isHide) {
        PreferencesHelper.getInstance("PREFERENCES_DB").putBoolean("HIDE_APP_ICON", isHide);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Boolean> getAddQuick() {
        Object obj = PreferencesHelper.getInstance("PREFERENCES_DB").getObject("ADD_QUICK");
        // The fresh map is not stored, so entries a caller adds to it are lost unless passed to
        // setAddQuick.
        if (Helper.isEmpty(obj)) {
            return new HashMap<>();
        }
        return (Map<String, Boolean>) obj;
    }

    public static void setHasCreateShortcut(boolean isCreate) {
        PreferencesHelper.getInstance("PREFERENCES_DB").putBoolean("HAS_CREATE_SHORTCUT", isCreate);
    }

    /**
     * Read-once flag: the first call ever returns true (the default), then stores false, so every
     * later call returns false.
     */
    public static boolean takeHideAddQuick() {
        boolean result = PreferencesHelper.getInstance("PREFERENCES_DB").getBoolean("HIDE_ADD_QUICK", true);
        PreferencesHelper.getInstance("PREFERENCES_DB").putBoolean("HIDE_ADD_QUICK", false);
        return result;
    }

    public static boolean isHideAppIcon() {
        // Defaults to false until setHideAppIcon(true) has been written.
        return PreferencesHelper.getInstance("PREFERENCES_DB").getBoolean("HIDE_APP_ICON", false);
    }

    @SuppressWarnings("unchecked")
    public static Set<String> getShowCountry() {
        // Unlike getAddQuick there is no empty fallback, so callers get getObject's raw result for
        // a key never set.
        return (Set<String>) PreferencesHelper.getInstance("PREFERENCES_DB").getObject("SHOW_COUNTRY");
    }

    public static boolean hasCreateShortcut() {
        // PermissionUtils.checkShortcutPermission returns early when this is true;
        // showTipAfterDelay can reset it to false.
        return PreferencesHelper.getInstance("PREFERENCES_DB").getBoolean("HAS_CREATE_SHORTCUT", false);
    }

}
