// Stand-in for HiPermission: asks for several runtime permissions at once. When all are granted already it
// reports onFinish at once; otherwise PermissionActivity asks for the missing ones through the framework and
// reports each answer (onGuarantee / onDeny with its position in the list), then onFinish when all are granted
// or onClose when any was refused. Title, message, colour and style dress the real library's own dialog; the
// stand-in shows the system's request instead.
package me.weyye.hipermission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class HiPermission {
    static PermissionCallback pending;

    private final Context context;
    private List<PermissionItem> items = new ArrayList<>();

    private HiPermission(Context context) {
        this.context = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission title(String title) {
        return this;
    }

    public HiPermission msg(String msg) {
        return this;
    }

    public HiPermission filterColor(int color) {
        return this;
    }

    public HiPermission style(int style) {
        return this;
    }

    public HiPermission permissions(List<PermissionItem> items) {
        this.items = items;
        return this;
    }

    public void checkMutiPermission(PermissionCallback callback) {
        String[] permissions = new String[items.size()];
        boolean allGranted = true;
        for (int i = 0; i < permissions.length; i++) {
            permissions[i] = items.get(i).permission;
            allGranted &= ContextCompat.checkSelfPermission(context, permissions[i]) == PackageManager.PERMISSION_GRANTED;
        }
        if (allGranted) {
            callback.onFinish();
            return;
        }
        pending = callback;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(PermissionActivity.EXTRA_PERMISSIONS, permissions);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
