package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.logging.ResourceFileManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The file helpers as the reference update uses them: copy, read back, delete a directory tree,
 * and the versioned resource names ("name.yyyymmdd.ext").
 */
public class AppFilesTest
{
    @Test
    public void copyReadAndDeleteTree() throws Exception
    {
        File root = Files.createTempDirectory("appfiles").toFile();
        File sub = new File(root, "Work");
        AppFiles.createDirectory(sub);
        File source = new File(root, "a.checksum");
        AppFiles.writeText(source, "\uFEFFABC123");
        File target = new File(sub, "b.checksum");

        AppFiles.copy(source, target);

        assertEquals("ABC123", AppFiles.readText(target));
        assertTrue(AppFiles.delete(root, true));
        assertFalse(root.exists());
    }

    @Test
    public void versionedFileNames()
    {
        assertTrue(ResourceFileManager.isVersionedFileName("logo.20200131.png"));
        assertFalse(ResourceFileManager.isVersionedFileName("logo.png"));
        assertEquals("20200131", ResourceFileManager.getVersion("logo.20200131.png"));
        assertEquals("logo.png", ResourceFileManager.stripVersion("logo.20200131.png"));
    }
}
