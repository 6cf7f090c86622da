/*
 * Holds the protobuf file descriptor for this package's top-level schema. A static initializer
 * builds it once from serialized descriptor data and the descriptors of eleven dependency classes.
 * The finished descriptor is handed back through a callback that stores it for getDescriptor to
 * return. Neither registration method registers any extension.
 */
package ai.dordevik.dfx;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;

public final class DFX {
    private DFX() { }
    /**
     * Empty body, so the registry is left unchanged; the full-registry overload also ends here.
     */
    public static void registerAllExtensions(
            ExtensionRegistryLite registry) {
    }
    public static void registerAllExtensions(
            ExtensionRegistry registry) {
        // The cast selects the Lite overload; without it the call would resolve to this same
        // method and recurse until the stack overflows.
        registerAllExtensions(
                (ExtensionRegistryLite) registry);
    }
    public static Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }
    private static Descriptors.FileDescriptor
            descriptor;
    static {
        // Serialized descriptor bytes carried in a Java string; the builder parses them, so the
        // content must stay exactly as written.
        String[] descriptorData = {
                "\n\tdfx.proto\032\nutil.proto\032\rdevices.proto" +
                        "\032\rgeneral.proto\032\fgroups.proto\032\022measure" +
                        "ments.proto\032\023organizations.proto\032\rstudies" +
                        ".proto\032\013users.proto\032\016profiles.proto\032\nmeta" +
                        ".proto\032\rbundles.protoB\031\n\017ai.dordevik.dfx" +
                        "B\003DFX\370\001\001P\000P\001P\002P\003P\004P\005P\006P\007P\bP\tP\nb\006proto3"
        };
        // The build calls this with the finished descriptor; this is the only place descriptor
        // gets its value, and returning null means no extension registry is applied.
        Descriptors.FileDescriptor.InternalDescriptorAssigner
                assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner(){
                    public com.google.protobuf.ExtensionRegistry
                    assignDescriptors(com.google.protobuf.Descriptors.FileDescriptor root) {
                        descriptor = root;
                        return null;
                    }
                };
        // Dependencies must be built first so this schema's references resolve; each getDescriptor
        // call also initializes that class.
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
                new Descriptors.FileDescriptor[] {
                        ai.dordevik.dfx.Util.getDescriptor(),
                        ai.dordevik.dfx.Devices.getDescriptor(),
                        ai.dordevik.dfx.General.getDescriptor(),
                        ai.dordevik.dfx.Groups.getDescriptor(),
                        ai.dordevik.dfx.Measurements.getDescriptor(),
                        ai.dordevik.dfx.Organizations.getDescriptor(),
                        ai.dordevik.dfx.Studies.getDescriptor(),
                        ai.dordevik.dfx.Users.getDescriptor(),
                        ai.dordevik.dfx.Profiles.getDescriptor(),
                        ai.dordevik.dfx.Meta.getDescriptor(),
                        ai.dordevik.dfx.Bundles.getDescriptor(),
                }, assigner);
        ai.dordevik.dfx.Util.getDescriptor();
        ai.dordevik.dfx.Devices.getDescriptor();
        ai.dordevik.dfx.General.getDescriptor();
        ai.dordevik.dfx.Groups.getDescriptor();
        ai.dordevik.dfx.Measurements.getDescriptor();
        ai.dordevik.dfx.Organizations.getDescriptor();
        ai.dordevik.dfx.Studies.getDescriptor();
        ai.dordevik.dfx.Users.getDescriptor();
        ai.dordevik.dfx.Profiles.getDescriptor();
        ai.dordevik.dfx.Meta.getDescriptor();
        ai.dordevik.dfx.Bundles.getDescriptor();
    }
}
