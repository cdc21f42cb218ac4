/*
 * Forwards activity lifecycle, purchase and activity-result calls to a GameSettings object
 * obtained from TTR at construction, doing nothing when that object is null, and opens the game's
 * store page for reviews.
 */
package com.belnevik.ttrbase;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ActivityDelegate
{
    public ActivityDelegate(final Context context)
    {
        log("Create");

        // The context argument is not used; the delegate may be null, which each forwarding method
        // below checks before calling it.
        delegate = TTR.getInstance().createGameSettings();
    }

    public void onResume()
    {
        log("resume");
        if (delegate != null)
            delegate.onResume();
    }

    public void onPurchased(int itemId)
    {
        // With no delegate, the purchase is reported at once to native code with -2 in place of an
        // item id.
        if (delegate != null)
            delegate.purchase(itemId);
        else
            TTR.getInstance().getJni().Purchased(-2);
    }

    void log(String msg)
    {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        boolean ok = false;
        // Request codes 10001-10005 belong to the delegate
        if (requestCode >= 10001 && requestCode <= 10005)
        {
            // Codes in this range return true even when the delegate is null, so the caller sees
            // them as handled; other codes return false and are not passed on.
            ok = true;
            if (delegate != null)
                delegate.onActivityResult(requestCode, resultCode, data);
        }
        return ok;
    }

    public void onDestroy()
    {
        log("destroy");
        if (delegate != null)
            delegate.onDestroy();
    }

    public  boolean isActive()
    {
        return delegate != null && delegate.isActive();
    }

    GameSettings delegate;

    public void onPause() {
        if (delegate != null)
            delegate.onPause();
    }

    public void onStart() {
        if (delegate != null)
            delegate.onStart();
    }

    /**
     * Opens the game's store page, where the player can leave a review.
     */
    public void requestReview() {
        try {
            TTR.getInstance().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TTR.getInstance().getStoreUrl())));
        }
        catch (Exception e) {
            // Any failure, such as no activity able to view the store URL, is only logged.
            log("no store for review - " + e.getLocalizedMessage());
        }
    }
}
