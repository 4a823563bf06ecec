// Stand-in for the Rong Cloud IM SDK's DefaultExtensionModule: the kit's own extension module; apps extend it
// and give their plugin list (getPluginModules). Nothing here uses the kit's default list, so it gives none.
package io.rong.imkit;

public abstract class DefaultExtensionModule implements IExtensionModule {
}
