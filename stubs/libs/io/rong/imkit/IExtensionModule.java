// Stand-in for the Rong Cloud IM SDK's IExtensionModule: a module that offers the plugins (image,
// location ...) shown in a conversation's extension bar.
package io.rong.imkit;

import java.util.List;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

public interface IExtensionModule {

    List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);
}
