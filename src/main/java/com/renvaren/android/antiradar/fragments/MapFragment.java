/*
 * Holds the live map and the running trip for the map page. LocationService sends position, trip
 * and pause data as local broadcasts. MapManager calls back through MapListener and TripListener
 * to redraw dangers, recolour direction overlays and extend the trip line, and redraws are posted
 * to the main looper. Markers are rebuilt from scratch on each redraw and kept in maps that marker
 * clicks and colour changes read. A trip runs from onTrip turning it on until onTrip turns it off
 * or LocationService asks to save it. Its data is then written to the trip database and the trips
 * page reloads.
 */
package com.renvaren.android.antiradar.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.activities.SettingsActivity;
import com.renvaren.android.antiradar.adapters.ViewPagerAdapter;
import com.renvaren.android.antiradar.api.BackendApi;
import com.renvaren.android.antiradar.database.DangerDatabaseHelper;
import com.renvaren.android.antiradar.database.MapTripDatabaseHelper;
import com.renvaren.android.antiradar.dialogfragments.DangerDialogFragment;
import com.renvaren.android.antiradar.dialogfragments.DangerInfoDialogFragment;
import com.renvaren.android.antiradar.dialogfragments.MapsSettingsDialogFragment;
import com.renvaren.android.antiradar.dialogfragments.SettingsDialogFragment;
import com.renvaren.android.antiradar.enums.CurrentScreen;
import com.renvaren.android.antiradar.interfaces.MapListener;
import com.renvaren.android.antiradar.interfaces.SettingsDialogListener;
import com.renvaren.android.antiradar.interfaces.TripListener;
import com.renvaren.android.antiradar.manager.DrawableManager;
import com.renvaren.android.antiradar.manager.LowActivityManager;
import com.renvaren.android.antiradar.manager.MapManager;
import com.renvaren.android.antiradar.models.Coordinate;
import com.renvaren.android.antiradar.models.Danger;
import com.renvaren.android.antiradar.models.Trip;
import com.renvaren.android.antiradar.sharing.Constant;
import com.renvaren.android.antiradar.sharing.LocationService;
import com.renvaren.android.antiradar.utils.DangerUtil;
import com.renvaren.android.antiradar.viewmodels.DangersViewModel;
import com.renvaren.android.antiradar.viewmodels.MapSelectViewModel;
import com.renvaren.android.antiradar.viewmodels.MapViewModel;
import com.renvaren.android.antiradar.viewmodels.NewDangerViewModel;
import com.renvaren.android.antiradar.viewmodels.VideoStateViewModel;
import com.google.android.libraries.maps.CameraUpdateFactory;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.google.android.libraries.maps.SupportMapFragment;
import com.google.android.libraries.maps.model.BitmapDescriptorFactory;
import com.google.android.libraries.maps.model.GroundOverlay;
import com.google.android.libraries.maps.model.GroundOverlayOptions;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.MarkerOptions;
import com.google.android.libraries.maps.model.Polyline;
import com.google.android.libraries.maps.model.PolylineOptions;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The map page: danger markers around the position, speed, trip line, and the buttons for video,
 * settings, map settings and quick settings. It binds LocationService and is MapManager's map and
 * trip listener.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback, MapListener, TripListener,
        SettingsDialogListener {

    /**
     * Request code for SettingsActivity, matched in onActivityResult; DIALOG_REQUEST is only
     * handed to dialogs as their target request code and is not matched here.
     */
    private static final int SETTINGS_REQUEST = 1;
    private static final int DIALOG_REQUEST = 2;

    /**
     * Null until onMapReady; receivers and redraws that arrive earlier skip their map work.
     */
    private GoogleMap googleMap;
    /**
     * Set only while bound; the observers and the permission result test it for null, so commands
     * sent before the connection or after a disconnect are dropped.
     */
    private LocationService locationService;
    /**
     * Only the first position received zooms in and triggers a danger redraw; later positions just
     * pan.
     */
    private boolean isFirstLocation = true;
    /**
     * Map redraws come from LocationService's loader thread too, so they are posted here.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Danger id to its marker and to its direction overlay, so changeDirectionColor can find the
     * overlay by id; markerDangers maps a clicked marker back to its danger. drawDangers clears
     * all three together.
     */
    private final HashMap<Long, Marker> markers = new HashMap<>();
    private final HashMap<Long, GroundOverlay> overlays = new HashMap<>();
    private final HashMap<Marker, Danger> markerDangers = new HashMap<>();

    /**
     * Whether a trip is recording; passed to the quick settings dialog as "tripMode" and reported
     * through isStartTrip.
     */
    private Boolean isStartTrip = false;
    /**
     * Per-trip accumulators, reset when onTrip starts a trip and consumed by saveTrip: length and
     * speed sums grow from the "trip" broadcast, coordinates from drawForegroundTrip and dangers
     * from passForegroundTripDangers.
     */
    private Date tripStartDate;
    private ArrayList<Coordinate> tripCoordinates = new ArrayList<>();
    private ArrayList<Danger> tripDangers = new ArrayList<>();
    private ArrayList<Polyline> tripLines = new ArrayList<>();
    private double tripLength;
    private int tripSpeedSum;
    private int tripSpeedCount;

    /**
     * Keeps the bound service instance; onServiceDisconnected clears it when the service
     * connection is lost, which the null checks elsewhere rely on.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only the service's own local binder exposes getServerInstance; any other binder
            // leaves the field null.
            if (service instanceof LocationService.LocalBinder)
                locationService = ((LocationService.LocalBinder) service).getServerInstance();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            locationService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // Registers with MapManager before any position arrives, so its callbacks can reach the
        // map and trip state.
        MapManager.getInstance().setMapListener(this);
        MapManager.getInstance().setTripListener(this);
        // playAudio needs these four set before the first warning.
        loadVoiceSettings();

        // A failure to set up the storage feature is only printed; the fragment carries on without
        // it.
        try {
            ViewModelProviders.of(getActivity()).get(DangersViewModel.class).initializeStorageFeature(context);
        } catch (ClassNotFoundException | java.lang.InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        // Each receiver is registered here and unregistered in onDestroy, so they live as long as
        // the fragment, not its view; that is why those touching views check getView first.
        broadcastManager.registerReceiver(mapReceiver, new IntentFilter("mapReceiver"));
        broadcastManager.registerReceiver(tripReceiver, new IntentFilter("trip"));
        broadcastManager.registerReceiver(tripSaveReceiver, new IntentFilter("tripSave"));
        broadcastManager.registerReceiver(lowReceiver, new IntentFilter("showOrHideLowReceiver"));

        // Binding with start=true sets the service up (onBind) and hands back its instance, through
        // which location updates are paused and resumed.
        Intent serviceIntent = new Intent(context, LocationService.class);
        serviceIntent.putExtra("start", true);
        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        // The result arrives in onRequestPermissionsResult, which does not check the request code
        // 1.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);

        MapViewModel mapViewModel = ViewModelProviders.of(getActivity()).get(MapViewModel.class);
        // MapsActivity reports the GPS provider on when it resumes.
        mapViewModel.showGpsWarning().observe(this, value -> showGpsWarning(null));
        // Pause and resume commands from the activity are forwarded to the bound service and are
        // lost if it is not yet connected.
        mapViewModel.stopLocationUpdates().observe(this, value -> {
            if (locationService != null) locationService.stopLocationUpdates();
        });
        mapViewModel.startLocationUpdates().observe(this, value -> {
            if (locationService != null) locationService.startLocationUpdates();
        });
        // Drops any posted redraws still waiting on the handler.
        mapViewModel.removeCallbacks().observe(this, value -> handler.removeCallbacksAndMessages(null));

        // When the map page becomes the selected page, CurrentScreen.MAP is announced on
        // "screenTypeReceiver".
        ViewModelProviders.of(getActivity()).get(MapSelectViewModel.class).checkCurrentScreen().observe(this, isSelected -> {
            if (isSelected) {
                Intent screenTypeIntent = new Intent("screenTypeReceiver");
                screenTypeIntent.putExtra("screenType", CurrentScreen.MAP.name());
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(screenTypeIntent);
            }
        });

        NewDangerViewModel newDangerViewModel = ViewModelProviders.of(getActivity()).get(NewDangerViewModel.class);
        newDangerViewModel.getNewDanger().observe(this, newDanger -> {
            // Cleared once saved, so a later observer does not save it again.
            if (newDanger == null) return;
            Danger danger = new Danger();
            danger.latitude = newDanger.latitude;
            danger.longitude = newDanger.longitude;
            danger.type = newDanger.type;
            danger.directionType = newDanger.directionType;
            danger.speedLimit = newDanger.speedLimit;
            // The danger faces the way the driver is heading.
            Location location = MapManager.getInstance().getCurrentLocation();
            // Without a known location the bearing is 0.
            danger.direction = location != null ? (int) location.getBearing() : 0;
            new DangerDatabaseHelper(getContext()).saveDanger(danger);
            BackendApi.getInstance().sendDanger(danger, getContext());
            updateMap();
            // MapsActivity hides the bar after handing over the danger, so it comes back after that.
            handler.post(() -> getActivity().findViewById(R.id.bottomNavigation).setVisibility(View.VISIBLE));
            newDangerViewModel.setSelected(null);
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);

        // Switches the parent RootMapFragment to its video child and flags the video state for
        // other observers of VideoStateViewModel.
        view.findViewById(R.id.videoButton).setOnClickListener(v -> {
            ((RootMapFragment) getParentFragment()).startVideoFragment();
            ViewModelProviders.of(getActivity()).get(VideoStateViewModel.class).setSelected(true);
        });
        // Started for a result so that a finished settings screen reloads voice settings and
        // markers in onActivityResult.
        view.findViewById(R.id.settingsButton).setOnClickListener(v ->
                startActivityForResult(new Intent(getActivity(), SettingsActivity.class), SETTINGS_REQUEST));
        view.findViewById(R.id.mapsSettingsButton).setOnClickListener(v ->
                showDialog(new MapsSettingsDialogFragment(), new Bundle()));
        view.findViewById(R.id.quickSettingsButton).setOnClickListener(v -> {
            Bundle args = new Bundle();
            args.putBoolean("tripMode", isStartTrip);
            showDialog(new SettingsDialogFragment(), args);
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On recreation the child FragmentManager restores the SupportMapFragment, so a new one is
        // added only when none exists; either way the map arrives later in onMapReady.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        if (mapFragment == null) {
            mapFragment = new SupportMapFragment();
            getChildFragmentManager().beginTransaction().add(R.id.map, mapFragment).commit();
        }
        mapFragment.getMapAsync(this);
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        // Checked once each time the view is created; the MapViewModel observer set up in onCreate
        // clears the warning later.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            showGpsWarning(getString(R.string.layout_gps_warning));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // With no stored "mapType" the normal map type is used; false selects satellite.
        changeMapType(PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("mapType", true));
        // A long press opens DangerDialogFragment for the pressed point, passing the point, the
        // current position (0 for each coordinate when no location is known) and the point's
        // screen pixel position.
        googleMap.setOnMapLongClickListener(latLng -> {
            Location location = MapManager.getInstance().getCurrentLocation();
            Bundle args = new Bundle();
            args.putDouble("latitude", latLng.latitude);
            args.putDouble("longitude", latLng.longitude);
            args.putDouble("myLatitude", location != null ? location.getLatitude() : 0);
            args.putDouble("myLongitude", location != null ? location.getLongitude() : 0);
            putScreenPoint(args, latLng);
            showDialog(new DangerDialogFragment(), args);
        });
        // Markers not in markerDangers return false, leaving the map's default marker handling;
        // known dangers return true after opening DangerInfoDialogFragment, which suppresses that
        // default.
        googleMap.setOnMarkerClickListener(marker -> {
            Danger danger = markerDangers.get(marker);
            if (danger == null) return false;
            Bundle args = new Bundle();
            args.putLong("id", danger.id);
            // The dialog gets the danger's creation value under "type" and its kind under
            // "dangerType".
            args.putInt("type", danger.creation);
            args.putInt("dangerType", danger.type);
            args.putInt("speedLimit", danger.speedLimit);
            args.putInt("directionType", danger.directionType);
            putScreenPoint(args, marker.getPosition());
            showDialog(new DangerInfoDialogFragment(), args);
            return true;
        });
        updateMap();
    }

    private void putScreenPoint(Bundle args, LatLng latLng) {
        // Converts with the current camera, so the pixel point matches the view as it was at the
        // tap.
        Point point = googleMap.getProjection().toScreenLocation(latLng);
        args.putInt("x", point.x);
        args.putInt("y", point.y);
    }

    private void showDialog(DialogFragment dialog, Bundle args) {
        dialog.setArguments(args);
        // Dialogs report back to this fragment as target with DIALOG_REQUEST; the simple class
        // name serves as the fragment tag.
        dialog.setTargetFragment(this, DIALOG_REQUEST);
        dialog.show(getFragmentManager(), dialog.getClass().getSimpleName());
    }

    /**
     * The warning bar: GPS off, or location updates paused. null hides it.
     */
    private void showGpsWarning(String text) {
        // Broadcasts can arrive before onCreateView or after the view is gone, so a missing view
        // is ignored.
        if (getView() == null) return;
        TextView gpsWarning = getView().findViewById(R.id.gpsWarning);
        gpsWarning.setText(text);
        gpsWarning.setVisibility(text != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Hands the stored voice settings to MapManager: the muted types ("<name> voice" = 0) and the
     * "voice", "speakDistance" and "beepAfterDanger" switches.
     */
    private void loadVoiceSettings() {
        Context context = getContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        ArrayList<String> mutedDangers = new ArrayList<>();
        // Walks danger types 1 to 27; types 7 and 17 are never added to the muted list, whatever
        // is stored for them.
        for (int i = 1; i < 28; i++) {
            String name = DrawableManager.getInstance().getDangerName(i);
            // Only a stored 0 mutes; a missing key reads as -1, and any other value leaves the
            // type audible.
            if (i != 7 && i != 17 && preferences.getInt(name + " voice", -1) == 0)
                mutedDangers.add(name);
        }
        MapManager.getInstance().updateDangerVoice(mutedDangers);
        MapManager.getInstance().enableVoice(context);
        MapManager.getInstance().enableSpeakDistanceSound(context);
        MapManager.getInstance().enableBeepBeforeDanger(context);
        MapManager.getInstance().enableBeepAfterDanger(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Settings may have muted, blocked or re-ranged danger types.
        if (requestCode == SETTINGS_REQUEST && data != null && data.getBooleanExtra("isFinishSettings", false)) {
            loadVoiceSettings();
            updateMap();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, as exactly one permission was requested; updates start
        // only if the service is already bound.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && locationService != null)
            locationService.startLocationUpdates();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending redraws are dropped first so none run against a fragment being torn down.
        handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
        broadcastManager.unregisterReceiver(mapReceiver);
        broadcastManager.unregisterReceiver(tripReceiver);
        broadcastManager.unregisterReceiver(tripSaveReceiver);
        broadcastManager.unregisterReceiver(lowReceiver);
        // onServiceDisconnected is not called for a normal unbind, so locationService keeps its
        // last value after this.
        getContext().unbindService(serviceConnection);
    }

    /**
     * Speed and, except when updates stop, the position: the camera follows it and it becomes
     * MapManager's centre.
     */
    private final BroadcastReceiver mapReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The speed text updates on every broadcast, even those without a position.
            if (getView() != null)
                ((TextView) getView().findViewById(R.id.speed)).setText(String.valueOf(intent.getIntExtra("speed", 0)));
            // Broadcasts without coordinates carry speed only; positions are also ignored until
            // the map is ready.
            if (!intent.hasExtra("currentLocationLatitude") || googleMap == null)
                return;
            LatLng latLng = new LatLng(intent.getDoubleExtra("currentLocationLatitude", 0),
                    intent.getDoubleExtra("currentLocationLongitude", 0));
            MapManager.getInstance().setCenterPoint(latLng);
            // The first fix jumps to zoom 15 and redraws dangers around it; each later fix keeps
            // the user's zoom and only recentres.
            if (isFirstLocation) {
                isFirstLocation = false;
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                updateMap();
            } else {
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            }
        }
    };

    private final BroadcastReceiver tripReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast is one step: its distance is added to the length and its speed to a
            // running sum, and the count lets saveTrip form the average.
            tripLength += intent.getDoubleExtra("distanceBetweenCoordinates", 0);
            tripSpeedSum += intent.getIntExtra("speed", 0);
            tripSpeedCount++;
        }
    };

    /**
     * LocationService ended the trip in the background.
     */
    private final BroadcastReceiver tripSaveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The service's trip state is taken over before saving, so isStartTrip reports it from
            // now on.
            isStartTrip = intent.getBooleanExtra("isStartTrip", false);
            saveTrip();
        }
    };

    /**
     * Location updates paused for low speed or battery: the warning says why until they resume.
     */
    private final BroadcastReceiver lowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("show", false))
                showGpsWarning(getString(intent.getBooleanExtra("isSpeed", true) ? R.string.low_speed : R.string.low_battery));
            else
                showGpsWarning(null);
        }
    };

    private void saveTrip() {
        // Dangers met while the app was in the background are held by MapManager and merged in
        // here; null means there were none.
        ArrayList<Danger> backgroundDangers = MapManager.getInstance().getBackgroundTripDangers();
        if (backgroundDangers != null) tripDangers.addAll(backgroundDangers);
        Trip trip = new Trip();
        trip.setId(System.currentTimeMillis());
        // Length is truncated to an int: 1234.9 becomes 1234.
        trip.setLength((int) tripLength);
        // Integer division, guarded against a trip with no speed samples: a sum of 95 over 2
        // samples stores 47.
        trip.setAverageSpeed(tripSpeedCount == 0 ? 0 : tripSpeedSum / tripSpeedCount);
        // Relies on onTrip having set tripStartDate; the pattern gives day/month, then hour:minute
        // and the AM/PM marker, in the default locale.
        trip.setDateTime(new SimpleDateFormat("dd/MM-HH:mm a", Locale.getDefault()).format(tripStartDate));
        // Elapsed time in milliseconds from the trip's start to now.
        trip.setPeriod(new Date().getTime() - tripStartDate.getTime());
        try {
            // A failed address lookup leaves the trip without an address but it is still saved.
            trip.setAddress(MapManager.getInstance().getAddressForLocation(getContext(), MapManager.getInstance().getCurrentLocation()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        new MapTripDatabaseHelper(getContext()).saveTrip(trip, tripCoordinates, tripDangers);
        // The drawn line is removed once the trip is stored; the coordinate and danger lists stay
        // until the next trip start replaces them.
        for (Polyline line : tripLines) line.remove();
        tripLines.clear();

        ViewPager mainViewPager = getActivity().findViewById(R.id.mainViewPager);
        ViewPagerAdapter viewPagerAdapter = (ViewPagerAdapter) mainViewPager.getAdapter();
        ((TripsFragment) viewPagerAdapter.instantiateItem(mainViewPager, 2)).updateMapTrips();
    }

    @Override
    public void updateMap() {
        // Posting lets MapManager call this from any thread; drawing always happens on the main
        // looper, and several calls queue several full redraws.
        handler.post(this::drawDangers);
    }

    /**
     * One marker and one direction overlay per visible danger within 5 km of the centre; black
     * icons by day, white by night.
     */
    private void drawDangers() {
        if (googleMap == null || getContext() == null) return;
        // Every redraw removes all previous markers and overlays first, so a danger that dropped
        // out of the list or became hidden disappears.
        for (Marker marker : markers.values()) marker.remove();
        for (GroundOverlay overlay : overlays.values()) overlay.remove();
        markers.clear();
        overlays.clear();
        markerDangers.clear();
        boolean isDay = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("dayMode", true);
        for (Danger danger : MapManager.getInstance().getDangersForUpdate(getContext())) {
            // Dangers filtered out here get neither marker nor overlay, so marker clicks and
            // direction colours skip them too.
            if (!DangerUtil.isVisible(danger, getContext())) continue;
            LatLng latLng = new LatLng(danger.latitude, danger.longitude);
            Bitmap icon = DrawableManager.getInstance().getDangerBitmap(
                    DrawableManager.getInstance().getDangerDrawable(getContext(), danger.type, isDay));
            Marker marker = googleMap.addMarker(new MarkerOptions().position(latLng));
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
            markers.put(danger.id, marker);
            markerDangers.put(marker, danger);
            // Direction images start in colour 0; changeDirectionColor swaps them later.
            Bitmap direction = DrawableManager.getInstance().getDirectionBitmap(danger.directionType, 0, getContext());
            // The overlay is 25 metres wide, centred on the danger and rotated to its stored
            // direction in degrees.
            overlays.put(danger.id, googleMap.addGroundOverlay(new GroundOverlayOptions()
                    .image(BitmapDescriptorFactory.fromBitmap(direction))
                    .position(latLng, 25)
                    .bearing(danger.direction)));
        }
    }

    /**
     * color: 0 default, 1 yellow (first warning), 2 red (close).
     */
    @Override
    public void changeDirectionColor(Danger danger, int color) {
        GroundOverlay overlay = overlays.get(danger.id);
        // A danger without an overlay, or a detached fragment, is ignored.
        if (overlay == null || getContext() == null) return;
        overlay.setImage(BitmapDescriptorFactory.fromBitmap(
                DrawableManager.getInstance().getDirectionBitmap(danger.directionType, color, getContext())));
    }

    @Override
    public LatLng getCenterPoint() {
        // Built from MapManager's stored centre, which mapReceiver sets from each position.
        return new LatLng(MapManager.getInstance().currentCenterLatitude, MapManager.getInstance().currentCenterLongitude);
    }

    @Override
    public Boolean isStartTrip() {
        return isStartTrip;
    }

    /**
     * The bundled danger database LocationService imports from.
     */
    @Override
    public SQLiteDatabase getDatabase() {
        // The file is Constant.DATABASE_FILE_NAME inside "db" under the external cache directory,
        // opened through SQLCipher and created if absent.
        File file = new File(new File(getContext().getExternalCacheDir(), "db"), Constant.DATABASE_FILE_NAME);
        return SQLiteDatabase.openOrCreateDatabase(file, "YOUR_DATABASE_PASSWORD", null);
    }

    @Override
    public void drawForegroundTrip(Coordinate coordinate) {
        // Each point after the first adds a blue 5-pixel segment from the previous point; the
        // first only starts the list. Points are still recorded when the map is not ready; they
        // just draw no line.
        if (!tripCoordinates.isEmpty() && googleMap != null) {
            Coordinate last = tripCoordinates.get(tripCoordinates.size() - 1);
            tripLines.add(googleMap.addPolyline(new PolylineOptions()
                    .add(new LatLng(last.getLatitude(), last.getLongitude()),
                            new LatLng(coordinate.getLatitude(), coordinate.getLongitude()))
                    .width(5)
                    .color(Color.BLUE)));
        }
        tripCoordinates.add(coordinate);
    }

    @Override
    public void drawBackgroundTrip(ArrayList<Coordinate> coordinateList) {
        // Points gathered in the background are replayed in order, so they join the line as live
        // points would.
        for (Coordinate coordinate : coordinateList) drawForegroundTrip(coordinate);
    }

    @Override
    public void passForegroundTripDangers(Danger danger) {
        tripDangers.add(danger);
    }

    /**
     * Nothing is laid over the map while a dialog is open, so there is nothing to hide.
     */
    @Override
    public void hideTabs() {
    }

    @Override
    public void updateBase() {
        updateMap();
    }

    @Override
    public void disableBackgroundMode() {
        LowActivityManager.getInstance().setBackgroundStopped(true);
    }

    /**
     * MapsActivity rebuilds its pages and titles; this page's texts come back from the new locale.
     */
    @Override
    public void changeLanguage(Configuration configuration) {
        getActivity().onConfigurationChanged(configuration);
    }

    @Override
    public void changeMapType(Boolean isDefault) {
        googleMap.setMapType(isDefault ? GoogleMap.MAP_TYPE_NORMAL : GoogleMap.MAP_TYPE_SATELLITE);
    }

    /**
     * The posted redraw reads "dayMode" after the dialog has stored it.
     */
    @Override
    public void changeDayMode(Boolean isOnDay) {
        updateMap();
    }

    /**
     * Starts or stops the trip in LocationService; a stopped trip is saved. Returns the new state.
     */
    @Override
    public Boolean onTrip() {
        // The new state is broadcast on "changeTripStateReceiver" before the local trip data is
        // reset or saved.
        isStartTrip = !isStartTrip;
        Intent intent = new Intent("changeTripStateReceiver");
        intent.putExtra("isStartTrip", isStartTrip);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        if (isStartTrip) {
            // Starting allocates new lists instead of clearing the old ones, so the lists passed
            // to saveTrip earlier are left untouched.
            tripStartDate = new Date();
            tripCoordinates = new ArrayList<>();
            tripDangers = new ArrayList<>();
            tripLength = 0;
            tripSpeedSum = 0;
            tripSpeedCount = 0;
        } else {
            saveTrip();
        }
        return isStartTrip;
    }
}
