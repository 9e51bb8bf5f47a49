/*
 * Shows a camera preview with a speedometer and a danger-distance panel, and records driving trips
 * as video. A press on the video button starts a trip: the layouts slide down, pager paging is
 * turned off, fresh speed and danger lists are created, a once-a-second clock starts, and
 * CameraService starts recording. While a trip runs, each "videoSpeedReceiver" broadcast adds a
 * speed sample and adds to the open DangerTypeDistance segment. When CameraService calls
 * saveVideoTrip with the file path, the lists become a Trip stored by VideoTripDatabaseHelper, the
 * trips page is refreshed and counters are logged. Camera and audio permission state decides in
 * onResume whether the camera opens.
 */
package com.renvaren.android.antiradar.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.adapters.ViewPagerAdapter;
import com.renvaren.android.antiradar.database.VideoTripDatabaseHelper;
import com.renvaren.android.antiradar.enums.CurrentScreen;
import com.renvaren.android.antiradar.manager.DrawableManager;
import com.renvaren.android.antiradar.manager.LowActivityManager;
import com.renvaren.android.antiradar.manager.MapManager;
import com.renvaren.android.antiradar.models.Danger;
import com.renvaren.android.antiradar.models.DangerTypeDistance;
import com.renvaren.android.antiradar.models.Trip;
import com.renvaren.android.antiradar.utils.AutoFitTextureView;
import com.renvaren.android.antiradar.utils.CameraService;
import com.renvaren.android.antiradar.utils.CustomViewPager;
import com.renvaren.android.antiradar.utils.DangerDistanceView;
import com.renvaren.android.antiradar.utils.DateUtils;
import com.renvaren.android.antiradar.utils.Speedometer;
import com.renvaren.android.antiradar.utils.Utils;
import com.renvaren.android.antiradar.viewmodels.VideoStateViewModel;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Implements CameraService.VideoFragmentInterface, so the CameraService created in onCreateView
 * calls back here for the preview surface, its transform and aspect ratio, the start of the
 * MediaRecorder and the saving of a finished trip.
 */
public class VideoFragment extends Fragment implements CameraService.VideoFragmentInterface {
    private Speedometer speedometer;
    private AutoFitTextureView textureView;

    /**
     * Set when a trip starts and used to compute tripPeriod and the saved period. startTime also
     * uses its identity to tell a current clock chain from a stale one. It is null before the
     * first trip and again after saveVideoTrip.
     */
    private Date startDate;
    /**
     * Starts as DateUtils.startDay of the start moment. Each clock tick advances it by one second
     * and shows it as HH:mm:ss in the time view.
     */
    private Date date;
    /**
     * Milliseconds from startDate to the stop press. Both stop paths compare it with 20000 and
     * pass it to CameraService.stopRecordingVideo.
     */
    private long tripPeriod;

    private GifDrawable gifDrawable;
    private ImageView logoView;

    private CameraService cameraService;
    private Animation fadeIn;

    /**
     * Starts true and is cleared in onCreateView when RECORD_AUDIO is not granted. Its value is
     * passed to startRecordingVideo when a trip begins.
     */
    private Boolean isRecordingAudio = true;
    /**
     * Decides what the video button does, whether the clock keeps ticking and whether broadcasts
     * add samples to the trip lists.
     */
    private Boolean isRecordingVideoTrip = false;
    private ImageView rec;

