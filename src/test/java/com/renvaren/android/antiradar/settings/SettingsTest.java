/*
 * Robolectric tests that drive the settings screen and the picker screens it opens, then check
 * that each choice lands in the default shared preferences or in the MapManager, AudioManager and
 * LowActivityManager singletons. setUp resets those singletons, installs a map listener that
 * counts redraws, and keys the shadow media player's data sources by asset offset. Tests build
 * activities, find rows through row or listRow, which force a layout when no views exist yet, and
 * click inside them. When a click launches a screen, start or pick picks up the launch intent and
 * builds that screen, so a test must click before it calls them.
 */
package com.renvaren.android.antiradar.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.maps.model.LatLng;
import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.activities.BatteryPercentActivity;
import com.renvaren.android.antiradar.activities.SettingsActivity;
import com.renvaren.android.antiradar.activities.SpeedActivity;
import com.renvaren.android.antiradar.activities.SpeedLimitActivity;
import com.renvaren.android.antiradar.activities.TimeActivity;
import com.renvaren.android.antiradar.activities.VoiceNoticeActivity;
import com.renvaren.android.antiradar.activities.VoiceTypeActivity;
import com.renvaren.android.antiradar.activities.VolumePercentActivity;
import com.renvaren.android.antiradar.activities.YandexImageActivity;
import com.renvaren.android.antiradar.adapters.DangerTypesAdapter;
import com.renvaren.android.antiradar.database.DangerDatabaseHelper;
import com.renvaren.android.antiradar.database.SpeedLimitDatabaseHelper;
import com.renvaren.android.antiradar.interfaces.MapListener;
import com.renvaren.android.antiradar.manager.AudioManager;
import com.renvaren.android.antiradar.manager.LowActivityManager;
import com.renvaren.android.antiradar.manager.MapManager;
import com.renvaren.android.antiradar.models.Danger;
import com.yandex.mapkit.places.panorama.PanoramaView;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/** JOBS 17-23: the settings tabs and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The Robolectric application, used for preferences, database helpers, system services and
     * asset access.
     */
    private Context ctx;
    /**
     * Default shared preferences written by the screens under test; several tests read with a
     * default that differs from the expected value, so a missing write fails the test.
     */
    private SharedPreferences prefs;
    /**
     * Counts updateMap calls on the listener installed in setUp; reset to zero with each new test
     * instance.
     */
    private int mapUpdates;

    /**
     * Clearing the static fields must come before MapManager.getInstance below, or the listener
     * would be set on the previous test's manager.
     */
    @Before
    public void setUp() {
        // the managers are app singletons; each test starts from fresh ones
        ReflectionHelpers.setStaticField(MapManager.class, "mapManager", null);
        ReflectionHelpers.setStaticField(AudioManager.class, "manager", null);
        ReflectionHelpers.setStaticField(LowActivityManager.class, "lowActivityManager", null);
        ctx = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // SettingsActivity is opened from the map screen, which sets the map listener
        MapManager.getInstance().setMapListener(new MapListener() {
            // Each redraw request from the app bumps the counter that
            // blockedDangerTypeIsInMapManager checks.
            public void updateMap() { mapUpdates++; }
            public void changeDirectionColor(Danger danger, int color) { }
            public LatLng getCenterPoint() { return null; }
            public Boolean isStartTrip() { return false; }
            public SQLiteDatabase getDatabase() { return null; }
        });
        // clips are real assets; the player identifies one by its offset in the package
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Together with the provider above, which gives every clip 100 ms of length and no
        // preparation delay, each descriptor becomes a string built only from its offset. A data
        // source the test builds from an asset's offset then equals the one the player was given,
        // whatever descriptor object was opened.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
    }

    // JOB 17
    @Test
    public void radarRangePickedIsMapManagersRange() {
        // setup() takes the activity through create, start, resume and visible, so its lists can
        // be laid out.
        SettingsActivity settings = settings().get();
        click(row(settings, R.id.radarRangeRecyclerView, 4), R.id.relativeLayout); // 1 km
        // ~900 m north: inside the 1 km box, outside the default 300 m one
        Danger danger = new Danger();
        danger.id = 1L;
        // 0.0081 degrees of latitude at about 111 km per degree is roughly 900 m north of the
        // check point at 40.0, 44.5.
        danger.latitude = 40.0081;
        danger.longitude = 44.5;
        danger.type = 1;
        new DangerDatabaseHelper(ctx).saveDanger(danger);
        // One danger is expected because only this danger is saved; with the 300 m range it would
        // fall outside and the size would be 0.
        assertEquals(1, MapManager.getInstance().getDangersForCheck(ctx, new LatLng(40.0, 44.5)).size());
    }

    // JOB 17: a holder that showed a distance shows no number once it is rebound to AUTO.
    @Test
    public void autoRowShowsNoDistanceOnARecycledHolder() {
        SettingsActivity settings = settings().get();
        RecyclerView list = settings.findViewById(R.id.radarRangeRecyclerView);
        // row returns the itemView, so getChildViewHolder maps it back to the holder that showed
        // position 2.
        RecyclerView.ViewHolder holder = list.getChildViewHolder(row(settings, R.id.radarRangeRecyclerView, 2)); // 300 m
        // Pooling the holder marks it as recycled, as the list would when scrolling, before it is
        // rebound to position 0 (AUTO).
        list.getRecycledViewPool().putRecycledView(holder);
        // If the adapter set the value text only when a distance exists, the old distance from
        // position 2 would stay and the assertion would fail.
        list.getAdapter().bindViewHolder(holder, 0);
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.value)).getText().toString());
    }

    // JOB 18
    @Test
    public void speedLimitAddedAppearsAndDuplicateIsRefused() {
        // The controller is kept so the same activity can be paused and resumed.
        ActivityController<SettingsActivity> controller = settings();
        addSpeedLimit(controller.get(), 70); // 30 + 70
        // The list is inspected only after a pause and resume, so the test needs the new limit to
        // show once the screen comes back.
        controller.pause().resume();
        RecyclerView list = controller.get().findViewById(R.id.speedLimitRecyclerView);
        // Four rows match the stored list 0, 70, 90, 100 checked below, with the new 100 at
        // position 3.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("100", ((TextView) row(controller.get(), R.id.speedLimitRecyclerView, 3)
                .findViewById(R.id.value)).getText().toString());
        // The same progress again gives 100 once more; the stored list still holding a single 100
        // shows the duplicate was refused.
        addSpeedLimit(controller.get(), 70);
        assertEquals(Arrays.asList(0, 70, 90, 100), new SpeedLimitDatabaseHelper(ctx).getSpeedLimits());
    }

    // JOB 19
    @Test
    public void batterySaveValuesAreWhatLowActivityManagerReads() {
        SettingsActivity settings = settings().get();
        // Row 0's switch turns on the speed condition and row 1's the battery condition; the
        // stored flag is checked below.
        click(row(settings, R.id.recyclerView, 0), R.id.speedSwitch);
        click(row(settings, R.id.recyclerView, 1), R.id.speedSwitch);
        pick(settings, 0, SpeedActivity.class, 2);          // 20 km/h
        pick(settings, 1, BatteryPercentActivity.class, 2); // 20 %
        // The battery row shows 20 only after pick delivers the picker's result back to the
        // settings screen.
        assertEquals("20", ((TextView) row(settings, R.id.recyclerView, 1).findViewById(R.id.value)).getText().toString());
        assertTrue(prefs.getBoolean("speedGpsLocation", false));
        // The default 10 differs from the picked 20, so a missing write fails here.
        assertEquals(20, prefs.getInt("speed", 10));

        // 15 % is under the picked 20 % but not under the default 10 %
        final Boolean[] stopped = {null};
        LowActivityManager.getInstance().setOnChangeListener(new LowActivityManager.OnChangeListener() {
            public void onStart() { }
            public void onStop(Boolean isLowSpeedOrBattery) { stopped[0] = isLowSpeedOrBattery; }
            public void onStopBackground() { }
        });
        // Speed 50.0 and battery 15; with 20 % as the threshold, 15 counts as low.
        LowActivityManager.getInstance().checkActivity(50.0, 15, ctx);
        assertEquals(Boolean.FALSE, stopped[0]);
    }

    // JOB 19: a row the list recycles shows the speed or percent of its new position.
    @Test
    public void batteryPickersRebindRecycledRows() {
        // Position 0 is handed the view built for position 2 (20 km/h or 20 %); the expected "5"
        // is position 0's own value, not the old one.
        assertEquals("5", valueOnRecycledRow(picker(SpeedActivity.class), 0, 2));
        assertEquals("5", valueOnRecycledRow(picker(BatteryPercentActivity.class), 0, 2));
    }

    // JOB 20
    @Test
    public void blockedDangerTypeIsInMapManager() {
        ActivityController<SettingsActivity> controller = settings();
        click(row(controller.get(), R.id.dangerTypeRecyclerView, 0), R.id.danger_switch);
        // The switch at row 0 belongs to "Static Camera", so that name becomes the only blocked
        // type.
        assertEquals(Collections.singletonList("Static Camera"), MapManager.getInstance().getBlockedDangers(ctx));
        // The redraw is expected by the time the screen has paused and stopped.
        controller.pause().stop();
        assertTrue(mapUpdates > 0); // the map is redrawn without it
        // A closed settings screen no longer listens for click broadcasts.
        Object clickReceiver = ReflectionHelpers.getField(controller.get(), "clickReceiver");
        controller.destroy();
        // mReceivers is LocalBroadcastManager's internal map keyed by each registered receiver.
        Map<?, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(ctx), "mReceivers");
        assertFalse(receivers.containsKey(clickReceiver));
    }

    // JOB 20: with 23 types, three ad rows sit between them and the last type still has its row.
    @Test
    public void lastOfTwentyThreeDangerTypesIsListed() {
        SettingsActivity settings = settings().get();
        ArrayList<String> types = new ArrayList<>();
        for (int i = 1; i <= 23; i++)
            types.add("Type " + i);
        DangerTypesAdapter adapter = (DangerTypesAdapter) ((RecyclerView) settings.findViewById(R.id.dangerTypeRecyclerView)).getAdapter();
        adapter.setDangerTypes(types);
        adapter.notifyDataSetChanged();
        // 23 types plus 3 ad rows gives 26 items.
        assertEquals(26, adapter.getItemCount());
        // The three ad rows shift the types down, so Type 23 sits at the last position, 25.
        assertEquals("Type 23", ((TextView) row(settings, R.id.dangerTypeRecyclerView, 25).findViewById(R.id.danger_description)).getText().toString());
    }

    // JOB 21
    @Test
    public void voiceSwitchesReachMapManager() {
        SettingsActivity settings = settings().get();
        for (int position : new int[]{1, 12, 13, 14}) // voice, speak distance, beep before, beep after
            click(row(settings, R.id.voiceControlRecyclerView, position), R.id.speedSwitch);
        // The flag name is the assertion message, so a failure says which private field kept its
        // value.
        for (String flag : new String[]{"isEnableVoice", "isEnableSpeakDistance", "isEnableBeepBeforeDanger", "isEnableBeepAfterDanger"})
            assertEquals(flag, Boolean.FALSE, ReflectionHelpers.getField(MapManager.getInstance(), flag));
    }

    // JOB 21
    @Test
    public void mutedVoiceTypeReachesMapManager() {
        SettingsActivity settings = settings().get();
        // The arrow on row 2 opens the voice notice screen, which start then builds from the
        // launch intent.
        click(row(settings, R.id.voiceControlRecyclerView, 2), R.id.arrowRelativeLayout);
        VoiceNoticeActivity notices = start(settings, VoiceNoticeActivity.class);
        // Switching off row 1 mutes "Control Roadside"; a second click removes it, leaving an
        // empty list.
        click(row(notices, R.id.voiceNoticeRecyclerView, 1), R.id.danger_switch);
        assertEquals(Collections.singletonList("Control Roadside"), ReflectionHelpers.getField(MapManager.getInstance(), "voiceDangerTypes"));
        click(row(notices, R.id.voiceNoticeRecyclerView, 1), R.id.danger_switch); // on again
        assertEquals(Collections.emptyList(), ReflectionHelpers.getField(MapManager.getInstance(), "voiceDangerTypes"));
    }

    // JOB 21
    @Test
    public void voiceTypeChosenIsStoredAndPreviewed() throws IOException {
        SettingsActivity settings = settings().get();
        click(row(settings, R.id.voiceControlRecyclerView, 4), R.id.arrowRelativeLayout);
        VoiceTypeActivity types = start(settings, VoiceTypeActivity.class);
        // Position 2 in the voice list is Petr, and choosing him also plays a preview.
        click(listRow(types, 2), R.id.relativeLayout); // Petr
        assertEquals("Petr", prefs.getString("voiceAuthor", null));
        // The AudioManager's private player is read so its shadow can report state and source.
        ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getField(AudioManager.getInstance(), "mediaPlayer"));
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        AssetFileDescriptor clip = ctx.getAssets().openFd("Petr/Next.mp3");
        // With the offset transform from setUp, equality holds only if the player loaded the clip
        // at the same offset as Petr/Next.mp3.
        assertEquals(DataSource.toDataSource(clip.getFileDescriptor(), clip.getStartOffset(), clip.getLength()), player.getDataSource());
    }

    // JOB 21: under a Turkish locale Maria is stored as "Maria", the name of her clips' folder.
    @Test
    @Config(qualifiers = "tr")
    public void voiceTypeIsStoredUnderTurkishLocale() {
        // Position 1 of the voice list is Maria; the stored name must not depend on the locale's
        // casing or translation.
        click(listRow(picker(VoiceTypeActivity.class), 1), R.id.relativeLayout);
        assertEquals("Maria", prefs.getString("voiceAuthor", null));
    }

    // JOB 21: a row the list recycles shows the voice or volume of its new position.
    @Test
    public void voicePickersRebindRecycledRows() {
        // Position 0 shows Anna in the voice picker and 10 in the volume picker, whatever row 2
        // showed before.
        assertEquals(ctx.getString(R.string.Anna), valueOnRecycledRow(picker(VoiceTypeActivity.class), 0, 2));
        assertEquals("10", valueOnRecycledRow(picker(VolumePercentActivity.class), 0, 2));
    }

    // JOB 21
    @Test
    public void duringCallVolumeIsUsedWhileCallIsReported() {
        // The permission is granted to the shadow application beforehand; the switch still goes
        // through a request, which is answered by hand below.
        shadowOf((Application) ctx).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SettingsActivity settings = settings().get();
        ((SeekBar) row(settings, R.id.voiceControlRecyclerView, 6).findViewById(R.id.seekBar)).setProgress(70);
        click(row(settings, R.id.voiceControlRecyclerView, 8), R.id.speedSwitch); // asks for the permission
        // the system answers: granted
        ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        // Delivering a granted result is what stores notifyDuringCall as true.
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(prefs.getBoolean("notifyDuringCall", false));
        click(row(settings, R.id.voiceControlRecyclerView, 9), R.id.arrowRelativeLayout);
        // Position 1 of the volume picker is 20 %, the volume expected as 0.2 during a call.
        click(listRow(start(settings, VolumePercentActivity.class), 1), R.id.relativeLayout); // 20 %

        // No call state has been set yet, so the normal 0.7 applies.
        assertEquals(0.7f, playClip(), 0.001f);
        // OFFHOOK reports an active call, so the during-call volume of 0.2 should be used.
        shadowOf(ctx.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(0.2f, playClip(), 0.001f);
        click(row(settings, R.id.voiceControlRecyclerView, 8), R.id.speedSwitch); // off: the call no longer matters
        // With the switch off, the same call state gives 0.7 again.
        assertEquals(0.7f, playClip(), 0.001f);
    }

    // JOB 22
    @Test
    public void timeActivityStoresItsChoice() {
        TimeActivity time = Robolectric.buildActivity(TimeActivity.class, new Intent(ctx, TimeActivity.class)).setup().get();
        // Position 2 is 20 minutes; the default 5 makes a missing write fail.
        click(listRow(time, 2), R.id.relativeLayout);
        assertEquals(20, prefs.getInt("time", 5));
    }

    // JOB 22: a row the list recycles shows the minutes of its new position.
    @Test
    public void timeActivityRebindsRecycledRows() {
        // Position 0 shows 5 minutes even when given the row built for position 2.
        assertEquals("5", valueOnRecycledRow(picker(TimeActivity.class), 0, 2));
    }

    // JOB 23
    @Test
    public void panoramaOpensAndCountsItsUse() {
        Intent intent = new Intent(ctx, YandexImageActivity.class).putExtra("panoramaId", "pano-1");
        YandexImageActivity panorama = Robolectric.buildActivity(YandexImageActivity.class, intent).setup().get();
        assertEquals("pano-1", ((PanoramaView) panorama.findViewById(R.id.panoramaView)).getPlayer().panoramaId());
        // The first opening leaves the counter at 2 and a second opening at 3, so each further
        // opening adds one.
        assertEquals(2, prefs.getInt("yandex_panorama", 0));
        Robolectric.buildActivity(YandexImageActivity.class, intent).setup();
        assertEquals(3, prefs.getInt("yandex_panorama", 0));
    }

    private ActivityController<SettingsActivity> settings() {
        return Robolectric.buildActivity(SettingsActivity.class, new Intent(ctx, SettingsActivity.class)).setup();
    }

    /** Queues a beep as MapManager does and lets the play timer take it; returns the player's volume. */
    private float playClip() {
        AudioManager audio = AudioManager.getInstance();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the last clip ends
        // signalAfterDanger queues the beep, then playAudio plays it; both are private, so they
        // are called through reflection.
        ReflectionHelpers.callInstanceMethod(audio, "signalAfterDanger", ClassParameter.from(Context.class, ctx));
        ReflectionHelpers.callInstanceMethod(audio, "playAudio", ClassParameter.from(Context.class, ctx));
        MediaPlayer player = ReflectionHelpers.getField(audio, "mediaPlayer");
        // Left volume stands for the volume set on the player for this clip.
        return shadowOf(player).getLeftVolume();
    }

    private void addSpeedLimit(SettingsActivity settings, int progress) {
        // The same view id is the add button on the settings screen and the confirm button on the
        // add screen.
        settings.findViewById(R.id.adding_speed_limit).performClick();
        SpeedLimitActivity add = start(settings, SpeedLimitActivity.class);
        ((SeekBar) add.findViewById(R.id.speed_limit_seek_bar)).setProgress(progress);
        add.findViewById(R.id.adding_speed_limit).performClick();
        // The add screen must close after confirming, duplicate or not, so a second call starts
        // from the settings screen again.
        assertTrue(add.isFinishing());
    }

    /** Taps a battery row, runs the picker it starts for result, taps a value and returns. */
    private void pick(SettingsActivity settings, int row, Class<? extends Activity> picker, int position) {
        click(row(settings, R.id.recyclerView, row), R.id.arrowRelativeLayout);
        // The launch must have gone through startActivityForResult; a plain start would leave this
        // null.
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(picker.getName(), started.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(picker, started.intent).setup().get();
        click(listRow(screen, position), R.id.relativeLayout);
        // Going back is what ends the picker with the result it set, which receiveResult hands to
        // the settings screen's onActivityResult.
        screen.onBackPressed();
        shadowOf(settings).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private <T extends Activity> T picker(Class<T> screen) {
        // Opens a picker on its own with a bare intent, for tests that look only at its rows.
        return Robolectric.buildActivity(screen, new Intent(ctx, screen)).setup().get();
    }

    /** The value a picker shows at a position when the list hands it the row of another one. */
    private static String valueOnRecycledRow(Activity picker, int position, int recycledFrom) {
        ListView list = picker.findViewById(R.id.list_view);
        // Passing an existing row as the convert view makes the adapter rebind it, as a scrolling
        // ListView would.
        View row = list.getAdapter().getView(position, listRow(picker, recycledFrom), list);
        return ((TextView) row.findViewById(R.id.value)).getText().toString();
    }

    private <T extends Activity> T start(Activity from, Class<T> screen) {
        // This takes the next launch intent recorded by the shadow; with none left it is null and
        // the lookup below throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void click(View row, int id) {
        row.findViewById(id).performClick();
    }

    private static View row(Activity activity, int listId, int position) {
        // Idling first runs posted work, such as adapter updates or the ad stubs' failed-load
        // callbacks, before rows are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(listId);
        // A holder is null until the list has been laid out; after the forced layout a position
        // that still has no view throws on the next line.
        if (list.findViewHolderForAdapterPosition(position) == null)
            layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View listRow(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.list_view);
        // getChildAt counts visible children, which match adapter positions only because the list
        // is never scrolled here.
        if (list.getChildCount() == 0)
            layout(list);
        return list.getChildAt(position);
    }

    private static void layout(View view) {
        // A fixed 1080 by 6000 px size is tall enough that the rows these tests use get views
        // without scrolling.
        view.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(6000, MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 6000);
    }
}
