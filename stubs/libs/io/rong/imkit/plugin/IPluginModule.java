// Stand-in for the Rong Cloud IM SDK's IPluginModule: one entry of a conversation's extension bar
// (title, what a tap does, and the result of the activity it started).
package io.rong.imkit.plugin;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;

public interface IPluginModule {

    String obtainTitle(Context context);

    void onClick(Fragment currentFragment, RongExtension extension);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
