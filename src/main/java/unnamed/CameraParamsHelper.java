/*
 * Two static helpers that change only a Camera.Parameters object, so nothing reaches the camera
 * until the caller passes it to Camera.setParameters. Each check guards against a null list as
 * well as a missing entry, because the getSupported lists may be null when a feature is absent. An
 * unsupported value leaves the current setting untouched.
 */
package unnamed;

import android.hardware.Camera;

import java.util.List;

/**
 * Capture settings put on a camera's parameters before they are handed back to the camera. Each
 * value is set only when the camera lists it as supported.
 */
public class CameraParamsHelper {

    /**
     * Focus mode for video (continuous when offered) or for pictures (auto).
     */
    public static void applyParameters(Camera.Parameters params, boolean video) {
        List<String> focusModes = params.getSupportedFocusModes();
        // Example: video true with no continuous-video mode listed leaves the focus mode as it
        // was, with no fallback to auto.
        String mode = video ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO : Camera.Parameters.FOCUS_MODE_AUTO;
        if (focusModes != null && focusModes.contains(mode)) {
            params.setFocusMode(mode);
        }
    }

    /**
     * Automatic white balance, scene and flicker handling.
     */
    public static void applyDefaults(Camera.Parameters params) {
        List<String> values = params.getSupportedWhiteBalance();
        if (values != null && values.contains(Camera.Parameters.WHITE_BALANCE_AUTO)) {
            params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
        }
        values = params.getSupportedSceneModes();
        if (values != null && values.contains(Camera.Parameters.SCENE_MODE_AUTO)) {
            params.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
        }
        values = params.getSupportedAntibanding();
        if (values != null && values.contains(Camera.Parameters.ANTIBANDING_AUTO)) {
            params.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
        }
    }
}
