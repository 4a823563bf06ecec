// Stand-in for the Rong Cloud IM SDK's RongExtension: the conversation screen's input bar. It
// holds a button per plugin of the registered extension modules, a text field and a send button,
// and lets a plugin start an activity whose result comes back to that plugin.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

public class RongExtension extends LinearLayout {

    private final Fragment fragment;
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final List<IPluginModule> plugins = new ArrayList<>();
    public final EditText input;
    public final Button send;

    public RongExtension(Context context, Fragment fragment, Conversation.ConversationType type, String targetId) {
        super(context);
        this.fragment = fragment;
        this.conversationType = type;
        this.targetId = targetId;
        setOrientation(VERTICAL);

        LinearLayout pluginBar = new LinearLayout(context);
        pluginBar.setOrientation(HORIZONTAL);
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            List<IPluginModule> modulePlugins = module.getPluginModules(type);
            if (modulePlugins != null) {
                plugins.addAll(modulePlugins);
            }
        }
        for (final IPluginModule plugin : plugins) {
            // Each plugin gets a plain text button built from its title, all shown at once in one
            // row, unlike the SDK, where plugins show their icons on a board opened from a plus
            // button.
            Button button = new Button(context);
            button.setText(plugin.obtainTitle(context));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    plugin.onClick(RongExtension.this.fragment, RongExtension.this);
                }
            });
            pluginBar.addView(button);
        }
        addView(pluginBar);

        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setOrientation(HORIZONTAL);
        input = new EditText(context);
        input.setHint("输入消息");
        inputRow.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        send = new Button(context);
        send.setText("发送");
        inputRow.addView(send);
        addView(inputRow);
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    /** Starts an activity for a plugin; its result reaches that plugin's onActivityResult(requestCode, ...). */
    public void startActivityForPluginResult(Intent intent, int requestCode, IPluginModule plugin) {
        int index = plugins.indexOf(plugin);
        if (index < 0 || (requestCode & ~0xff) != 0) {
            throw new IllegalArgumentException("requestCode must be 0..255 and the plugin one of this bar's");
        }
        fragment.startActivityForResult(intent, ((index + 1) << 8) | requestCode);
    }

    public void onActivityResultFromFragment(int requestCode, int resultCode, Intent data) {
        int index = (requestCode >> 8) - 1;
        if (index >= 0 && index < plugins.size()) {
            plugins.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
        }
    }
}
