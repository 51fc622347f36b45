// Stand-in for the asset-pack library's supplier of a flag value.
package flags;

public interface FlagSupplier {
    Object get();
}
