/*
 * Static gateway between the app and its web service. Each method builds form parameters from its
 * arguments and from values stored in preferences, sends them with an asynchronous HTTP client,
 * parses the JSON reply into model lists or string maps, and hands the result to a receiver
 * callback. Login fills the local cache tables. The route, property, service and member getters
 * try a static in-memory list first, then the cache table, and only then the network, so
 * resetCache has to run before they reload. Time-card methods only serialize a record into a queue
 * table, which sendDataQueue later replays. Several write methods post themselves again after a
 * delay when the server call fails.
 */
package com.Dalvanex.app.library.database;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.Dalvanex.app.R;
import com.Dalvanex.app.library.database.handlers.ChemicalHandler;
import com.Dalvanex.app.library.database.handlers.ChemicalUsageHandler;
import com.Dalvanex.app.library.database.handlers.CrewDatabaseHandler;
import com.Dalvanex.app.library.database.handlers.HeldTimeAfterCrewRemoval;
import com.Dalvanex.app.library.database.handlers.LoginCrewDatabaseHandler;
import com.Dalvanex.app.library.database.handlers.PropertyCacheHandler;
import com.Dalvanex.app.library.database.handlers.PropertyInfoDatabaseHandler;
import com.Dalvanex.app.library.database.handlers.ServiceItemCacheHandler;
import com.Dalvanex.app.library.database.handlers.StaffCacheHandler;
import com.Dalvanex.app.library.database.handlers.TimeCardQueueHandler;
import com.Dalvanex.app.library.database.handlers.WorkorderHandler;
import com.Dalvanex.app.library.database.models.Chemical;
import com.Dalvanex.app.library.database.models.ChemicalUsage;
import com.Dalvanex.app.library.database.models.CrewBVAReport;
import com.Dalvanex.app.library.database.models.CrewMember;
import com.Dalvanex.app.library.database.models.PropertyHistoryItem;
import com.Dalvanex.app.library.database.models.PropertyInRoute;
import com.Dalvanex.app.library.database.models.PropertyWeeklyProgressItem;
import com.Dalvanex.app.library.database.models.ServiceItem;
import com.Dalvanex.app.library.database.models.TimeCardData;
import com.Dalvanex.app.library.database.models.Workorder;
import com.Dalvanex.app.library.database.models.WorkorderReport;
import com.Dalvanex.app.library.interfaces.AsyncArrayListReceiver;
import com.Dalvanex.app.library.interfaces.AsyncJsonReceiver;
import com.Dalvanex.app.library.interfaces.AsyncMapReceiver;
import com.Dalvanex.app.library.utilities.PreferenceHelper;
import com.Dalvanex.app.modules.property.AddChemicalActivity;
import com.Dalvanex.app.modules.workorder.Workorder2Activity;
import com.Dalvanex.app.modules.workorder.WorkorderEditActivity;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallExternalDataUrls {
    static final String LOG_TAG = CallExternalDataUrls.class.getSimpleName();
    /**
     * Sent as the "tag" form field of every login request.
     */
    static String login_tag = "login";
    /**
     * Staff list shared by getStaffForWorkorder, getAllMembers and fillMemberArrayList. Null means
     * nothing is loaded yet, and that sends getAllMembers to the staff table or the network.
     */
    static ArrayList<CrewMember> memberList;
    /**
     * Written only by queueShopWorkTimeCards. The other two time-card methods declare a local list
     * with the same name, which hides this field.
     */
    static ArrayList<CrewMember> crewIds = new ArrayList<>();
    /**
     * Last list handed out by getStaffForWorkorder or getAllMembers. It is reassigned on each
     * call, sometimes to memberList itself rather than to a new list.
     */
    static ArrayList<CrewMember> finalCrew = new ArrayList<>();
    /**
     * In-memory property cache for getAllProperties. Null forces a reload from the property table
     * or the network.
     */
    static ArrayList<PropertyInRoute> allPropertyList;
    /**
     * In-memory route cache for getCrewRoute. It is filled from the route table or the network the
     * first time it is null.
     */
    static ArrayList<PropertyInRoute> allRoutesList;
    static ArrayList<PropertyHistoryItem> allHistoryList;
    static ArrayList<ChemicalUsage> propertyChemicalUsageList;
    static ArrayList<Chemical> chemicalList;
    static ArrayList<Workorder> allWorkorderList;
    static ArrayList<WorkorderReport> workorderReport;
    /**
     * Shared by both week-to-date reports. Each report call replaces it, so it only ever holds the
     * latest report.
     */
    static ArrayList<CrewBVAReport> crewBVAReportList = new ArrayList<CrewBVAReport>();
    static ArrayList<ServiceItem> allServiceList;
    static ArrayList<PropertyWeeklyProgressItem> allPropertyWeekProgressList;
    /**
     * Drops the in-memory lists so that the next getter call reloads from the cache tables or the
     * server. The tables are not touched, and neither are the history, chemical, report and
     * finalCrew lists, which every fetch overwrites anyway.
     */
    public static void resetCache() {
        allPropertyWeekProgressList = null;
        allPropertyList = null;
        allWorkorderList = null;
        allServiceList = null;
        allRoutesList = null;
        memberList = null;
        crewIds = null;
    }
    /**
     * Posts the credentials and, when the server accepts them, rebuilds the local cache tables
     * from the same reply. The receiver gets one map: user fields plus "success" set to "true" or
     * "false". The dialog passed in is closed on every path that reaches the callbacks.
     */
    public static void loginUser(String email, String password, String pin, final AsyncMapReceiver receiver, final Context context, final ProgressDialog pd) {
        RequestParams params = new RequestParams();
        params.add("tag", login_tag);
        params.add("user", email);
        params.add("pwd", password);
        params.add("pin", pin);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(context.getString(R.string.loginURL), params, new JsonHttpResponseHandler() {
            // Declared as a field of the handler so that both callbacks fill the same map. A new
            // handler, and so a new map, is made for each login call.
            Map<String, String> returnMap = new HashMap<String, String>();
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // optJSONObject yields null when "user" is absent. It is only read inside the
                    // success branch, where the server is expected to supply it.
                    JSONObject userObj = jsonObject.optJSONObject("user");
                    // The server marks acceptance with the number 1. Any other value takes the
                    // "false" branch, and a missing key throws and skips both branches.
                    boolean success = jsonObject.getInt("success") == 1;
                    if (success) {
                        JSONArray crewObj = jsonObject.getJSONArray("crew");
                        // hasRoutes arrives as text and is compared with "true" below. Every array
                        // below is read with getJSONArray, so a missing key throws before any
                        // table is written.
                        String hasRoutes = jsonObject.getString("hasRoutes");
                        JSONArray allStaff = jsonObject.getJSONArray("allstaff");
                        JSONArray allProperties = jsonObject.getJSONArray("allproperties");
                        JSONArray fullWeekRoute = jsonObject.getJSONArray("fullWeekRoute");
                        JSONArray allServices = jsonObject.getJSONArray("serviceItems");
                        JSONArray allCrews = jsonObject.getJSONArray("allCrews");
                        Log.v("RECEIVED", "login response received");
                        // These keys form the map the caller receives. Each value must exist in
                        // "user", because getString throws on a missing key. An exception here
                        // leaves the map holding only the keys put so far and no "success" entry.
                        returnMap.put("userId", userObj.getString("id"));
                        returnMap.put("companyId", userObj.getString("companyId"));
                        returnMap.put("companyName", userObj.getString("companyName"));
                        returnMap.put("crewId", userObj.getString("crewid"));
                        returnMap.put("crewName", userObj.getString("crewName"));
                        returnMap.put("userName", userObj.getString("name"));
                        returnMap.put("pin", userObj.getString("pin"));
                        returnMap.put("is_admin", userObj.getString("is_admin"));
                        returnMap.put("is_acct_mgr", userObj.getString("is_acct_mgr"));
                        returnMap.put("is_operations_mgr", userObj.getString("is_operations_mgr"));
                        LoginCrewDatabaseHandler loginCrewDatabaseHandler = new LoginCrewDatabaseHandler(context);
                        StaffCacheHandler staffCacheHandler = new StaffCacheHandler(context);
                        PropertyCacheHandler propertyCacheHandler = new PropertyCacheHandler(context);
                        ServiceItemCacheHandler serviceItemCacheHandler = new ServiceItemCacheHandler(context);
                        ChemicalHandler chemicalHandler = new ChemicalHandler(context);
                        CrewDatabaseHandler crewDatabaseHandler = new CrewDatabaseHandler(context);
                        // The crew table behind CrewDatabaseHandler is reset on every accepted
                        // login, before the login crew, staff, property, route and service caches
                        // are filled again.
                        crewDatabaseHandler.resetCrewTable();
                        // Each setup call receives the raw JSON array and owns its parsing. The
                        // progress text is changed between writes so the dialog names the step in
                        // progress.
                        loginCrewDatabaseHandler.setupCrewList(crewObj);
                        pd.setMessage("Getting Crew Listings");
                        staffCacheHandler.setupStaffList(allStaff);
                        pd.setMessage("Property Listings");
                        propertyCacheHandler.setupPropertyList(allProperties);
                        // The week's routes are cached only when the server reports routes.
                        // Otherwise fullWeekRoute has still been read above, so the key must still
                        // be present.
                        if (hasRoutes.equals("true")) {
                            propertyCacheHandler.setupRouteCache(fullWeekRoute);
                        }
                        serviceItemCacheHandler.setupServiceItemList(allServices);
                        // Stored under the preference key "DetailLunch". A missing "detailLunch"
                        // throws here, after every table has already been written, so the map ends
                        // without a "success" key.
                        PreferenceHelper.SetString(context, "DetailLunch", jsonObject.getString("detailLunch"));
                        returnMap.put("success", "true");
                        pd.dismiss();
                    } else {
                        returnMap.put("success", "false");
                        pd.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after both branches and after a JSON error. The dialog therefore closes and
                // the receiver is answered for every parsed reply, even when parsing stopped part
                // way.
                pd.dismiss();
                // The time-card queue table is set up on every login reply, including a refused
                // login, before the caller is told the outcome.
                TimeCardQueueHandler tcqh = new TimeCardQueueHandler(context);
                tcqh.setupTable();
                receiver.onReceivedMap(returnMap);
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject error) {
                // A network or HTTP failure reports the same "false" as refused credentials. The
                // map carries no status code, so the caller cannot tell the two apart.
                returnMap.put("success", "false");
                pd.dismiss();
                receiver.onReceivedMap(returnMap);
                pd.dismiss();

            }
        });

    }
    /**
     * Queues a time card for one crew member and records how long that member was on the clock.
     * Unlike queueWorkTimeCards, it leaves "LastTimeStamp" unchanged, so the next crew-wide card
     * still starts at the same stamp. Example: LastTimeStamp 1000, now 1600 and member start 1300
     * give a card from 1000 to 1600 and a held time of 300.
     */
    public static void queueWorkTimeCard(CrewMember crewMember, Context context, String cardType) {
        // Seconds since the epoch, from integer division of the millisecond clock. Every card's
        // start and end use this unit.
        Long endTime = System.currentTimeMillis() / 1000;
        Long startTime = PreferenceHelper.GetLong(context, "LastTimeStamp");
        HeldTimeAfterCrewRemoval hdb = new HeldTimeAfterCrewRemoval(context);
        // Held time is endTime minus the member's own start time. It is kept per member id in its
        // own table, separate from the queued card.
        hdb.addHeldTime(crewMember.getId(), (endTime - crewMember.getStartTime()));
        // A local list holding just this member. It hides the static crewIds, so the field keeps
        // its value.
        ArrayList<CrewMember> crewIds = new ArrayList<CrewMember>();
        crewIds.add(crewMember);
        PropertyInRoute property = new PropertyInfoDatabaseHandler(context).getProperty();
        Double lat = PreferenceHelper.GetDouble(context, "lat");
        Double lng = PreferenceHelper.GetDouble(context, "lng");
        // The card bundles card type, crew, crew and company ids from preferences, the current
        // property, end time, position and start time, all but the crew and property as strings.
        TimeCardData timeCardData = new TimeCardData(cardType, crewIds, PreferenceHelper.GetString(context, "crewId"), PreferenceHelper.GetString(context, "companyId"), property, String.valueOf(endTime), String.valueOf(lat), String.valueOf(lng), String.valueOf(startTime));
        // The whole card is stored as Gson JSON, and sendDataQueue parses it back into
        // TimeCardData. Field names in TimeCardData therefore have to stay stable while items sit
        // in the queue.
        String jsonDataParam = new Gson().toJson(timeCardData);
        TimeCardQueueHandler timeCardQueueHandler = new TimeCardQueueHandler(context);
        // Only queued together with its target URL. Nothing is sent here, so this works offline.
        timeCardQueueHandler.addQueueItem(context.getString(R.string.storeWorkTimeCardsUrl), jsonDataParam);
    }
    /**
     * Queues one time card for the whole current crew, covering the time from the previous stamp
     * to now, and then moves the stamp to now. Consecutive calls therefore chain: a card for 1000
     * to 1600, then one for 1600 to 2000.
     */
    public static void queueWorkTimeCards(Context context, String cardType) {
        Long endTime = System.currentTimeMillis() / 1000;
        // The old stamp must be read before the write below. Swapping the two steps would give
        // every card a start equal to its end.
        Long startTime = PreferenceHelper.GetLong(context, "LastTimeStamp");
        Log.v(LOG_TAG," WORK STAMP BEFORE " + PreferenceHelper.GetLong(context, "LastTimeStamp"));
        PreferenceHelper.SetLong(context, "LastTimeStamp", endTime);
        Log.v(LOG_TAG," WORK STAMP AFTER " + PreferenceHelper.GetLong(context, "LastTimeStamp"));
        LoginCrewDatabaseHandler databaseHandler = new LoginCrewDatabaseHandler(context);
        // The crew comes from the login crew table, the one filled at login.
        ArrayList<CrewMember> crewIds = databaseHandler.getCurrentCrew();
        PropertyInRoute property = new PropertyInfoDatabaseHandler(context).getProperty();
        Double lat = PreferenceHelper.GetDouble(context, "lat");
        Double lng = PreferenceHelper.GetDouble(context, "lng");
        TimeCardData timeCardData = new TimeCardData(cardType, crewIds, PreferenceHelper.GetString(context, "crewId"), PreferenceHelper.GetString(context, "companyId"), property, String.valueOf(endTime), String.valueOf(lat), String.valueOf(lng), String.valueOf(startTime));
        String jsonDataParam = new Gson().toJson(timeCardData);
        TimeCardQueueHandler timeCardQueueHandler = new TimeCardQueueHandler(context);
        timeCardQueueHandler.addQueueItem(context.getString(R.string.storeWorkTimeCardsUrl), jsonDataParam);
    }
    /**
     * Same as queueWorkTimeCards, except that the caller supplies the crew. That list is also kept
     * in the static crewIds.
     */
    public static void queueShopWorkTimeCards(Context context, String cardType, ArrayList<CrewMember> currentCrew) {
        Long endTime = System.currentTimeMillis() / 1000;
        Long startTime = PreferenceHelper.GetLong(context, "LastTimeStamp");
        Log.v(LOG_TAG," SHOP WORK STAMP BEFORE " + PreferenceHelper.GetLong(context, "LastTimeStamp"));
        // Advances the shared stamp, so a later queueWorkTimeCards call starts where this card
        // ends.
        PreferenceHelper.SetLong(context, "LastTimeStamp", endTime);
        Log.v(LOG_TAG, " SHOP WORK STAMP AFTER " + PreferenceHelper.GetLong(context, "LastTimeStamp"));
        // Assigns the static field rather than a local, so the caller's list stays reachable
        // through crewIds after the call.
        crewIds = currentCrew;
        PropertyInRoute property = new PropertyInfoDatabaseHandler(context).getProperty();
        Double lat = PreferenceHelper.GetDouble(context, "lat");
        Double lng = PreferenceHelper.GetDouble(context, "lng");
        TimeCardData timeCardData = new TimeCardData(cardType, crewIds, PreferenceHelper.GetString(context, "crewId"), PreferenceHelper.GetString(context, "companyId"), property, String.valueOf(endTime), String.valueOf(lat), String.valueOf(lng), String.valueOf(startTime));
        String jsonDataParam = new Gson().toJson(timeCardData);
        TimeCardQueueHandler timeCardQueueHandler = new TimeCardQueueHandler(context);
        timeCardQueueHandler.addQueueItem(context.getString(R.string.storeWorkTimeCardsUrl), jsonDataParam);
    }
    /**
     * Replays one queued time card. The stored JSON is turned back into TimeCardData and flattened
     * into form fields, with the crew list and property sent as nested JSON strings. The receiver
     * gets "success" set to the queue id on acceptance, or "false". Example: row 7 accepted gives
     * {"success":"7","data":...}.
     */
    public static void sendDataQueue(final Integer _id, final String url, final String json, final AsyncMapReceiver receiver) {
        // Unboxing the Integer throws a NullPointerException for a null id before any request is
        // built.
        final int id = _id;
        final Gson gson = new Gson();
        RequestParams params = new RequestParams();
        // The JSON must be what Gson wrote in the queue methods. A getter that returns null could
        // put a null value into the form.
        final TimeCardData timeCardData = gson.fromJson(json, TimeCardData.class);
        params.add("cardType", timeCardData.getCardType());
        params.add("crewList", gson.toJson(timeCardData.getCrewList()));
        params.add("crewId", timeCardData.getCrewId());
        params.add("companyId", timeCardData.getCompanyId());
        params.add("propertyInfo", gson.toJson(timeCardData.getPropertyInfo()));
        params.add("endTime", timeCardData.getEndTime());
        params.add("lat", timeCardData.getLat());
        params.add("lng", timeCardData.getLng());
        params.add("startTime", timeCardData.getStartTime());
        // Text form of the parameters, captured once. It is returned with a server acceptance and
        // with a network failure, but not when the server answers with a success other than 1.
        final String formSnapshot = params.toString();
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, params, new JsonHttpResponseHandler() {
            Map<String, String> returnMap = new HashMap<String, String>();
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    boolean success = jsonObject.getInt("success") == 1;
                    if (success) {
                        returnMap.put("success", String.valueOf(id));
                        returnMap.put("data", formSnapshot);
                    } else {
                        returnMap.put("success", "false");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                receiver.onReceivedMap(returnMap);
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject error) {
                // A failed send is reported with the same form text so that the caller can see
                // what did not go through. The queue row itself is not touched here.
                returnMap.put("success", "false");
                returnMap.put("data", formSnapshot);
                receiver.onReceivedMap(returnMap);

            }
        });
    }
    /**
     * Compresses the bitmap to JPEG at quality 100 and Base64-encodes it with the DEFAULT flags,
     * which insert line breaks. It then delegates, so retries reuse the encoded text without
     * compressing again.
     */
    public static void storePropertyImage(final Context context, final String propertyId, final String comment, Bitmap image) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        String encodedImage = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
        storePropertyImage(context, propertyId, comment, encodedImage);
    }
    /**
     * Posts a property photo with its comment. Success needs no handling. On failure the same post
     * is scheduled again after 5 seconds, and this repeats for as long as attempts keep failing.
     */
    public static void storePropertyImage(final Context context, final String propertyId, final String comment, final String encodedImage) {
        RequestParams params = new RequestParams();
        params.add("propertyid", propertyId);
        params.add("image", encodedImage);
        params.add("comment", comment);
        // Company id and user name are read from preferences on every attempt, so a retry sends
        // the values current at that moment.
        params.add("companyId", PreferenceHelper.GetString(context, "companyId"));
        params.add("userName", PreferenceHelper.GetString(context, "userName"));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(context.getString(R.string.storePropertyImageUrl), params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject error) {
                // A Handler made without arguments binds to the looper of the thread running
                // onFailure, so the retry is posted back to that thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        storePropertyImage(context, propertyId, comment, encodedImage);
                    }
                }, 5000);

            }
        });
    }
    /**
     * Posts a workorder id to the completion URL. The raw-bytes success overload is overridden, so
     * the reply is only logged as text. On failure the call repeats every 60 seconds with the same
     * id until one attempt succeeds.
     */
    public static void markWorkorderComplete(final Context context, final String id) {
        RequestParams params = new RequestParams();
        params.add("id", id);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(context.getString(R.string.markWorkorderComplete), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try{
                    // UTF-8 is a charset every Java platform must support, so this exception is
                    // only declared, not expected.
                    String server_response = new String(responseBody,"UTF-8");

                    Log.v("Server response", server_response);
                } catch (UnsupportedEncodingException e) {

                }
            }
            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject error) {
                // The retry repeats the whole request after 60 seconds, including the URL lookup
                // through the context.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        markWorkorderComplete(context, id);
                    }
                }, 60000);
            }
        });
    }
    /**
     * Same flow as markWorkorderComplete, posting the id to the cancellation URL instead. Failures
     * retry every 60 seconds.
     */
    public static void markWorkorderCancelled(final Context context, final String id) {
        RequestParams params = new RequestParams();
        params.add("id", id);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(context.getString(R.string.markWorkorderCancelled), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try{
                    String server_response = new String(responseBody,"UTF-8");

                    Log.v("Server response", server_response);
                } catch (UnsupportedEncodingException e) {

                }
            }
            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject error) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        markWorkorderCancelled(context, id);
                    }
                }, 60000);
            }
        });
    }
    /**
     * Same flow as markWorkorderComplete, posting the id to the approval URL instead. Failures
     * retry every 60 seconds.
     */
    public static void markWorkorderApproved(final Context context, final String id) {
        RequestParams params = new RequestParams();
        params.add("id", id);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(context.getString(R.string.markWorkorderApproved), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try{
                    String server_response = new String(responseBody,"UTF-8");

                    Log.v("Server response", server_response);
                } catch (UnsupportedEncodingException e) {

                }
            }
            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject error) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        markWorkorderApproved(context, id);
                    }
                }, 60000);
            }
        });
    }
    /**
     * Builds the list of people a workorder can go to: every cached staff member, followed by
     * everyone in the current crew. It answers synchronously, without any network call. No name
     * check is made, so anyone in both tables appears twice.
     */
    public static void getStaffForWorkorder(final AsyncArrayListReceiver receiver, final Context context) {
        StaffCacheHandler staffCacheHandler = new StaffCacheHandler(context);
        // Reloads the static memberList from the staff table on every call, replacing whatever
        // getAllMembers cached.
        memberList = staffCacheHandler.memberListFromTable();
        LoginCrewDatabaseHandler loginCrewDatabaseHandler = new LoginCrewDatabaseHandler(context);
        ArrayList<CrewMember> existingCrew = loginCrewDatabaseHandler.getCurrentCrew();
        // finalCrew and memberList now refer to the same list, so the crew members added below
        // also end up in memberList.
        finalCrew = memberList;
        for (int index2 = 0; existingCrew.size() > index2; index2++) {
            CrewMember curExisting = existingCrew.get(index2);
            finalCrew.add(curExisting);
        }

        receiver.onReceivedArrayList(finalCrew);
    }
    /**
     * Returns the staff who are not already in the current crew, matching by name. Example: staff
     * [Ana, Ben, Cy] with crew [Ben] gives [Ana, Cy]. Staff are taken from memberList, then from
     * the staff table, then from the server. The server list is passed on as received.
     */
    public static void getAllMembers(final AsyncArrayListReceiver receiver, final Context context) {
        if (memberList != null ) {
            LoginCrewDatabaseHandler loginCrewDatabaseHandler = new LoginCrewDatabaseHandler(context);
            ArrayList<CrewMember> existingCrew = loginCrewDatabaseHandler.getCurrentCrew();
            finalCrew = new ArrayList<CrewMember>();
            // Placeholder that the inner loop overwrites. It is only read after the inner loop has
            // run at least once, which the non-empty crew branch guarantees.
            CrewMember curLook = new CrewMember(null, null, null, null);
            int index = 0;
            if (existingCrew.size() == 0) {
                // With no current crew, the cached list itself is handed out rather than a copy.
                finalCrew = memberList;
            } else {
                for (; memberList.size() > index; index++) {
                    Boolean exists = false;
                    int index2 = 0;
                    // Scans the whole crew for each staff member. One name match is enough to
                    // exclude the member, and equals on a null staff name would throw.
                    for (; existingCrew.size() > index2; index2++) {
                        curLook = memberList.get(index);
                        CrewMember curExisting = existingCrew.get(index2);
                        if (curLook.name.equals(curExisting.name)) {
                            exists = true;
                        }
                    }
                    if (exists == false) {
                        finalCrew.add(curLook);
                    }
                }
            }
            receiver.onReceivedArrayList(finalCrew);
        } else {
            // Cold path: nothing in memory, so the staff table is read and kept in memberList for
            // later calls.
            StaffCacheHandler staffCacheHandler = new StaffCacheHandler(context);
            memberList = staffCacheHandler.memberListFromTable();
            LoginCrewDatabaseHandler loginCrewDatabaseHandler = new LoginCrewDatabaseHandler(context);
            ArrayList<CrewMember> existingCrew = loginCrewDatabaseHandler.getCurrentCrew();
            finalCrew = new ArrayList<CrewMember>();
            CrewMember curLook = new CrewMember(null, null, null, null);
            // An empty staff table is the only case that reaches the server.
            if (memberList.size() != 0) {
                int index = 0;
                if (existingCrew.size() == 0) {
                    finalCrew = memberList;
                } else {
                    for (; memberList.size() > index; index++) {
                        Boolean exists = false;
                        int index2 = 0;
                        for (; existingCrew.size() > index2; index2++) {
                            curLook = memberList.get(index);
                            CrewMember curExisting = existingCrew.get(index2);
                            if (curLook.name.equals(curExisting.name)) {
                                exists = true;
                            }
                        }
                        if (exists == false) {
                            finalCrew.add(curLook);
                        }
                    }
                }

                receiver.onReceivedArrayList(finalCrew);
            } else {


                // Only the company id is sent. The reply is not filtered against the current crew
                // before delivery.
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                params.add("companyId", PreferenceHelper.GetString(context, "companyId"));
                client.get(context.getString(R.string.getAllMembersURL), params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // fillMemberArrayList also assigns memberList itself, so this assignment
                        // stores the same list.
                        memberList = fillMemberArrayList(jsonObject);
                        receiver.onReceivedArrayList(memberList);
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable throwable, JSONObject error) {
                    }
                });
            }
        }
    }

    /**
     * Parses the "members" array into CrewMember objects holding only id and name. It both stores
     * the result in memberList and returns it. A JSONException stops parsing, and the members read
     * before it are kept.
     */
    public static ArrayList<CrewMember> fillMemberArrayList(JSONObject jsonObject) {
        memberList = new ArrayList<CrewMember>();
        try {
            JSONArray members = jsonObject.optJSONArray("members");
            for (int i = 0; i < members.length(); i++) {
                JSONObject memberObj = members.getJSONObject(i);
                CrewMember member = new CrewMember(memberObj.getString("id"), memberObj.getString("name"), null, null);
                memberList.add(member);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return memberList;
    }

    /**
     * Delivers the crew's routes from memory, then from the route table, then from the server. The
     * server request puts the stored crew id straight into the query string instead of using
     * RequestParams.
     */
    public static void getCrewRoute(final Context context, final AsyncArrayListReceiver receiver) {
        if (allRoutesList != null) {
            receiver.onReceivedArrayList(allRoutesList);
        } else {
            PropertyCacheHandler propertyCacheHandler = new PropertyCacheHandler(context);
            allRoutesList = propertyCacheHandler.allRoutesFromTable();
            if (allRoutesList.size() != 0) {
                receiver.onReceivedArrayList(allRoutesList);
            } else {
                AsyncHttpClient client = new AsyncHttpClient();
                client.get(context.getString(R.string.getCrewRouteURL) + "/?id=" + PreferenceHelper.GetString(context, "crewId"), new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // The network result is kept in allRoutesList for later calls. If an
                        // entry is malformed, what was parsed before it is still delivered.
                        allRoutesList = new ArrayList<PropertyInRoute>();
                        try {
                            // Each route entry must carry all seven keys read below. A missing one
                            // throws a JSONException, which ends the loop early.
                            JSONArray jsonResult = jsonObject.optJSONArray("properties");
                            for (int i = 0; i < jsonResult.length(); i++) {
                                JSONObject jsonObj = jsonResult.getJSONObject(i);
                                PropertyInRoute propertyItem = new PropertyInRoute(jsonObj.getString("name"), jsonObj.getString("budget_hrs"), jsonObj.getString("plan_name"), jsonObj.getString("plan_id"), jsonObj.getString("propertyid"), jsonObj.getString("routeid"), jsonObj.getString("day"));
                                allRoutesList.add(propertyItem);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        receiver.onReceivedArrayList(allRoutesList);
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable throwable, JSONObject error) {
                    }
                });
            }
        }
    }

    /**
     * Delivers every company property from memory, then from the property table, then from the
     * server, which is queried by company id. A server result is kept in memory but not written to
     * the table.
     */
    public static void getAllProperties(AsyncArrayListReceiver receiver, Context context) {
        if (allPropertyList != null) {
            receiver.onReceivedArrayList(allPropertyList);
        } else {
            PropertyCacheHandler propertyCacheHandler = new PropertyCacheHandler(context);
            allPropertyList = propertyCacheHandler.propertyListFromTable();
            if (allPropertyList.size() != 0) {
                receiver.onReceivedArrayList(allPropertyList);
            } else {
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                params.add("companyId", PreferenceHelper.GetString(context, "companyId"));
                client.get(context.getString(R.string.getAllPropertiesURL), params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // A new list is created before parsing, so a parse error still replaces
                        // any earlier list with the entries read up to that point.
                        allPropertyList = new ArrayList<PropertyInRoute>();
                        try {
                            JSONArray jsonResult = jsonObject.optJSONArray("properties");
                            for (int i = 0; i < jsonResult.length(); i++) {
                                JSONObject jsonObj = jsonResult.getJSONObject(i);
                                PropertyInRoute propertyItem = new PropertyInRoute(jsonObj.getString("name"), jsonObj.getString("budget_hrs"), jsonObj.getString("plan_name"), jsonObj.getString("plan_id"), jsonObj.getString("propertyid"), jsonObj.getString("routeid"), jsonObj.getString("day"));
                                allPropertyList.add(propertyItem);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        receiver.onReceivedArrayList(allPropertyList);
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable throwable, JSONObject error) {
                    }
                });
            }
        }
    }
    /**
     * Delivers the company's service items from memory, then from the service table, then from the
     * server, following the same three steps as getAllProperties.
     */
    public static void getAllServices(AsyncArrayListReceiver receiver, Context context) {
        if (allServiceList != null) {
            receiver.onReceivedArrayList(allServiceList);
        } else {
            ServiceItemCacheHandler serviceItemCacheHandler = new ServiceItemCacheHandler(context);
            allServiceList = serviceItemCacheHandler.serviceItemListFromTable();
            if (allServiceList.size() != 0) {
                receiver.onReceivedArrayList(allServiceList);
            } else {
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                params.add("companyId", PreferenceHelper.GetString(context, "companyId"));
                client.get(context.getString(R.string.getAllServicesURL), params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        allServiceList = new ArrayList<ServiceItem>();
                        try {
                            JSONArray jsonResult = jsonObject.optJSONArray("services");
                            for (int i = 0; i < jsonResult.length(); i++) {
                                JSONObject jsonObj = jsonResult.getJSONObject(i);
                                // "orderof" is read with getInt, so a value that is not a number
                                // throws and ends parsing at this entry.
                                ServiceItem serviceItem = new ServiceItem(jsonObj.getString("id"), jsonObj.getString("name"), jsonObj.getInt("orderof"));
                                allServiceList.add(serviceItem);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        receiver.onReceivedArrayList(allServiceList);
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable throwable, JSONObject error) {
                    }
                });
            }
        }
    }
    /**
     * Fetches one property's details and service history, using two receivers. areceiver gets the
     * history list first, then receiver gets a map holding the "details" JSON object. The company
     * goes in the "company" field here, not "companyId".
     */
    public static void getPropertyDetails(final AsyncJsonReceiver receiver, final Context context, final String propertyid, final AsyncArrayListReceiver areceiver) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("company", PreferenceHelper.GetString(context, "companyId"));
        params.add("propertyid", propertyid);
        client.get(context.getString(R.string.getPropertyDetails), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    Map<String, JSONObject> returnMap = new HashMap<String, JSONObject>();
                    JSONObject propertyDetails = jsonObject.optJSONObject("details");
                    JSONArray jsonResult = jsonObject.optJSONArray("history");
                    allHistoryList = new ArrayList<PropertyHistoryItem>();
                    // A JSONException in any history entry skips both receivers, because each is
                    // called only after the loop finishes.
                    for (int i = 0; i < jsonResult.length(); i++) {
                        JSONObject jsonObj = jsonResult.getJSONObject(i);
                        // The second and third constructor arguments are filled with empty
                        // strings. The other fields come from the entry.
                        PropertyHistoryItem historyItem = new PropertyHistoryItem(jsonObj.getString("service_id"), "", "", jsonObj.getString("budget_hrs"), jsonObj.getString("actual_hrs"), jsonObj.getString("diff"),jsonObj.getString("year"),jsonObj.getString("month"),jsonObj.getString("day"));
                        allHistoryList.add(historyItem);
                    }
                    areceiver.onReceivedArrayList(allHistoryList);
                    returnMap.put("details", propertyDetails);
                    receiver.onReceivedMap(returnMap);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject error) {
            }
        });
    }
    /**
     * Fetches the weekly progress rows for one property, sending the stored user id as "id". The
     * list reaches areceiver only when every row parses, and each failure path only logs.
     */
    public static void getPropertyWeeklyProgress(final Context context, final AsyncArrayListReceiver areceiver, final String propertyid) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("id", PreferenceHelper.GetString(context, "userId"));
        params.add("propertyid", propertyid);
        client.get(context.getString(R.string.getPropertyWeeklyProgress), params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONArray jsonResult = jsonObject.optJSONArray("data");
                    // The static list is replaced before parsing, so a parse error leaves it
                    // partly filled even though it is not delivered.
                    allPropertyWeekProgressList = new ArrayList<PropertyWeeklyProgressItem>();
                    for (int i = 0; i < jsonResult.length(); i++) {
                        JSONObject jsonObj = jsonResult.getJSONObject(i);
                        PropertyWeeklyProgressItem propertyWeeklyProgressItem = new PropertyWeeklyProgressItem(jsonObj.getString("name"), jsonObj.getString("upToNow"), jsonObj.getString("budget_hrs"), jsonObj.getString("actual_hrs"));
                        allPropertyWeekProgressList.add(propertyWeeklyProgressItem);
                    }
                    areceiver.onReceivedArrayList(allPropertyWeekProgressList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject error) {
                Log.v(LOG_TAG, "failed");
            }

            // Further failure overloads of the handler. Each one only logs, and none of them
            // reaches areceiver.
            @Override
            public void onFailure(Throwable e, String response) {
                Log.v(LOG_TAG, "failed");
            }

            @Override
            public void onFailure(Throwable arg0) {
                Log.v(LOG_TAG, "failed");
            }
        });
    }
    /**
     * Asks the server how many workorders exist for the current property. The company argument is
     * sent as "id", and the answer comes back as the string under "count". No failure callback is
     * set, so the receiver is only called for a reply that parses.
     */
    public static void testExistingWorkordersForProperty(final AsyncMapReceiver receiver, final Context context, final String company) {
        RequestParams params = new RequestParams();
        params.add("id", company);
        PropertyInfoDatabaseHandler pdb = new PropertyInfoDatabaseHandler(context);
        // The current property is read from the property info table and dereferenced at once, so
        // one must already be stored.
        params.add("propertyid", pdb.getProperty().propertyId);
        AsyncHttpClient client = new AsyncHttpClient();
        final Map<String, String> returnMap = new HashMap<String, String>();
        client.post(context.getString(R.string.testExistingWorkorders), params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    String count = jsonObject.getString("count");
                    returnMap.put("count", count);
                    receiver.onReceivedMap(returnMap);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }
    /**
     * Fetches a property's chemical usage, stores the raw array in the chemical usage table, then
     * builds the list for the receiver. The receiver is called for every parsed reply, with the
     * entries read before any JSON error.
     */
    public static void getPropertyChemicalUsage(final AsyncArrayListReceiver receiver, final Context context, final String propertyid) {
        final ChemicalUsageHandler chemicalUsageHandler = new ChemicalUsageHandler(context);
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("id", propertyid);
        client.get(context.getString(R.string.getPropertyChemicalUsageURL), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                propertyChemicalUsageList = new ArrayList<ChemicalUsage>();
                Log.v(LOG_TAG, jsonObject.toString());
                try {
                    JSONArray jsonResult = jsonObject.optJSONArray("chemicalusage");
                    // The table is written from the raw array before the loop runs, so it is
                    // updated even when a later entry fails to parse.
                    chemicalUsageHandler.setupChemicalUsageItemList(jsonResult);
                    for (int i = 0; i < jsonResult.length(); i++) {
                        JSONObject jsonObj = jsonResult.getJSONObject(i);
                        ChemicalUsage chemicalUsage = new ChemicalUsage(jsonObj.getString("id"), jsonObj.getString("name"), jsonObj.getString("property"), jsonObj.getString("property_name"), jsonObj.getString("qty"), jsonObj.getString("created"));
                        propertyChemicalUsageList.add(chemicalUsage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                receiver.onReceivedArrayList(propertyChemicalUsageList);
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject error) {
                Log.v(LOG_TAG, "failed");
            }
        });
    }
    /**
     * Posts one chemical usage record. The context must be an AddChemicalActivity, because it is
     * cast to find the progress bar and to close the screen. Success shows a dialog, and its OK
     * button closes the activity. Failure posts again after 60 seconds.
     */
    public static void storeChemicalUsage(final Context context, final ChemicalUsage chemicalUsage) {
        RequestParams params = new RequestParams();
        params.add("company", PreferenceHelper.GetString(context, "companyId"));
        params.add("id", chemicalUsage.getId());
        params.add("name", chemicalUsage.name);
        // The creator is the user id held in preferences, not a field of the usage record.
        params.add("created_by", PreferenceHelper.GetString(context,"userId"));
        params.add("property_id", chemicalUsage.property);
        params.add("property_name", chemicalUsage.propertyname);
        params.add("date", chemicalUsage.date);
        params.add("qty", chemicalUsage.qty);
        // The cast throws a ClassCastException for any other context type. The bar is looked up
        // once and shared by onStart and onFinish.
        final ProgressBar progressBar = (ProgressBar) ((AddChemicalActivity) context).findViewById(R.id.progressBar);
        AsyncHttpClient client = new AsyncHttpClient();
        Log.v(LOG_TAG, params.toString());
        client.post(context.getString(R.string.storeChemicalUsageUrl), params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // Shown when the request starts, including on every retry, because each retry
                // builds a new handler.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String server_response = new String(responseBody,"UTF-8");
                    new AlertDialog.Builder(context)
                            .setTitle("Chemical Usage Saved.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    //Stop the activity
                                    AddChemicalActivity addChemicalActivity = (AddChemicalActivity) context;
                                    addChemicalActivity.closeActivity();
                                }
                            })
                            .show();
                    Log.v("Server response", server_response);
                } catch (UnsupportedEncodingException e) {

                }

            }

            @Override
            public void onFinish() {
                // Also after a failure, so only onSuccess tells of a saved usage.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject error) {
                // Only the status code is logged before the retry is scheduled.
                Log.v("Server response", Integer.toString(statusCode));
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        storeChemicalUsage(context, chemicalUsage);
                    }
                }, 60000);
            }
        });
    }
    /**
     * Fetches the company's chemicals, writes the raw array to the chemical table, and delivers id
     * and name pairs. On a parse error, the receiver gets the chemicals read so far.
     */
    public static void getChemicals(final AsyncArrayListReceiver receiver, final Context context) {
        final ChemicalHandler chemicalHandler = new ChemicalHandler(context);
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("id", PreferenceHelper.GetString(context, "companyId"));
        client.get(context.getString(R.string.getChemicalsURL), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                chemicalList = new ArrayList<Chemical>();
                Log.v(LOG_TAG, jsonObject.toString());
                try {
                    JSONArray jsonResult = jsonObject.optJSONArray("chemicals");
                    chemicalHandler.setupChemicalItemList(jsonResult);
                    for (int i = 0; i < jsonResult.length(); i++) {
                        JSONObject jsonObj = jsonResult.getJSONObject(i);
                        Chemical chemical = new Chemical(jsonObj.getString("id"), jsonObj.getString("name"));
                        chemicalList.add(chemical);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                receiver.onReceivedArrayList(chemicalList);
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject error) {
            }
        });
    }
    /**
     * Fetches the workorders of a company and property, filtered as the flags ask, and mirrors
     * them into the workorder table. Example: limitAssigned true and due false send id, propertyid
     * and staffId, but no "due". Null flags throw when unboxed.
     */
    public static void getAllWorkorders(final AsyncArrayListReceiver receiver, final Context context, final String propertyid, Boolean limitAssigned, Boolean due) {
        final WorkorderHandler workorderHandler = new WorkorderHandler(context);
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("id", PreferenceHelper.GetString(context, "companyId"));
        params.add("propertyid", propertyid);
        if (limitAssigned) {
            params.add("staffId", PreferenceHelper.GetString(context, "userId"));
        }
        if (due) {
            params.add("due", "true");
        }
        client.get(context.getString(R.string.getAllWorkordersURL), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                allWorkorderList = new ArrayList<Workorder>();
                Log.v(LOG_TAG, jsonObject.toString());
                try {
                    JSONArray jsonResult = jsonObject.optJSONArray("workorders");
                    // The raw array is written to the table before parsing. The list only holds
                    // the entries read before any missing key.
                    workorderHandler.setupWorkorderList(jsonResult);
                    for (int i = 0; i < jsonResult.length(); i++) {
                        JSONObject jsonObj = jsonResult.getJSONObject(i);
                        // Every entry must carry all 23 keys read here, because getString throws
                        // on a missing key and stops the loop at that entry.
                        Workorder workorderItem = new Workorder(jsonObj.getString("id"), jsonObj.getString("name"), jsonObj.getString("created"), jsonObj.getString("created_by"), jsonObj.getString("created_by_name"), jsonObj.getString("status"), jsonObj.getString("property_id"), jsonObj.getString("property_name"), jsonObj.getString("comment"), jsonObj.getString("crewid"), jsonObj.getString("assigned_to"), jsonObj.getString("assigned_to_name"), jsonObj.getString("uuid"), jsonObj.getString("due_date"), jsonObj.getString("spanish"), jsonObj.getString("esname"), jsonObj.getString("escomment"), jsonObj.getString("address"), jsonObj.getString("csz"), jsonObj.getString("billing_amount"), jsonObj.getString("billing_notes"), jsonObj.getString("date_approved"),jsonObj.getString("bill_immediate"));
                        allWorkorderList.add(workorderItem);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                receiver.onReceivedArrayList(allWorkorderList);
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject error) {
                Log.v(LOG_TAG, "No Answer");
            }
        });
    }
    /**
     * Fetches a workorder report. URLcontext is appended directly to the report start URL, so it
     * chooses which report is fetched. Each row holds a month, a creator name and seven generic
     * columns.
     */
    public static void getWorkorderReport(final AsyncArrayListReceiver receiver, final Context context, final String URLcontext) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("id", PreferenceHelper.GetString(context, "companyId"));
        String urlFinal = context.getString(R.string.getWorkorderReportStartURL) + URLcontext;
        client.get(urlFinal, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                workorderReport = new ArrayList<WorkorderReport>();
                Log.v(LOG_TAG, jsonObject.toString());
                try {
                    JSONArray jsonCols = jsonObject.optJSONArray("workorderCols");
                    JSONArray jsonResult = jsonObject.optJSONArray("workorderReportData");
                    for (int i = 0; i < jsonResult.length(); i++) {
                        JSONObject jsonObj = jsonResult.getJSONObject(i);
                        WorkorderReport workorderReportItem = new WorkorderReport(jsonObj.getString("mon"), jsonObj.getString("created_by_name"), jsonObj.getString("col1"), jsonObj.getString("col2"), jsonObj.getString("col3"), jsonObj.getString("col4"), jsonObj.getString("col5"), jsonObj.getString("col6"), jsonObj.getString("col7"));
                        workorderReport.add(workorderReportItem);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                receiver.onReceivedArrayList(workorderReport);
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject error) {
            }
        });
    }
    /**
     * Posts a new workorder with up to three Base64 images. The context must be a
     * Workorder2Activity for the progress bar and for closing the screen. Failures post the same
     * data again after 60 seconds. The image parameters are captured by the retry runnable, so
     * they must not be reassigned in this method.
     */
    public static void storeWorkorder(final Context context, final Workorder workorder, String encodedImage1, String encodedImage2, String encodedImage3) {

        RequestParams params = new RequestParams();
        params.add("company", PreferenceHelper.GetString(context, "companyId"));
        params.add("name", workorder.name);
        params.add("created", workorder.created);
        params.add("created_by", workorder.created_by);
        params.add("created_by_name", workorder.created_by_name);
        params.add("status", workorder.status);
        params.add("property_id", workorder.property_id);
        params.add("property_name", workorder.property_name);
        params.add("comment", workorder.comment);
        params.add("crewid", workorder.crewid);
        params.add("assigned_to", workorder.assigned_to);
        params.add("assigned_to_name", workorder.assigned_to_name);
        params.add("uuid", workorder.uuid);
        params.add("due_date", workorder.due_date);
        params.add("spanish", workorder.spanish);
        params.add("esname", workorder.esname);
        params.add("escomment", workorder.escomment);
        params.add("billing_amount", workorder.billing_amount);
        params.add("billing_notes", workorder.billing_notes);
        params.add("date_approved", workorder.date_approved);
        params.add("bill_immediate", workorder.bill_immediate);
        // Each image field is sent only when its string is non-null, under the keys "image",
        // "image2" and "image3". Example: only a second photo sends just "image2".
        if (encodedImage1 != null) {
            params.add("image", encodedImage1);
        }
        if (encodedImage2 != null) {
            params.add("image2", encodedImage2);
        }
        if (encodedImage3 != null) {
            params.add("image3", encodedImage3);
        }
        // The cast throws a ClassCastException for any other context type.
        final ProgressBar progressBar = (ProgressBar) ((Workorder2Activity) context).findViewById(R.id.progressBar);
        AsyncHttpClient client = new AsyncHttpClient();
        Log.v(LOG_TAG, params.toString());
        client.post(context.getString(R.string.storeWorkorderFromAndroidUrl), params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String server_response = new String(responseBody,"UTF-8");
                    new AlertDialog.Builder(context)
                            .setTitle("Workorder Saved.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    //Stop the activity
                                    Workorder2Activity workorderActivity = (Workorder2Activity) context;
                                    workorderActivity.closeWorkorder2Activity();
                                }
                            })
                            .show();
                    Log.v("Server response", server_response);
                } catch (UnsupportedEncodingException e) {

                }

            }

            @Override
            public void onFinish() {
                // Also after a failure, so only onSuccess tells of a saved workorder.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject error) {
                // The retry reuses the same workorder object, so changes made to it before the 60
                // seconds pass are sent too.
                Log.v("Server response", Integer.toString(statusCode));
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        storeWorkorder(context, workorder, encodedImage1, encodedImage2, encodedImage3);
                    }
                }, 60000);
            }
        });
    }
    /**
     * Posts edits to an existing workorder, identified by workorder.id. Each image update flag is
     * sent as "true" or "false". An image is attached only when its flag is true and its string is
     * non-null. The context must be a WorkorderEditActivity. Failures retry after 60 seconds.
     */
    public static void storeEditWorkorder(final Context context, final Workorder workorder, String encodedImage1, String encodedImage2, String encodedImage3, Boolean img1Updated, Boolean img2Updated, Boolean img3Updated) {

        RequestParams params = new RequestParams();
        params.add("company", PreferenceHelper.GetString(context, "companyId"));
        params.add("id", workorder.id);
        params.add("name", workorder.name);
        params.add("created", workorder.created);
        params.add("created_by", workorder.created_by);
        params.add("created_by_name", workorder.created_by_name);
        params.add("status", workorder.status);
        params.add("property_id", workorder.property_id);
        params.add("property_name", workorder.property_name);
        params.add("comment", workorder.comment);
        params.add("crewid", workorder.crewid);
        params.add("assigned_to", workorder.assigned_to);
        params.add("assigned_to_name", workorder.assigned_to_name);
        params.add("uuid", workorder.uuid);
        params.add("due_date", workorder.due_date);
        params.add("spanish", workorder.spanish);
        params.add("esname", workorder.esname);
        params.add("escomment", workorder.escomment);
        params.add("billing_amount", workorder.billing_amount);
        params.add("billing_notes", workorder.billing_notes);
        params.add("date_approved", workorder.date_approved);
        params.add("bill_immediate", workorder.bill_immediate);
        // Calling toString on a null flag throws, so all three flags must be non-null.
        params.add("img1Updated", img1Updated.toString());
        params.add("img2Updated", img2Updated.toString());
        params.add("img3Updated", img3Updated.toString());
        // Example: img2Updated true with a null encodedImage2 sends img2Updated=true but no
        // "image2" field, and the server gets the flag alone.
        if (encodedImage1 != null && img1Updated) {
            params.add("image", encodedImage1);
        }
        if (encodedImage2 != null && img2Updated) {
            params.add("image2", encodedImage2);
        }
        if (encodedImage3 != null && img3Updated) {
            params.add("image3", encodedImage3);
        }
        // The cast throws a ClassCastException for any other context type.
        final ProgressBar progressBar = (ProgressBar) ((WorkorderEditActivity) context).findViewById(R.id.progressBar);
        AsyncHttpClient client = new AsyncHttpClient();
        Log.v(LOG_TAG, params.toString());
        client.post(context.getString(R.string.storeEditWorkorderFromAndroidUrl), params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String server_response = new String(responseBody,"UTF-8");
                    new AlertDialog.Builder(context)
                            .setTitle("Workorder Saved.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    //Stop the activity
                                    WorkorderEditActivity workorderActivity = (WorkorderEditActivity) context;
                                    workorderActivity.closeWorkorderEditActivity();
                                }
                            })
                            .show();
                    Log.v("Server response", server_response);
                } catch (UnsupportedEncodingException e) {

                }

            }

            @Override
            public void onFinish() {
                // Also after a failure, so only onSuccess tells of a saved edit.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject error) {
                Log.v("Server response", Integer.toString(statusCode));
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        storeEditWorkorder(context, workorder, encodedImage1, encodedImage2, encodedImage3, img1Updated, img2Updated, img3Updated);
                    }
                }, 60000);
            }
        });
    }
    /**
     * Asks the server about new workorders for the stored user and returns the "answer" string in
     * a map. When the key is missing, the map holds an empty string. On failure the receiver is
     * never called.
     */
    public static void getNewWorkorderNotifications(final AsyncMapReceiver receiver, final Context context) {
        final String userId = PreferenceHelper.GetString(context, "userId");
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("id", userId);
        client.get(context.getString(R.string.getNewWorkorderNotificationsURL), params, new JsonHttpResponseHandler() {
            // Starts empty, so a reply without "answer" still produces a map entry.
            String jsonResult = "";
            Map<String, String> returnMap = new HashMap<String, String>();
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.v(LOG_TAG, jsonObject.toString());
                try {
                     jsonResult = jsonObject.getString("answer");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                returnMap.put("answer", jsonResult);
                receiver.onReceivedMap(returnMap);
            }
            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject error) {
            }
        });
    }
    /**
     * Builds a company budget-versus-actual report for a week. The first entry holds the company
     * totals and is followed by one entry per crew. Example: three crews give four entries. A
     * parse error delivers what was built so far.
     */
    public static void getCompanyWeekToDateReport(final AsyncArrayListReceiver receiver, final Context context, String company, String week) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("company", company);
        params.add("week", week);
        params.add("json", "true");
        client.get(context.getString(R.string.getCompanyWeekToDateReport), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                crewBVAReportList = new ArrayList<CrewBVAReport>();
                Log.v(LOG_TAG, jsonObject.toString());
                try {
                    JSONArray jsonCompanyInfo = jsonObject.optJSONArray("companyInfo");
                    JSONArray jsonResult = jsonObject.optJSONArray("data");
                    // An empty companyInfo array throws here, before the totals row is added, so
                    // the receiver gets an empty list.
                    JSONObject jsonObjC = jsonCompanyInfo.getJSONObject(0);
                    CrewBVAReport crewBVAReportC = new CrewBVAReport("", jsonObjC.getString("companyName"), jsonObjC.getString("sat"), jsonObjC.getString("budgetGrand"), jsonObjC.getString("actualGrand"), jsonObjC.getString("pctGrand"),(jsonObjC.getString("driveGrand")));
                    crewBVAReportList.add(crewBVAReportC);
                    for (int i = 0; i < jsonResult.length(); i++) {
                        JSONObject jsonObj = jsonResult.getJSONObject(i);
                        // The crew rows use "mon" in the slot where the totals row puts "sat".
                        CrewBVAReport crewBVAReport = new CrewBVAReport(jsonObj.getString("crewId"), (jsonObj.getString("crewName")), jsonObj.getString("mon"), jsonObj.getString("budgetTot"), jsonObj.getString("actualTot"), jsonObj.getString("percent"), jsonObj.getString("driveTot"));
                        crewBVAReportList.add(crewBVAReport);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                receiver.onReceivedArrayList(crewBVAReportList);
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject error) {
                Log.v(LOG_TAG, "No Answer");
            }

            // Overridden with an empty body, so nothing happens when the request finishes.
            @Override
            public void onFinish() {
            }
        });
    }
    /**
     * Builds a crew budget-versus-actual report for a week. The first entry holds the crew totals
     * and is followed by one entry per property. Drive time is left empty in every entry.
     */
    public static void getCrewWeekToDateReport(final AsyncArrayListReceiver receiver, final Context context, String crewid, String week) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("crewid", crewid);
        params.add("week", week);
        params.add("json", "true");
        client.get(context.getString(R.string.getCrewWeekToDateReport), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                crewBVAReportList = new ArrayList<CrewBVAReport>();
                Log.v(LOG_TAG, jsonObject.toString());
                try {
                    JSONArray jsonCrewInfo = jsonObject.optJSONArray("crewInfo");
                    JSONArray jsonResult = jsonObject.optJSONArray("data");
                    // An empty crewInfo array throws here, so the receiver gets an empty list.
                    JSONObject jsonObjC = jsonCrewInfo.getJSONObject(0);
                    CrewBVAReport crewBVAReportC = new CrewBVAReport("", jsonObjC.getString("crewName"), jsonObjC.getString("sat"), jsonObjC.getString("budgetGrand"), jsonObjC.getString("actualGrand"), jsonObjC.getString("pctGrand"),"");
                    crewBVAReportList.add(crewBVAReportC);
                    for (int i = 0; i < jsonResult.length(); i++) {
                        JSONObject jsonObj = jsonResult.getJSONObject(i);
                        // Property rows leave the id and date slots empty and put the property
                        // name in the name slot.
                        CrewBVAReport crewBVAReport = new CrewBVAReport("", jsonObj.getString("property_name"), "", jsonObj.getString("budget_hrs"), jsonObj.getString("actual_hrs"), jsonObj.getString("percent"),"");
                        crewBVAReportList.add(crewBVAReport);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                receiver.onReceivedArrayList(crewBVAReportList);
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject error) {
                Log.v(LOG_TAG, "No Answer");
            }

            @Override
            public void onFinish() {
            }
        });
    }
}
