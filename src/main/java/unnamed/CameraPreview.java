/*
 * Hosts the camera preview for VideoCaptureActivity as a single SurfaceView child, laid out
 * centered with the preview's aspect ratio and leaving bars either at the sides or at top and
 * bottom. startPreview attaches a camera to the surface and sets its display rotation. The
 * SurfaceHolder callbacks reattach the camera when the surface is created, restart the preview
 * when the surface changes and stop it when the surface is destroyed. onLayout writes the offsets
 * of the visible preview, and surfaceChanged reads them to pin the activity's timer and buttons to
 * the preview's inner corners.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.hupan.activity.VideoCaptureActivity;

import java.io.IOException;

public class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {
    final VideoCaptureActivity mActivity;

    private final String mTag;
    SurfaceView mSurfaceView;
    public SurfaceHolder mHolder;
    /**
     * Size chosen for the preview. While it is null, onLayout treats the preview as the view's
     * height by width, so the child fills the whole view.
     */
    Camera.Size mPreviewSize;
    Camera mCamera;
    /**
     * Set by setPreviewSize so the next onLayout recomputes the child bounds even when this view's
     * bounds did not change. That layout clears it again.
     */
    private boolean mSizeChanged;
    /**
     * Margins of the letterboxed child inside this view, written by onLayout and read by
     * surfaceChanged.
     */
    private int mTopOffset;
    private int mLeftOffset;

    public CameraPreview(VideoCaptureActivity activity, Context context) {
        super(context);
        mActivity = activity;
        mTag = "Preview";
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView);
        this.mHolder = this.mSurfaceView.getHolder();
        this.mHolder.addCallback(this);
        this.mHolder.setType(3);
    }

    @TargetApi(9)
    public void updateDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        if (Build.VERSION.SDK_INT < 9) {
            camera.setDisplayOrientation(90);
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        // Rotation index 0 to 3 maps to 0, 90, 180 or 270 degrees; any other value leaves 0.
        switch (rotation) {
        case 0:
            degrees = 0;
            break;
        case 1:
            degrees = 90;
            break;
        case 2:
            degrees = 180;
            break;
        case 3:
            degrees = 270;
            break;
        }

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    public void setPreviewSize(Camera.Size size) {
        this.mPreviewSize = size;
        mSizeChanged = true;
    }

    /**
     * A layout is requested only when a camera is given; passing null just clears the reference.
     */
    public void setCamera(Camera camera) {
        this.mCamera = camera;
        if (this.mCamera != null) {
            this.requestLayout();
        }
    }

    /**
     * The camera must not be null, because setPreviewDisplay is called on it directly. The
     * orientation is set only if setPreviewDisplay succeeds. An IOException is logged, and a
     * layout is still requested.
     */
    public void startPreview(Camera camera) {
        setCamera(camera);
        try {
            camera.setPreviewDisplay(this.mHolder);
            updateDisplayOrientation(mActivity, mActivity.mCameraIndex, mCamera);
        } catch (IOException e) {
            LogUtils.logError(mTag, "IOException caused by setPreviewDisplay()");
        }
        this.requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean sizeChange = changed || mSizeChanged;
        if (sizeChange && getChildCount() != 0) {
            View child = getChildAt(0);
            final int width = r - l;
            final int height = b - t;
            int previewWidth = height;
            int previewHeight = width;
            if (mPreviewSize != null) {
                previewWidth = mPreviewSize.width;
                previewHeight = mPreviewSize.height;
            }
            if (width * previewWidth > height * previewHeight) {
                final int scaledChildWidth = previewHeight * height / previewWidth;
                int left = (width - scaledChildWidth) / 2;
                mLeftOffset = left;
                mTopOffset = 0;
                child.layout(left, 0, (width + scaledChildWidth) / 2, height);
            } else {
                final int scaledChildHeight = previewWidth * width / previewHeight;
                mLeftOffset = 0;
                int top = (height - scaledChildHeight) / 2;
                mTopOffset = top;
                child.layout(0, top, width, (height + scaledChildHeight) / 2);
            }
            if (mSizeChanged) {
                mSizeChanged = false;
            }
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        final int width = resolveSize(getSuggestedMinimumWidth(), widthSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(), heightSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        MarginLayoutParams timeLayoutParams = (MarginLayoutParams) mActivity.timeLayout
                .getLayoutParams();
        timeLayoutParams.topMargin = mTopOffset + 8;
        timeLayoutParams.rightMargin = mLeftOffset + 8;
        mActivity.timeLayout.setLayoutParams(timeLayoutParams);
        MarginLayoutParams btnLayoutParams = (MarginLayoutParams) mActivity.mCaptureSourceButton
                .getLayoutParams();
        btnLayoutParams.topMargin = mTopOffset + 8;
        btnLayoutParams.rightMargin = mLeftOffset + 8;
        mActivity.mCaptureSourceButton.setLayoutParams(btnLayoutParams);

        MarginLayoutParams leftBtnLayoutParams1 = (MarginLayoutParams) mActivity.mFlashOnButton
                .getLayoutParams();
        leftBtnLayoutParams1.topMargin = mTopOffset + 8;
        leftBtnLayoutParams1.leftMargin = mLeftOffset + 8;
        mActivity.mFlashOnButton.setLayoutParams(leftBtnLayoutParams1);

        MarginLayoutParams leftBtnLayoutParams2 = (MarginLayoutParams) mActivity.mFlashOffButton
                .getLayoutParams();
        leftBtnLayoutParams2.topMargin = mTopOffset + 8;
        leftBtnLayoutParams2.leftMargin = mLeftOffset + 8;
        mActivity.mFlashOffButton.setLayoutParams(leftBtnLayoutParams2);

        requestLayout();
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
                mCamera.startPreview();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // With no camera yet nothing happens here; startPreview attaches the surface once a
            // camera is given.
            if (mCamera != null) {
                mCamera.setPreviewDisplay(holder);
                updateDisplayOrientation(mActivity, mActivity.mCameraIndex, mCamera);
            }
        } catch (IOException e) {
            LogUtils.logError(mTag, "IOException caused by setPreviewDisplay()");
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            // Only the preview is stopped; the camera itself is not released here.
            mCamera.stopPreview();
        }
    }

}
