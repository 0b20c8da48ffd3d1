package com.org.HFSG;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elravik.framework.java.AnySDKIAP;
import com.elravik.framework.java.ElraVik;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: plays the host's part for the launcher. It launches UnZipActivity, lets it
 * unpack and open the game screen, creates HongFenSanGuo with that intent and lets the SDK's init
 * finish. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		System.out.println("== launching UnZipActivity");
		UnZipActivity launcher = Robolectric.buildActivity(UnZipActivity.class).setup().get();
		Host.idleUntil(launcher::isFinishing);
		System.out.println("== progress " + UnZipActivity.progress.getProgress() + "%, unpacked:");
		list(new File(UnZipActivity.getSDPath() + "/hfsg/"), "   ");
		Intent game = shadowOf(launcher).getNextStartedActivity();
		System.out.println("== launcher finished, started " + game.getComponent().getClassName());
		Robolectric.buildActivity(HongFenSanGuo.class, game).setup();
		Host.idle();
		System.out.println("== game screen up; SDK channel " + ElraVik.getInstance().getChannelId()
				+ ", payment plugins " + AnySDKIAP.getInstance().getPluginId());
	}

	private static void list(File dir, String indent) {
		for (File f : dir.listFiles()) {
			System.out.println(indent + f.getName() + (f.isDirectory() ? "/" : " (" + f.length() + " bytes)"));
			if (f.isDirectory()) list(f, indent + "   ");
		}
	}
}
