/*
 * Implements a Gradle settings script in Java: run() sets the root project's name property and
 * includes the ":app" project, dispatching both through Groovy call sites. Call sites are built
 * from a names table, passed to Gradle's Instrumented hook and cached in a static soft reference
 * shared by all instances. The constructor fills that cache early. The ScriptOrigin getters return
 * fixed class-name and hash constants.
 */
import groovy.lang.MetaClass;

import java.lang.ref.SoftReference;

import org.codehaus.groovy.reflection.ClassInfo;
import org.codehaus.groovy.runtime.ScriptBytecodeAdapter;
import org.codehaus.groovy.runtime.callsite.CallSite;
import org.codehaus.groovy.runtime.callsite.CallSiteArray;
import org.gradle.initialization.SettingsScript;
import org.gradle.internal.UncheckedException;
import org.gradle.internal.classpath.Instrumented;
import org.gradle.internal.scripts.ScriptOrigin;

public class ProjectSettings extends SettingsScript implements ScriptOrigin {

    private static final String originalClassName = "_BuildScript_";
    private static final String contentSignature = "dc6353e3c5122b338be811423ac517cd";
    private static ClassInfo staticClassInfo;
    // Looked up by name by the Groovy runtime
    public transient static boolean __$stMC;
    private static SoftReference callSiteArrayRef;

    public String getOriginalClassName() {
        return originalClassName;
    }

    public String getContentHash() {
        return contentSignature;
    }

    public ProjectSettings () {
        super();
        // Builds the call-site cache now, so the first run() finds it ready.
        getCallSiteArray();
    }

    public Object run() {
        try {
            // Site 0 reads rootProject and site 1 calls include, matching the indexes set in
            // initCallSiteNames.
            CallSite[] arr = getCallSiteArray();
            // rootProject.name = "First Android App"
            ScriptBytecodeAdapter.setProperty(
                    "First Android App",
                    null,
                    arr[0].callGroovyObjectGetProperty(this),
                    "name"
            );
            // include ':app'
            return arr[1].callCurrent(this, ":app");
        } catch (Throwable t) {
            throw UncheckedException.throwAsUncheckedException(t);
        }
    }

    protected MetaClass $getStaticMetaClass() {
        // A subclass gets its metaclass from initMetaClass. Only the exact class uses the static
        // ClassInfo cache.
        if(this.getClass() != ProjectSettings.class) {
            return ScriptBytecodeAdapter.initMetaClass(this);
        } else {
            // Copying the field to a local means the null check and the later use see the same
            // value.
            ClassInfo localClassInfo = staticClassInfo;
            if(localClassInfo == null) {
                localClassInfo = ClassInfo.getClassInfo(this.getClass());
                staticClassInfo = localClassInfo;
            }

            return localClassInfo.getMetaClass();
        }
    }

    // Names of the dynamic call sites used by run(), by index
    private static void initCallSiteNames(String[] names) {
        names[0] = "rootProject";
        names[1] = "include";
    }


    private static CallSiteArray createCallSiteArray() {
        // The length 2 must cover every index that initCallSiteNames writes and run() reads.
        String[] names = new String[2];
        initCallSiteNames(names);
        return new CallSiteArray(ProjectSettings.class, names);
    }


    // Cached behind a soft reference and rebuilt when collected
    private static CallSite[] getCallSiteArray() {
        CallSiteArray array;
        // If the soft reference was cleared, array is null and a new instrumented array replaces
        // it.
        if (callSiteArrayRef == null || (array = (CallSiteArray) callSiteArrayRef.get()) == null) {
            array = createInstrumentedCallSiteArray();
            callSiteArrayRef = new SoftReference(array);
        }

        return array.array;
    }


    private static CallSiteArray createInstrumentedCallSiteArray() {
        CallSiteArray arr = createCallSiteArray();
        // Each array passes through Gradle's instrumentation before it is cached.
        Instrumented.groovyCallSites(arr);
        return arr;
    }
}
