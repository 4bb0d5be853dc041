package today.app.musicstrobe;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

/**
 * The camera flash used as a torch (CameraManager torch mode). open() finds a camera with a flash
 * and throws when the device has none.
 */
public class Flashlight {
	private final CameraManager manager;
	private final String cameraId;

	private Flashlight(CameraManager manager, String cameraId) {
		this.manager = manager;
		this.cameraId = cameraId;
	}

	public static Flashlight open() throws CameraAccessException {
		// Torch mode came with API 23; older devices count as having no usable flash.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			throw new IllegalStateException("no torch mode before API 23");
		CameraManager manager = (CameraManager) StrobeApplication.appContext.getSystemService(Context.CAMERA_SERVICE);
		for (String id : manager.getCameraIdList()) {
			if (Boolean.TRUE.equals(manager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
				return new Flashlight(manager, id);
			}
		}
		throw new IllegalStateException("no camera flash");
	}

	public void on() throws CameraAccessException {
		manager.setTorchMode(cameraId, true);
	}

	public void off() throws CameraAccessException {
		manager.setTorchMode(cameraId, false);
	}

	/**
	 * Leaves the torch off; the torch holds no camera, so nothing else is freed.
	 */
	public void release() throws CameraAccessException {
		off();
	}
}
