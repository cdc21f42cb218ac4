package com.belnevik.ttrbase;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TwitterShare
{
    /**
     * text must be non-null. Every "@#@#" becomes the store web URL. Without the Twitter app,
     * startActivity throws and the error is only logged.
     */
    public static void shareText(final String text)
    {
        // Insert the store web URL in place of the marker
        String hashText = text.replace("@#@#", TTR.getInstance().getStoreWebUrl());

        try
        {
            final Intent tweetIntent = new Intent(Intent.ACTION_SEND);
            tweetIntent.setPackage("com.twitter.android");
            tweetIntent.setType("text/*");

            tweetIntent.putExtra(Intent.EXTRA_TEXT, hashText);
            TTR.getInstance().startActivity(tweetIntent);
        }
        catch (Exception e)
        {
            Log.i("TTR", e.getLocalizedMessage());
        }
    }

    static boolean isTwitterInstalled(final Context context){
        return PackageChecker.isPackageInstalled(context, "com.twitter.android");
    }
}
