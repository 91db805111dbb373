/*
 * Sets up the Android application process. On start it initialises the persistent store, OneSignal
 * push handling, logging and the Picasso loader, checks the stored version code to wipe or migrate
 * old data, then copies bundled PDFs into app-specific external storage. Static fields hold
 * process-wide state that other classes reach through static methods: the store that keeps
 * credentials, the downloaded plan list and local alerts; a lazily built DownloadManager; and the
 * current and main activity that a tapped push uses to choose where to show its alert. List
 * helpers load a whole list under one key, change it and store it back, so they rely on onCreate
 * having set the store first. The NetworkConfig factories target one host and differ in path,
 * authentication and cache.
 */
package com.elverex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.multidex.MultiDexApplication;

import obtalor.com.blowfish.NetworkConfig;
import obtalor.com.blowfish.auth.BasicAuthenticator;
import obtalor.com.blowfish.auth.Credentials;
import obtalor.com.blowfish.auth.NoneAuthenticator;
import obtalor.com.blowfish.cache.ImageCache;
import obtalor.com.blowfish.cache.NoCache;

import com.elverex.download.DownloadManager;
import com.elverex.download.PlanData;
import com.elverex.helper.AlertHelper;
import com.elverex.helper.OneSignalHelper;
import com.elverex.model.Alert;
import com.elverex.model.Plan;
import com.elverex.model.PlanSnapshot;
import com.elverex.model.User;
import com.elverex.ui.AlertDetailActivity;
import com.elverex.ui.MainActivity;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import it.app3.android.log.AndroidConsoleLogAppender;
import it.app3.android.log.Log;
import it.app3.android.ut.store.AndroidStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ElverexApp extends MultiDexApplication {

    public static final String TAG = ElverexApp.class.getSimpleName();

    /**
     * Filled by getStore in onCreate; every static store helper below reads it.
     */
    private static AndroidStore mStore;

    private static DownloadManager mDownloadManager;
    /**
     * handlePush shows its dialog through this reference, which is kept by setMainActivity apart
     * from currentActivity.
     */
    private static MainActivity mainActivity;

    /**
     * Read by handlePush: null sends a tapped push to a new MainActivity task, otherwise the
     * activity's type decides between a dialog and the detail screen.
     */
    private static Activity currentActivity;
    private static boolean inForeground;


    /**
     * Picks one of three routes from the current activity. With none shown, it starts MainActivity
     * in a new task with the id and title as extras. A live MainActivity gets a dialog through the
     * stored mainActivity reference. Any other activity opens AlertDetailActivity from itself.
     * FLAG_ACTIVITY_NEW_TASK is needed in the first route because it starts from the Application
     * context, not from an activity.
     */
    private void handlePush(final long alertId, final String message) {
        if (getCurrentActivity() == null) {
            //case that the app is in background or running but killed while displaying another activity
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("id_alert_key", alertId);
            intent.putExtra("message_key", message);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (getCurrentActivity() instanceof MainActivity && !getCurrentActivity().isFinishing()) {
            mainActivity.showPushDialog(alertId, message);
        } else {
            Intent intent = new Intent(getCurrentActivity(), AlertDetailActivity.class);
            // REORDER_TO_FRONT brings an AlertDetailActivity already in the task forward instead
            // of stacking a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("EXTRA_ALERT_ID", alertId);
            getCurrentActivity().startActivity(intent);
        }
    }


    /**
     * Keys in the persistent store; isGuest checks only the username entry.
     */
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";

    public static final String LOCAL_ALERTS = "localAlerts";
    public static final String LOCAL_PLAN_ID_LIST = "localPlanIdList";
    /**
     * Sub-folder name under the app cache directory that initPicasso gives to the OkHttp disk
     * cache.
     */
    public static final String CACHE_DIR = "elverex-cache-dir";

    /**
     * Folder for the PDF copies, set in onCreate; getAssetPath, fileExists and removeOldData
     * append file names to it directly, so its trailing slash must stay.
     */
    private static String assetsFolderPath;

    @Override
    public void onCreate() {
        // Order matters: the store is set right after this, before the version check, because
        // removeOldData clears credentials, plans and the user through mStore.
        super.onCreate();

        //inizializzo classe statica per lo storage
        mStore = getStore();

        // OneSignal Initialization
        OneSignal.initWithContext(this);


        //shows the notification also when the app is in foreground
        OneSignal.setNotificationWillShowInForegroundHandler(
                (OSNotificationReceivedEvent notificationReceivedEvent) -> {
                    OSNotification notification = notificationReceivedEvent.getNotification();
                    Log.d("ElveRexApp", "handle in foreground data = " + notification.toJSONObject());
                    notificationReceivedEvent.complete(notification);
                });

        //Method of the OSNotificationOpenedHandler used to handle actions when a notification is tapped
        OneSignal.setNotificationOpenedHandler(
                result -> {
                    Log.d("ElveRexApp", "handle tap notification result = " + result);
                    // -1 marks a missing id. If the data or its "id" is absent, it stays -1 and the
                    // tap is ignored.
                    long alertId =-1;
                    String message = null;
                    try {
                        if (result.getNotification().getAdditionalData() != null)
                            alertId = result.getNotification().getAdditionalData().getLong("id");
                        // The title is read after the id, so when getLong throws for a missing or
                        // non-numeric "id" the title stays null as well.
                        message = result.getNotification().getTitle();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Both values must be present; a payload without data, or a notification
                    // without a title, never reaches handlePush.
                    if (alertId != -1 && message != null) {
                        handlePush(alertId, message);
                    }
                });


        //define where show live log in debugging
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);

        //set OneSignal app id
        OneSignal.setAppId("ONESIGNAL_APP_ID");


        //init log to use in many place in the project
        Log.getAppenders().add(new AndroidConsoleLogAppender());
        // TRACE lets every Log call through, including debug lines such as the assets folder path
        // below.
        Log.setLevel(Log.TRACE);

        // Set before the version check and the PDF copy, which both read it;
        // getExternalFilesDir(null) is the app-specific external folder.
        assetsFolderPath = getExternalFilesDir(null) + "/assets/pdf/";

        initPicasso();

        OneSignalHelper.refreshSubscriptions(getApplicationContext());

        //checks the app version: removes old data if no version was stored, migrates on update

        try {
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);

            ElverexPreferences preferences = new ElverexPreferences(getApplicationContext());
            // 0 is the default when no code was ever saved, and that case wipes all stored data.
            // Example: stored 0 with installed 12 runs removeOldData and then saves 12; stored 10
            // with installed 12 calls migrate(10, 12); stored 12 with installed 12 only saves
            // again.
            if (preferences.getVersionCode() == 0) {
                //old
                removeOldData();
            } else {

                if (pInfo.versionCode > preferences.getVersionCode()) {
                    //update
                    migrate(preferences.getVersionCode(), pInfo.versionCode);
                }
            }

            // Saved in every branch, so a wipe or migrate runs once per change; if getPackageInfo
            // throws, nothing is saved and the check repeats on the next start.
            preferences.setVersionCode(pInfo.versionCode);

        } catch (PackageManager.NameNotFoundException e) {

        }


        Log.d(TAG, "assetsFolder: " + assetsFolderPath);
        // Runs after a possible wipe, so PDFs deleted by removeOldData are copied again from the
        // APK on this same start.
        moveAssetsPdfToLocalStorageIfNotPresent();
    }

    private void migrate(int oldVersionCode, int newVersionCode) {
    }

    /**
     * Both values go to persistent storage under fixed keys; getAuthConfig reads them back on each
     * call.
     */
    public static void storeUserCredentials(String username, String password) {
        mStore.storeObject(USERNAME, username, AndroidStore.StoreType.Persistent);
        mStore.storeObject(PASSWORD, password, AndroidStore.StoreType.Persistent);
    }

    public static void clearUserCredentials() {
        mStore.removeObject(USERNAME, AndroidStore.StoreType.Persistent);
        mStore.removeObject(PASSWORD, AndroidStore.StoreType.Persistent);
    }

    public static String getUsername() {
        return (String) mStore.loadObject(USERNAME, AndroidStore.StoreType.Persistent);
    }

    public static void setUsername(String username) {
        mStore.storeObject(USERNAME, username, AndroidStore.StoreType.Persistent);
    }

    public static String getPassword() {
        return (String) mStore.loadObject(PASSWORD, AndroidStore.StoreType.Persistent);
    }

    /**
     * Lazily builds the store on the application context and caches it in the static field, so
     * later calls and every static helper share one instance.
     */
    public AndroidStore getStore() {
        AndroidStore store = mStore;
        if (store == null) {
            store = new AndroidStore(getApplicationContext());
            mStore = store;
        }
        return store;
    }

    /**
     * The only config with an image cache: marker images are kept in an internal cache, while the
     * API and upload configs use NoCache.
     */
    public static NetworkConfig getMarkerConfig(Context context) {
        final NetworkConfig config = NetworkConfig.getDefaults("app-host.example", "/Server/Img/Marker/AppRetina/", SystemConstant.API_SCHEME);
        config.setCache(ImageCache.newInternal(context));
        return config;
    }

    public static NetworkConfig getConfig() {
        final NetworkConfig config = NetworkConfig.getDefaults("app-host.example", "/backend/api", SystemConstant.API_SCHEME);
        config.setAuthenticator(new NoneAuthenticator());
        config.setCache(new NoCache());
        return config;
    }

    /**
     * Credentials are read on each call, so a config built earlier keeps whatever state it had
     * then. Basic authentication is set only when both username and password are stored; otherwise
     * no authenticator is set here.
     */
    public static NetworkConfig getAuthConfig() {
        final String username = ElverexApp.getUsername();
        final String password = ElverexApp.getPassword();

        final NetworkConfig config = NetworkConfig.getDefaults("app-host.example", "/backend/api", SystemConstant.API_SCHEME);
        if (username != null && password != null) {
            Credentials credentials = new Credentials(username, password);
            final BasicAuthenticator authenticator = new BasicAuthenticator(credentials);
            config.setAuthenticator(authenticator);
        }
        config.setCache(new NoCache());
        config.setUseAndroidAuthenticator(false);
        return config;
    }

    /**
     * Same host as the API but rooted at /Upload, with no authentication and no cache.
     */
    public static NetworkConfig getConfigForFileDownload() {
        final NetworkConfig config = NetworkConfig.getDefaults("app-host.example", "/Upload", SystemConstant.API_SCHEME);
        config.setAuthenticator(new NoneAuthenticator());
        config.setCache(new NoCache());
        return config;
    }


    /**
     * A stored password without a username still counts as guest; only the username entry decides.
     */
    public static boolean isGuest() {
        String username = getUsername();
        if (username == null) {
            return true;
        } else return false;
    }

    /**
     * Created on the first call and then reused. If the constructor throws, the error is printed,
     * null is returned and the next call tries again.
     */
    public static DownloadManager getDownloadManagerInstance(Context context) {
        if (mDownloadManager == null) {
            try {
                mDownloadManager = new DownloadManager(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mDownloadManager;
    }

    //metodi per gestire la lista dei piani scaricati o quello in corso di download
    public static void addToLocalPlanIdList(PlanData plan) {
        List<PlanData> list = getLocalPlanIdList();
        list.add(plan);
        // The loaded list is changed in memory, so it is written back under the same key to
        // persist.
        mStore.storeObject(LOCAL_PLAN_ID_LIST, list, AndroidStore.StoreType.Persistent);

    }

    /**
     * Replaces the entry with a matching id in place, keeping the list order; an unknown id
     * changes nothing. Example: [1, 2, 3] updated with a new plan 2 finds index 1, removes the old
     * entry and inserts the new one at 1, giving [1, 2', 3].
     */
    public static void updateLocalPlanIdList(PlanData plan) {
        List<PlanData> list = getLocalPlanIdList();

        int position = indexOfLocalPlanIdList(plan.getPlanId());
        if (position != -1) {
            //remove item
            list.remove(position);
            //add it in the correct position
            list.add(position, plan);
        }

        mStore.storeObject(LOCAL_PLAN_ID_LIST, list, AndroidStore.StoreType.Persistent);
    }

    /**
     * Drops only the first entry with that id; the list is stored back even when nothing matched.
     */
    public static void removeFromLocalPlanIdList(long planId) {
        List<PlanData> list = getLocalPlanIdList();
        int position = indexOfLocalPlanIdList(planId);
        if (position != -1) {
            list.remove(position);
        }
        mStore.storeObject(LOCAL_PLAN_ID_LIST, list, AndroidStore.StoreType.Persistent);
    }

    /**
     * Linear search over a freshly loaded list; returns the first matching index, or -1 when the
     * id is absent or the list is empty.
     */
    private static int indexOfLocalPlanIdList(long planId) {
        List<PlanData> localPlanIdList = getLocalPlanIdList();
        int position = -1;
        for (int i = 0; i < localPlanIdList.size(); i++) {
            if (localPlanIdList.get(i).getPlanId() == planId) {
                position = i;
                break;
            }
        }
        return position;

    }

    /**
     * Never returns null: the first read creates an empty list and saves it, so the add, update
     * and remove helpers work on a stored list. The cast is unchecked, so this key must only ever
     * hold a List of PlanData.
     */
    public static List<PlanData> getLocalPlanIdList() {

        List<PlanData> result = (List<PlanData>) mStore.loadObject(LOCAL_PLAN_ID_LIST, AndroidStore.StoreType.Persistent);
        if (result == null) {
            //mai inizializzato
            result = new ArrayList<PlanData>();
            mStore.storeObject(LOCAL_PLAN_ID_LIST, result, AndroidStore.StoreType.Persistent);
        }
        return result;
    }

    /**
     * Same lazy creation as getLocalPlanIdList, under LOCAL_ALERTS; the key must hold only a List
     * of Alert.
     */
    public static List<Alert> getLocalAlerts() {
        List<Alert> result = (List<Alert>) mStore.loadObject(LOCAL_ALERTS, AndroidStore.StoreType.Persistent);
        if (result == null) {
            //mai inizializzato
            result = new ArrayList<Alert>();
            mStore.storeObject(LOCAL_ALERTS, result, AndroidStore.StoreType.Persistent);
        }
        return result;
    }

    /**
     * Alerts are unique by id: when one with the same id is already stored, the new one is dropped
     * even if its fields differ, and nothing is written.
     */
    public static void addToLocalAlerts(Alert alert) {
        List<Alert> localAlerts = getLocalAlerts();
        //check per vedere che non sia gia memorizzato
        for (Alert a : localAlerts) {
            if (a.getAlertId() == alert.getAlertId()) {
                //alert already present nothing to do
                return;
            }
        }
        localAlerts.add(alert);
        mStore.storeObject(LOCAL_ALERTS, localAlerts, AndroidStore.StoreType.Persistent);
    }

    /**
     * Marks only the first alert with the same id; a null argument returns at once, and the list
     * is saved even when no id matched.
     */
    public static void setLocalAlertRead(Alert alert) {
        if (alert == null)
            return;
        List<Alert> localAlerts = getLocalAlerts();
        for (Alert a : localAlerts) {
            if (a.getAlertId() == alert.getAlertId()) {
                a.setRead(true);
                break;
            }
        }
        mStore.storeObject(LOCAL_ALERTS, localAlerts, AndroidStore.StoreType.Persistent);
    }

    public static void clearAllLocalAlerts() {
        mStore.removeObject(LOCAL_ALERTS, AndroidStore.StoreType.Persistent);
    }

    /**
     * Detaches the plan from every alert, then drops alerts left with an empty plan list or for
     * which isForPlan is false for every downloaded plan; alerts whose getPlanIds is null are
     * kept. Walking from the end keeps the indexes of unvisited items valid after a remove.
     * Example: for an alert with plans 1 and 2, a call with 1 while only plan 3 is downloaded
     * leaves a non-empty list, but hasNoPlanForAlert returns true, so the alert is removed.
     */
    public static void removeFromLocalAlerts(long planId) {
        List<Alert> alerts = getLocalAlerts();
        Alert a;
        for (int i = alerts.size() - 1; i >= 0; i--) {
            a = alerts.get(i);
            a.removePlan(planId);
            if (a.getPlanIds() != null && (a.getPlanIds().isEmpty() || hasNoPlanForAlert(a))) {
                alerts.remove(i);
            }
        }

        Log.d(TAG, "ALERTS SIZE: AFTER " + alerts.size());
        mStore.storeObject(LOCAL_ALERTS, alerts, AndroidStore.StoreType.Persistent);

    }

    /**
     * True when isForPlan is false for every downloaded plan, and also when the downloaded list is
     * empty.
     */
    private static boolean hasNoPlanForAlert(Alert a) {
        List<PlanData> localPlanIdList = getLocalPlanIdList();
        for (PlanData plan : localPlanIdList) {
            long planId = plan.getPlanId();
            if (a.isForPlan(planId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the download manager to remove each plan but leaves the id list itself; removeOldData
     * clears it afterwards with clearLocalPlanIdList.
     */
    public static void clearAllPlans(Context context) {
        DownloadManager manager = getDownloadManagerInstance(context);
        List<PlanData> localPlanIdList = getLocalPlanIdList();
        for (PlanData plan : localPlanIdList) {
            manager.removePlan(plan.getPlanId());
        }

    }

    public static void clearLocalPlanIdList() {
        mStore.removeObject(LOCAL_PLAN_ID_LIST, AndroidStore.StoreType.Persistent);
    }

    /**
     * The directory is made first so the output streams can create files in it. A PDF is copied
     * only when its file is missing, so an existing copy is not replaced by a newer asset unless
     * removeOldData deleted it.
     */
    private void moveAssetsPdfToLocalStorageIfNotPresent() {
        createDirectoryIfNotExist(assetsFolderPath);
        //creo tutti i file che mi servono
        createAssetInLocalStorageIfNotExists("radar.pdf");
        createAssetInLocalStorageIfNotExists("what_is_a_plan.pdf");
        createAssetInLocalStorageIfNotExists("family_plan.pdf");
        createAssetInLocalStorageIfNotExists("what_to_do.pdf");
        createAssetInLocalStorageIfNotExists("rischio_idraulico.pdf");
        createAssetInLocalStorageIfNotExists("rischio_idrogeologico.pdf");
        createAssetInLocalStorageIfNotExists("rischio_incendio.pdf");
        createAssetInLocalStorageIfNotExists("rischio_industriale.pdf");
        createAssetInLocalStorageIfNotExists("rischio_meteo.pdf");
        createAssetInLocalStorageIfNotExists("rischio_nucleare.pdf");
        createAssetInLocalStorageIfNotExists("rischio_sismico.pdf");
        createAssetInLocalStorageIfNotExists("rischio_valanga.pdf");
        createAssetInLocalStorageIfNotExists("rischio_vulcanico.pdf");
        createAssetInLocalStorageIfNotExists("codice_arancio.pdf");
        createAssetInLocalStorageIfNotExists("codice_giallo.pdf");
        createAssetInLocalStorageIfNotExists("codice_red.pdf");
        createAssetInLocalStorageIfNotExists("codice_verde.pdf");
        createAssetInLocalStorageIfNotExists("rischio_temporali.pdf");
        createAssetInLocalStorageIfNotExists("legenda_idraulico.pdf");
        createAssetInLocalStorageIfNotExists("legenda_idrogeologico.pdf");
        createAssetInLocalStorageIfNotExists("legenda_temporali_forti.pdf");
    }

    private void createDirectoryIfNotExist(String dirName) {
        File theDir = new File(dirName);
        // if the directory does not exist, create it
        if (!theDir.exists()) {
            theDir.mkdirs();
        }
    }

    private void createAssetInLocalStorageIfNotExists(String name) {
        if (!fileExists(name)) {
            createFileFromAsset(name);
        }
    }

    private boolean fileExists(String name) {
        File file = new File(assetsFolderPath + name);
        return file.exists();
    }

    /**
     * Copies one PDF from the APK assets folder "pdf/" to the same name in assetsFolderPath. When
     * external storage is unavailable it returns without a copy, and fileExists makes the next
     * start try again.
     */
    private void createFileFromAsset(String pdfFileName) {
        if (getExternalFilesDir(null) == null) {
            //EXTERNAL STORAGE NOT AVAILABLE
            Log.d(TAG, "EXTERNAL FILES DIR NOT AVAILABLE");
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getAssets().open("pdf/" + pdfFileName);
            final String outFileName = assetsFolderPath + pdfFileName;
            out = new FileOutputStream(outFileName);
            copy(in, out);

        } catch (IOException e) {
            e.printStackTrace();
            // copy closes the streams only when it gets to its end, so they are closed here, and
            // a partial file goes, so that the next start copies it again.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
            new File(assetsFolderPath + pdfFileName).delete();
        }

    }

    /**
     * Moves data in 1024-byte chunks and writes only the bytes read, since the last chunk is
     * usually shorter: a 2500-byte file goes as 1024, 1024 and 452 bytes. Both streams are closed
     * here only after a full copy; on an exception the caller closes them.
     */
    private void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        if (in != null) {
            in.close();
        }

        if (out != null) {
            out.close();
        }

    }

    /**
     * Plain concatenation, valid once onCreate has set the folder; the file may be absent if its
     * copy failed.
     */
    public static String getAssetPath(String pdfFileName) {
        return assetsFolderPath + pdfFileName;
    }

    /**
     * Built by hand with the enum constant's name() as the scheme; for i = 7 the path ends in
     * "/AppRetina/M7.png".
     */
    public static String getMarkerPath(int i) {
        return SystemConstant.API_SCHEME.name() + "://app-host.example/Server/Img/Marker/AppRetina/M" + i + ".png";
    }

    public static String getCentralMarkerPath() {
        return SystemConstant.API_SCHEME.name() + "://app-host.example/Server/Img/Marker/PuntoCentrale.png";
    }

    /**
     * Example: agency id 5 and cover "c.jpg" give a path ending "/Upload//E5/Ac.jpg"; the cover is
     * appended right after "A" with no separator.
     */
    public static String getCoverPath(PlanSnapshot planSnapshot) {
        return SystemConstant.API_SCHEME.name() + "://app-host.example/Upload//E" + planSnapshot.getAgencyId() + "/A"
                + planSnapshot.getCover();
    }

    public static String getHtmlAssetFilePath(String assetName) {
        return "file:///android_asset/html/" + assetName;
    }

    public static String getHtmlAssetFileRelativePathNoExtension(String assetName) {
        return "html/" + assetName;
    }

    /**
     * Getter and setter both lock on the ElverexApp class object.
     */
    public static synchronized MainActivity getMainActivity() {
        return mainActivity;
    }

    public static synchronized void setMainActivity(MainActivity mainActivity) {
        ElverexApp.mainActivity = mainActivity;
    }

    /**
     * Channel names are "p" plus an id: this overload uses the plan's packet id, and the PlanData
     * and Long overloads use the plan id, so plan 42 gives "p42". Null input gives null.
     */
    public static String getPlanChannel(Plan plan) {
        if (plan != null) {
            return "p" + Long.toString(plan.getPacketId());
        } else {
            return null;
        }
    }

    public static String getPlanChannel(PlanData plan) {
        if (plan != null) {
            return "p" + Long.toString(plan.getPlanId());
        } else {
            return null;
        }
    }

    public static String getPlanChannel(Long planId) {
        if (planId != null) {
            return "p" + Long.toString(planId);
        } else {
            return null;
        }
    }

    /**
     * handlePush treats a null value here as no activity on screen.
     */
    public static void setCurrentActivity(Activity activity) {
        ElverexApp.currentActivity = activity;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static boolean isInForeground() {
        return inForeground;
    }

    public static void setInForeground(boolean inForeground) {
        ElverexApp.inForeground = inForeground;
    }

    /**
     * Serialises the user through the download manager and saves the bytes as the persistent file
     * "user"; any exception on the way is printed and reported as false.
     */
    public static boolean storeUser(Context context, User user) {
        try {
            byte[] array = getDownloadManagerInstance(context).getBytes(user);
            mStore.storeFile("user", array, AndroidStore.StoreType.Persistent);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reverses storeUser; any exception while turning the bytes back into a User yields null.
     */
    public static User loadUser(Context context) {
        byte[] array = mStore.loadFile("user", AndroidStore.StoreType.Persistent);

        try {
            return (User) getDownloadManagerInstance(context).getObject(array);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Also called by removeOldData, so a wipe logs this line too.
     */
    public static void removeUser() {
        mStore.removeFile("user", AndroidStore.StoreType.Persistent);
        Log.d(TAG, "USER REMOVED");
    }


    /**
     * Deletes the top-level entries of the PDF folder, then the stored plans, credentials, user
     * and alerts, and unsubscribes from push channels. clearAllPlans must run before
     * clearLocalPlanIdList because it walks that list to find the plans to remove.
     */
    private void removeOldData() {
        //rimuovo i file di asset in local path
        File dir = new File(assetsFolderPath);
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
        }

        clearAllPlans(getApplicationContext());
        clearLocalPlanIdList();
        clearUserCredentials();
        removeUser();
        AlertHelper.removeAllAlerts();

        OneSignalHelper.unsubscribeFromAllChannels();
    }

    /**
     * Picasso caches downloads on disk in a sub-folder of the app cache directory, with its debug
     * source indicators hidden. setSingletonInstance throws IllegalStateException once a singleton
     * exists, and that is caught here so start-up goes on.
     */
    private void initPicasso() {
        Picasso.Builder builder = new Picasso.Builder(getApplicationContext());
        File cacheFolder = new File(getApplicationContext().getCacheDir(), CACHE_DIR);
        builder.downloader(new OkHttp3Downloader(cacheFolder));
        builder.indicatorsEnabled(false);
        try {
            Picasso.setSingletonInstance(builder.build());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
