/*
 * Checks the static answers of StoreChecks for each store type. Constructing StoreChecks switches
 * the type they read, so restore() puts kGooglePlayGE back after every test.
 */
package com.belnevik.ttrbase;

import static com.belnevik.ttrbase.StoreChecks.*;
import static com.belnevik.ttrbase.StoreChecks.StoreType.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class StoreChecksTest {
	@After
	public void restore() {
		new StoreChecks(kGooglePlayGE);
	}

	@Test
	public void storeChecks() {
		for (StoreType t : new StoreType[] {kGooglePlay, kGooglePlayGE}) {
			new StoreChecks(t);
			assertTrue(isGooglePlay());
			assertTrue(isPackageForStore(t == kGooglePlay ? "com.belnevik.ttrof" : "com.belnevik.ttrop"));
		}
		assertFalse(isPackageForStore("com.belnevik.ttr"));
		for (StoreType t : new StoreType[] {kSamsung, kCafeBazaar}) {
			new StoreChecks(t);
			assertTrue(isPackageForStore("com.belnevik.ttrs"));
			assertFalse(isGooglePlay());
		}
		// The last type set, kCafeBazaar, has id 6.
		assertEquals(6, getStoreId());
		assertEquals("kCafeBazaar", getStoreName());
		for (StoreType t : new StoreType[] {kNone, kPhilips}) {
			new StoreChecks(t);
			assertFalse(isPackageForStore("com.belnevik.ttge") || isPackageForStore("com.belnevik.ttrs"));
		}
		// The manufacturer match is case-sensitive, so the lower-case name fails.
		ShadowBuild.setManufacturer("Amazon");
		assertTrue(isAmazonDevice());
		ShadowBuild.setManufacturer("amazon");
		assertFalse(isAmazonDevice());
	}
}
