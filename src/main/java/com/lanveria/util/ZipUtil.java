package com.lanveria.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

	/**
	 * Extracts every entry of the zip archive src under the folder dest, keeping the entries'
	 * paths. Returns false when the archive cannot be read (no entry in it) or a file cannot be
	 * written.
	 */
	public static boolean Unzip(String src, String dest) {
		ZipInputStream zin = null;
		try {
			zin = new ZipInputStream(new FileInputStream(src));
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			boolean read = false;
			while ((entry = zin.getNextEntry()) != null) {
				read = true;
				File file = new File(dest, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// A file entry may come before its folder's entry, or have none, so its parent
				// folders are made here.
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				int n;
				while ((n = zin.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				out.close();
			}
			// An archive that opens but holds no entries also gives false.
			return read;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (zin != null) {
				try {
					zin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