    /**
     * The danger segment currently being filled, or null when none is open. finishDangerDistance
     * stamps its end time and moves it into dangerTypeDistances.
     */
    private DangerTypeDistance dangerTypeDistance;
    private ArrayList<DangerTypeDistance> dangerTypeDistances;
    /**
     * videoTripSpeedDates and videoTripSpeeds are parallel lists. Each broadcast during a trip
     * appends one timestamp and one speed, so index i of both lists describes the same sample.
     */
    private ArrayList<Long> videoTripSpeedDates;
    private ArrayList<Integer> videoTripSpeeds;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_fragment, container, false);
        RelativeLayout mainLayout = view.findViewById(R.id.relative_layout);
        RelativeLayout recordRelativeLayout = view.findViewById(R.id.recordRelativeLayout);
        // The bottom navigation belongs to the activity. Its height is the distance the layouts
        // slide when a trip starts.
        BottomNavigationView bottomNav = getActivity().findViewById(R.id.bottomNavigation);

        speedometer = view.findViewById(R.id.speedometer);
        rec = view.findViewById(R.id.rec);
        RelativeLayout dangerRelativeLayout = view.findViewById(R.id.dangerLayout);
        // Both position helpers wait for the first layout pass, because getStatusBarHeight and the
        // dimension resources need a view that is attached to a window.
        positionDangerDistance(dangerRelativeLayout);

        positionSpeedometer();

        CustomViewPager viewPager = getActivity().findViewById(R.id.mainViewPager);

        // The view model is scoped to the activity, so the flag cleared by the map button is
        // shared with other screens of the same activity.
        VideoStateViewModel model = ViewModelProviders.of(getActivity()).get(VideoStateViewModel.class);

        try {
            // The GIF that showGif puts into logoView when the camera is unavailable is loaded
            // once here from the app assets.
            gifDrawable = new GifDrawable(getResources().getAssets(), "noAccesGif.gif");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A new CameraService is created for each view. Its context and callback are set before
        // onResume or any click can call into it.
        cameraService = new CameraService();
        cameraService.setContext(getActivity());
        cameraService.setVideoFragmentInterface(this);


        TextView time = view.findViewById(R.id.time);
        textureView = view.findViewById(R.id.texture);
        CircleImageView videoButton = view.findViewById(R.id.video_button);
        logoView = view.findViewById(R.id.imgLogo);
        ImageView microphoneButton = view.findViewById(R.id.microphone);

        // Starts with the muted icon and audio off when RECORD_AUDIO is missing, so the first
        // recording runs without sound.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            microphoneButton.setImageResource(R.drawable.muted);
            isRecordingAudio = false;
        }

        // When the camera was denied before and a rationale applies, the placeholder GIF replaces
        // the preview right away.
        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            showGif();
        }

        cameraService.setTextureWidth(textureView.getWidth());
        cameraService.setTextureHeight(textureView.getHeight());
        // The fade-in animation is loaded once and shared by start and stop. startVideoTrip starts
        // it on the rec indicator, and both stop paths cancel it.
        fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);


        // The same button both starts and stops a trip, chosen by isRecordingVideoTrip.
        videoButton.setOnClickListener(v -> {
            if (isRecordingVideoTrip) {
                // tripPeriod must be set before stopVideoTrip runs, because that method passes it
                // to stopRecordingVideo and branches on it with the same 20000 ms threshold.
                tripPeriod = new Date().getTime() - startDate.getTime();

                // Trips of 20000 ms (20 s) or more slide the layouts back at once. Shorter ones
                // are restored only when the warning dialog in stopVideoTrip is dismissed.
                // Pressing stop 15 s after start gives tripPeriod 15000, so the dialog path runs;
                // at 25 s it gives 25000, so the layouts animate straight away.
                if (tripPeriod >= 20000) {
                    viewPager.setPagingEnabled(true);

                    mainLayout.animate()
                            .setDuration(500)
                            .translationY(0)
                            .start();

                    recordRelativeLayout.animate()
                            .setDuration(500)
                            .translationY(0)
                            .start();

                    bottomNav.animate()
                            .setDuration(500)
                            .translationY(0)
                            .start();
                }
                stopVideoTrip(fadeIn, time, mainLayout, recordRelativeLayout, bottomNav, viewPager);

            } else {
                // The slide-out animation runs only when the camera is permitted and the preview
                // surface exists. Otherwise startVideoTrip shows a dialog or returns, and the
                // layouts stay in place.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED && textureView.isAvailable()) {

                    mainLayout.animate()
                            .setDuration(500)
                            .translationY(bottomNav.getHeight())
                            .start();

                    recordRelativeLayout.animate()
                            .setDuration(500)
                            .translationY(bottomNav.getHeight())
                            .start();

                    // bottomNav.getHeight() is read at click time. With a 150 px bar, all three
                    // views move 150 px down, which pushes the bar fully off the bottom edge.
                    bottomNav.animate()
                            .setDuration(500)
                            .translationY(bottomNav.getHeight())
                            .start();
                }
                // Called even when the checks above fail, because startVideoTrip is where the
                // camera permission dialog or the settings prompt is shown.
                startVideoTrip(fadeIn, time, microphoneButton, viewPager);
            }

        });


        // Without the permission, the button only asks for it. With the permission, it toggles the
        // flag and the icon. A toggle applies to the next recording only: startVideoTrip hides
        // this button for the length of a trip.
        microphoneButton.setOnClickListener(v -> {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                // A rationale means the request can still be shown, so an explanation leads to a
                // request with code 3. Otherwise the user is sent to the app settings page.
                if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                    explainPermission(R.string.record_audio_permission_explanation, new String[]{Manifest.permission.RECORD_AUDIO}, 3);
                } else {
                    goSettings(R.string.record_audio_permission_explanation);
                }

            } else if (isRecordingAudio) {
                microphoneButton.setImageResource(R.drawable.muted);
                isRecordingAudio = false;
            } else {
                microphoneButton.setImageResource(R.drawable.microphone);
                isRecordingAudio = true;
            }

        });

        View mapButton = view.findViewById(R.id.mapButton);
        mapButton.setOnClickListener(
                v -> {
                    // The camera and its background thread are released before this fragment is
                    // removed. The hardware layer that onResume set is also dropped.
                    if (cameraService != null) {
                        if (cameraService.isCameraOpen) {
                            textureView.setLayerType(View.LAYER_TYPE_NONE, null);
                            cameraService.closeCamera();
                            cameraService.stopBackgroundThread();
                        }
                    }

                    // Removing the fragment here stops the user from returning to the preview. The
                    // map screen is then announced by a broadcast.
                    getFragmentManager().beginTransaction().remove(this).commit();

                    // The first bottom navigation item gets the map title and the selected map
                    // icon, so the bar matches the screen announced below.
                    View navigationItemView = bottomNav.getMenu().getItem(0).getActionView();

                    TextView title = navigationItemView.findViewById(R.id.title);
                    ImageView icon = navigationItemView.findViewById(R.id.icon);
                    title.setText(R.string.map);
                    icon.setSelected(true);

                    StateListDrawable states = new StateListDrawable();
                    Drawable bottomNavigationMap = getActivity().getDrawable(R.drawable.bottom_navigation_map);
                    states.addState(new int[]{android.R.attr.state_selected}, bottomNavigationMap);
                    icon.setImageDrawable(bottomNavigationMap);

                    // Receivers registered for "screenTypeReceiver" get the MAP screen name as the
                    // "screenType" extra.
                    Intent intent = new Intent("screenTypeReceiver");
                    intent.putExtra("screenType", CurrentScreen.MAP.name());
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    model.setSelected(false);
                }
        );

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Gives the speedometer a square of speedometer_size in the top-left corner, 10 dp from the
     * left and 10 dp below the status bar. Example: a 24 dp status bar and a 10 dp margin at
     * density 2 give a top margin of 48 + 20 = 68 px.
     */
    private void positionSpeedometer() {

        ViewTreeObserver vto = speedometer.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the layout params are replaced only once
                // and not after every later layout pass.
                speedometer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                        (int) (getResources().getDimension(R.dimen.speedometer_size)),
                        (int) (getResources().getDimension(R.dimen.speedometer_size)));

                int marginPx = (int) Utils.convertDpToPixel(getContext(), 10);

                relativeParams.setMargins(marginPx, getStatusBarHeight() + marginPx, 0, 0);

                speedometer.setLayoutParams(relativeParams);
            }
        });
    }

    /**
     * Mirrors positionSpeedometer for the danger panel: same square size, but aligned to the
     * parent's end edge with the 10 dp margin on that side.
     */
    private void positionDangerDistance(RelativeLayout dangerRelativeLayout) {
        ViewTreeObserver vto = dangerRelativeLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        dangerRelativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                                (int) (getResources().getDimension(R.dimen.speedometer_size)),
                                (int) (getResources().getDimension(R.dimen.speedometer_size))
                        );
                        int marginPx = (int) Utils.convertDpToPixel(getContext(), 10);
                        relativeParams.setMargins(0, getStatusBarHeight() + marginPx, marginPx, 0);
                        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                        dangerRelativeLayout.setLayoutParams(relativeParams);
                    }
                }
        );
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. A resource id of 0 means it was
     * not found, and the height is then 0, so the panels sit only 10 dp from the top.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Times the trip as a stop press does. Short trips restore the layouts only after the warning
     * dialog is dismissed.
     */
    public void cancelRecordingVideo(LinearLayout mainLayout, CustomViewPager viewPager) {
        // Works from the caller's LinearLayout in place of the bottom navigation. For trips of
        // 20000 ms or more, only the controls are reset here, and no layout is moved back by this
        // method.
        RelativeLayout mainRelativeLayout = getView().findViewById(R.id.relative_layout);
        RelativeLayout recordRelativeLayout = getView().findViewById(R.id.recordRelativeLayout);

        TextView time = getView().findViewById(R.id.time);
        speedometer.setVisibility(View.INVISIBLE);

        ImageView microphoneButton = getView().findViewById(R.id.microphone);
        ImageView videoButton = getView().findViewById(R.id.video_button);
        isRecordingVideoTrip = false;
        // startDate must be set, so this method is meant to be called only while a trip is
        // running.
        tripPeriod = new Date().getTime() - startDate.getTime();
        cameraService.stopRecordingVideo(tripPeriod);
        getView().findViewById(R.id.mapButton).setVisibility(View.VISIBLE);
        ((RootMapFragment) getParentFragment()).isRecordingVideo = false;

        // Short trips keep the time view visible and hide rec with INVISIBLE. The long-trip branch
        // below hides time with GONE.
        if (tripPeriod < 20000) {
            new AlertDialog.Builder(getActivity())

                    .setMessage(R.string.video_warning)
                    .setNegativeButton(R.string.ok, (dialog, which) -> {
                        viewPager.setPagingEnabled(true);

                        mainRelativeLayout.animate()
                                .setDuration(500)
                                .translationY(0)
                                .start();

                        recordRelativeLayout.animate()
                                .setDuration(500)
                                .translationY(0)
                                .start();

                        mainLayout.animate()
                                .setDuration(500)
                                .translationY(0)
                                .start();

                        rec.setVisibility(View.INVISIBLE);
                        videoButton.setImageResource(R.color.com_facebook_messenger_blue);
                        microphoneButton.setVisibility(View.VISIBLE);
                        fadeIn.cancel();
                    })
                    .show();

        } else {
            time.setVisibility(View.GONE);
            videoButton.setImageResource(R.color.com_facebook_messenger_blue);
            rec.setVisibility(View.INVISIBLE);
            microphoneButton.setVisibility(View.VISIBLE);
            fadeIn.cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getContext() != null) {
            // Registered in onStart and removed in onStop, so speed updates reach the fragment
            // only while it is started.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(videoSpeedReceiver, new IntentFilter("videoSpeedReceiver"));
        }


        // Both permissions are requested together with code 1 only when both are missing. If just
        // one is missing, no request is made here.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
            requestPermissions(permissions, 1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each branch requires a different permission pair. When neither permission is granted,
        // nothing happens and the logo or GIF stays in place.
        if (getContext() != null) {
            // Camera granted without audio opens the preview but skips the VIDEO screen broadcast.
            // In both camera branches the isCameraOpen guard keeps the camera from being opened
            // twice when the fragment resumes again.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) {
                if (cameraService != null) {
                    if (!cameraService.isCameraOpen) {

                        logoView.setVisibility(View.GONE);
                        gifDrawable.stop();

                        cameraService.startBackgroundThread();

                        if (textureView.isAvailable()) {
                            cameraService.openCamera(textureView.getWidth(), textureView.getHeight());
                        } else {
                            textureView.setSurfaceTextureListener(cameraService.getSurfaceTextureListener());
                        }
                    }
                }
            } else if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                isRecordingAudio = true;
                ((ImageView) getView().findViewById(R.id.microphone)).setImageResource(R.drawable.microphone);

            } else if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                            == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent("screenTypeReceiver");
                intent.putExtra("screenType", CurrentScreen.VIDEO.name());
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                logoView.setVisibility(View.GONE);
                gifDrawable.stop();
                speedometer.setCurrentSpeed(0);

                if (!cameraService.isCameraOpen) {
                    cameraService.startBackgroundThread();

                    // The hardware layer set here is removed again by the map button before it
                    // closes the camera.
                    textureView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                    // A surface that is already available is opened at once with its measured
                    // size. Otherwise CameraService's surface listener is installed to handle the
                    // surface when it appears.
                    if (textureView.isAvailable()) {
                        cameraService.openCamera(textureView.getWidth(), textureView.getHeight());
                    } else {
                        textureView.setSurfaceTextureListener(cameraService.getSurfaceTextureListener());
                    }
                }
                isRecordingAudio = true;
                ((ImageView) getView().findViewById(R.id.microphone)).setImageResource(R.drawable.microphone);
            }
        }
    }


    /**
     * Opens the system app-details page for this package. When the user comes back, onResume runs
     * again and reads the permission state afresh.
     */
    private void goSettings(int permissionTextId) {
        new AlertDialog.Builder(getContext())
                .setMessage(getString(permissionTextId))
                .setPositiveButton(R.string.go_to_settings, (dialog, which) -> {
                    Intent i = new Intent();
                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                    i.setData(uri);
                    startActivityForResult(i, 0);
                })
                .setNegativeButton(R.string.no, (dialog, which) -> dialog.cancel())
                .show();
    }

    /**
     * The dialog has only an OK button, and pressing it always sends the request with the given
     * code. The result arrives in onRequestPermissionsResult.
     */
    private void explainPermission(int permissionTextId, String[] permissions, int code) {

        new AlertDialog.Builder(getContext())
                .setMessage(getString(permissionTextId))
                .setPositiveButton(getText(R.string.ok), (dialog, id) -> {
                    requestPermissions(permissions, code);
                    dialog.dismiss();
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Code 2 is the camera-only request, and code 1 is the combined request from onStart.
        switch (requestCode) {
            case 2:
                // When the camera is still denied and no rationale applies, the system will not
                // ask again, so only the GIF is shown.
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED && !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    showGif();
                }
                break;

            case 1:
                // When both permissions still allow a rationale, one dialog explains both and
                // requests them again together with code 4.
                if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO) &&
                        shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {

                    showGif();

                    explainPermission(R.string.record_audio_camera_permissions_explanation,
                            new String[]{Manifest.permission.CAMERA,
                                    Manifest.permission.RECORD_AUDIO}, 4);
                    break;
                } else {
                    // Each missing permission gets its own explanation, so two dialogs can open at
                    // once. Example: camera denied and audio granted means the audio check fails,
                    // and only the camera dialog (code 2) appears, along with the GIF.
                    if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) !=
                            PackageManager.PERMISSION_GRANTED) {
                        showGif();

                        explainPermission(R.string.camera_permission_explanation,
                                new String[]{Manifest.permission.CAMERA}, 2);
                    }
                    if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) !=
                            PackageManager.PERMISSION_GRANTED) {
                        explainPermission(R.string.record_audio_permission_explanation,
                                new String[]{Manifest.permission.RECORD_AUDIO}, 3);
                        break;
                    }
                }
        }
    }

    private void startVideoTrip(Animation fadeIn, TextView time, ImageView microphoneButton, CustomViewPager viewPager) {
        // Without camera permission, no trip starts. The user gets an explanation followed by a
        // request with code 2, or the settings prompt.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                explainPermission(R.string.camera_permission_explanation, new String[]{Manifest.permission.CAMERA}, 2);
            } else {
                goSettings(R.string.camera_permission_explanation);
            }
        } else {
            ImageView videoButton = getView().findViewById(R.id.video_button);
            // Recording needs the preview surface. Without it, no trip state is created, paging
            // stays on and the recording flag stays false.
            if (!textureView.isAvailable()) {
                return;
            } else {
                viewPager.setPagingEnabled(false);
                speedometer.setVisibility(View.VISIBLE);
                // New lists are made for each trip, so samples from an earlier trip never carry
                // over. They stay filled until saveVideoTrip clears them.
                videoTripSpeeds = new ArrayList<>();
                videoTripSpeedDates = new ArrayList<>();
                dangerTypeDistances = new ArrayList<>();

                date = DateUtils.startDay(new Date());
                // A new Date object also gives startTime a new identity token. Any clock chain
                // from an earlier trip compares unequal and stops.
                startDate = new Date();
                ((RootMapFragment) getParentFragment()).isRecordingVideo = true;

                // The map button is hidden during a trip, because its handler closes the camera
                // and removes this fragment.
                getView().findViewById(R.id.mapButton).setVisibility(View.INVISIBLE);

                isRecordingVideoTrip = true;

                time.setVisibility(View.VISIBLE);
                rec.setVisibility(View.VISIBLE);

                rec.startAnimation(fadeIn);
                startTime(time);
                videoButton.setImageResource(R.color.grey1);
                microphoneButton.setVisibility(View.INVISIBLE);
                // Recording is requested last, after every list and timestamp exists. The
                // broadcasts and saveVideoTrip can then rely on them.
                cameraService.startRecordingVideo(isRecordingAudio);
            }
        }
    }

    private void startTime(TextView time) {
        // The one-element array lets the anonymous Runnable reach its own Handler. The Handler
        // uses the looper of the calling thread, which is the UI thread when this runs from the
        // click listener. The first tick comes 1000 ms after start. A chain left from an earlier
        // trip stops once a new trip has set its own startDate.
        final Date tripStartDate = startDate;
        final Handler[] handler = {new Handler()};
        handler[0].postDelayed(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // Example: trip A is stopped and trip B starts before A's pending tick runs. That
                // tick sees isRecordingVideoTrip true but a different startDate, so neither branch
                // runs, and the chain ends without clearing B's clock.
                if (isRecordingVideoTrip && tripStartDate == startDate) {
                    date = DateUtils.addSecond(date);
                    time.setText(DateUtils.dateFormat("HH:mm:ss", date));
                    handler[0].postDelayed(this, 1000);
                } else if (!isRecordingVideoTrip) {
                    time.setText("");
                }
            }
        }, 1000);
    }

    private void stopVideoTrip(Animation fadeIn, TextView time, RelativeLayout mainLayout, RelativeLayout recordRelativeLayout,
                               BottomNavigationView bottomNav, CustomViewPager viewPager) {

        speedometer.setVisibility(View.INVISIBLE);
        ImageView microphoneButton = getView().findViewById(R.id.microphone);
        ImageView videoButton = getView().findViewById(R.id.video_button);
        isRecordingVideoTrip = false;
        // The flag is cleared before recording stops, so broadcasts arriving during the stop no
        // longer add samples.
        cameraService.stopRecordingVideo(tripPeriod);
        getView().findViewById(R.id.mapButton).setVisibility(View.VISIBLE);
        ((RootMapFragment) getParentFragment()).isRecordingVideo = false;

        // Uses the tripPeriod set by the click handler. Trips of 20000 ms or more had their
        // layouts moved back by the handler before this call.
        if (tripPeriod < 20000) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.video_warning)
                    .setNegativeButton(R.string.ok, (dialog, which) -> {
                        viewPager.setPagingEnabled(true);

                        mainLayout.animate()
                                .setDuration(500)
                                .translationY(0)
                                .start();

                        recordRelativeLayout.animate()
                                .setDuration(500)
                                .translationY(0)
                                .start();

                        bottomNav.animate()
                                .setDuration(500)
                                .translationY(0)
                                .start();
                        videoButton.setImageResource(R.color.com_facebook_messenger_blue);
                        microphoneButton.setVisibility(View.VISIBLE);
                        fadeIn.cancel();
                        rec.setVisibility(View.GONE);
                    })
                    .show();
        } else {
            time.setVisibility(View.GONE);
            videoButton.setImageResource(R.color.com_facebook_messenger_blue);
            microphoneButton.setVisibility(View.VISIBLE);
            fadeIn.cancel();
            rec.setVisibility(View.GONE);
        }
    }

    @Override
    public void startRecord(MediaRecorder mediaRecorder) {
        // MediaRecorder.start is posted to the UI thread, whatever thread CameraService calls
        // from.
        getActivity().runOnUiThread(mediaRecorder::start);
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return textureView.getSurfaceTexture();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void configureTextureView(Size previewSize) {
        // Height is passed first and width second. A 1920x1080 preview therefore gets the ratio
        // 1080:1920.
        textureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
    }

    @Override
    public void setTransform(Matrix matrix) {
        textureView.setTransform(matrix);
    }

    @Override
    public void saveVideoTrip(String path) {
        // Any open danger segment is closed first, so it is stored with the trip.
        finishDangerDistance();

        Date finishDate = new Date();
        // This period is measured at save time, so it can be longer than the tripPeriod taken at
        // the stop press.
        long period = finishDate.getTime() - startDate.getTime();
        Trip trip = new Trip();
        // The current millisecond time is used as the trip id.
        trip.setId(System.currentTimeMillis());
        trip.setPath(path);
        trip.setPeriod(period);
        trip.setCreatedDate(startDate.getTime());
        trip.setSpeeds(videoTripSpeeds);
        trip.setSpeedDates(videoTripSpeedDates);
        trip.dangerTypeDistances = dangerTypeDistances;

        // The address comes from the location at save time, which is the trip's end point. On
        // IOException the trip is saved without an address.
        Location currentLocation = MapManager.getInstance().getCurrentLocation();

        try {
            String address = MapManager.getInstance().getAddressForLocation(getContext(), currentLocation);
            trip.setAddress(address);
        } catch (IOException e) {
            e.printStackTrace();
        }

        VideoTripDatabaseHelper videoTripDatabaseHelper = new VideoTripDatabaseHelper(getContext());
        videoTripDatabaseHelper.saveVideoTrip(trip);
        // Trip state is cleared after the save. A later save needs a new trip to set startDate and
        // the lists again.
        date = null;
        startDate = null;
        videoTripSpeeds = null;
        videoTripSpeedDates = null;
        dangerTypeDistances = null;

        CustomViewPager mainViewPager = getActivity().findViewById(R.id.mainViewPager);
        ViewPagerAdapter viewPagerAdapter = (ViewPagerAdapter) mainViewPager.getAdapter();
        // instantiateItem at position 2 is cast to TripsFragment, and that fragment reloads its
        // list to include the new trip.
        TripsFragment tripsFragment = (TripsFragment) viewPagerAdapter.instantiateItem(mainViewPager, 2);
        tripsFragment.updateVideoTrips();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The counter defaults to 1 and is incremented after each save. A fresh install logs
        // video_record=1 and first_video_record on the first save, then
        // second_or_more_video_record on the second. Saves after that log video_record only.
        int videoRecord = sharedPreferences.getInt("videoRecord", 1);

        Bundle isVideoRecordBundle = new Bundle();
        isVideoRecordBundle.putInt("video_record", videoRecord);
        FirebaseAnalytics.getInstance(getContext()).logEvent("video_record", isVideoRecordBundle);

        OneSignal.sendTag("video_record", String.valueOf(videoRecord));

        if (videoRecord == 1) {
            Bundle isFirstVideoRecordBundle = new Bundle();
            isFirstVideoRecordBundle.putBoolean("first_video_record", true);
            FirebaseAnalytics.getInstance(getContext()).logEvent("first_video_record", isFirstVideoRecordBundle);

            OneSignal.sendTag("first_video_record", String.valueOf(true));
        }

        if (videoRecord == 2) {
            Bundle isSecondVideoRecordBundle = new Bundle();
            isSecondVideoRecordBundle.putBoolean("second_or_more_video_record", true);
            FirebaseAnalytics.getInstance(getContext()).logEvent("second_or_more_video_record", isSecondVideoRecordBundle);

            OneSignal.sendTag("second_or_more_video_record", String.valueOf(true));
        }
        videoRecord++;
        sharedPreferences.edit().putInt("videoRecord", videoRecord).apply();


    }

    /**
     * Stamps the segment's end time, appends it and clears it. When no segment is open, nothing
     * changes, so callers can invoke it on every reading without a danger.
     */
    private void finishDangerDistance() {
        if (dangerTypeDistance != null) {
            dangerTypeDistance.endingDate = new Date().getTime();
            dangerTypeDistances.add(dangerTypeDistance);
            dangerTypeDistance = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getActivity() != null) {
            getActivity().getSystemService(Context.LOCATION_SERVICE);
        }
        if (getContext() != null) {
            // Unregisters the receiver that onStart registered.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(videoSpeedReceiver);
        }
    }




    private BroadcastReceiver videoSpeedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast can arrive after the view is gone. Such broadcasts are ignored, because
            // every step below needs views and a context.
            if (getContext() == null || getView() == null) {
                return;
            }

            // Missing extras default to 0. A broadcast without coordinates measures from 0,0.
            int speed = intent.getIntExtra("speed", 0);
            double currentLocationLatitude = intent.getDoubleExtra("currentLocationLatitude", 0);
            double currentLocationLongitude = intent.getDoubleExtra("currentLocationLongitude", 0);

            RelativeLayout dangerLayout = getView().findViewById(R.id.dangerLayout);
            ImageView danger = getView().findViewById(R.id.danger);
            TextView distanceText = getView().findViewById(R.id.distance);
            DangerDistanceView line = getView().findViewById(R.id.distanceView);
            // The outline is rebuilt on every broadcast. It starts 15 dp above the view, so only
            // the bottom corners appear rounded, with a 15 dp radius.
            line.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    int x = 0;
                    int y = (int) -Utils.convertDpToPixel(getContext(), 15);//because we want to cut the top of the view
                    int width = view.getWidth();//keep the same width
                    int height = view.getHeight();//keep the same height
                    float cornerRadius = Utils.convertDpToPixel(getContext(), 15);//the corner radius of the round corners
                    outline.setRoundRect(x, y, width, height, cornerRadius);
                }
            });
            line.setClipToOutline(true);

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

            // Samples are added only during a trip. The speedometer below updates either way.
            if (isRecordingVideoTrip) {
                videoTripSpeedDates.add(System.currentTimeMillis());
                videoTripSpeeds.add(speed);
            }

            speedometer.setCurrentSpeed(speed);

            // The distance is read before the checks below. It is used only when a danger is
            // shown.
            Double distance = MapManager.getInstance().getActiveDangerDistance();

            Boolean lowSpeed = LowActivityManager.getInstance().getLowSpeed();
            // Low battery or low speed hides the panel and closes any open segment, so a trip gets
            // a separate segment each time the danger shows again.
            if (LowActivityManager.getInstance().getLowBattery() || lowSpeed) {
                dangerLayout.setVisibility(View.INVISIBLE);
                if (isRecordingVideoTrip) {
                    finishDangerDistance();
                }
                return;
            }

            Danger activeDanger = MapManager.getInstance().getActiveDanger();
            if (activeDanger == null) {
                dangerLayout.setVisibility(View.INVISIBLE);
                if (isRecordingVideoTrip) {
                    finishDangerDistance();
                }
                return;
            }

            // The panel appears only when there is both an active danger and a distance.
            if (distance != null) {
                dangerLayout.setVisibility(View.VISIBLE);
                Boolean dayMode = sharedPreferences.getBoolean("dayMode", true);
                danger.setImageDrawable(DrawableManager.getInstance().getDangerDrawable(getContext(), activeDanger.type, dayMode));

                LatLng current = new LatLng(currentLocationLatitude, currentLocationLongitude);
                LatLng dangerLatLng = new LatLng(activeDanger.latitude, activeDanger.longitude);

                // The distance from the broadcast position to the danger is cast to int, which
                // drops the fraction. The panel text and the line view use this whole number.
                int distanceLocation = (int) MapManager.getInstance().getDistance(current, dangerLatLng);
                if (isRecordingVideoTrip) {
                    // A segment opens at the first danger reading of a trip and takes the danger
                    // type from that moment. Later readings go into the same segment until a
                    // reading without a danger closes it.
                    if (dangerTypeDistance == null) {
                        dangerTypeDistance = new DangerTypeDistance();
                        dangerTypeDistance.id = System.currentTimeMillis();
                        dangerTypeDistance.distances = new ArrayList<>();
                        dangerTypeDistance.distanceDates = new ArrayList<>();
                        dangerTypeDistance.dangerType = activeDanger.type;
                        dangerTypeDistance.startingDate = new Date().getTime();
                        dangerTypeDistance.activeDangerDistances = new ArrayList<>();
                    }

                    // Every reading appends one entry to each of the three lists. Example: three
                    // readings followed by one without a danger give a segment with three entries
                    // per list, closed on the fourth broadcast.
                    dangerTypeDistance.activeDangerDistances.add(distance);
                    dangerTypeDistance.distances.add(distanceLocation);

                    dangerTypeDistance.distanceDates.add(new Date().getTime());
                }

                distanceText.setText(String.valueOf(distanceLocation));

                line.setActiveDangerDistance(distance);
                line.setDistance(distanceLocation);
                // The line view gets both distances, then is redrawn and laid out again to show
                // them.
                line.invalidate();
                line.requestLayout();

            } else {
                dangerLayout.setVisibility(View.INVISIBLE);
                if (isRecordingVideoTrip) {
                    finishDangerDistance();
                }
            }
        }
    };

    /**
     * Puts the placeholder GIF into logoView and shows it over the preview area. onResume hides
     * the view and stops the GIF once the camera is permitted.
     */
    private void showGif() {
        logoView.setImageDrawable(gifDrawable);
        logoView.setVisibility(View.VISIBLE);
    }
}
