package com.lordalin.mobbi;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;

/**
 * This is a really simple implementation of the Camera Preview.
 * 
 * 
 */
public class CamaraPreview extends ViewGroup implements SurfaceHolder.Callback {
	private final String logTag = "Preview";

	private Camera camera;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private Camera.Size previewSize;
	private List<Camera.Size> supportedSizes;

	private boolean surfaceReady = false;
	private PreviewSizeChangedCallback sizeChangedCallback = null;

	public CamaraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);

		surfaceView = new SurfaceView(context, attrs);
		addView(surfaceView);

		// get the handle to the SurfaceHolder that manages the surface of this
		// preview
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// Push buffers are needed for camera preview on old Android versions, and this setting is
		// ignored on newer ones.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public SurfaceView getSurfaceView() {
		return surfaceView;
	}

	public boolean isSurfaceCreated() {
		return surfaceReady;
	}

	/**
	 * Sets the {@link Camera} to use on this preview.
	 * 
	 * @param camera
	 */
	public void setCamera(Camera camera) {
		this.camera = camera;
		if (this.camera != null) {
			// Caches the supported sizes. requestLayout leads to onMeasure, which picks
			// previewSize from them.
			supportedSizes = this.camera.getParameters().getSupportedPreviewSizes();
			requestLayout();
		}
	}

	/**
	 * Switches the camera on this preview.
	 * 
	 * @param camera
	 */
	public void switchCamera(Camera camera) {
		setCamera(camera);
		try {
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			Log.e(logTag, "IOException caused by setPreviewDisplay()", e);
		}

		if (supportedSizes != null) {
			// If supportedSizes is null, previewSize keeps whatever value it had before.
			previewSize = findBestSize(supportedSizes, getMeasuredWidth(), getMeasuredHeight());
		}
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(previewSize.width, previewSize.height);
		requestLayout();

		try {
			// A rejected size is only logged, and the camera keeps its old parameters.
			camera.setParameters(parameters);
		} catch (RuntimeException e) {
			Log.e(logTag, "error setting parameters", e);
		}
	}

	/**
	 * Resolves the measured size of the view and picks the preview size that
	 * best fits it.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);

		if (supportedSizes != null) {
			// Re-chosen on every measure pass, using the view's resolved size.
			previewSize = findBestSize(supportedSizes, width, height);
		}
	}

	/**
	 * Positions the child SurfaceView within the parent's boundaries, keeping
	 * the aspect ratio of the preview size and centering it.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed && getChildCount() > 0) {
			final View child = getChildAt(0);

			final int width = r - l;
			final int height = b - t;

			int previewWidth = width;
			int previewHeight = height;
			if (previewSize != null) {
				previewWidth = previewSize.width;
				previewHeight = previewSize.height;
			}

			// Center the child SurfaceView within the parent.
			if (width * previewHeight > height * previewWidth) {
				final int scaledWidth = previewWidth * height / previewHeight;
				child.layout((width - scaledWidth) / 2, 0, (width + scaledWidth) / 2, height);
			} else {
				// For a 600x1000 view and a 640x480 preview, the scaled height is 450 and the
				// child spans y 275 to 725.
				final int scaledHeight = previewHeight * width / previewWidth;
				child.layout(0, (height - scaledHeight) / 2, width, (height + scaledHeight) / 2);
			}
		}
	}

	/**
	 * Called by the {@link SurfaceView} implementation after the surface is
	 * created.
	 * 
	 * This method will try to set the surfaceholder to the camera object.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (camera != null) {
				camera.setPreviewDisplay(holder);
				// Only set when a camera was already present at creation.
				surfaceReady = true;
			}

		} catch (IOException e) {
			Log.e(logTag, "IOException caused by setPreviewDisplay()", e);
		}
	}

	/**
	 * This method is called as soon as the surface is getting destroyed.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.stopPreview();
			surfaceReady = false;
		}
	}

	/**
	 * Finds the supported preview size whose height is closest to the target,
	 * preferring sizes that match the target aspect ratio.
	 */
	private Camera.Size findBestSize(List<Camera.Size> supportedSizes, int width, int height) {
		final double ASPECT_TOLERANCE = 0.1;
		// With height 0 this double division gives Infinity and throws no exception.
		double targetRatio = (double) width / height;
		if (supportedSizes == null)
			return null;

		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		int targetHeight = height;

		// Try to find an size match aspect ratio and size
		for (Camera.Size size : supportedSizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			// The strict comparison keeps the first of several sizes that are equally close.
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		// Cannot find the one match the aspect ratio, ignore the requirement
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : supportedSizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}

	public interface PreviewSizeChangedCallback {
		public void previewSizeChanged();
	}

	public void setPreviewSizeChangedCallback(PreviewSizeChangedCallback sizeChangedCallback) {
		this.sizeChangedCallback = sizeChangedCallback;
	}

	/**
	 * Called when the surface changes; applies the preview size to the camera
	 * and starts the preview.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// now that the size is known, set up the camera parameters and begin
		// the preview.
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			// Relies on previewSize having been set by onMeasure after setCamera.
			parameters.setPreviewSize(previewSize.width, previewSize.height);

			requestLayout();

			try {
				camera.setParameters(parameters);
				// Sits in the same try block, so a failed setParameters also skips starting the
				// preview.
				camera.startPreview();
			} catch (RuntimeException e) {
				Log.e(logTag, "error setting parameters", e);
			}
			// notify the listener that the preview size changed
			if (sizeChangedCallback != null) {
				// Runs even when applying the parameters failed.
				sizeChangedCallback.previewSizeChanged();
			}
		}
	}
}
