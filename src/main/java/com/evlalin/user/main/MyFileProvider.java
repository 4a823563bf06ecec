/*
 * Empty FileProvider subclass that gives the app its own provider class.
 */
package com.evlalin.user.main;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
