/*
 * Singleton that follows a moving position against stored dangers, picks up to two dangers lying
 * ahead on the line of travel, and runs a warn-then-pass cycle that recolours markers through
 * MapListener and plays audio through AudioManager. Candidate dangers come from
 * DangerDatabaseHelper inside a box built by calculateDerivedPosition. findNearestDanger picks
 * nearestDanger and secondNearestDanger from them, and checkDanger then advances the warning state
 * on each new fix. The danger fields, the isPass/isFirstTime/isSecondTime flags and the
 * checkedActive/checkedPass counters carry over from one call to the next. The voice list and the
 * audio flags must be loaded before any warning fires, and passed dangers are sent to TripListener
 * or held while the app is in the background.
 */
package com.renvaren.android.antiradar.manager;

import android.content.Context;
import android.graphics.PointF;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.preference.PreferenceManager;

import com.renvaren.android.antiradar.database.DangerDatabaseHelper;
import com.renvaren.android.antiradar.enums.PlayType;
import com.renvaren.android.antiradar.interfaces.MapListener;
import com.renvaren.android.antiradar.interfaces.TripListener;
import com.renvaren.android.antiradar.models.Coordinate;
import com.renvaren.android.antiradar.models.Danger;
import com.renvaren.android.antiradar.utils.DangerUtil;
import com.google.android.libraries.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MapManager {

    /**
     * Lazily created by getInstance; every caller shares this one object and all of its state.
     */
    private static MapManager mapManager;
    /**
     * Map centre set by setCenterPoint and read by getDangersForUpdate as the middle of its 5 km
     * box.
     */
    public double currentCenterLatitude;
    public double currentCenterLongitude;
    /**
     * Only stored by setLastCenterPoint and rebuilt into a LatLng by getLastCenterPoint.
     */
    private double lastCenterLatitude;
    private double lastCenterLongitude;
    /**
     * These four flags stay null until the matching enable* method reads them from preferences,
     * each defaulting to true.
     */
    private Boolean isEnableBeepBeforeDanger;
    private Boolean isEnableBeepAfterDanger;
    private Boolean isEnableVoice;
    private Boolean isEnableSpeakDistance;
    private MapListener mapListener;
    private TripListener tripListener;
    /**
     * Read in playAudio to recompute activeDangerDistance when the second danger becomes the
     * active one, so setCurrentLocation must have run by then.
     */
    private Location currentLocation;
    /**
     * First danger ahead chosen by findNearestDanger; playAudio clears it on a pass unless the
     * passed danger was the second one.
     */
    private Danger nearestDanger;
    /**
     * Set only when a later candidate lies within 300 m of nearestDanger.
     */
    private Danger secondNearestDanger;
    /**
     * Danger whose qualifying fixes are being counted in checkedActive; a warning fires on the
     * third one. It is dropped when the position moves away from it or veers off its line.
     */
    private Danger suspiciousDanger;
    /**
     * The danger that was signalled while none was active; playAudio moves this role to the other
     * tracked danger on a pass.
     */
    private Danger activeDanger;
    /**
     * Count of signalled dangers not yet passed, from 0 to 2; SIGNAL_DANGER raises it and
     * SIGNAL_AFTER_DANGER lowers it.
     */
    private int activeDangers = 0;
    /**
     * isPass true means no warning is in progress. isFirstTime becomes true once a warning fires,
     * and isSecondTime once the close-range stage is reached. isSecondTime starts true and is
     * cleared only by signalDanger or a pass.
     */
    private Boolean isPass = true;
    private Boolean isFirstTime = false;
    private Boolean isSecondTime = true;
    /**
     * Set by setAppState and unboxed in passTripDanger, so it must be set before a trip danger is
     * passed.
     */
    private Boolean isBackground;
    /**
     * Danger names whose audio is suppressed, as handed to updateDangerVoice.
     */
    private ArrayList<String> voiceDangerTypes;
    /**
     * Dangers passed while the app was in the background; getBackgroundTripDangers hands them over
     * and resets the list to null.
     */
    private ArrayList<Danger> backgroundTripDangers;
    /**
     * Distance at which the active danger was signalled; null whenever no warning is in progress.
     */
    private Double activeDangerDistance = null;
    /**
     * checkedActive counts qualifying fixes toward a warning (it fires at 3), and checkedPass
     * counts off-line fixes during a warning (passDanger runs at 5).
     */
    private Integer checkedActive = 0;
    private Integer checkedPass = 0;

    private MapManager() {
    }

    /**
     * synchronized only guards the lazy creation, so two threads cannot build two instances; the
     * fields themselves are not guarded.
     */
    public static synchronized MapManager getInstance() {
        if (mapManager == null) mapManager = new MapManager();
        return mapManager;
    }

    /**
     * Haversine great-circle distance in metres on a sphere of radius 6,367,000 m. For example,
     * two points 0.001° of latitude apart on one meridian give dlat ≈ 1.745e-5 rad and a result of
     * about 111.1 m, while identical points give exactly 0.
     */
    public double getDistance(LatLng startLatLng, LatLng endLatLng) {
        double earthRadius = 6367000.0;
        double d2r = Math.PI / 180;

        double dlong = (endLatLng.longitude - startLatLng.longitude) * d2r;
        double dlat = (endLatLng.latitude - startLatLng.latitude) * d2r;
        double a = Math.pow(Math.sin(dlat / 2.0), 2) + Math.cos(startLatLng.latitude * d2r) * Math.cos(endLatLng.latitude * d2r)
                * Math.pow(Math.sin(dlong / 2.0), 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        return earthRadius * c;
    }

    /**
     * Destination point reached from a start point after range metres on a bearing in degrees, on
     * a sphere of radius 6,371,000 m. The PointF holds latitude in x and longitude in y. Example:
     * from (0, 0) with 1000 m at bearing 90, the angular distance is 1.5696e-4 rad, so latB stays
     * 0 and lonB becomes about 0.008993°.
     */
    public PointF calculateDerivedPosition(PointF coordinate, double range, double bearing)
    {
        double earthRadius = 6371000;

        double latA = Math.toRadians(coordinate.x);
        double lonA = Math.toRadians(coordinate.y);
        double angularDistance = range / earthRadius;
        double bearingRadians = Math.toRadians(bearing);

        double latB = Math.asin(Math.sin(latA) * Math.cos(angularDistance) +
                Math.cos(latA) * Math.sin(angularDistance) * Math.cos(bearingRadians));

        double lonB = lonA + Math.atan2(Math.sin(bearingRadians) * Math.sin(angularDistance) * Math.cos(latA),
                Math.cos(angularDistance) - Math.sin(latA) * Math.sin(latB));

        // Shifts by π, takes the remainder by 2π and shifts back, so a lonB anywhere in -π..3π
        // lands in -π..π.
        lonB = (lonB + Math.PI) % (2 * Math.PI) - Math.PI;

        double latitude = Math.toDegrees(latB);
        double longitude = Math.toDegrees(lonB);

        // The float cast keeps about seven significant digits of each coordinate.
        return new PointF((float) latitude, (float) longitude);

    }

    /**
     * Picks nearestDanger and, optionally, secondNearestDanger from the dangers that lie ahead on
     * the line of travel. If a newly found danger is closer than the active ones, those are passed
     * first.
     */
    public void findNearestDanger(LatLng currentLatLng, LatLng previousLatLng, ArrayList<Danger> dangerList, Context context) {
        if (dangerList.size() == 0) return;

        // Identical fixes give no direction of travel, and getAngle would divide by zero, so
        // nothing is updated.
        if (getDistance(previousLatLng, currentLatLng) == 0) return;

        ArrayList<Danger> checkDangerList = new ArrayList<>();

        // Sorts the caller's list in place, so the first danger found below is the closest one.
        Collections.sort(dangerList, (dangerA, dangerB) -> {
            LatLng coordDangerA = new LatLng(dangerA.latitude, dangerA.longitude);
            LatLng coordDangerB = new LatLng(dangerB.latitude, dangerB.longitude);
            Double distanceA = getDistance(currentLatLng, coordDangerA);
            Double distanceB = getDistance(currentLatLng, coordDangerB);
            return distanceA.compareTo(distanceB);
        });

        for (int i = 0; i < dangerList.size(); i++) {
            LatLng latLng = new LatLng(dangerList.get(i).latitude, dangerList.get(i).longitude);
            Double currentDistance = getDistance(currentLatLng, latLng);
            Double previousDistance = getDistance(previousLatLng, latLng);
            // A danger qualifies only if the fix did not move away from it and it lies within 15°
            // of the continued line of travel. A NaN angle fails both comparisons and is dropped.
            Boolean isMove = currentDistance > previousDistance;
            Double angle = getAngle(dangerList.get(i), currentLatLng, previousLatLng);
            if (!isMove && angle >= 0 && angle <= 15) {
                checkDangerList.add(dangerList.get(i));
            }
        }

        int directionCount = 0;
        for (int i = 0; i < checkDangerList.size(); i++) {
            Danger danger = checkDangerList.get(i);
            boolean isVisible = DangerUtil.isVisible(danger, context);
            // Dangers already held as nearest, second or active are skipped, as are dangers that
            // DangerUtil reports as not visible.
            if (nearestDanger == null || !danger.id.equals(nearestDanger.id)) {
                if (secondNearestDanger == null || !danger.id.equals(secondNearestDanger.id)) {
                    if (activeDanger == null || !danger.id.equals(activeDanger.id)) {
                        if (isVisible) {
                            boolean isActive = false;
                            // With active dangers, a candidate closer than activeDanger will
                            // replace them. One that is farther may only become the second
                            // candidate when exactly one danger is active, and is skipped when two
                            // are active.
                            if (activeDangers > 0) {
                                Double distanceActive = getDistance(currentLatLng, new LatLng(activeDanger.latitude, activeDanger.longitude));
                                Double distanceToCheck = getDistance(currentLatLng, new LatLng(danger.latitude, danger.longitude));
                                isActive = distanceToCheck < distanceActive;
                                if (!isActive) {
                                    if (activeDangers != 1) continue;
                                    // beyond the single active danger: only a second candidate
                                    directionCount = 1;
                                }
                            } else if (suspiciousDanger != null) {
                                // While a danger is being counted toward a warning, only
                                // candidates closer than it are considered; taking one resets the
                                // count.
                                Double distanceActive = getDistance(currentLatLng,
                                        new LatLng(suspiciousDanger.latitude, suspiciousDanger.longitude));
                                Double distanceToCheck = getDistance(currentLatLng, new LatLng(danger.latitude, danger.longitude));
                                isActive = distanceToCheck < distanceActive;
                                if (!isActive) continue;
                            }

                            Double currentDirection = SphericalUtil.computeHeading(previousLatLng, currentLatLng);

                            boolean isTriggered = false;
                            switch (danger.directionType) {
                                case 0:
                                    if (directionCount == 0) {
                                        // Each pass lowers activeDangers through playAudio, so
                                        // calling passDanger twice clears up to two active dangers
                                        // before the closer danger becomes nearest.
                                        if (isActive) {
                                            if (activeDangers > 0) {
                                                passDanger(context);
                                                if (activeDangers != 0) passDanger(context);
                                            } else {
                                                suspiciousDanger = null;
                                                checkedActive = 0;
                                            }
                                        }
                                        nearestDanger = danger;
                                    } else if (nearestDanger != null) {
                                        Double distance = getDistance(new LatLng(nearestDanger.latitude, nearestDanger.longitude),
                                                new LatLng(danger.latitude, danger.longitude));
                                        if (distance < 300) {
                                            secondNearestDanger = danger;
                                            return;
                                        }
                                    }
                                    isTriggered = true;
                                    break;
                                // Types 1 and 2 go through the same steps as type 0, but only when
                                // checkDirection accepts the current heading.
                                case 1:
                                    boolean isDirectionOne = checkDirection(danger, currentDirection);
                                    if (isDirectionOne) {
                                        if (directionCount == 0) {
                                            if (isActive) {
                                                if (activeDangers > 0) {
                                                    passDanger(context);
                                                    if (activeDangers != 0) passDanger(context);
                                                } else {
                                                    suspiciousDanger = null;
                                                    checkedActive = 0;
                                                }
                                            }
                                            nearestDanger = danger;
                                        } else if (nearestDanger != null) {
                                            Double distance = getDistance(new LatLng(nearestDanger.latitude, nearestDanger.longitude),
                                                    new LatLng(danger.latitude, danger.longitude));
                                            if (distance < 300) {
                                                secondNearestDanger = danger;
                                                return;
                                            }
                                        }
                                        isTriggered = true;
                                    }
                                    break;
                                case 2:
                                    boolean isDirectionTwo = checkDirection(danger, currentDirection);
                                    if (isDirectionTwo) {
                                        if (directionCount == 0) {
                                            if (isActive) {
                                                if (activeDangers > 0) {
                                                    passDanger(context);
                                                    if (activeDangers != 0) passDanger(context);
                                                } else {
                                                    suspiciousDanger = null;
                                                    checkedActive = 0;
                                                }
                                            }
                                            nearestDanger = danger;
                                        } else if (nearestDanger != null) {
                                            Double distance = getDistance(new LatLng(nearestDanger.latitude, nearestDanger.longitude),
                                                    new LatLng(danger.latitude, danger.longitude));
                                            if (distance < 300) {
                                                secondNearestDanger = danger;
                                                return;
                                            }
                                        }
                                        isTriggered = true;
                                    }
                                    break;
                            }
                            if (isTriggered) directionCount++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Law of cosines on the triangle formed by the previous fix, the current fix and the danger:
     * angle0 is the angle at the previous fix, angle1 the angle at the current fix, and angle2 the
     * angle at the danger. The result is 180 minus the largest of the three. Example: a danger 100
     * m ahead, 10 m travelled, now 90 m away gives angle0 = acos(1) = 0 and angle1 = acos(-1) =
     * 180, so the result is 0. Zero travel or rounding past ±1 gives NaN.
     */
    private Double getAngle(Danger danger, LatLng currentLatLng, LatLng previousLatLng) {
        LatLng latLng = new LatLng(danger.latitude, danger.longitude);
        Double currentDistance = getDistance(currentLatLng, latLng);
        Double previousDistance = getDistance(previousLatLng, latLng);
        Double distanceTraveled = getDistance(previousLatLng, currentLatLng);
        Double angle0 = Math.toDegrees(Math.acos((Math.pow(previousDistance, 2) + Math.pow(distanceTraveled, 2) - Math.pow(currentDistance,
                2)) /
                (2 * previousDistance * distanceTraveled)));
        Double angle1 = Math.toDegrees(Math.acos((Math.pow(currentDistance, 2) + Math.pow(distanceTraveled, 2) - Math.pow(previousDistance,
                2)) /
                (2 * currentDistance * distanceTraveled)));
        Double angle2 = 180 - (angle0 + angle1);
        Double largerAngle = (angle0 < angle1) ? angle1 : angle0;
        Double maxAngle = (largerAngle < angle2) ? angle2 : largerAngle;
        return 180 - maxAngle;
    }

    /**
     * Runs once per new fix after findNearestDanger, updating the warning state for the nearest
     * danger and then for the second one.
     */
    public void checkDanger(Context context, LatLng currentLatLng, LatLng previousLatLng) {
        if (suspiciousDanger != null) {
            Double currentDistance = getDistance(currentLatLng, new LatLng(suspiciousDanger.latitude, suspiciousDanger.longitude));
            Double previousDistance = getDistance(previousLatLng, new LatLng(suspiciousDanger.latitude, suspiciousDanger.longitude));
            Boolean isMove = currentDistance > previousDistance;
            Double angle = getAngle(suspiciousDanger, currentLatLng, previousLatLng);
            // Counting toward a warning stops when the fix moves away from the counted danger or
            // it lies more than 10° off the line. A NaN angle does not exceed 10, so it keeps the
            // count.
            if (isMove || angle > 10) {
                suspiciousDanger = null;
                checkedActive = 0;
            }
        }

        Danger checkDanger = nearestDanger;

        for (int i = 0; i < 2; i++) {
            if (i == 1) {
                checkDanger = secondNearestDanger;
                // With two active dangers the second pass and the closing flag reset are skipped.
                // When the second danger is the single active one, the flags are set to show a
                // warning in progress for it; otherwise they are reset so it can be warned on its
                // own.
                if (activeDangers == 2) {
                    return;
                } else if (activeDangers == 1 && checkDanger != null && activeDanger == checkDanger) {
                    isPass = false;
                    isFirstTime = true;
                } else {
                    isPass = true;
                    isFirstTime = false;
                }
            }

            if (checkDanger != null) {
                LatLng latLng = new LatLng(checkDanger.latitude, checkDanger.longitude);
                Double currentDistance = getDistance(currentLatLng, latLng);
                Double previousDistance = getDistance(previousLatLng, latLng);
                Double angle = getAngle(checkDanger, currentLatLng, previousLatLng);
                // NaN from getAngle is treated as 1°, which is inside the 0..15 line-of-travel
                // window used by the warning checks.
                if (Double.isNaN(angle)) angle = 1.0;
                Boolean isMove = currentDistance > previousDistance;
                Double currentDirection = SphericalUtil.computeHeading(previousLatLng, currentLatLng);
                // The pass check runs first, so flags it resets are already seen by the two
                // warning checks on the same fix.
                checkPassDanger(checkDanger, isMove, context, currentLatLng);
                checkWarnDangerFirstTime(checkDanger, currentDistance, currentDirection, context, isMove, angle);
                checkWarnDangerSecondTime(checkDanger, currentDirection, currentDistance, isMove, angle, context);
            }
        }
        // The flags are rebuilt from activeDangers, so the state left over from the second pass
        // does not leak into the next fix.
        if (activeDangers > 0) {
            isPass = false;
            isFirstTime = true;
        } else {
            isPass = true;
            isFirstTime = false;
        }
    }

    private void checkWarnDangerFirstTime(Danger danger, Double distance, Double currentDirection, Context context, Boolean isMove,
                                          Double angle) {
        // radarRange defaults to 300 m. With 300, the first-warning window is more than 240 m and
        // less than 360 m (±20%), and the close zone is under 90 m (30%).
        int defaultRadarRange = PreferenceManager.getDefaultSharedPreferences(context).getInt("radarRange", 300);
        int radarRangeForDirection = (defaultRadarRange * 30) / 100;
        int stableCheckDistance = (defaultRadarRange * 20) / 100;
        boolean isStableDangerCheck = distance > (defaultRadarRange - stableCheckDistance) && distance < (defaultRadarRange + stableCheckDistance);
        boolean isStableByDirection = false;

        // A warning fires only when a danger ahead inside the window with a suitable heading is
        // seen on three fixes, and only if no warning is active. The first qualifying danger
        // claims suspiciousDanger, and only fixes on that same id are counted.
        if (isStableDangerCheck && !isFirstTime && !isMove && angle >= 0 && angle <= 15 && isPass) {
            switch (danger.directionType) {
                case 0:
                    if (suspiciousDanger == null) suspiciousDanger = danger;
                    if (danger.id.equals(suspiciousDanger.id)) {
                        checkedActive++;
                        if (checkedActive == 3) {
                            activeDangerDistance = distance;
                            // The spoken distance here is the configured radar range, not the
                            // measured distance.
                            signalDanger(danger, context, defaultRadarRange);
                        }
                    }
                    break;
                case 1:
                    isStableByDirection = checkDirection(danger, currentDirection);
                    if (isStableByDirection) {
                        if (suspiciousDanger == null) suspiciousDanger = danger;
                        if (danger.id.equals(suspiciousDanger.id)) {
                            checkedActive++;
                            if (checkedActive == 3) {
                                activeDangerDistance = distance;
                                signalDanger(danger, context, defaultRadarRange);
                            }
                        }
                    }
                    break;
                case 2:
                    isStableByDirection = checkDirection(danger, currentDirection);
                    if (isStableByDirection) {
                        if (suspiciousDanger == null) suspiciousDanger = danger;
                        if (danger.id.equals(suspiciousDanger.id)) {
                            checkedActive++;
                            if (checkedActive == 3) {
                                activeDangerDistance = distance;
                                signalDanger(danger, context, defaultRadarRange);
                            }
                        }
                    }
                    break;
            }
        } else {
            // During a warning, five checks where the active danger lies more than 20° off the
            // line of travel pass it without reaching it.
            if (!isPass && angle > 20 && danger.id.equals(activeDanger.id)) {
                checkedPass++;
                if (checkedPass == 5) passDanger(context);
            } else if (!isFirstTime && !isMove && distance < radarRangeForDirection && angle >= 0 && angle <= 15 && isPass) {
                int checkDistance;
                checkDistance = defaultRadarRange;

                if (distance < 1000 && distance > 900) checkDistance = 900;
                if (distance < 900 && distance > 800) checkDistance = 800;
                if (distance < 800 && distance > 700) checkDistance = 700;
                if (distance < 700 && distance > 600) checkDistance = 600;
                if (distance < 600 && distance > 500) checkDistance = 500;
                if (distance < 500 && distance > 400) checkDistance = 400;
                if (distance < 400 && distance > 300) checkDistance = 300;
                if (distance < 300 && distance > 200) checkDistance = 200;
                if (distance < 200 && distance > 100) checkDistance = 100;
                if (distance < 100) checkDistance = 50;

                switch (danger.directionType) {
                    case 0:
                        if (suspiciousDanger == null) suspiciousDanger = danger;
                        if (danger.id.equals(suspiciousDanger.id)) {
                            checkedActive++;
                            if (checkedActive == 3) {
                                activeDangerDistance = distance;
                                signalDanger(danger, context, checkDistance);
                            }
                        }
                        break;
                    case 1:
                        isStableByDirection = checkDirection(danger, currentDirection);
                        if (isStableByDirection) {

                            if (suspiciousDanger == null) suspiciousDanger = danger;
                            if (danger.id.equals(suspiciousDanger.id)) {
                                checkedActive++;
                                if (checkedActive == 3) {
                                    activeDangerDistance = distance;
                                    signalDanger(danger, context, checkDistance);
                                }
                            }
                        }
                        break;
                    case 2:
                        isStableByDirection = checkDirection(danger, currentDirection);
                        if (isStableByDirection) {
                            if (suspiciousDanger == null) suspiciousDanger = danger;
                            if (danger.id.equals(suspiciousDanger.id)) {
                                checkedActive++;
                                if (checkedActive == 3) {
                                    activeDangerDistance = distance;
                                    signalDanger(danger, context, checkDistance);
                                }
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Ends the warning on activeDanger: colour 0 restores its marker and the after-danger signal
     * lowers activeDangers. Unlike checkPassDanger it records nothing on the trip.
     */
    private void passDanger(Context context) {
        isPass = true;
        isFirstTime = isSecondTime = false;
        activeDangerDistance = null;
        mapListener.changeDirectionColor(activeDanger, 0);
        if (activeDangers != 0) playAudio(context, PlayType.SIGNAL_AFTER_DANGER, activeDanger, 0);
    }

    /**
     * Type 0 matches any heading. Types 1 and 2 match when the heading is within 20° of
     * danger.direction, or of either of danger.direction and danger.direction2 for type 2.
     * Headings are in degrees as returned by computeHeading; the difference is wrapped into
     * -180..180, so a heading of -180 (due south) matches a direction of 180.
     */
    private boolean checkDirection(Danger danger, Double currentDirection) {
        double direction;
        double direction2;
        boolean isChange = false;

        switch (danger.directionType) {
            case 0:
                return true;
            case 1:
                // Example: heading 10 against direction 350 gives (200 % 360) - 180 = 20, which is
                // not below 20, so no match; heading 5 gives 15, which matches.
                direction = (currentDirection - danger.direction + 540) % 360 - 180;
                if (direction > -20 && direction < 20) isChange = true;
                break;
            case 2:
                direction = (currentDirection - danger.direction + 540) % 360 - 180;
                direction2 = (currentDirection - danger.direction2 + 540) % 360 - 180;
                if ((direction > -20 && direction < 20) || (direction2 > -20 && direction2 < 20)) isChange = true;
                break;
        }

        return isChange;
    }

    /**
     * Colour 1 marks the warned danger. The flags are set before playAudio, which then raises
     * activeDangers and clears the counting state.
     */
    private void signalDanger(Danger danger, Context context, int distance) {
        mapListener.changeDirectionColor(danger, 1);
        isFirstTime = true;
        isSecondTime = isPass = false;
        playAudio(context, PlayType.SIGNAL_DANGER, danger, distance);
    }

    /**
     * Second stage of a warning, reached within 30% of the radar range while still approaching the
     * active danger; colour 2 marks it.
     */
    private void checkWarnDangerSecondTime(Danger danger, double currentDirection, Double distance, Boolean isMove, Double angle, Context context) {

        int defaultRadarRange = PreferenceManager.getDefaultSharedPreferences(context).getInt("radarRange", 300);
        int radarRangeForDirection = (defaultRadarRange * 30) / 100;
        boolean isStableByDirection = false;

        if (distance < radarRangeForDirection && !isSecondTime && !isMove && !isPass) {
            // Compares object references rather than ids, so only the same object held in
            // activeDanger matches.
            if (activeDanger == danger)
                switch (danger.directionType) {
                    case 0:
                        isSecondTime = true;
                        mapListener.changeDirectionColor(danger, 2);
                        // falls through: checkDirection is always true for type 0
                    case 1:
                        isStableByDirection = checkDirection(danger, currentDirection);
                        if (isStableByDirection) {
                            isSecondTime = true;
                            mapListener.changeDirectionColor(danger, 2);
                        }
                        break;
                    case 2:
                        isStableByDirection = checkDirection(danger, currentDirection);
                        if (isStableByDirection) {
                            isSecondTime = true;
                            mapListener.changeDirectionColor(danger, 2);
                        }
                        break;
                }
        }
    }

    /**
     * Acts only on a fix that moves away from the danger. A warning that never reached the second
     * stage is passed at once. One that did, or a danger more than twice the radar range away (600
     * m by default), is passed by the second block.
     */
    private void checkPassDanger(Danger danger, Boolean isMove, Context context, LatLng currentLatLng) {
        if (isMove) {
            // Setting isPass here makes the second block below false, so a danger is passed at
            // most once per call.
            if (isFirstTime && !isSecondTime && !isPass) {
                isPass = true;
                isFirstTime = false;
                isSecondTime = false;
                passTripDanger(danger);
                activeDangerDistance = null;
                mapListener.changeDirectionColor(danger, 0);
                if (activeDangers != 0) playAudio(context, PlayType.SIGNAL_AFTER_DANGER, activeDanger, 0);
            }

            int defaultRadarRange = PreferenceManager.getDefaultSharedPreferences(context).getInt("radarRange", 300);

            if ((isFirstTime && isSecondTime && !isPass) || (getDistance(new LatLng(danger.latitude, danger.longitude), currentLatLng) > defaultRadarRange * 2 && !isPass)) {
                isPass = true;
                isFirstTime = false;
                isSecondTime = false;
                passTripDanger(danger);
                activeDangerDistance = null;
                mapListener.changeDirectionColor(danger, 0);
                if (activeDangers != 0) playAudio(context, PlayType.SIGNAL_AFTER_DANGER, activeDanger, 0);
            }
        }
    }

    /**
     * Requires updateDangerVoice, enableVoice, enableSpeakDistanceSound, enableBeepBeforeDanger
     * and enableBeepAfterDanger to have run first. The list is read unconditionally and the flags
     * are unboxed, so null throws.
     */
    private void playAudio(Context context, PlayType playType, Danger danger, int distance) {
        // Voice is suppressed when the danger's name appears in the blocked list.
        String dangerName = DrawableManager.getInstance().getDangerName(danger.type);
        Boolean isVoiceAllowed = true;
        Boolean twoDanger = false;

        for (int i = 0; i < voiceDangerTypes.size(); i++) {
            if (dangerName.equals(voiceDangerTypes.get(i))) {
                isVoiceAllowed = false;
                break;
            }
        }

        switch (playType) {
            case SIGNAL_DANGER:
                // The first signalled danger becomes activeDanger, and a second one is announced
                // with twoDanger set.
                activeDangers++;
                suspiciousDanger = null;
                checkedActive = 0;
                if (activeDangers == 1) {
                    activeDanger = danger;
                }
                if (activeDangers == 2) {
                    twoDanger = true;
                } else {
                    twoDanger = false;
                }
                if (isEnableVoice && isEnableBeepBeforeDanger && isVoiceAllowed) {
                    AudioManager.getInstance().signalBeforeDanger(context);
                }
                if (isEnableVoice && isEnableSpeakDistance && isVoiceAllowed) {
                    AudioManager.getInstance().signalCamera(context, danger, twoDanger, distance);
                }
                break;

            case SIGNAL_AFTER_DANGER:
                // When the passed danger was the second one, the nearest takes over if one danger
                // is still active. Otherwise nearest is dropped and second takes over, with its
                // distance measured from currentLocation.
                activeDangers--;
                checkedPass = 0;
                if (activeDanger == secondNearestDanger) {
                    secondNearestDanger = null;
                    if (activeDangers == 1) {
                        activeDanger = nearestDanger;
                    } else {
                        activeDanger = null;
                    }
                } else {
                    nearestDanger = null;
                    if (activeDangers == 1) {
                        activeDanger = secondNearestDanger;
                        LatLng latlng0 = new LatLng(activeDanger.latitude, activeDanger.longitude);
                        LatLng latlng1 = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                        activeDangerDistance = getDistance(latlng0, latlng1);
                    } else {
                        activeDanger = null;
                    }
                }
                if (isEnableVoice && isEnableBeepAfterDanger && isVoiceAllowed) {
                    AudioManager.getInstance().signalAfterDanger(context);
                }
                break;
        }
    }

    /**
     * Records a passed danger only while a trip is running: it is held in backgroundTripDangers in
     * the background and sent to tripListener in the foreground.
     */
    private void passTripDanger(Danger danger) {
        if (mapListener.isStartTrip()) {
            if (isBackground) {
                if (backgroundTripDangers == null) {
                    backgroundTripDangers = new ArrayList<>();
                }
                backgroundTripDangers.add(danger);
            } else {
                tripListener.passForegroundTripDangers(danger);
            }
        }
    }

    /**
     * Both draw methods forward straight to tripListener, which must have been set through
     * setTripListener.
     */
    public void drawForegroundTrip(Coordinate coordinate) {
        tripListener.drawForegroundTrip(coordinate);
    }

    public void drawBackgroundTrip(ArrayList<Coordinate> coordinates) {
        tripListener.drawBackgroundTrip(coordinates);
    }

    /**
     * Each enable* method reloads its flag from default shared preferences, defaulting to true;
     * the new value takes effect on the next signal.
     */
    public void enableVoice(Context context) {
        isEnableVoice = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("voice", true);
    }

    public void enableSpeakDistanceSound(Context context) {
        isEnableSpeakDistance = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("speakDistance", true);
    }

    public void enableBeepBeforeDanger(Context context) {
        isEnableBeepBeforeDanger = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("beepBeforeDanger", true);
    }

    public void enableBeepAfterDanger(Context context) {
        isEnableBeepAfterDanger = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("beepAfterDanger", true);
    }

    /**
     * Builds north, east, south and west points radarRange metres from the fix and asks the
     * database for dangers bounded by them. With 300 m the north point lies about 0.0027° of
     * latitude higher. Without a map listener it returns an empty list.
     */
    public ArrayList<Danger> getDangersForCheck(Context context, LatLng latlng) {
        if (mapListener == null) return new ArrayList<>();
        PointF coordinate = new PointF((float) latlng.latitude, (float) latlng.longitude);
        int radarRange = PreferenceManager.getDefaultSharedPreferences(context).getInt("radarRange", 300);
        double bearing1 = 0;
        double bearing2 = 90;
        double bearing3 = 180;
        double bearing4 = 270;
        PointF pointN = calculateDerivedPosition(coordinate, radarRange, bearing1);
        PointF pointE = calculateDerivedPosition(coordinate, radarRange, bearing2);
        PointF pointS = calculateDerivedPosition(coordinate, radarRange, bearing3);
        PointF pointW = calculateDerivedPosition(coordinate, radarRange, bearing4);
        DangerDatabaseHelper databaseHelper = new DangerDatabaseHelper(context);
        return databaseHelper.getDangers(pointN, pointE, pointS, pointW);
    }

    /**
     * Same box query around the map centre from setCenterPoint, with a fixed 5000 m range, which
     * is about 0.045° of latitude.
     */
    public ArrayList<Danger> getDangersForUpdate(Context context) {
        PointF coordinate = new PointF((float) currentCenterLatitude, (float) currentCenterLongitude);
        int radarRange = 5000;
        double bearing1 = 0;
        double bearing2 = 90;
        double bearing3 = 180;
        double bearing4 = 270;
        PointF pointN = calculateDerivedPosition(coordinate, radarRange, bearing1);
        PointF pointE = calculateDerivedPosition(coordinate, radarRange, bearing2);
        PointF pointS = calculateDerivedPosition(coordinate, radarRange, bearing3);
        PointF pointW = calculateDerivedPosition(coordinate, radarRange, bearing4);
        DangerDatabaseHelper databaseHelper = new DangerDatabaseHelper(context);
        return databaseHelper.getDangers(pointN, pointE, pointS, pointW);
    }

    public ArrayList<String> getBlockedDangers(Context context) {
        ArrayList<String> dangerList = new ArrayList<>();
        // Collects names for types 1 to 27 except 7 and 17, which is 25 names.
        for (int i = 1; i < 28; i++) {
            if (i != 7 && i != 17) {
                dangerList.add(DrawableManager.getInstance().getDangerName(i));
            }
        }
        ArrayList<String> blockedDangers = new ArrayList<>();
        for (int i = 0; i < dangerList.size(); i++) {
            // Each name is a preference key; a stored 0 marks it blocked, and a missing key reads
            // as -1, so the name is not blocked.
            int key = PreferenceManager.getDefaultSharedPreferences(context).getInt(dangerList.get(i), -1);
            if (key == 0) {
                new DrawableManager().dangerName = dangerList.get(i);
                blockedDangers.add(dangerList.get(i));
            }
        }
        return blockedDangers;
    }

    /**
     * Returns the feature name of the single best reverse-geocoded match, or null for a null
     * location or no match; Geocoder I/O failures propagate.
     */
    public String getAddressForLocation(Context context, Location location) throws IOException {
        if (location == null) return null;

        double lat = location.getLatitude();
        double lng = location.getLongitude();

        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);

        if (addresses.size() == 1) {
            return addresses.get(0).getFeatureName();
        } else {
            return null;
        }
    }

    public Danger getActiveDanger() {
        return activeDanger;
    }

    public void updateDangerVoice(ArrayList<String> blockedDangers) {
        voiceDangerTypes = blockedDangers;
    }

    public void updateMap() {
        mapListener.updateMap();
    }

    /**
     * Distance in metres divided by timeDiff, times 3600. With timeDiff in milliseconds this is
     * km/h: 100 m over 4000 ms gives 0.025 × 3600 = 90.
     */
    public int speedFromLocations(long timeDiff, Location currentPoint, Location previousPoint) {
        LatLng currentPointLL = new LatLng(currentPoint.getLatitude(), currentPoint.getLongitude());
        LatLng previousPointLL = new LatLng(previousPoint.getLatitude(), previousPoint.getLongitude());
        double distance = getDistance(currentPointLL, previousPointLL);

        double speed = distance / timeDiff;

        double hSpeed = speed * 3600;

        return (int) Math.round(hSpeed);
    }

    public void setAppState(Boolean isBackground) {
        this.isBackground = isBackground;
    }

    public Boolean getAppState() {
        return isBackground;
    }

    public void setCenterPoint(LatLng latLng) {
        currentCenterLatitude = latLng.latitude;
        currentCenterLongitude = latLng.longitude;
    }

    public void setLastCenterPoint(LatLng latLng) {
        lastCenterLatitude = latLng.latitude;
        lastCenterLongitude = latLng.longitude;
    }

    public LatLng getLastCenterPoint() {
        return new LatLng(lastCenterLatitude, lastCenterLongitude);
    }

    public void setCurrentLocation(Location location) {
        currentLocation = location;
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    public void setMapListener(MapListener mapListener) {
        this.mapListener = mapListener;
    }

    public void setTripListener(TripListener tripListener) {
        this.tripListener = tripListener;
    }

    /**
     * Hands the buffer over once and clears it, so each background danger is returned a single
     * time; the result is null when nothing was buffered.
     */
    public ArrayList<Danger> getBackgroundTripDangers() {
        ArrayList<Danger> dangers = backgroundTripDangers;
        backgroundTripDangers = null;
        return dangers;
    }

    /**
     * Null when no warning is in progress; set when a danger is signalled and cleared on each
     * pass.
     */
    public Double getActiveDangerDistance() {
        return activeDangerDistance;
    }
}
