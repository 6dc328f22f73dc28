/*
 * Lazily created singleton that mirrors login state, manifest messages and targets into the
 * default Realm so they can be replayed after a restart. Each write opens the default Realm, runs
 * one transaction and closes it again; stores delete any row with the same primary key before
 * creating a fresh one. getInstance must run first, since it initialises Realm and sets the static
 * logger the other methods use. restoreFromDB reads the stored login on a background thread,
 * applies it to the logon response and anchor, then replays stored manifest and target messages
 * into InboundMessageHandler.
 */
package com.quatelin.mdcclient.permanentstorage.persistent;

import android.os.AsyncTask;
import android.util.Log;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listener.InboundMessageHandler;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.sections.LogonResponseInfo;
import com.quatelin.mdcclient.ui.UIController;

import io.realm.Realm;

import java.util.List;

public class PersistentStoreUtil {

    private static final String TAG = "PersistentStoreUtil";
    private static PersistentStoreUtil m_Instance = null;

    /**
     * Assigned only in getInstance, so getInstance must have run before any method here that logs.
     */
    private static RMLogger logger;
    /**
     * Assigned and iterated inside the restore transactions; the Realm that produced these results
     * is closed once executeInRealm returns.
     */
    private List<MuwRealmObj> muwListStore;
    private List<TargetRealmObj> targetListStore;

    // while false, the store, update, remove and restoreFromDB calls return immediately
    private boolean enabled = false;

    /**
     * Realm.init receives the activity held by MainAnchorPoint, so the anchor must already hold it
     * on the first call.
     */
    public static PersistentStoreUtil getInstance() {
        if (m_Instance == null) {
            m_Instance = new PersistentStoreUtil();
            Realm.init(MainAnchorPoint.getAnchor().getRMMobileActivity());
            logger = RMLogger.getInstance();
        }
        return m_Instance;
    }

    /**
     * Only store == true writes anything; false just logs and leaves any stored login row in
     * place.
     */
    public void storeLoginStateRealm(boolean store, int statusBarBits) {
        if (!enabled) return;

        if (store) {
            executeInRealm(r -> {
                logger.f(this, "setting driver id to: " + MainAnchorPoint.getAnchor().getAuthUID());
                // Realm's createObject throws if the primary key already exists, so the row for
                // this driver id is deleted first; the new row takes its key from the anchor's
                // auth UID.
                LoginRealmObj oldRow = r.where(LoginRealmObj.class).equalTo("driverId", MainAnchorPoint.getAnchor().getAuthUID()).findFirst();
                if (oldRow != null) oldRow.deleteFromRealm();
                LoginRealmObj login = r.createObject(LoginRealmObj.class, MainAnchorPoint.getAnchor().getAuthUID());
                login.setLoggedIn(store);
                login.setStatusBarBits(statusBarBits);
                r.copyToRealmOrUpdate(login);
            });
        } else {
            logger.f(this.getClass(), "stored state for login is now false");
        }
    }

    /**
     * Returns a detached copy of the first login row, or null when none exists, so the caller can
     * still read it after this Realm closes.
     */
    private LoginRealmObj getLoginStateRealm(){
        LoginRealmObj stored = null;
        try {
            // Called for its side effect of initialising Realm before the default instance is
            // opened.
            PersistentStoreUtil.getInstance();
            try (Realm realm = Realm.getDefaultInstance()) {
                LoginRealmObj found = realm.where(LoginRealmObj.class).findFirst();
                if (found != null) stored = realm.copyFromRealm(found);
            }
        } catch (IndexOutOfBoundsException e){
            logger.e(this.getClass(), "failure to get login stored: " + UsefulTools.getExceptionStackTrace(e));
        }
        return stored;
    }

