/*
 * Checks that the download alarm starts TTRDownloaderService and that the service stops itself
 * once started. It also checks that the expansion manager names the main file by version and
 * package inside the OBB folder.
 */
package com.belnevik.expansion;

import static com.belnevik.expansion.ExpansionFiles.ExpansionType.kMain;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.belnevik.ttge.TTRAndroidTV;
import com.belnevik.ttrbase.TTR;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadAlarmTest {
	// The alarm starts the downloader service; refused its licence, the service stops itself
	@Test
	public void alarmStartsServiceThatStops() {
		// Creating the activity sets TTR.getInstance(), which the service needs for its public
		// key.
		Robolectric.buildActivity(TTRAndroidTV.class).setup();
		Application app = RuntimeEnvironment.getApplication();
		new TTRAlarmReceiver().onReceive(app, new Intent());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(TTRDownloaderService.class.getName(), started.getComponent().getClassName());
		TTRDownloaderService service = Robolectric.buildService(TTRDownloaderService.class, started)
				.create().startCommand(0, 1).get();
		assertTrue(shadowOf(service).isStoppedBySelf());
		// Version 11 comes from the expansion list supplied by the activity under test.
		assertEquals(new File(app.getObbDir(), "main.11.com.belnevik.ttge.obb").getPath(),
				TTR.getInstance().getExpansionManager().getObbPath(kMain, "com.belnevik.ttge"));
	}
}
