/*
 * Checks FileUtil's copying: a copy from a missing source returns false, while after createFolder
 * the target's parent folders exist and a copy succeeds byte for byte. Each test gets its own
 * temporary folder.
 */
package com.daltaza.svn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void copiesOnlyExistingFilesIntoTheFoldersMadeForThem() throws Exception {
		File source = tmp.newFile("source.txt");
		Files.write(source.toPath(), "x".getBytes("UTF-8"));
		File target = new File(tmp.getRoot(), "a/b/target.txt");
		// The nested target folders do not exist yet here, so this call tests only the missing
		// source.
		assertFalse(FileUtil.copyFile(new File(tmp.getRoot(), "missing.txt").getPath(), target.getPath()));
		FileUtil.createFolder(target.getPath(), true);
		assertTrue(target.getParentFile().isDirectory());
		assertTrue(FileUtil.copyFile(source.getPath(), target.getPath()));
		assertArrayEquals("x".getBytes("UTF-8"), Files.readAllBytes(target.toPath()));
	}
}
