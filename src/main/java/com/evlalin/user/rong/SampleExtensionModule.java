/*
 * Supplies the chat input plugins: exactly two, an image plugin followed by a location plugin, for
 * every conversation type, since conversationType is never consulted.
 */
package com.evlalin.user.rong;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class SampleExtensionModule extends DefaultExtensionModule {

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        // A fresh list is built on each call, and insertion order is the order returned.
        ArrayList<IPluginModule> pluginModuleList = new ArrayList<>();
        ImagePlugin imagePlugin = new ImagePlugin();
        pluginModuleList.add(imagePlugin);
        MyLocationPlugin locationPlugin = new MyLocationPlugin();
        pluginModuleList.add(locationPlugin);
        return pluginModuleList;
    }

}
