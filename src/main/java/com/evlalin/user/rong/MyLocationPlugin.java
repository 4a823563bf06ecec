package com.evlalin.user.rong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Message;
import io.rong.message.LocationMessage;

/**
 * The extension bar's location entry: it opens LocationSearchActivity for a result and sends the
 * picked place ("lat", "lng", "poi") as a location message to the current conversation.
 */
public class MyLocationPlugin implements IPluginModule {

    private static final int REQ_LOCATION = 1;
    private RongExtension mExtension;

    @Override
    public String obtainTitle(Context context) {
        return "位置";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        mExtension = extension;
        Intent intent = new Intent(currentFragment.getActivity(), LocationSearchActivity.class);
        extension.startActivityForPluginResult(intent, REQ_LOCATION, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_LOCATION && resultCode == Activity.RESULT_OK && data != null) {
            double lat = data.getDoubleExtra("lat", 0.0);
            double lng = data.getDoubleExtra("lng", 0.0);
            String poi = data.getStringExtra("poi");
            // The bubble's thumbnail is a static map of the place.
            Uri thumb = Uri.parse("http://restapi.amap.com/v3/staticmap?location=" + lng + "," + lat
                    + "&zoom=16&size=408*240&markers=mid,,A:" + lng + "," + lat);
            Message message = Message.obtain(mExtension.getTargetId(), mExtension.getConversationType(),
                    LocationMessage.obtain(lat, lng, poi, thumb));
            RongIM.getInstance().sendMessage(message, null, null, null);
        }
    }
}
