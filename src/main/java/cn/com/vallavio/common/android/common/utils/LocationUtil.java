/*
 * Keeps one user location record (IP-derived province, city and region, plus a chain of census
 * area ids and names) as a single JSON string in preferences, and mirrors it in a static
 * LocationMsg cache. setLocationMsg serialises a record and reloads it. getLocationMsg parses the
 * stored string back into the cache. Each single-field getter or setter first loads the cache
 * lazily through initLocationMsg. initCensusLastId copies the cached area ids into Env and picks
 * the deepest one that is not empty, and the last methods search a tree of Location nodes
 * depth-first by id or name and return the children of the first match.
 */
package cn.com.vallavio.common.android.common.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.com.vallavio.common.android.common.config.Env;
import cn.com.vallavio.common.android.common.model.Location;
import cn.com.vallavio.common.android.common.model.LocationMsg;
import cn.com.pcgroup.common.android.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取所有省市区（包括IP）信息
 */
public class LocationUtil {

    /**
     * 省市区
     */
    public static final String LOCATION_MSG = "location_msg";
    /**
     * LOCATION_MSG and LOCATION_KEY together address the one preference entry that holds the whole
     * record, and the other string constants are the field names inside that JSON string.
     */
    public static final String LOCATION_KEY = "location_key";

    /**
     * 省份(ip获取)
     */
    public static final String LOCATION_PRO = "location_province";
    /**
     * 市(ip获取)
     */
    public static final String LOCATION_CITY = "location_city";
    /**
     * 区县(ip获取)
     */
    public static final String LOCATION_REGION = "location_region";
    public static final String LOCATION_IP = "location_ip";
    public static final String LOCATION_REGION_NAME = "location_region_name";
    public static final String LOCATION_ADDR = "location_addr";

    public static final String CENSUS_PRO_AREAID = "census_pro_areaid";
    public static final String CENSUS_CITY_AREAID = "census_city_areaid";
    public static final String CENSUS_REGION_AREAID = "census_region_areaid";
    public static final String CENSUS_STREET_AREAID = "census_street_areaid";
    public static final String CENSUS_COMMITTEES_AREAID = "census_committees_areaid";
    /**
     * Stored and reloaded as its own field, but initCensusLastId does not read it; it derives
     * Env.CENSUS_ID_LAST from the other area ids instead.
     */
    public static final String CENSUS_LAST_AREAID = "census_last_areaid";
    public static final String CENSUS_ADDR = "census_addr";
    public static final String CENSUS_PRO = "census_pro";
    public static final String CENSUS_CITY = "census_city";
    public static final String CENSUS_REGION = "census_region";
    public static final String CENSUS_STREET = "census_street";
    public static final String CENSUS_COMMITTEES = "census_committees";
    public static final String CENSUS_HASCOMMITTEES = "census_hascommittees";
    public static final String CENSUS_HASSTREET = "census_hasstreet";

    /**
     * Process-wide cache of the stored record. getLocationData writes into this one object rather
     * than making a new one, so every non-null LocationMsg returned by getLocationMsg is this same
     * instance and changes whenever the record is reloaded.
     */
    private static LocationMsg locationMsg;

    public LocationUtil() {
    }

