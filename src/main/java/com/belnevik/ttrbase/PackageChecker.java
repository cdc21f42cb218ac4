/*
 * Checks whether a package name appears among the installed packages, by exact match.
 */
package com.belnevik.ttrbase;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class PackageChecker
{
    static boolean isPackageInstalled(final Context context, final String packagename)
    {
        final PackageManager pm = context.getPackageManager();
        // Scans the whole list on each call; packagename must not be null, or contentEquals
        // throws.
        final List<PackageInfo> appsList = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);
        for (final PackageInfo item : appsList)
        {
            if (packagename.contentEquals(item.packageName))
                return true;
        }
        return false;
    }
}
