/*
 * Drives the dashcam camera. The fragment installs getSurfaceTextureListener, and once the texture
 * exists openCamera picks a camera and sizes, sizes the texture and opens the device
 * asynchronously. onOpened then starts a preview-only session. startRecordingVideo swaps in a
 * session that feeds both the preview and the recorder, and stopRecordingVideo stops the recorder,
 * keeps or deletes the file and restores the preview. cameraDevice, captureSession,
 * requestBuilder, mediaRecorder and videoPath are shared between UI-thread calls and callbacks on
 * the background thread. startBackgroundThread must run before openCamera.
 */
package com.renvaren.android.antiradar.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Dashcam camera: Camera2 preview into the fragment's texture and MediaRecorder recording.
 * Camera callbacks run on a background thread started with startBackgroundThread.
 */
public class CameraService {

    /**
     * Implemented by the screen that shows the preview and stores the recorded trip.
     */
    public interface VideoFragmentInterface {
        /**
         * Receives the prepared recorder from SessionCallback.onConfigured, which runs on the
         * camera background thread.
         */
        void startRecord(MediaRecorder mediaRecorder);

        /**
         * Returning null makes startPreview and startRecordingVideo return without doing anything.
         */
        SurfaceTexture getSurfaceTexture();

        /**
         * Called from openCamera with the chosen preview size, before the device is opened.
         */
        void configureTextureView(Size previewSize);

        /**
         * Receives the matrix from configureTransform; in portrait this is an identity matrix.
         */
        void setTransform(Matrix matrix);

        /**
         * Gets the absolute path of the kept .mp4 file and is always called on the main thread.
         */
        void saveVideoTrip(String path);
    }

    /** Trips shorter than this (ms) are not kept. */
    private static final long MIN_TRIP_PERIOD = 20000;
    /** Used when the camera reports no stream sizes. */
    private static final Size DEFAULT_SIZE = new Size(1920, 1080);

    /**
     * Set in onOpened and cleared on disconnect, error or closeCamera.
     */
    public boolean isCameraOpen = false;

    private Context context;
    private VideoFragmentInterface videoFragmentInterface;
    /**
     * The texture size is updated by the setters, by openCamera and by the size-changed callback,
     * and configureTransform reads it.
     */
    private int textureWidth;
    private int textureHeight;

    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private CaptureRequest.Builder requestBuilder;
    /**
     * Stays DEFAULT_SIZE when the camera reports no stream configuration map.
     */
    private Size previewSize = DEFAULT_SIZE;
    private Size videoSize = DEFAULT_SIZE;
    /**
     * Sensor mounting angle in degrees, or 0 when not reported; feeds the recording's orientation
     * hint.
     */
    private int sensorOrientation;
    /**
     * Created in openCamera, reused between recordings through reset and released in closeCamera.
     */
    private MediaRecorder mediaRecorder;
    /**
     * Set by setUpMediaRecorder and cleared in stopRecordingVideo, so it names only the file of
     * the current recording.
     */
    private String videoPath;

