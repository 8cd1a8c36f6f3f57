/*
 * Tests the backup folder: picking it through the document-tree picker, listing it to the C++ side
 * as name and size pairs, keeping the choice across a restart, deleting a file and copying a file
 * to the cache. Each test starts after @Before has filled a temporary "Backup" folder and answered
 * the picker with it, through LocalDocuments.
 */
package com.obbebex.moana;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obbebex.stubs.LocalDocuments;
import com.obbebex.stubs.ShadowNative;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackupFolderTest
{
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Native activity;
    private File folder;

    @Before
    public void chooseFolder() throws Exception {
        folder = temp.newFolder("Backup");
        // 3000 zero bytes and a 1-byte text file give the sizes "3000" and "1" that the list is
        // expected to carry.
        Files.write(new File(folder, "b.dat").toPath(), new byte[3000]);
        Files.write(new File(folder, "A.txt").toPath(), "a".getBytes());
        activity = Robolectric.buildActivity(Native.class).setup().get();
        // Asking with true starts the picker, and the call is expected to return "" since nothing
        // has been chosen yet.
        assertEquals("", activity.getDocumentTree(activity, true));
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(activity).peekNextStartedActivityForResult().intent.getAction());
        LocalDocuments.answerPick(activity, folder);
    }

    @Test
    public void chooseAndList() {
        // The list is flat, name then size as a string, with "A.txt" ahead of "b.dat".
        assertArrayEquals(new Object[] { "A.txt", "1", "b.dat", "3000" }, ShadowNative.lastFileList);
        // Clearing the list lets the length check below prove that the second call sent a new
        // list.
        ShadowNative.lastFileList = null;
        // With false the remembered folder's name is returned and the list is sent again, and no
        // picker is started.
        assertEquals("Backup", activity.getDocumentTree(activity, false));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(4, ShadowNative.lastFileList.length);

        activity.getDocumentTree(activity, true);
        // Cancelling the picker is expected to send an empty list and to clear the current path.
        LocalDocuments.answerPick(activity, null);
        assertEquals(0, ShadowNative.lastFileList.length);
        assertEquals("", activity.getDocumentTreePath());
    }

    @Test
    public void rememberedAcrossRestart() {
        activity.getDocumentTree(activity, true);
        // Cancelling clears only the running activity's path: a new activity is still expected to
        // load "Backup" from the saved choice.
        LocalDocuments.answerPick(activity, null);
        Native restarted = Robolectric.buildActivity(Native.class).setup().get();
        assertEquals("Backup", restarted.getDocumentTreePath());

        // A folder that is gone is not adopted.
        activity.getDocumentTree(activity, true);
        LocalDocuments.answerPick(activity, null);
        // The folder has to be emptied before File.delete can remove it.
        assertTrue(new File(folder, "A.txt").delete() && new File(folder, "b.dat").delete() && folder.delete());
        restarted = Robolectric.buildActivity(Native.class).setup().get();
        assertEquals("", restarted.getDocumentTreePath());
    }

    @Test
    public void deleteFile() {
        // The path names the folder by its name, "Backup", and a second delete of the same file is
        // expected to fail.
        assertTrue(activity.deleteFile("/sdcard/Backup/A.txt"));
        assertFalse(new File(folder, "A.txt").exists());
        assertFalse(activity.deleteFile("/sdcard/Backup/A.txt"));
    }

    @Test
    public void copyToCache() throws Exception {
        // The path is relative to the chosen folder's name, and the result is a path to the cached
        // copy. A missing file gives "".
        String path = activity.copyBackupFileTreeToCache("Backup/b.dat", true);
        assertArrayEquals(Files.readAllBytes(new File(folder, "b.dat").toPath()), Files.readAllBytes(new File(path).toPath()));
        assertEquals("", activity.copyBackupFileTreeToCache("Backup/none.dat", true));
    }
}
