/*
 * Checks that running the compiled settings script against a fresh temporary root names the root
 * project and registers an app project in that root's app subdirectory.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.gradle.api.internal.SettingsInternal;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProjectSettingsTest {

    /**
     * JUnit creates a new empty folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void namesRootProjectAndIncludesApp() {
        File root = folder.getRoot();
        SettingsInternal settings = SettingsHost.runSettings(root);
        assertEquals("First Android App", settings.getRootProject().getName());
        assertEquals(new File(root, "app"), settings.findProject(":app").getProjectDir());
    }
}
