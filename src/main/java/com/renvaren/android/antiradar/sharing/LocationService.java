/*
 * LocationService is an Android Service that requests high-accuracy fused location fixes and
 * derives speed from each pair of consecutive fixes. It sends speed and position as local
 * broadcasts to whichever screen is current: map, mirror or video. On each fix it may reload
 * dangers once the position is far from the last load point, and it checks for dangers when the
 * speed is above 10. It also feeds LowActivityManager, whose callbacks pause and resume tracking,
 * and it records trip points while a trip is active. Tracking begins only when the service is
 * started or bound with start=true. createLocationCallback must run before startLocationUpdates,
 * because it creates the location client.
 */
package com.renvaren.android.antiradar.sharing;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.database.DangerDatabaseHelper;
import com.renvaren.android.antiradar.enums.CurrentScreen;
import com.renvaren.android.antiradar.manager.LowActivityManager;
import com.renvaren.android.antiradar.manager.MapManager;
import com.renvaren.android.antiradar.models.Coordinate;
import com.renvaren.android.antiradar.models.Danger;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.libraries.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LocationService extends Service {
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * This is the previous fix, and it stays null until the first fix is handled. While it is
     * null, the callback takes its first-fix path.
     */
    private Location lastLocation;
    /**
     * This is the speed from the last pair of fixes. It keeps its old value, initially 0, when a
     * fix has no predecessor.
     */
    private int speed;
    /**
     * This picks the broadcast action for speed updates. It is MAP from onCreate until
     * screenTypeReceiver changes it.
     */
    private CurrentScreen currentScreen;
    /**
     * This flag is set only by changeTripStateReceiver.
     */
    private Boolean isStartTrip = false;
    /**
     * This buffers fixes taken while the app is in the background during a trip. It is null
     * whenever no trip is running.
     */
    private ArrayList<Coordinate> tripCoordinates;
    /**
     * This is the point where dangers were last loaded. Moving more than 4000 away from it
     * triggers a reload.
     */
    private LatLng dangerLoadLatLng;
    /**
     * This holds the start extra of the latest start or bind intent. onDestroy uses it to decide
     * whether to stop fixes and schedule a restart.
     */
    private boolean start;


    /**
     * This registers the callbacks through which LowActivityManager, fed by checkActivity on every
     * fix, hides or shows the low-activity banner and stops or resumes tracking.
     */
    public void runLowActivity() {
        LowActivityManager.getInstance().setOnChangeListener(new LowActivityManager.OnChangeListener() {
            @Override
            public void onStart() {
                // On resume, the banner is hidden, the service returns to the foreground on O and
                // later, and fixes are requested again.
                Intent notificationIntent = new Intent("showOrHideLowReceiver");
                notificationIntent.putExtra("show", false);
                LocalBroadcastManager.getInstance(LocationService.this).sendBroadcast(notificationIntent);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundNotification();
                }
                startLocationUpdates();
            }

            @Override
            public void onStop(Boolean isSpeed) {
                stopLocationUpdates();
                SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(LocationService.this);
                // dif is the number of seconds since the last low-activity notification. If none
                // has been recorded, the default 0 makes dif very large, so a notification is due.
                Long dif = (new Date().getTime() - mySharedPreferences.getLong("lastNotificationShowTime", 0)) / 1000;

                Intent notificationIntent = new Intent("showOrHideLowReceiver");
                notificationIntent.putExtra("show", true);
                notificationIntent.putExtra("isSpeed", isSpeed);
                LocalBroadcastManager.getInstance(LocationService.this).sendBroadcast(notificationIntent);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    stopForeground(true);
                }
                // A speed notice needs more than 20 minutes since the last notification, a battery
                // notice more than 5. Example: with dif 600, a battery stop (isSpeed false)
                // notifies because 600 > 300, but a speed stop does not because 600 ≤ 1200.
                if (dif > 20 * 60 || (dif > 5 * 60 && !isSpeed)) {
                    sendNotification(isSpeed);
                }
            }

            @Override
            public void onStopBackground() {
                // A background stop ends any active trip: buffered points are dropped and tripSave
                // is broadcast with isStartTrip false.
                if (isStartTrip) {
                    tripCoordinates = null;
                    Intent notificationIntent = new Intent("tripSave");
                    notificationIntent.putExtra("isStartTrip", false);
                    LocalBroadcastManager.getInstance(LocationService.this).sendBroadcast(notificationIntent);
                    isStartTrip = false;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    stopForeground(true);
                }
                stopLocationUpdates();
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which START_STICKY restarts deliver, leaves tracking off. Every path
        // returns START_STICKY.
        if (intent == null)
            return START_STICKY;
        start = intent.getBooleanExtra("start", false);
        // Without start=true the service stops itself and never creates a location client.
        if (!start) {
            stopSelf();
            return START_STICKY;
        }
        // The order matters: the callback step creates fusedLocationClient and the request step
        // sets mLocationRequest, and startLocationUpdates needs both.
        createLocationCallback();
        createLocationRequest();
        startLocationUpdates();
        runLowActivity();
        return START_STICKY;
    }


    /**
     * This binder lets bound clients in the same process get this service instance directly.
     */
    public class LocalBinder extends Binder {
        public LocationService getServerInstance() {
            return LocationService.this;
        }
    }

    private IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        // Binding mirrors onStartCommand, so binding with start=true also begins tracking.
        if (intent == null)
            return mBinder;
        start = intent.getBooleanExtra("start", false);
        if (!start) {
            stopSelf();
            return mBinder;
        }

        createLocationCallback();
        createLocationRequest();
        startLocationUpdates();
        runLowActivity();
        return mBinder;
    }

    public void startLocationUpdates() {
        // Without fine or coarse location permission this returns silently and no fixes are
        // requested.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        fusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null);
    }

    public void stopLocationUpdates() {
        // Speed 0 is broadcast to the current screen so it stops showing a stale speed. This needs
        // createLocationCallback to have run, since it uses fusedLocationClient and
        // mLocationCallback.
        Intent intent = new Intent();
        intent.putExtra("speed", 0);
        switch (currentScreen) {
            case MAP:
                intent.setAction("mapReceiver");
                break;
            case MIRROR:
                intent.setAction("mirrorSpeedReceiver");
                break;
            case VIDEO:
                intent.setAction("videoSpeedReceiver");

                break;
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        fusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    public void createLocationCallback() {
        // The location client is created here, so this must precede any start or stop of updates.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location location = locationResult.getLastLocation();
                if (location == null)
                    return;
                // On the very first fix, dangers load synchronously on the callback thread, and
                // that fix becomes the load point.
                if (lastLocation == null) {
                    dangerLoadLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    loadDangers(location);
                }
                LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                // After moving more than 4000 from the load point, dangers reload and the map
                // refreshes on a background thread, and the load point moves to the current fix.
                if (MapManager.getInstance().getDistance(dangerLoadLatLng, currentLatLng) > 4000) {
                    dangerLoadLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    AsyncTask.execute(() -> {
                            loadDangers(location);
                            MapManager.getInstance().updateMap();
                    });
                }
                // The app state is read before this fix is handed to MapManager, and the trip
                // branch later uses it.
                Boolean isBackground = MapManager.getInstance().getAppState();
                MapManager.getInstance().setCurrentLocation(location);
                // Speed comes from the time difference in milliseconds between the two fixes. With
                // no previous fix, speed keeps its old value.
                if (lastLocation != null) {
                    long timeDifference = location.getTime() - lastLocation.getTime();
                    speed = MapManager.getInstance().speedFromLocations(timeDifference, lastLocation, location);
                }
                Intent intent = new Intent();
                intent.putExtra("speed", speed);
                intent.putExtra("currentLocationLatitude", location.getLatitude());
                intent.putExtra("currentLocationLongitude", location.getLongitude());

                switch (currentScreen) {
                    case MAP:
                        intent.setAction("mapReceiver");
                        // The first fix on the map screen sends speed 10 and returns early. This
                        // skips danger checks, low-activity checks and trip recording, so
                        // lastLocation must be set here. On the mirror and video screens the first
                        // fix falls through instead.
                        if (lastLocation == null) {
                            intent.putExtra("speed", 10);
                            LocalBroadcastManager.getInstance(LocationService.this).sendBroadcast(intent);
                            lastLocation = location;
                            return;
                        }
                        break;
                    case MIRROR:
                        intent.setAction("mirrorSpeedReceiver");
                        break;
                    case VIDEO:
                        intent.setAction("videoSpeedReceiver");
                        break;
                }
                // Dangers are checked only above speed 10. detectDangers itself also ignores a
                // missing or identical previous fix.
                if (speed > 10)
                    detectDangers(lastLocation, location);
                LocalBroadcastManager.getInstance(LocationService.this).sendBroadcast(intent);
                // Every fix reports speed and battery level, so LowActivityManager can trigger
                // onStop or onStart.
                int batteryLevel = getBatteryLevel();
                LowActivityManager.getInstance().checkActivity((double) speed, batteryLevel, LocationService.this);

                if (isStartTrip) {
                    // In the background, points only accumulate. In the foreground, any buffered
                    // points are drawn as one batch and cleared before the current point is drawn.
                    if (isBackground) {
                        tripCoordinates.add(setCoordinate(location, getDateTime()));
                    } else {
                        if (tripCoordinates != null && tripCoordinates.size() != 0) {
                            MapManager.getInstance().drawBackgroundTrip(tripCoordinates);
                            tripCoordinates.clear();
                        }
                        MapManager.getInstance().drawForegroundTrip(setCoordinate(location, getDateTime()));

                    }
                    // A trip's first fix has no previous one, so its step distance is 0.
                    Location previous = lastLocation != null ? lastLocation : location;
                    LatLng previousLatLng = new LatLng(previous.getLatitude(), previous.getLongitude());
                    double distance = MapManager.getInstance().getDistance(currentLatLng, previousLatLng);
                    // The same intent is reused with its action changed to trip, so its position
                    // and speed extras go out a second time along with the step distance.
                    intent.setAction("trip");
                    intent.putExtra("distanceBetweenCoordinates", distance);
                    intent.putExtra("speed",speed);
                    LocalBroadcastManager.getInstance(LocationService.this).sendBroadcast(intent);
                } else {
                    // Outside a trip, any leftover buffer is discarded.
                    if (tripCoordinates != null) {
                        tripCoordinates = null;
                    }
                }
                // This fix becomes the previous fix for the next fix's speed and step distance.
                lastLocation = location;
            }
        };
    }

    private void loadDangers(Location location) {
        new DangerDatabaseHelper(this).saveDangers(LocationService.this, location);
    }

    /**
     * registerReceiver with a null receiver returns the sticky battery intent without registering
     * anything.
     */
    public int getBatteryLevel() {
        Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
        int scale = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;
        // For example, level 45 with scale 100 gives 45. If no intent comes back, both values are
        // -1 and the result is 100.
        return (int) ((level / (float) scale) * 100.0f);
    }

    /**
     * This needs a distinct previous fix, so that the movement from last to current gives a
     * direction of travel.
     */
    private void detectDangers(Location lastLocation, Location location) {
        if (lastLocation == null || lastLocation.equals(location))
            return;
        LatLng lastLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Dangers near the current point are fetched. The nearest is searched for along the
        // last-to-current movement and then checked, and both steps are skipped when none are
        // found.
        ArrayList<Danger> dangers = MapManager.getInstance().getDangersForCheck(this, currentLatLng);
        if (dangers.size() != 0) {
            MapManager.getInstance().findNearestDanger(currentLatLng, lastLatLng, dangers, this);
            MapManager.getInstance().checkDanger(LocationService.this, currentLatLng, lastLatLng);
        }
    }

    public void createLocationRequest() {
        mLocationRequest = LocationRequest.create();
        // An interval of 0 asks for fixes as fast as the provider can give them.
        mLocationRequest.setInterval(0);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onCreate() {
        // onCreate runs before onStartCommand or onBind, so currentScreen has a value before any
        // switch on it.
        currentScreen = CurrentScreen.MAP;
        startForegroundNotification();
        LocalBroadcastManager.getInstance(this).registerReceiver(changeTripStateReceiver, new IntentFilter("changeTripStateReceiver"));
        LocalBroadcastManager.getInstance(this).registerReceiver(screenTypeReceiver, new IntentFilter("screenTypeReceiver"));
        createNotificationChannel();
    }

    /**
     * On O and later this creates a silent channel and promotes the service to the foreground with
     * notification id 1 and empty text. Below O it does nothing.
     */
    public void startForegroundNotification() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            String CHANNEL_ID = "my_channel_01";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("no sound");
            channel.setSound(null, null);
            channel.enableLights(false);//LED
            channel.setLightColor(Color.BLUE);
            channel.enableVibration(false);//vibration

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

            NotificationCompat.Builder notification = new NotificationCompat.Builder(this,CHANNEL_ID)
                    .setContentTitle("")
                    .setContentText("");
            // sendNotification also posts with id 1, and onStop removes the foreground
            // notification just before that.
            startForeground(1, notification.build());
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // The start flag makes the restarted service track again instead of stopping itself.
        Intent restartServiceIntent = new Intent(getApplicationContext(), LocationService.class).putExtra("start", true);
        // Schedules a one-time alarm, firing one second from now, that starts this service again.
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 0, restartServiceIntent, 0);

        // RTC_WAKEUP fires at wall-clock time and wakes the device.
        AlarmManager alarmService = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, 1);
        alarmService.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), restartServicePendingIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receivers registered in onCreate are always unregistered. Only a service started
        // with start=true stops its fixes and schedules a restart, started as it was.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(changeTripStateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(screenTypeReceiver);
        if (!start)
            return;
        fusedLocationClient.removeLocationUpdates(mLocationCallback);
        // The request code and intent equal those in onTaskRemoved, so this PendingIntent matches
        // that one, and this alarm replaces any alarm set there.
        Intent restartServiceIntent = new Intent(getApplicationContext(), LocationService.class).putExtra("start", true);
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 0, restartServiceIntent, 0);

        AlarmManager alarmService = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, 1);
        alarmService.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), restartServicePendingIntent);
    }

    /**
     * The notification preference defaults to true. isSpeed false picks the low-battery text, and
     * isSpeed true picks the low-speed text.
     */
    private void sendNotification(boolean isSpeed) {
        SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean notification = mySharedPreferences.getBoolean("notification", true);

        if (!notification)
            return;

        String string;

        if (!isSpeed) {
            string = getResources().getString(R.string.low_battery);
        } else {
            string = getResources().getString(R.string.low_speed);
        }
            // This posts on the channel made by createNotificationChannel, which must already
            // exist on O and later.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, getResources().getString(R.string.channal_id));

        mBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(string)
                .setContentText(string)
                .setContentInfo("Info");

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(1, mBuilder.build());
        // The show time is stored here, and onStop reads it to space out later notifications.
        mySharedPreferences.edit().putLong("lastNotificationShowTime", new Date().getTime()).apply();
    }

    /**
     * This creates the resource-named channel that sendNotification uses. It is called from
     * onCreate.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channalName);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(getString(R.string.channal_id), name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private BroadcastReceiver screenTypeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Enum.valueOf throws IllegalArgumentException for an unknown name and
            // NullPointerException if the screenType extra is missing.
            currentScreen = CurrentScreen.valueOf(intent.getStringExtra("screenType"));
        }
    };

    private BroadcastReceiver changeTripStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Starting a trip creates a fresh empty buffer. Stopping leaves the buffer until the
            // next fix outside a trip sets it to null.
            isStartTrip = intent.getBooleanExtra("isStartTrip", false);
            if (isStartTrip) {
                tripCoordinates = new ArrayList<>();
            }
        }
    };


    /**
     * This copies a fix's latitude and longitude together with the given time text into a new
     * Coordinate.
     */
    private Coordinate setCoordinate(Location currentLocation, String time) {
        Coordinate coordinate = new Coordinate();
        coordinate.setLatitude(currentLocation.getLatitude());
        coordinate.setLongitude(currentLocation.getLongitude());
        coordinate.setDate(time);
        return coordinate;
    }

    private String getDateTime() {
        // The pattern gives day/month, then 24-hour time plus an AM/PM marker, formatted in the
        // device's default locale.
        String pattern = "dd/MM-HH:mm a";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return sdf.format(new Date());
    }
}
