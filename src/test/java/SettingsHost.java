// Does Gradle's part for the compiled settings script: builds real settings with
// Gradle 8.2's classes and runs ProjectSettings on them as Gradle's script runner does.
import java.io.File;

import org.gradle.api.internal.GradleInternal;
import org.gradle.api.internal.SettingsInternal;
import org.gradle.api.internal.initialization.ScriptHandlerFactory;
import org.gradle.api.internal.project.ProjectInternal;
import org.gradle.api.internal.properties.GradleProperties;
import org.gradle.groovy.scripts.TextResourceScriptSource;
import org.gradle.initialization.DefaultProjectDescriptor;
import org.gradle.initialization.SettingsFactory;
import org.gradle.internal.reflect.Instantiator;
import org.gradle.internal.resource.UriTextResource;
import org.gradle.internal.service.ServiceRegistry;
import org.gradle.testfixtures.ProjectBuilder;

public class SettingsHost {

    public static SettingsInternal runSettings(File rootDir) {
        // ProjectBuilder gives a throwaway project whose Gradle instance supplies the service
        // registry, start parameter and class loader scope that the settings factory needs.
        ProjectInternal project = (ProjectInternal) ProjectBuilder.builder().withProjectDir(rootDir).build();
        GradleInternal gradle = project.getGradle();
        ServiceRegistry services = gradle.getServices();
        // The same source object is given to both the settings and the script, so both refer to
        // settings.gradle in the root directory.
        TextResourceScriptSource source = new TextResourceScriptSource(
                UriTextResource.from("settings file", new File(rootDir, "settings.gradle"), null));
        // createSettings returns a wrapper, and getSettings unwraps the SettingsInternal whose
        // root project and project registry callers inspect.
        SettingsInternal settings = new SettingsFactory(
                services.get(Instantiator.class), services, services.get(ScriptHandlerFactory.class))
                .createSettings(gradle, rootDir, source, services.get(GradleProperties.class),
                        gradle.getStartParameter(), gradle.getClassLoaderScope())
                .getSettings();
        // The script needs its source and then its target settings and services before run
        // executes its body, which changes the settings in place.
        ProjectSettings script = new ProjectSettings();
        script.setScriptSource(source);
        script.init(settings, settings.getServices());
        script.run();
        return settings;
    }

    public static void main(String[] args) {
        // With no argument the working directory becomes the root, made absolute before use.
        File rootDir = new File(args.length > 0 ? args[0] : ".").getAbsoluteFile();
        SettingsInternal settings = runSettings(rootDir);
        System.out.println("rootProject.name = " + settings.getRootProject().getName());
        // Prints each registered project as its path followed by its directory.
        for (DefaultProjectDescriptor descriptor : settings.getProjectRegistry().getAllProjects()) {
            System.out.println(descriptor.getPath() + " " + descriptor.getProjectDir());
        }
    }
}
