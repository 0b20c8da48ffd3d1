/*
 * Checks UnZipActivity's launch: it unpacks the bundled game data into hfsg and opens
 * HongFenSanGuo, and getSDPath picks the folder that is used.
 */
package com.org.HFSG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnZipActivityTest {
	@Before
	public void freshLaunch() {
		// The launcher's state is static, so each test resets it. Removed storage makes getSDPath
		// fall back to the app's files folder.
		UnZipActivity.GAME_LOADING = 0;
		UnZipActivity.index = 1;
		UnZipActivity.specialPath = "";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
	}

	@Test
	public void launchUnpacksTheGameDataAndOpensTheGameScreen() throws Exception {
		UnZipActivity launcher = Robolectric.buildActivity(UnZipActivity.class).setup().get();
		// The launcher finishes once unpacking is done, so the main loop runs until then.
		assertTrue(Host.idleUntil(launcher::isFinishing));

		File game = new File(launcher.getFilesDir(), "hfsg");
		assertTrue(new File(game, "data").isDirectory());
		assertEquals("hfsg game data\n", new String(Files.readAllBytes(new File(game, "data/config.txt").toPath()), "UTF-8"));
		// The unpacked archive is deleted, and progress ends at 100.
		assertFalse(new File(game, "assets1.zip").exists());
		assertEquals(100, UnZipActivity.progress.getProgress());
		assertEquals(HongFenSanGuo.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

		File zip = new File(game, "assets2.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// An entry whose path climbs out of the target folder makes UnZipFolder throw
			// IOException, and no file is written outside that folder.
			out.putNextEntry(new ZipEntry("../outside.txt"));
			out.write(1);
		}
		assertThrows(IOException.class, () -> UnZipActivity.UnZipFolder(zip.getPath(), game.getPath() + "/"));
		assertFalse(new File(launcher.getFilesDir(), "outside.txt").exists());
	}

	@Test
	public void sdPathIsTheSpecialPathThenMountedStorageThenTheFilesFolder() {
		UnZipActivity launcher = Robolectric.buildActivity(UnZipActivity.class).setup().get();
		assertTrue(Host.idleUntil(launcher::isFinishing));
		// The order of choice is a non-empty specialPath first, then external storage when it is
		// mounted, then the files folder.
		assertEquals(RuntimeEnvironment.getApplication().getFilesDir().getPath(), UnZipActivity.getSDPath());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(Environment.getExternalStorageDirectory().getPath(), UnZipActivity.getSDPath());

		UnZipActivity.specialPath = "/special";
		assertEquals("/special", UnZipActivity.getSDPath());
	}
}
