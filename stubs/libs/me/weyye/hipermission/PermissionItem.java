// Stand-in for HiPermission's PermissionItem: a permission with the name and icon shown for it.
package me.weyye.hipermission;

public class PermissionItem {
    final String permission;

    public PermissionItem(String permission, String name, int iconRes) {
        this.permission = permission;
    }
}
