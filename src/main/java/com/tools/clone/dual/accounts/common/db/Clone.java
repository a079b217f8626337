/*
 * Holds one clone's row: DBManager fills and reads every field, MainActivity builds unsaved
 * instances from launcher entries with only a package and a label, and ShowCloneAdapter shows them
 * through getIconDrawable. The package is fixed at construction. The other fields start at Java
 * defaults, so id and userId are 0 and both dates are null until they are set.
 */
package com.tools.clone.dual.accounts.common.db;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.tools.clone.dual.accounts.app.CloneApp;

import java.util.Date;

/**
 * One copy of a device app: the app's package, the virtual user it runs as and its shown name.
 */
public class Clone {
    /**
     * Set by the caller and never generated here; DBManager orders rows by it.
     */
    private long id;
    private String packageName;
    private int userId;
    private String name;
    /**
     * Null until set; DBManager.insertClone calls getTime on both dates, so set them before
     * storing.
     */
    private Date create_at;
    private Date update_at;
    private boolean isClone;
    private int openCount;

    public Clone(String packageName, String name) {
        this.packageName = packageName;
        this.name = name;
    }

    /**
     * The icon of the device's app of this package, or the system's default icon when it is gone.
     */
    public Drawable getIconDrawable() {
        // Looked up on every call, so the icon follows the device's app as it is now.
        PackageManager packageManager = CloneApp.getInstance().getPackageManager();
        try {
            return packageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return packageManager.getDefaultActivityIcon();
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getCreate_at() {
        return create_at;
    }

    public void setCreate_at(Date create_at) {
        this.create_at = create_at;
    }

    public Date getUpdate_at() {
        return update_at;
    }

    public void setUpdate_at(Date update_at) {
        this.update_at = update_at;
    }

    public boolean isClone() {
        return isClone;
    }

    public void setIsClone(boolean isClone) {
        this.isClone = isClone;
    }

    public int getOpenCount() {
        return openCount;
    }

    public void setOpenCount(int openCount) {
        this.openCount = openCount;
    }
}
