/*
 * Holds device-level settings in static fields backed by SharedPreferences: the gamepad
 * configuration, the graphics setting and benchmark result, the device model and an id checksum.
 * readDeviceModel must run before init, which loads the stored values and, when no benchmark
 * result is stored, gives a fixed list of models a passing result. Setters write the preference
 * first and then update the cached field, and getters only read the fields. Gamepad ids and
 * immersive-mode support are kept in memory only.
 */
package com.belnevik.ttrbase;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.zip.CRC32;

public class DeviceSettings{

    // In-memory cache of the state of preferences that don't require the profile
    // to be loaded and set
    //
    private static SharedPreferences prefs = null;
    /**
     * Set by readDeviceModel; init calls contentEquals on it, so it must be set before init runs.
     */
    private static String deviceModel;          // device model name

    public static boolean cached = false;
    /**
     * Holds -1 when no "gs" preference is stored, as loaded by init.
     */
    public static int gfxSetting;

    public static String tag;
    public static boolean debugEnabled;
    public static int gfxPerformance;
    public static int gamepadConfig;
    /**
     * Set per player by setGamepadId; only player indices 0, 1 and 2 are stored.
     */
    private static String gamepadIdA, gamepadIdB, gamepadIdC;
    private static String androidId;
    /**
     * CRC32 of the id, or 0 when the id is null; the value fits in the low 32 bits of the long.
     */
    private static long androidIdChecksum;
    public static boolean immersiveAllowed = false;

    /**
     * Returns initialValue when the key is absent or reading throws, for example when prefs is
     * null or the stored value is not an int.
     */
    private static int readIntPref(final String key, final int initialValue)
    {
        int result = initialValue;
        try
        {
            if (prefs.contains(key))
            {
                result = prefs.getInt(key, result);
                log("(a) - " + result);
            }
        }
        catch(Exception e)
        {
            // ignore
        }
        return result;
    }

    // Accessors reading from the cached values
    public static String getAndroidId(){ return androidId; }
    public static void setGamepadConfig(int padConfig)
    {
        log("set gamepad config to " + padConfig);
        try
        {
            // Only the "cc" preference is written; gamepadConfig is not updated, so
            // getGamepadConfig returns the old value until init reads it again.
            putIntPref(prefs, "cc", padConfig);
        }
        catch (Exception e)
        {
            // ignore
        }
    }

    /**
     * Players other than 0 to 2 change nothing. With bCreateHelper true, createHelper runs only
     * once all three ids are non-null, and runs again on each later call with the flag set.
     */
    public static void setGamepadId(int player, String id, boolean bCreateHelper){
        if (player == 0){
            gamepadIdA = id;
        }else if (player == 1){
            gamepadIdB = id;
        }else if (player == 2){
            gamepadIdC = id;
        }
        if (bCreateHelper){
            if (gamepadIdA != null && gamepadIdB != null && gamepadIdC != null){
                TTR.getInstance().createHelper();
            }
        }
    }

    /**
     * Persists before caching, so if the write throws the cached value stays unchanged. The
     * tracking event fires only when bSkipTracking is false; value maps 0 to Reset, 1 to Fail, 2
     * to Pass, anything else to Unknown.
     */
    public static void setGfxPerformance(int value, boolean bSkipTracking)
    {
        log("set gfx performance to " + value);
        try
        {
            putIntPref(prefs, "gp", value);
            gfxPerformance = value;
            if (!bSkipTracking)
            {
                String state = "Unknown";
                switch(value)
                {
                    case 0:
                        state = "Reset";
                        break;

                    case 1:
                        state = "Fail";
                        break;

                    case 2:
                        state = "Pass";
                        break;
                }

                // key1^key2
                String keyForTracking1 = "GfxBench|";
                keyForTracking1 += state;
                String keyForTracking2 = "^";
                // The chained += first makes keyForTracking2 "^" plus the model and then appends
                // it, so value 2 on model "Nexus 6" gives "GfxBench|Pass^Nexus 6".
                keyForTracking1 += keyForTracking2 += deviceModel;
                TTR.getInstance().trackEvent(keyForTracking1);
            }

        }
        catch (Exception e)
        {
            // ignore
        }
    }
    public static void readDeviceModel(Context context)
    {
        try
        {
            // android.os.SystemProperties is not in the public SDK, so it is reached by
            // reflection; invoke passes the class as receiver, which a static method ignores.
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getMethod("get", String.class);
            deviceModel = (String) method.invoke(cls, "ro.product.model");
        }
        catch (Exception e)
        {
            // system properties not readable
            deviceModel = "unknown";
        }
        log("model is '" + deviceModel + "'");
    }

