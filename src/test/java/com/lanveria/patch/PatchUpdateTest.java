/*
 * Checks the patch-update jobs, which share the patchUpdate dictionary: paths that PatchUpdateDir
 * puts there, such as patchPath and newApkPath, are where MergeNewApk reads and writes. So the
 * merge test runs PatchUpdateDir first. VerifyMD5 and PatchApkInstall get newApkPath set by hand.
 */
package com.lanveria.patch;

import static com.lanveria.GameHost.dict;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.lanveria.GameHost;
import com.lanveria.made.AppActivity;
import com.lanveria.made.LuaEvent;

import io.sigpipe.jbsdiff.Diff;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Random;

/** Issue 7: PatchUpdateDir, MergeNewApk, VerifyMD5 and PatchApkInstall through the patchUpdate dictionary. */
@RunWith(RobolectricTestRunner.class)
public class PatchUpdateTest {
	private Map<String, Object> d;

	@Before
	public void setUp() {
		GameHost.launch();
		// d is the same map the jobs read and write, so values put here are their inputs.
		d = dict("patchUpdate");
	}

	@Test
	public void patchUpdateDirCreatesTheFolder() {
		LuaEvent.PatchUpdateDir();
		File dir = new File((String) d.get("patchDir"));
		assertTrue(dir.isDirectory());
		assertEquals(1, d.get("createDirResult"));
		assertTrue(((String) d.get("newApkPath")).startsWith(dir.getPath()));
	}

	@Test
	public void mergeNewApkBuildsTheNewBytesOrFails() throws Exception {
		byte[] old = new byte[20000];
		new Random(1).nextBytes(old);
		byte[] neu = old.clone();
		// XOR with 0x5a changes every 997th byte from 100 on, 20 bytes in all, so the patch is
		// small but not empty.
		for (int i = 100; i < 20000; i += 997) {
			neu[i] ^= 0x5a;
		}
		File installed = File.createTempFile("installed", ".apk");
		Files.write(installed.toPath(), old);
		// Points the installed APK's path at the temp file, so the merge uses old as its base.
		AppActivity.mActivity.getApplicationInfo().sourceDir = installed.getPath();
		LuaEvent.PatchUpdateDir();
		ByteArrayOutputStream patch = new ByteArrayOutputStream();
		Diff.diff(old, neu, patch);
		File patchFile = new File((String) d.get("patchPath"));
		File newApk = new File((String) d.get("newApkPath"));

		Files.write(patchFile.toPath(), patch.toByteArray());
		LuaEvent.MergeNewApk();
		assertEquals(1, d.get("mergeResult"));
		assertArrayEquals(neu, Files.readAllBytes(newApk.toPath()));

		// A file that is not a bsdiff patch must report 0 and leave no new APK, not even the one
		// the earlier successful merge wrote.
		Files.write(patchFile.toPath(), "not a bsdiff patch".getBytes());
		LuaEvent.MergeNewApk();
		assertEquals(0, d.get("mergeResult"));
		assertFalse(newApk.exists());
	}

	@Test
	public void verifyMD5ReportsMatchAndMismatch() throws Exception {
		File apk = File.createTempFile("new", ".apk");
		Files.write(apk.toPath(), "apk bytes".getBytes());
		String md5 = String.format("%032x", new BigInteger(1,
				MessageDigest.getInstance("MD5").digest("apk bytes".getBytes())));
		d.put("newApkPath", apk.getPath());
		// The expected digest is given in upper case and must still match, so case is ignored.
		d.put("md5", md5.toUpperCase());
		LuaEvent.VerifyMD5();
		assertEquals(1, d.get("md5Result"));
		d.put("md5", "0123456789abcdef0123456789abcdef");
		LuaEvent.VerifyMD5();
		assertEquals(0, d.get("md5Result"));
	}

	@Test
	public void patchApkInstallStartsTheInstaller() {
		// The path must become a file: URI in an ACTION_VIEW intent with the package-archive MIME
		// type.
		d.put("newApkPath", "/data/app_apkUpdate/patch/new.apk");
		LuaEvent.PatchApkInstall();
		Intent intent = shadowOf(AppActivity.mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("file:///data/app_apkUpdate/patch/new.apk"), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());
	}
}
