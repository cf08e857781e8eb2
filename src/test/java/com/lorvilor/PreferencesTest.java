/*
 * Checks that Main.Preferences keeps its settings in a file under AppData/Roaming in the user's
 * home folder. Before each test, user.home is pointed at a temporary folder, and fresh Preferences
 * objects then read back what an earlier one saved.
 */
package com.lorvilor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PreferencesTest
{
    @TempDir
    File home;

    @BeforeEach
    void pointHomeAtTheTemporaryFolder()
    {
        // Preferences finds its file through user.home, so the property must be set before start
        // is called for the file to land in this folder.
        System.setProperty("user.home", home.getPath());
    }

    private static Main.Preferences start()
    {
        // Preferences is an inner class, so it needs a Main instance; each call reads the file
        // anew.
        return new Main().new Preferences();
    }

    @Test
    void theFirstStartWritesTheDefaultsAndTheNextStartReadsTheChoice()
    {
        Main.Preferences first = start();
        assertTrue(new File(home, "AppData/Roaming/HYDRAN-XR Preferences/HYDRAN-XR_Preferences").isFile());
        assertEquals("/Program Files (x86)/HYDRAN-XR/hydranxr.exe", first.getTerminalAppNameAndPath());

        first.setTerminalAppNameAndPath("/opt/engine/hydranxr.exe");
        // serializePrefs writes the change so that a fresh start reads it back.
        first.serializePrefs();
        assertEquals("/opt/engine/hydranxr.exe", start().getTerminalAppNameAndPath());
    }

    @Test
    void recentProjectsAreMostRecentFirstWithoutDuplicatesAndAtMostTwenty()
    {
        Main.Preferences prefs = start();
        prefs.addToRecentProjectList("a", "/d1");
        prefs.addToRecentProjectList("b", "/d1");
        prefs.addToRecentProjectList("a", "/d2");
        prefs.addToRecentProjectList("a", "/d1");
        // addToRecentProjectList saves without serializePrefs, and re-adding an entry moves it to
        // the front: a/d1, b/d1, a/d2 leave d2/a, d1/b, d1/a, and a/d1 again gives d1/a, d2/a,
        // d1/b; the same name in two folders counts as two entries.
        assertEquals(List.of("/d1/a", "/d2/a", "/d1/b"), start().getRecentProjectSingleList());

        for (int i = 0; i < 25; i++)
            prefs.addToRecentProjectList("p" + i, "/many");
        Main.Preferences next = start();
        // The 25 new entries plus the three earlier ones make 28, which is cut to the newest 20:
        // p24 at index 0 down to p5 at index 19. Indices outside 0 to 19 give null.
        assertEquals(20, next.getNumberOfProjects());
        assertEquals("p24", next.getRecentProjectName(0));
        assertEquals("/many", next.getRecentProjectFolderName(19));
        assertEquals("p5", next.getRecentProjectName(19));
        assertNull(next.getRecentProjectName(20));
        assertNull(next.getRecentProjectFolderName(-1));
    }
}
