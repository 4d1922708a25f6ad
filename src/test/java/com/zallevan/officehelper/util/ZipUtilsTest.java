package com.zallevan.officehelper.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

public class ZipUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File zip(String... namesAndTexts) throws IOException {
		File zip = tmp.newFile("data.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		for (int i = 0; i < namesAndTexts.length; i += 2) {
			out.putNextEntry(new ZipEntry(namesAndTexts[i]));
			if (namesAndTexts[i + 1] != null) {
				out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
			}
			out.closeEntry();
		}
		out.close();
		return zip;
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void extractsEveryEntryIntoANewFolder() throws Exception {
		File zip = zip("person_1.txt", "1|张三|x", "department.txt", "d1|部门", "sub/", null, "sub/more.txt", "m");
		File dest = new File(tmp.getRoot(), "cache/contact");

		ZipUtils.upZipFile(zip, dest.getPath());

		assertEquals("1|张三|x", read(new File(dest, "person_1.txt")));
		assertEquals("d1|部门", read(new File(dest, "department.txt")));
		assertEquals("m", read(new File(dest, "sub/more.txt")));
	}

	@Test
	public void refusesEntriesOutsideTheFolderAndNonZipFiles() throws Exception {
		File dest = new File(tmp.getRoot(), "out");
		try {
			ZipUtils.upZipFile(zip("../evil.txt", "x"), dest.getPath());
			fail("an entry outside the folder was accepted");
		} catch (ZipException expected) {
		}
		assertFalse(new File(tmp.getRoot(), "evil.txt").exists());

		File notZip = tmp.newFile("reply.zip");
		Files.write(notZip.toPath(), "{\"result\":1,\"msg\":\"no\"}".getBytes(StandardCharsets.UTF_8));
		try {
			ZipUtils.upZipFile(notZip, dest.getPath());
			fail("a non-zip file was accepted");
		} catch (IOException expected) {
		}
	}
}
