/*
 * Plays a recorded trip video and replays the trip's recorded speed and danger readings over it on
 * timers. onCreate loads the trip by the id extra, starts the video and, only when the trip has no
 * date-time, schedules the speedometer and danger timers; otherwise it hides the speedometer. Four
 * Handler and Runnable pairs share the index fields, which advance as each post fires, and every
 * delay is a difference between stored timestamps offset from the trip's created date. The restart
 * button and onDestroy both go through removeCallbacks to drop pending posts.
 */
package com.renvaren.android.antiradar.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.database.VideoTripDatabaseHelper;
import com.renvaren.android.antiradar.models.DangerTypeDistance;
import com.renvaren.android.antiradar.models.Trip;
import com.renvaren.android.antiradar.utils.DangerView;
import com.renvaren.android.antiradar.utils.Speedometer;

import java.util.ArrayList;

public class VideoTripActivity extends AppCompatActivity {
    private VideoView videoView;

    /**
     * handler steps through danger segments, distanceHandler steps distances inside a segment,
     * dangerViewHandler hides the view at each segment end and speedometerHandler steps speeds;
     * each stays null until its show method creates it, which is why removeCallbacks checks for
     * null.
     */
    private Handler handler, distanceHandler, dangerViewHandler, speedometerHandler;
    private Runnable runnable, distanceRunnable, dangerViewRunnable, speedometerRunnable;