    /**
     * Runs the transaction synchronously on the calling thread; Realm cancels the transaction and
     * rethrows if the body throws, and the try-with-resources closes the Realm either way.
     */
    private static void executeInRealm(Realm.Transaction transaction) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(transaction);
        }
    }

    public void storeTargetToRealmList(String name, String sMsg, int msgCode) {
        if (!enabled) return;

        executeInRealm(r -> {
            // Targets are keyed by name, so storing the same name again replaces its msg and
            // msgCode.
            TargetRealmObj oldRow = r.where(TargetRealmObj.class).equalTo("name", name).findFirst();
            if (oldRow != null){
                oldRow.deleteFromRealm();
            }
            TargetRealmObj targetRealmObj = r.createObject(TargetRealmObj.class, name);
            targetRealmObj.setMsg(sMsg);
            targetRealmObj.setMsgCode(msgCode);
            r.copyToRealmOrUpdate(targetRealmObj);
        });
    }

    /**
     * Unlike the store methods, this does not check enabled. Every stored target is handed to
     * addTargetObject with true; an exception ends the loop at the failing row but is only logged,
     * so the transaction still completes.
     */
    public void restoreTargetsFromTargetList(){
        executeInRealm(r -> {
            targetListStore = r.where(TargetRealmObj.class).findAll();
            try {
                for (TargetRealmObj targets : targetListStore){
                    logger.f(this, "restoring target: " + targets.getName());
                    InboundMessageHandler.addTargetObject(targets.getMsg(), targets.getMsgCode(),true);
                }
            } catch (Exception e){
                logger.e(this, "restoring targets failed: " + UsefulTools.getExceptionStackTrace(e));
            }
        });
    }

    public void storeMuwToRealmList(int id, String msg) {
        if (!enabled) return;

        executeInRealm(r -> {
            // Same delete-then-create as for targets: storing id 7 twice leaves one row with id 7
            // and the latest message, with both statuses back at 0.
            MuwRealmObj oldRow = r.where(MuwRealmObj.class).equalTo("id", id).findFirst();
            if (oldRow != null){
                logger.f(this, "deleting and adding muw with id " + oldRow.getId());
                oldRow.deleteFromRealm();
            }
            MuwRealmObj muwRealmObj = r.createObject(MuwRealmObj.class, id);
            muwRealmObj.setMessage(msg);
            r.copyToRealmOrUpdate(muwRealmObj);
        });
    }

    /**
     * pickup == true writes the first address status and false the second, and an id with no
     * stored row is ignored. Example: updateMuwStatus(5, false, 2) sets addrTwoStat of row 5 to 2.
     */
    public void updateMuwStatus(int id, boolean pickup, int stat){
        if (!enabled) return;

        executeInRealm(r -> {
            MuwRealmObj muwRealmObj = r.where(MuwRealmObj.class).equalTo("id", id).findFirst();
            if (muwRealmObj == null) {
                return;
            }
            if (pickup){
                muwRealmObj.setAddrOneStat(stat);
            } else {
                muwRealmObj.setAddrTwoStat(stat);
            }
            r.copyToRealmOrUpdate(muwRealmObj);
        });
    }

    /**
     * Removing an id that was never stored finds no row and changes nothing.
     */
    public void removeMuwFromList(int id) {
        if (!enabled) return;
        logger.f(this, "removing muw with id: " + id);
        executeInRealm(r -> {
            MuwRealmObj muwRealmObj = r.where(MuwRealmObj.class).equalTo("id", id).findFirst();
            if (muwRealmObj != null) {
                muwRealmObj.deleteFromRealm();
            }
        });
    }

    /**
     * Each stored message is replayed with both statuses. Only WirelessClientException is caught
     * here; other exceptions leave through executeInRealm after the transaction is cancelled.
     */
    private void restoreManifestFromMuwList() {
        executeInRealm(r -> {
            muwListStore = r.where(MuwRealmObj.class).findAll();
            if (muwListStore.size() == 0) {
                logger.f(this, "Nothing to show...");
            }
            try {
                for (MuwRealmObj storage : muwListStore) {
                    logger.f(this, "reading muw from storage: " + storage.getId() + "\n" +
                                    " addrOne Stat: " + storage.getAddrOneStat() + "\n" +
                                    " addrTwo Stat: " + storage.getAddrTwoStat());
                    InboundMessageHandler.addManifestObject(storage.getMessage(), true, storage.getAddrOneStat(), storage.getAddrTwoStat());
                }
            } catch (WirelessClientException e) {
                logger.e(this, "Restoring bundle failed because of WirelessClientException: " + UsefulTools.getExceptionStackTrace(e));
            }
        });
    }

    /**
     * Clears every table in the default Realm: login, manifest and target rows alike. Failures are
     * logged, not thrown.
     */
    public void destroyDB() {
        if (!enabled) return;

        try {
            logger.f(this, "deleting realm db");
            executeInRealm(r -> r.deleteAll());
        } catch (Exception e) {
            RMLogger.getInstance().e(this, "Failure to delete realm db: " + UsefulTools.getExceptionStackTrace(e));
        }
    }

    public void restoreFromDB(LogonResponseInfo logonResp){
        // Disabled means nothing is restored, although the two restore helpers themselves do not
        // check enabled.
        if (!enabled) return;

        // AsyncTask.execute(Runnable) is static and runs the body on the serial background
        // executor. The SerialTask subclass adds nothing to that call.
        SerialTask.execute(() -> {
            LoginRealmObj login = getLoginStateRealm();
            // Restores only when both a stored login and a logon response exist.
            if (login != null && logonResp != null){


                // The stored status bar bits and driver id overwrite the response and the anchor's
                // auth UID before the manifest screen is shown.
                logonResp.setStatusBarBits(login.getStatusBarBits());
                Log.i(TAG, "setting Auth UID to : " + login.getDriverId());
                MainAnchorPoint.getAnchor().setAuthUID(login.getDriverId());
                MainAnchorPoint.getAnchor().getConfigData().setLogonResponse(logonResp);
                UIController.getInstance().displayManifestScreen();

                // Manifests are replayed before targets, and the info pane refreshes only after
                // both.
                restoreManifestFromMuwList();
                restoreTargetsFromTargetList();

                UIController.getInstance().getInfoPane().refresh();
            } else {
                // Logs two booleans: whether a stored login was found, then whether logonResp was
                // non-null.
                logger.f(PersistentStoreUtil.class, "failed to restore from DB: " + (login != null) +  " " + (logonResp != null));
            }
        });
    }

    private static class SerialTask extends AsyncTask<Void, Void, Void>{
        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aLong) {
            super.onPostExecute(aLong);
        }
    }


}
