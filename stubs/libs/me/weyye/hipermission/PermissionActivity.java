// Stand-in for HiPermission's request screen: requests the permissions it is given through the framework and
// reports the answers to the pending HiPermission callback. It shows no view of its own and must be declared
// in the manifest.
package me.weyye.hipermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

public class PermissionActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = HiPermission.pending;
        HiPermission.pending = null;
        if (callback != null) {
            boolean allGranted = permissions.length > 0;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    callback.onGuarantee(permissions[i], i);
                } else {
                    allGranted = false;
                    callback.onDeny(permissions[i], i);
                }
            }
            if (allGranted) {
                callback.onFinish();
            } else {
                callback.onClose();
            }
        }
        finish();
    }
}
