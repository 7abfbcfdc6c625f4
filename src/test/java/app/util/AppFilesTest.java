/*
 * Checks ResourceFileManager's versioned names. A name with a date part between the base name and
 * the extension is recognised, and its date can be read out or stripped. A plain name is not
 * recognised.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.logging.ResourceFileManager;

import org.junit.Test;

/**
 * The versioned resource names ("name.yyyymmdd.ext") as the reference update uses them.
 */
public class AppFilesTest
{
    @Test
    public void versionedFileNames()
    {
        assertTrue(ResourceFileManager.isVersionedFileName("logo.20200131.png"));
        assertFalse(ResourceFileManager.isVersionedFileName("logo.png"));
        assertEquals("20200131", ResourceFileManager.getVersion("logo.20200131.png"));
        assertEquals("logo.png", ResourceFileManager.stripVersion("logo.20200131.png"));
    }
}
