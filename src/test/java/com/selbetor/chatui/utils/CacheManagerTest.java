/*
 * Checks the object cache using a RegisteredUserPhoto that holds the bytes 1, 2, 3, stored under a
 * key in the files of Robolectric's application. One test saves the object, reads it back and
 * deletes it. The other corrupts the saved file so that it no longer matches the class, and
 * expects the read to give null and the file to be removed.
 */
package com.selbetor.chatui.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.selbetor.shared.datamodel.RegisteredUserPhoto;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The object cache the photos are kept in between starts. */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static RegisteredUserPhoto photo() {
		RegisteredUserPhoto p = new RegisteredUserPhoto();
		p.setPhoto(new byte[] { 1, 2, 3 });
		return p;
	}

	@Test
	public void savedObjectReadsBackUntilDeleted() {
		assertNull(CacheManager.readObject(app, "reg_reg1"));
		assertTrue(CacheManager.saveObject(app, photo(), "reg_reg1"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, ((RegisteredUserPhoto) CacheManager.readObject(app, "reg_reg1")).getPhoto());
		CacheManager.deleteCache(app, "reg_reg1");
		assertNull(CacheManager.readObject(app, "reg_reg1"));
	}

	@Test
	public void aFileWrittenByAnotherVersionOfTheClassIsDropped() throws Exception {
		CacheManager.saveObject(app, photo(), "reg_reg2");
		File f = app.getFileStreamPath("reg_reg2");
		byte[] b = Files.readAllBytes(f.toPath());
		// the class descriptor's serialVersionUID follows the class name
		String s = new String(b, StandardCharsets.ISO_8859_1);
		// ISO-8859-1 maps each byte to one char, so indexOf gives a byte offset. The end of the
		// name plus 7 is the last byte of the 8-byte UID, and flipping its low bit makes
		// deserializing throw InvalidClassException.
		b[s.indexOf(RegisteredUserPhoto.class.getName()) + RegisteredUserPhoto.class.getName().length() + 7] ^= 1;
		Files.write(f.toPath(), b);
		assertNull(CacheManager.readObject(app, "reg_reg2"));
		assertFalse(f.exists());
	}
}
