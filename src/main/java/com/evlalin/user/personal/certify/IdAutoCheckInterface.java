/*
 * Contract for accepting one NV21 camera preview frame with its size.
 */
package com.evlalin.user.personal.certify;

import android.hardware.Camera;

public interface IdAutoCheckInterface {

	public abstract boolean PutImgFrame(Camera.Size previewSize, byte[] bytNV);

}