    private HandlerThread backgroundThread;
    private Handler backgroundHandler;

    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            openCamera(width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            textureWidth = width;
            textureHeight = height;
            configureTransform();
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    /**
     * Runs on backgroundHandler because openCamera passes it there.
     */
    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            cameraDevice = camera;
            isCameraOpen = true;
            // Preview starts as soon as the device is open, with no separate call needed.
            startPreview();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // Disconnect and error both leave the service in the closed state, and no preview is
            // restarted.
            camera.close();
            cameraDevice = null;
            isCameraOpen = false;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
            cameraDevice = null;
            isCameraOpen = false;
        }
    };

    public void setContext(Context context) {
        this.context = context;
    }

    public void setVideoFragmentInterface(VideoFragmentInterface videoFragmentInterface) {
        this.videoFragmentInterface = videoFragmentInterface;
    }

    public void setTextureWidth(int textureWidth) {
        this.textureWidth = textureWidth;
    }

    public void setTextureHeight(int textureHeight) {
        this.textureHeight = textureHeight;
    }

    public TextureView.SurfaceTextureListener getSurfaceTextureListener() {
        return surfaceTextureListener;
    }

    /**
     * Camera callbacks are delivered on this thread's looper. With no handler, Camera2 would use
     * the calling thread's looper instead.
     */
    public void startBackgroundThread() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    /**
     * Returns at once when no thread was started, so a repeated call does nothing.
     */
    public void stopBackgroundThread() {
        if (backgroundThread == null) {
            return;
        }
        // quitSafely lets messages already queued run first, and join then waits for the thread to
        // end.
        backgroundThread.quitSafely();
        try {
            backgroundThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        backgroundThread = null;
        backgroundHandler = null;
    }

    /**
     * Opens the first back-facing camera, or the first camera when none faces back. Called on the
     * UI thread, with the permission already granted by the caller.
     */
    @SuppressLint("MissingPermission")
    public void openCamera(int width, int height) {
        textureWidth = width;
        textureHeight = height;
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] cameraIds = manager.getCameraIdList();
            // With no cameras nothing is opened, and isCameraOpen stays false.
            if (cameraIds.length == 0) {
                return;
            }
            String cameraId = cameraIds[0];
            // Takes the first camera that faces back. For ids "0" (front) and "1" (back) this
            // picks "1"; with only front cameras, cameraIds[0] remains.
            for (String id : cameraIds) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    cameraId = id;
                    break;
                }
            }
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // Without a map, videoSize and previewSize keep their current values.
            if (map != null) {
                // Recorder and preview sizes are chosen separately from the sizes each target
                // supports.
                videoSize = chooseSize(map.getOutputSizes(MediaRecorder.class));
                previewSize = chooseSize(map.getOutputSizes(SurfaceTexture.class));
            }
            Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            sensorOrientation = orientation == null ? 0 : orientation;

            // The texture is sized and transformed before the device opens, so the first preview
            // frames fit.
            videoFragmentInterface.configureTextureView(previewSize);
            configureTransform();
            mediaRecorder = new MediaRecorder();
            // Asynchronous: the outcome arrives in stateCallback on backgroundHandler.
            manager.openCamera(cameraId, stateCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes in order: session, then device, then recorder; afterwards isCameraOpen is false.
     */
    public void closeCamera() {
        closeSession();
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        isCameraOpen = false;
    }

    /**
     * Records into a new file under the external files "video" folder. The interface's
     * startRecord starts the recorder once the recording session is configured.
     */
    public void startRecordingVideo(boolean isRecordingAudio) {
        SurfaceTexture texture = videoFragmentInterface.getSurfaceTexture();
        if (cameraDevice == null || texture == null) {
            return;
        }
        try {
            // The running preview session is closed because the new session replaces it.
            closeSession();
            // The recorder must be prepared here before getSurface below, since MediaRecorder
            // gives a surface only after prepare.
            setUpMediaRecorder(isRecordingAudio);
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface previewSurface = new Surface(texture);
            Surface recorderSurface = mediaRecorder.getSurface();
            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            requestBuilder.addTarget(previewSurface);
            requestBuilder.addTarget(recorderSurface);
            // Session creation is asynchronous. SessionCallback(true) starts the repeating request
            // and then hands the recorder to startRecord.
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface, recorderSurface),
                    new SessionCallback(true), backgroundHandler);
        } catch (CameraAccessException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the recorder and returns to the preview. A trip of at least 20 s (tripPeriod in ms)
     * is handed to saveVideoTrip on the UI thread; a shorter one's file is deleted.
     */
    public void stopRecordingVideo(long tripPeriod) {
        // Nothing to stop when the camera was never opened or has been closed.
        if (mediaRecorder == null) {
            return;
        }
        boolean recorded = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // Thrown when no data was recorded; the file is then unusable.
            recorded = false;
        }
        // reset returns the recorder to its idle state so setUpMediaRecorder can configure it
        // again next time.
        mediaRecorder.reset();
        // The path is copied before the field is cleared so the posted lambda keeps it.
        final String path = videoPath;
        videoPath = null;

        // For example, a tripPeriod of 19999 deletes the file and 20000 keeps it; a recording that
        // failed to stop is deleted whatever its length.
        if (recorded && tripPeriod >= MIN_TRIP_PERIOD) {
            // Posted to the main looper, so saveVideoTrip runs on the UI thread whichever thread
            // called this.
            new Handler(Looper.getMainLooper()).post(() -> videoFragmentInterface.saveVideoTrip(path));
        } else if (path != null) {
            new File(path).delete();
        }
        // The preview comes back after every stop, whether the file was kept or deleted.
        startPreview();
    }

    /**
     * Called from onOpened on the background thread and from stopRecordingVideo; one preview
     * surface and a TEMPLATE_PREVIEW request.
     */
    private void startPreview() {
        SurfaceTexture texture = videoFragmentInterface.getSurfaceTexture();
        if (cameraDevice == null || texture == null) {
            return;
        }
        try {
            closeSession();
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface previewSurface = new Surface(texture);
            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            requestBuilder.addTarget(previewSurface);
            cameraDevice.createCaptureSession(Collections.singletonList(previewSurface),
                    new SessionCallback(false), backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * One callback class serves both sessions; recording decides whether the recorder is handed on
     * once frames flow.
     */
    private class SessionCallback extends CameraCaptureSession.StateCallback {
        private final boolean recording;

        SessionCallback(boolean recording) {
            this.recording = recording;
        }

        @Override
        public void onConfigured(CameraCaptureSession session) {
            // A device closed while the session was being configured makes this callback do
            // nothing.
            if (cameraDevice == null) {
                return;
            }
            captureSession = session;
            requestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            try {
                // The repeating request keeps frames flowing to every target of requestBuilder,
                // including the recorder surface when recording.
                captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            // The recorder is handed on only after the repeating request is running.
            if (recording) {
                videoFragmentInterface.startRecord(mediaRecorder);
            }
        }

        /**
         * A failed configuration is ignored, leaving no active session.
         */
        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
        }
    }

    private void closeSession() {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
    }

    /**
     * MediaRecorder needs this order: sources, then output format, then output file and encoder
     * settings, then prepare. Audio is set in two places so both the source and the encoder are
     * skipped when audio is off.
     */
    private void setUpMediaRecorder(boolean isRecordingAudio) throws IOException {
        if (isRecordingAudio) {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        File directory = context.getExternalFilesDir("video");
        // The file name comes from the local time, to the second, e.g. 20240101_120000.mp4.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";
        videoPath = new File(directory, name).getAbsolutePath();
        mediaRecorder.setOutputFile(videoPath);
        // 10 Mbit/s H.264 at 30 frames per second.
        mediaRecorder.setVideoEncodingBitRate(10000000);
        mediaRecorder.setVideoFrameRate(30);
        mediaRecorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (isRecordingAudio) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        // For example, a sensor angle of 90 gives 90 at ROTATION_0 and (90 - 270 + 360) % 360 =
        // 180 at ROTATION_270. Adding 360 keeps the value from going negative.
        mediaRecorder.setOrientationHint((sensorOrientation - displayRotation() * 90 + 360) % 360);
        mediaRecorder.prepare();
    }

    /** Display rotation as a Surface.ROTATION_* value (0 to 3). */
    private int displayRotation() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getRotation();
    }

    /** The first 16:9 size no wider than 1920, else the first size. */
    private static Size chooseSize(Size[] choices) {
        for (Size size : choices) {
            // Cross-multiplying tests for exactly 16:9 without division. For 1920x1080, 1920*9 =
            // 17280 = 1080*16, so it matches; 3840x2160 also matches but is wider than 1920.
            if (size.getWidth() * 9 == size.getHeight() * 16 && size.getWidth() <= 1920) {
                return size;
            }
        }
        return choices[0];
    }

    /** Rotates and scales the preview to fill the texture when the display is in landscape. */
    private void configureTransform() {
        // In portrait the matrix stays identity, so only landscape is changed.
        int rotation = displayRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, textureWidth, textureHeight);
        // The buffer rectangle has width and height swapped compared with previewSize.
        RectF bufferRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            // Centres the buffer rectangle on the view so the mapping and the scale share the same
            // centre.
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            // Taking the larger ratio makes the preview cover the whole texture, cropping any
            // overflow.
            float scale = Math.max((float) textureHeight / previewSize.getHeight(),
                    (float) textureWidth / previewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            // ROTATION_90 (value 1) rotates by -90 degrees and ROTATION_270 (value 3) by +90
            // degrees.
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        }
        videoFragmentInterface.setTransform(matrix);
    }
}