    public static void init(SharedPreferences prefs)
    {
        log("initNonPlayerStatePreferences");
        // Kept for the setters; with a null prefs every read below falls back to its default and
        // every write does nothing.
        DeviceSettings.prefs = prefs;
        try
        {
            // When "cc" is absent, gamepadConfig keeps its current value, which is 0 on first
            // load.
            if (prefs.contains("cc"))
            {
                gamepadConfig = prefs.getInt("cc", 0);
                log("(a) m_gamepadConfig - " + gamepadConfig);
            }
        }
        catch(Exception e)
        {
            // ignore
        }
        log("(b) m_gamepadConfig - " + gamepadConfig);

        gfxPerformance = readIntPref("gp", 0);
        log("(b) gfxp - " + gfxPerformance);

        // Here -1 means no stored setting, unlike gfxPerformance, whose default 0 is the Reset
        // value.
        gfxSetting = readIntPref("gs", -1);
        log("(b) gfxs - " + gfxSetting);

        // A stored result other than 0 is never overridden. Listed models get setting 2 and a Pass
        // result, with bSkipTracking true so no tracking event is sent.
        if (gfxPerformance == 0)
        {
            boolean newResult = false;
            // Matches are exact and case-sensitive; any other model keeps the values just read.
            if (deviceModel.contentEquals("Nexus 6") ||
                    deviceModel.contentEquals("Nexus Player") ||
                    deviceModel.contentEquals("K011") ||
                    deviceModel.contentEquals("SM-N900") ||
                    deviceModel.contentEquals("GT-I9500") ||
                    deviceModel.contentEquals("GT-N7100") ||
                    deviceModel.contentEquals("ASUS_T00F") ||
                    deviceModel.contentEquals("SCH-I605") ||
                    deviceModel.contentEquals("Venue 8 3830") ||
                    deviceModel.contentEquals("ZP780") ||
                    deviceModel.contentEquals("V812 Core4") ||
                    deviceModel.contentEquals("SHV-E250L") ||
                    deviceModel.contentEquals("Xperia C Z3") ||
                    deviceModel.contentEquals("K00E") ||
                    deviceModel.contentEquals("M355") ||
                    deviceModel.contentEquals("M353") ||
                    deviceModel.contentEquals("A1-830")
                    )
            {
                newResult = true;
            }
            if (newResult)
            {
                // Both values are written to preferences, so on later starts gfxPerformance reads
                // back as 2 and this block is skipped.
                setGfxSetting(2);
                setGfxPerformance(2, true);
                log("Alex fixed it for you");
            }
        }
    }
    public static void putIntPref(SharedPreferences prefs, String key, int value)
    {
        // A null prefs or a failing edit leaves the store unchanged without any report; apply
        // writes to disk asynchronously.
        if (prefs != null)
        {
            {
                try
                {
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putInt(key, value);
                    ed.apply();
                }
                catch (Exception e)
                {
                    // ignore
                }
            }
        }
    }

    public static void putBooleanPref(SharedPreferences prefs, String key, boolean value)
    {
        // Behaves like putIntPref, but stores a boolean.
        if (prefs != null)
        {
            {
                try
                {
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putBoolean(key, value);
                    ed.apply();
                }
                catch (Exception e)
                {
                    // ignore
                }
            }
        }
    }
    static void log(String msg)
    {
    }

    public static long getAndroidIdChecksum() {
        return androidIdChecksum;
    }

    public static void setGfxSetting(int setting) {
        log("set gfx setting to " + setting);
        try {
            putIntPref(prefs, "gs", setting);
            gfxSetting = setting;
        } catch (final Exception e) {}
    }

    public static void setAndroidId(String id)
    {
        // save the android id
        androidId = id;
        if (id == null)
            androidIdChecksum = 0;
        else {
            final CRC32 crc32 = new CRC32();
            // getBytes uses the platform default charset, so for non-ASCII ids the checksum
            // depends on that charset.
            crc32.update(id.getBytes());
            androidIdChecksum = crc32.getValue();
            log("Android id '" + id + "', " + androidIdChecksum);
        }
    }

    public static int getGamepadConfig() {
        log("(c) m_gamepadConfig - " + gamepadConfig);
        return gamepadConfig;
    }

    public static int getGfxPerformance() {
        log("(c) m_gfxp - " + gfxPerformance);
        return gfxPerformance;
    }

    public static int getGfxSetting() {
        log("(c) m_gfxs - " + gfxSetting);
        return gfxSetting;
    }

    public static void checkImmersiveSupport() {
        immersiveAllowed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;    // api 19
        log("immersive allowed - " + immersiveAllowed);

        if (immersiveAllowed) {
            log("yes, immersive allowed");
            // Without the touchscreen feature, immersive mode is refused even on API 19 or later.
            if (!TTR.getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)) {
                log("no, immersive not allowed");
                immersiveAllowed = false;
            }else{
                log("yes, immersive IS allowed");
            }
        }
    }
}