    /**
     * These indexes live across runnable calls so each post resumes where the last stopped;
     * distanceIndex goes back to 0 when a segment's distances run out.
     */
    private int speedometerIndex = 0, dangerDistanceIndex = 0, distanceIndex = 0, dangerIndex = 0;
    /**
     * Gap in milliseconds between one segment's end and the next one's start, written by the
     * segment timer and read by the hide timer.
     */
    private int dangerInvisibleTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trip);

        Intent intent = getIntent();
        // A missing extra gives id 0.
        long videoTripId = intent.getLongExtra("videoTripId", 0);

        VideoTripDatabaseHelper databaseHelper = new VideoTripDatabaseHelper(this);
        Trip videoTrip = databaseHelper.getVideoTrip(videoTripId);
        startVideo(videoTrip.path);
        // Readings are replayed only for trips whose date-time is null; other trips keep the video
        // alone, with the speedometer hidden.
        if (videoTrip.getDateTime() == null) {
            showSpeedometer(videoTrip);
            showDangerDistance(videoTrip);
        } else {
            findViewById(R.id.speedometer).setVisibility(View.INVISIBLE);
        }

        findViewById(R.id.restart).setOnClickListener(v -> {
            // Pending posts are cancelled first, so the new replay does not run alongside the old
            // timers on the same views, and the readings start again from the first.
            removeCallbacks();
            speedometerIndex = dangerDistanceIndex = distanceIndex = dangerIndex = 0;
            // The replay sets no new media controller, so the restarted video plays without
            // playback controls.
            videoView.stopPlayback();
            videoView.setMediaController(null);
            videoView.setVideoURI(Uri.parse(videoTrip.path));
            videoView.start();
            showSpeedometer(videoTrip);
            showDangerDistance(videoTrip);
        });

        findViewById(R.id.exit).setOnClickListener(v -> finish());
    }

    private void removeCallbacks() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        if (distanceHandler != null) {
            distanceHandler.removeCallbacks(distanceRunnable);
        }
        if (dangerViewHandler != null) {
            dangerViewHandler.removeCallbacks(dangerViewRunnable);
        }
        if (speedometerHandler != null) {
            speedometerHandler.removeCallbacks(speedometerRunnable);
        }
    }

    private void showDangerDistance(Trip videoTrip) {
        final DangerView dangerView = findViewById(R.id.dangerView);
        dangerView.setRelativeLayoutVisibility();

        final ArrayList<DangerTypeDistance> dangerTypeDistances = videoTrip.dangerTypeDistances;

        // With no segments, no danger timers are created and removeCallbacks skips them.
        if (dangerTypeDistances.size() != 0) {

            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    dangerView.setVisibility(View.VISIBLE);

                    // dangerDistanceIndex picks the segment this run shows; it is advanced below
                    // before the next post.
                    DangerTypeDistance dangerTypeDistance = dangerTypeDistances.get(dangerDistanceIndex);

                    final ArrayList<Integer> distances = dangerTypeDistance.distances;
                    final ArrayList<Double> activeDangerDistances = dangerTypeDistance.activeDangerDistances;

                    // Distances are only stepped through for segments with active danger
                    // distances. A segment with a single reading just shows it.
                    if (activeDangerDistances.size() != 0) {
                        final ArrayList<Long> distanceDates = dangerTypeDistance.distanceDates;

                        distanceHandler = new Handler();
                        dangerView.setDangerType(dangerTypeDistance.dangerType);
                        // The first reading of the segment appears at once; later readings come
                        // from distanceRunnable.
                        dangerView.setActiveDangerDistance(activeDangerDistances.get(0));
                        dangerView.setDistance(distances.get(distanceIndex));
                        distanceRunnable = new Runnable() {
                            @Override
                            public void run() {
                                dangerView.setActiveDangerDistance(activeDangerDistances.get(distanceIndex));
                                dangerView.setDistance(distances.get(distanceIndex));

                                // Example: distanceDates 1000, 1500, 2300 gives a first post after
                                // 500 ms at index 1, then one after 800 ms at index 2, after which
                                // the index returns to 0 for the next segment.
                                if (distanceDates.size() - 1 > distanceIndex) {
                                    distanceIndex++;
                                    distanceHandler.postDelayed(this, distanceDates.get(distanceIndex) - distanceDates.get(distanceIndex - 1));
                                } else {
                                    distanceIndex = 0;
                                }
                            }
                        };
                        // With a single date no stepping is posted and the reading shown above
                        // stays.
                        if (distanceDates.size() > 1) {
                            distanceIndex++;
                            distanceHandler.postDelayed(distanceRunnable, distanceDates.get(1) - distanceDates.get(0));
                        }

                    }

                    if (dangerTypeDistances.size() - 1 > dangerDistanceIndex) {
                        dangerDistanceIndex++;

                        // Example: the current segment ends at 5000 and the next starts at 7000,
                        // so the gap is 2000 ms.
                        dangerInvisibleTime = (int) (dangerTypeDistances.get(dangerDistanceIndex).startingDate - dangerTypeDistance.endingDate);

                        // The next segment is posted after the duration of the segment at
                        // dangerIndex plus the gap; dangerIndex is the one the hide timer
                        // advances. Example: segment 0 from 1000 to 5000 and gap 2000 give 6000
                        // ms.
                        int dangerTime = (int) (dangerTypeDistances.get(dangerIndex).endingDate - dangerTypeDistances.get(dangerIndex).startingDate + dangerInvisibleTime);
                        handler.postDelayed(this, dangerTime);
                    }
                }
            };

            // The first segment appears at its start time measured from the trip's created date,
            // e.g. created 0 and start 1000 give 1000 ms.
            int time = (int) (dangerTypeDistances.get(0).startingDate - videoTrip.getCreatedDate());

            handler.postDelayed(runnable, time);

            // This second timer runs in parallel and hides the danger view when each segment ends,
            // the last one included.
            dangerViewHandler = new Handler();
            dangerViewRunnable = new Runnable() {
                @Override
                public void run() {
                    dangerView.setVisibility(View.INVISIBLE);
                    // After hiding, the next hide waits the gap plus the next segment's duration,
                    // so it lands on that segment's end.
                    if (dangerTypeDistances.size() - 1 > dangerIndex) {
                        dangerIndex++;

                        dangerViewHandler.postDelayed(this, dangerInvisibleTime + dangerTypeDistances.get(dangerIndex).endingDate - dangerTypeDistances.get(dangerIndex).startingDate);
                    }
                }
            };

            // On a fresh run dangerIndex is 0, so this sum is the first segment's end time
            // measured from the created date.
            long dangerTime = dangerTypeDistances.get(0).startingDate - videoTrip.getCreatedDate() + (dangerTypeDistances.get(dangerIndex).endingDate - dangerTypeDistances.get(dangerIndex).startingDate);
            dangerViewHandler.postDelayed(dangerViewRunnable, dangerTime);
        }
    }

    /**
     * Example: speeds 30, 40, 50 at dates 100, 200, 400 with created date 0 show 30 at once, 40 at
     * 100 ms, 50 at 200 ms, and the run at 400 ms stops because the last reading is already shown.
     */
    private void showSpeedometer(Trip videoTrip) {
        final ArrayList<Integer> videoTripSpeeds = videoTrip.getSpeeds();
        final ArrayList<Long> videoTripSpeedDates = videoTrip.getSpeedDates();

        if (videoTripSpeeds.size() != 0) {
            final Speedometer speedometer = findViewById(R.id.speedometer);
            speedometer.setCurrentSpeed(videoTripSpeeds.get(0));

            speedometerHandler = new Handler();
            speedometerRunnable = new Runnable() {
                @Override
                public void run() {
                    // The guard stops posting once speedometerIndex reaches the last reading, so
                    // get never runs past the list.
                    if (speedometerIndex < videoTripSpeeds.size() - 1) {
                        speedometerIndex++;
                        speedometer.setCurrentSpeed(videoTripSpeeds.get(speedometerIndex));

                        long time = videoTripSpeedDates.get(speedometerIndex) - videoTripSpeedDates.get(speedometerIndex - 1);
                        speedometerHandler.postDelayed(this, time);
                    }
                }
            };
            speedometerHandler.postDelayed(speedometerRunnable, videoTripSpeedDates.get(0) - videoTrip.getCreatedDate());
        }
    }

    private void startVideo(String videoURI) {
        // The view is kept in a field because the restart listener and its replay reuse it.
        videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(videoURI));
        videoView.requestFocus();

        videoView.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending posts would otherwise still fire on this activity's views after it is gone.
        removeCallbacks();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // From SDK 21 every key goes to the default handling; below it KEYCODE_MEDIA_PLAY is
        // consumed by returning true and other keys pass through.
        if (Build.VERSION.SDK_INT >= 21) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode != KeyEvent.KEYCODE_MEDIA_PLAY) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
