/*
 * Records which store a build targets in a static field set by the constructor and answers store
 * questions from it, including which package names are valid for that store. getStoreId and
 * getStoreName need a StoreChecks to have been constructed first, because store starts null.
 */
package com.belnevik.ttrbase;

import android.os.Build;

public class StoreChecks
{
    public enum StoreType
    {
        kNone(0),
        kGooglePlay(1),
        kSamsung(2),
        kAmazonPaid(3),
        kGooglePlayGE(4),
        kAmazonFree(5),
        kCafeBazaar(6),
        kAmazonRocky(7),
        kPure(8),
        kPhilips(9),
        kHuawei(10),
        kThumbstar(11),
        ;
        private int storeId = 0;

        private StoreType(final int storeId)
        {
            this.storeId = storeId;
        }

        public int getId()
        {
            return storeId;
        }
    }

    /**
     * Shared by all instances; each construction replaces it.
     */
    static StoreType store;
    public StoreChecks(final StoreType storeId)
    {
        store = storeId;
    }

    public static final boolean isGooglePlay()
    {
        return store == StoreType.kGooglePlay || store == StoreType.kGooglePlayGE;
    }

    public static final boolean isPackageForStore(final String str)
    {
        // Some stores accept several packages, kGooglePlay two and kGooglePlayGE three, while
        // kSamsung and kCafeBazaar accept the same one; kNone and kPhilips match none. str must
        // not be null.
        return (store == StoreType.kGooglePlay && str.contentEquals("com.belnevik.ttr")) ||
                (store == StoreType.kGooglePlayGE && str.contentEquals("com.belnevik.ttge")) ||
                (store == StoreType.kSamsung && str.contentEquals("com.belnevik.ttrs")) ||
                (store == StoreType.kAmazonPaid && str.contentEquals("com.belnevik.ttra")) ||
                (store == StoreType.kAmazonFree && str.contentEquals("com.belnevik.ttaf")) ||
                (store == StoreType.kCafeBazaar && str.contentEquals("com.belnevik.ttrs")) ||
                (store == StoreType.kAmazonRocky && str.contentEquals("com.belnevik.ttra.ppm")) ||
                (store == StoreType.kPure && str.contentEquals("com.belnevik.ttrm8")) ||
                (store == StoreType.kGooglePlayGE && str.contentEquals("com.belnevik.ttrph")) ||
                (store == StoreType.kHuawei && str.contentEquals("com.belnevik.ttrh")) ||
                (store == StoreType.kGooglePlay && str.contentEquals("com.belnevik.ttrof")) ||
                (store == StoreType.kGooglePlayGE && str.contentEquals("com.belnevik.ttrop")) ||
                (store == StoreType.kThumbstar && str.contentEquals("com.belnevik.ttrts"))
                ;

    }

    public static final boolean isCafeBazaar()
    {
        return store == StoreType.kCafeBazaar;
    }
    public static final int getStoreId()
    {
        return store.getId();
    }

    public static final String getStoreName()
    {
        // Returns the enum constant's name, for example "kGooglePlay", not its numeric id.
        return store.toString();
    }

    public static boolean isAmazonDevice()
    {
        boolean amazon = false;
        try
        {
            // Exact, case-sensitive match on the manufacturer string; if reading it fails, the
            // result stays false.
            amazon = Build.MANUFACTURER.contentEquals("Amazon");
        }
        catch (Exception e)
        {
            // ignore
        }
        return amazon;
    }

}