    /**
     * Does nothing when ctx or msg is null. It writes to preferences and then reloads the cached
     * locationMsg from them, so the single-field setters below edit the record just saved.
     */
    public static void setLocationMsg(Context ctx, LocationMsg msg) {
        if (ctx != null) {
            if (msg != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // These put calls mirror the keys read back in getLocationData, so a field
                    // added on one side must be added on the other. A null getter value is not
                    // stored at all, because JSONObject.put with null removes the key, so that
                    // field comes back from getLocationData as an empty string through optString.
                    jsonObject.put(LOCATION_IP, msg.getLocationIp());
                    jsonObject.put(LOCATION_PRO, msg.getLocationProvince());
                    jsonObject.put(LOCATION_CITY, msg.getLocationCity());
                    jsonObject.put(LOCATION_REGION, msg.getLocationRegion());
                    jsonObject.put(LOCATION_ADDR, msg.getLocationAddress());
                    jsonObject.put(LOCATION_REGION_NAME, msg.getLocationRegionNames());

                    jsonObject.put(CENSUS_PRO_AREAID, msg.getCensusProAreaId());
                    jsonObject.put(CENSUS_CITY_AREAID, msg.getCensusCityAreaId());
                    jsonObject.put(CENSUS_REGION_AREAID, msg.getCensusRegionAreaId());
                    jsonObject.put(CENSUS_STREET_AREAID, msg.getCensusStreetAreaId());
                    jsonObject.put(CENSUS_COMMITTEES_AREAID, msg.getCensusCommitteesAreaId());
                    jsonObject.put(CENSUS_LAST_AREAID, msg.getCensusLastAreaId());
                    jsonObject.put(CENSUS_ADDR, msg.getCensusAddr());
                    jsonObject.put(CENSUS_PRO, msg.getCensusPro());
                    jsonObject.put(CENSUS_CITY, msg.getCensusCity());
                    jsonObject.put(CENSUS_REGION, msg.getCensusRegion());
                    jsonObject.put(CENSUS_STREET, msg.getCensusStreet());
                    jsonObject.put(CENSUS_COMMITTEES, msg.getCensusCommittees());
                } catch (JSONException e) {
                    // Keys put before the failure stay in the object, and that partial object is
                    // still saved below.
                    e.printStackTrace();
                }
                if (jsonObject != null) {
                    PreferencesUtils.setPreferences(ctx, LOCATION_MSG, LOCATION_KEY, jsonObject.toString());
                    // After this reload, a field that was null in msg reads back as an empty
                    // string, since its key was never written.
                    getLocationMsg(ctx);
                }
            }
        }
    }

    /**
     * Returns the shared cache refreshed from storage, or null when ctx is null, nothing is
     * stored, the stored text is not a JSON object or it fails to parse. A null result leaves an
     * earlier cache untouched, so the single-field getters can still return the values loaded
     * before.
     */
    public static LocationMsg getLocationMsg(Context ctx) {
        LocationMsg localMsg = null;
        if (ctx != null) {
            // The empty-string default makes "nothing stored" and "stored empty" read the same,
            // and both give a null result.
            String jsonStr = PreferencesUtils.getPreference(ctx, LOCATION_MSG, LOCATION_KEY, "");
            if (jsonStr != null && !"".equals(jsonStr)) {
                // Text that isJsonObject rejects gives a null result without being parsed.
                if (JsonTypeUtil.isJsonObject(jsonStr)) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        localMsg = getLocationData(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return localMsg;
    }

    /**
     * Copies every stored field into the shared cache, creating the cache on first use, and
     * returns it. A null jsonObject returns the cache as it was, which may still be null.
     * optString gives an empty string for any missing key, so after a load every field of the
     * result is non-null.
     */
    private static LocationMsg getLocationData(JSONObject jsonObject) {
        if (jsonObject != null) {
            if (locationMsg == null) {
                locationMsg = new LocationMsg();
            }
            locationMsg.setLocationProvince(jsonObject.optString(LOCATION_PRO))
                    .setLocationIp(jsonObject.optString(LOCATION_IP))
                    .setLocationCity(jsonObject.optString(LOCATION_CITY))
                    .setLocationRegion(jsonObject.optString(LOCATION_REGION))
                    .setLocationRegionNames(jsonObject.optString(LOCATION_REGION_NAME))
                    .setCensusCityAreaId(jsonObject.optString(CENSUS_CITY_AREAID))
                    .setCensusLastAreaId(jsonObject.optString(CENSUS_LAST_AREAID))
                    .setCensusProAreaId(jsonObject.optString(CENSUS_PRO_AREAID))
                    .setCensusRegionAreaId(jsonObject.optString(CENSUS_REGION_AREAID))
                    .setCensusStreetAreaId(jsonObject.optString(CENSUS_STREET_AREAID))
                    .setCensusCommitteesAreaId(jsonObject.optString(CENSUS_COMMITTEES_AREAID))
                    .setCensusAddr(jsonObject.optString(CENSUS_ADDR))
                    .setCensusPro(jsonObject.optString(CENSUS_PRO))
                    .setCensusCity(jsonObject.optString(CENSUS_CITY))
                    .setCensusRegion(jsonObject.optString(CENSUS_REGION))
                    .setCensusStreet(jsonObject.optString(CENSUS_STREET))
                    .setCensusCommittees(jsonObject.optString(CENSUS_COMMITTEES))
                    .setLocationAddress(jsonObject.optString(LOCATION_ADDR));
        }
        return locationMsg;
    }

    /**
     * Publishes the cached census area ids to the static Env fields and sets Env.CENSUS_ID_LAST to
     * the deepest level that has an id, checked from committee down to province. Nothing changes
     * when no record can be loaded.
     */
    public static void initCensusLastId(Context ctx) {
        initLocationMsg(ctx);
        if (locationMsg == null) {
            return;
        }
        // All five are assigned even when empty, so a level missing from the record clears the Env
        // value left by an earlier call.
        Env.CENSUS_ID_COMMITTEE = locationMsg.getCensusCommitteesAreaId();
        Env.CENSUS_ID_STREET = locationMsg.getCensusStreetAreaId();
        Env.CENSUS_ID_REGION = locationMsg.getCensusRegionAreaId();
        Env.CENSUS_ID_CITY = locationMsg.getCensusCityAreaId();
        Env.CENSUS_ID_PRO = locationMsg.getCensusProAreaId();

        // Example: committee id empty, street id "S1" and region id "R1" gives CENSUS_ID_LAST =
        // "S1". TextUtils.isEmpty treats null as empty, and when all five are empty CENSUS_ID_LAST
        // keeps its previous value.
        if (!TextUtils.isEmpty(Env.CENSUS_ID_COMMITTEE)) {
            Env.CENSUS_ID_LAST = Env.CENSUS_ID_COMMITTEE;
        } else if (!TextUtils.isEmpty(Env.CENSUS_ID_STREET)) {
            Env.CENSUS_ID_LAST = Env.CENSUS_ID_STREET;
        } else if (!TextUtils.isEmpty(Env.CENSUS_ID_REGION)) {
            Env.CENSUS_ID_LAST = Env.CENSUS_ID_REGION;
        } else if (!TextUtils.isEmpty(Env.CENSUS_ID_CITY)) {
            Env.CENSUS_ID_LAST = Env.CENSUS_ID_CITY;
        } else if (!TextUtils.isEmpty(Env.CENSUS_ID_PRO)) {
            Env.CENSUS_ID_LAST = Env.CENSUS_ID_PRO;
        }
    }

    /**
     * Reads preferences only while the cache is null. Once loaded, it is refreshed by
     * setLocationMsg and getLocationMsg, not here. If nothing is stored, the cache stays null and
     * the next call tries again.
     */
    private static void initLocationMsg(Context ctx) {
        if (ctx != null) {
            if (locationMsg == null) {
                locationMsg = getLocationMsg(ctx);
            }
        }
    }

    /**
     * Each getter below follows the same pattern. It loads the cache if it is still null, then
     * returns one field, or null when no record is stored. With a null ctx a cache loaded earlier
     * is still used; only a cache that was never loaded gives null.
     */
    public static String getLocationIp(Context ctx) {
        initLocationMsg(ctx);
        if (locationMsg != null) {
            return locationMsg.getLocationIp();
        }
        return null;
    }

    public static String getLocationPro(Context ctx) {
        initLocationMsg(ctx);
        if (locationMsg != null) {
            return locationMsg.getLocationProvince();
        }
        return null;
    }

    public static String getLocationCity(Context ctx) {
        initLocationMsg(ctx);
        if (locationMsg != null) {
            return locationMsg.getLocationCity();
        }
        return null;
    }

    public static String getLocationRegion(Context ctx) {
        initLocationMsg(ctx);
        if (locationMsg != null) {
            return locationMsg.getLocationRegion();
        }
        return null;
    }

    public static String getLocationRegionName(Context ctx) {
        initLocationMsg(ctx);
        if (locationMsg != null) {
            return locationMsg.getLocationRegionNames();
        }
        return null;
    }

    public static String getLocationAddr(Context ctx) {
        initLocationMsg(ctx);
        if (locationMsg != null) {
            return locationMsg.getLocationAddress();
        }
        return null;
    }

    public static String getCensusCityAreaId(Context ctx) {
        initLocationMsg(ctx);
        if (locationMsg != null) {
            return locationMsg.getCensusCityAreaId();
        }
        return null;
    }

    public static String getCensusLastAreaId(Context ctx) {
        initLocationMsg(ctx);
        if (locationMsg != null) {
            return locationMsg.getCensusLastAreaId();
        }
        return null;
    }

    public static String getCensusProAreaId(Context ctx) {
        initLocationMsg(ctx);
        if (locationMsg != null) {
            return locationMsg.getCensusProAreaId();
        }
        return null;
    }

    public static String getCensusStreetAreaId(Context ctx) {
        initLocationMsg(ctx);
        if (locationMsg != null) {
            return locationMsg.getCensusStreetAreaId();
        }
        return null;
    }

    public static String getCensusCommitteesAreaId(Context ctx) {
        initLocationMsg(ctx);
        if (locationMsg != null) {
            return locationMsg.getCensusCommitteesAreaId();
        }
        return null;
    }

    public static String getCensusAddr(Context ctx) {
        initLocationMsg(ctx);
        if (locationMsg != null) {
            return locationMsg.getCensusAddr();
        }
        return null;
    }

    public static String getCensusPro(Context ctx) {
        initLocationMsg(ctx);
        if (locationMsg != null) {
            return locationMsg.getCensusPro();
        }
        return null;
    }

    public static String getCensusCity(Context ctx) {
        initLocationMsg(ctx);
        if (locationMsg != null) {
            return locationMsg.getCensusCity();
        }
        return null;
    }

    public static String getCensusRegion(Context ctx) {
        initLocationMsg(ctx);
        if (locationMsg != null) {
            return locationMsg.getCensusRegion();
        }
        return null;
    }

    public static String getCensusStreet(Context ctx) {
        initLocationMsg(ctx);
        if (locationMsg != null) {
            return locationMsg.getCensusStreet();
        }
        return null;
    }

    public static String getCensusCommittees(Context ctx) {
        initLocationMsg(ctx);
        if (locationMsg != null) {
            return locationMsg.getCensusCommittees();
        }
        return null;
    }

    /**
     * Each setter below changes one field of the cached record and saves the whole record. It does
     * nothing when ctx is null or when no record has been stored yet, since these setters cannot
     * create one. It also does nothing when info is null or empty, so a field can be cleared only
     * through setLocationMsg.
     */
    public static void setLocationIp(Context ctx, String info) {
        if (ctx != null) {
            initLocationMsg(ctx);
            if (locationMsg != null) {
                if (isString(info)) {
                    locationMsg.setLocationIp(info);
                    // Passes the cache itself, so the save rereads storage into the same object it
                    // was serialised from.
                    setLocationMsg(ctx, locationMsg);
                }
            }
        }
    }

    public static void setLocationPro(Context ctx, String info) {
        if (ctx != null) {
            initLocationMsg(ctx);
            if (locationMsg != null) {
                if (isString(info)) {
                    locationMsg.setLocationProvince(info);
                    setLocationMsg(ctx, locationMsg);
                }
            }
        }
    }

    public static void setLocationCity(Context ctx, String info) {
        if (ctx != null) {
            initLocationMsg(ctx);
            if (locationMsg != null) {
                if (isString(info)) {
                    locationMsg.setLocationCity(info);
                    setLocationMsg(ctx, locationMsg);
                }
            }
        }
    }

    public static void setLocationAddr(Context ctx, String info) {
        if (ctx != null) {
            initLocationMsg(ctx);
            if (locationMsg != null) {
                if (isString(info)) {
                    locationMsg.setLocationAddress(info);
                    setLocationMsg(ctx, locationMsg);
                }
            }
        }
    }

    public static void setCensusCityAreaId(Context ctx, String info) {
        if (ctx != null) {
            initLocationMsg(ctx);
            if (locationMsg != null) {
                if (isString(info)) {
                    locationMsg.setCensusCityAreaId(info);
                    setLocationMsg(ctx, locationMsg);
                }
            }
        }
    }

    public static void setCensusLastAreaId(Context ctx, String info) {
        if (ctx != null) {
            initLocationMsg(ctx);
            if (locationMsg != null) {
                if (isString(info)) {
                    locationMsg.setCensusLastAreaId(info);
                    setLocationMsg(ctx, locationMsg);
                }
            }
        }
    }

    public static void setCensusProAreaId(Context ctx, String info) {
        if (ctx != null) {
            initLocationMsg(ctx);
            if (locationMsg != null) {
                if (isString(info)) {
                    locationMsg.setCensusProAreaId(info);
                    setLocationMsg(ctx, locationMsg);
                }
            }
        }
    }

    public static void setCensusStreetAreaId(Context ctx, String info) {
        if (ctx != null) {
            initLocationMsg(ctx);
            if (locationMsg != null) {
                if (isString(info)) {
                    locationMsg.setCensusStreetAreaId(info);
                    setLocationMsg(ctx, locationMsg);
                }
            }
        }
    }

    public static void setCensusCommitteesAreaId(Context ctx, String info) {
        if (ctx != null) {
            initLocationMsg(ctx);
            if (locationMsg != null) {
                if (isString(info)) {
                    locationMsg.setCensusCommitteesAreaId(info);
                    setLocationMsg(ctx, locationMsg);
                }
            }
        }
    }

    public static void setCensusAddr(Context ctx, String info) {
        if (ctx != null) {
            initLocationMsg(ctx);
            if (locationMsg != null) {
                if (isString(info)) {
                    locationMsg.setCensusAddr(info);
                    setLocationMsg(ctx, locationMsg);
                }
            }
        }
    }

    public static void setCensusPro(Context ctx, String info) {
        if (ctx != null) {
            initLocationMsg(ctx);
            if (locationMsg != null) {
                if (isString(info)) {
                    locationMsg.setCensusPro(info);
                    setLocationMsg(ctx, locationMsg);
                }
            }
        }
    }

    public static void setCensusCity(Context ctx, String info) {
        if (ctx != null) {
            initLocationMsg(ctx);
            if (locationMsg != null) {
                if (isString(info)) {
                    locationMsg.setCensusCity(info);
                    setLocationMsg(ctx, locationMsg);
                }
            }
        }
    }

    public static void setCensusRegion(Context ctx, String info) {
        if (ctx != null) {
            initLocationMsg(ctx);
            if (locationMsg != null) {
                if (isString(info)) {
                    locationMsg.setCensusRegion(info);
                    setLocationMsg(ctx, locationMsg);
                }
            }
        }
    }

    public static void setCensusStreet(Context ctx, String info) {
        if (ctx != null) {
            initLocationMsg(ctx);
            if (locationMsg != null) {
                if (isString(info)) {
                    locationMsg.setCensusStreet(info);
                    setLocationMsg(ctx, locationMsg);
                }
            }
        }
    }

    public static void setCensusCommittees(Context ctx, String info) {
        if (ctx != null) {
            initLocationMsg(ctx);
            if (locationMsg != null) {
                if (isString(info)) {
                    locationMsg.setCensusCommittees(info);
                    setLocationMsg(ctx, locationMsg);
                }
            }
        }
    }

    /**
     * True only for a non-null, non-empty string; whitespace such as " " counts as a value and is
     * saved.
     */
    private static boolean isString(String info) {
        if (info != null) {
            if (!"".equals(info)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Searches each root of locations in order with findLocationById and returns the child list of
     * the first node at any depth whose id equals areaId. Returns null when areaId is empty, when
     * locations is null or empty, when nothing matches, or when the matching node has no child
     * list.
     */
    public static ArrayList<Location> getChilrenListByAreaId(String areaId, ArrayList<Location> locations) {
        ArrayList<Location> chilrenList = null;
        Location location = null;

        if (!TextUtils.isEmpty(areaId) && locations != null) {
            int size = locations.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    // Breaking on the first hit means a tree earlier in the list wins when the
                    // same id occurs in more than one tree.
                    location = findLocationById(locations.get(i), areaId);
                    if (location != null) {
                        break;
                    }
                }
            }
        }
        if (location != null) {
            chilrenList = location.getChildrenList();
        }
        return chilrenList;
    }


    /**
     * Pre-order depth-first search. The node itself is checked first, then the subtree of each
     * non-null child in list order, and the first match found is returned. A node that does not
     * match and has no child list ends that branch with null.
     */
    private static Location findLocationById(Location location, String areaId) {
        if (!TextUtils.isEmpty(areaId) && location != null) {
            String id = location.getId();
            // areaId is known to be non-empty here, so a node with a null id never matches.
            if (!areaId.equals(id)) {
                List<Location> chList = location.getChildrenList();
                if (chList != null) {
                    for (Location loc : chList) {
                        if (loc != null) {
                            Location findLoc = findLocationById(loc, areaId);
                            if (findLoc != null) {
                                return findLoc;
                            }
                        }
                    }
                } else {
                    return null;
                }
            } else {
                return location;
            }
        }
        return null;
    }

    /**
     * Finds the first node named name the same way getChilrenListByAreaId finds one by id, then
     * returns its children. It returns null for the same empty or unmatched inputs.
     */
    public static ArrayList<Location> getChilrenListByName(String name, ArrayList<Location> locations) {
        ArrayList<Location> chilrenList = null;
        Location location = null;

        if (!TextUtils.isEmpty(name) && locations != null) {
            int size = locations.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    location = findLocationByName(locations.get(i), name);
                    if (location != null) {
                        break;
                    }
                }
            }
        }
        if (location != null) {
            chilrenList = location.getChildrenList();
            if (chilrenList != null && !chilrenList.isEmpty()) {
                Location childLocation = chilrenList.get(0);
                if (childLocation != null) {
                    String chName = childLocation.getName();
                    // 首个子项与父项同名时，改取该子项的下级列表
                    if (!TextUtils.isEmpty(chName) && chName.equals(name)) {
                        String chId = childLocation.getId();
                        // Example: searching for "X" finds a node "X" whose first child is also
                        // named "X" and has id "c1". The result is then the child list of the node
                        // with id "c1", looked up again from the roots of locations. If that
                        // child's id is empty the result is null.
                        chilrenList = getChilrenListByAreaId(chId, locations);
                    }
                }
            }
        }
        return chilrenList;
    }

    /**
     * Same walk as findLocationById but matching on getName.
     */
    private static Location findLocationByName(Location location, String name) {
        if (!TextUtils.isEmpty(name) && location != null) {
            String locationName = location.getName();
            // name is known to be non-empty here, so a node with a null name never matches.
            if (!name.equals(locationName)) {
                List<Location> chList = location.getChildrenList();
                if (chList != null) {
                    for (Location loc : chList) {
                        if (loc != null) {
                            Location findLoc = findLocationByName(loc, name);
                            if (findLoc != null) {
                                return findLoc;
                            }
                        }
                    }
                } else {
                    return null;
                }
            } else {
                return location;
            }
        }
        return null;
    }
}
