/*
 * Keeps one process-wide user profile and keeps the server in step with it. The constructor loads
 * the stored uid and purchase data from default SharedPreferences and reads the SIM operator and
 * the advertising ID. If a uid is stored it sends the profile right away; otherwise it first
 * registers anonymously to get a uid. createUserProfile builds each snapshot from the current
 * fields. updateProfile and updateProfilePayment push the snapshot into a one-item replay subject
 * and send it to the server, while updateReferrer and updatePhoneNumber only send it. initialize
 * must run before getInstance returns anything but null.
 */
package com.fenvitor.player.library.managers.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.ReferrerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.api.AuthApi;
import com.fenvitor.playerlibrary.model.CtlCallContext;
import com.fenvitor.playerlibrary.model.StreamToken;
import com.fenvitor.playerlibrary.model.UserProfile;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Date;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

/**
 * User profiles are stored on the server. The main profile entry point is a uid that is stored on
 * the user's device.
 * <p>
 * It is populated with the device's advertiser ID.
 * <p>
 * Tracks information about the user and communicates it with the AN Backend.
 * Initializes a user uid (new or existing from <code>SharePreferences</code>)
 * Sends the user profile to the server
 */

public class ProfileManager {
    private static final String TAG = ProfileManager.class.getSimpleName();
    private static final String KEY_UID = "uid";
    private static final String KEY_PURCHASE_ID = "purchase_id";
    private static final String KEY_PURCHASE_EXPIRATION_DATE = "purchase_expiration_date";

    /**
     * Set by initialize and cleared by clean, so getInstance returns null before initialize and
     * after clean.
     */
    private static ProfileManager instance;
    private Context context;
    private TelephonyManager telephonyManager;
    private String carrier = null;
    private SharedPreferences sharedPreferences;
    /**
     * Persisted under KEY_UID. It is null until a stored value is found or registration answers,
     * and updateReferrer and updatePhoneNumber do nothing while it is null.
     */
    private String uid; // anonymous AN user id
    private String advertiserId = null;
    private String purchaseId = null;
    private Date purchaseExpirationDate = null;

    private ANRetrofit<AuthApi> profileService;
    /**
     * Holds only the latest profile, so a late subscriber still gets the current snapshot. It is
     * fed by updateProfile and updateProfilePayment, and it is put into the error state if
     * anonymous registration fails.
     */
    private Subject<UserProfile, UserProfile> profileSubject;
    private Observable<UserProfile> profileObservable;

    private ProfileManager(Context context) {

        Log.d(TAG, "construct");
        this.context = context;

        // get the AN API
        profileService = new ANRetrofit.Builder<AuthApi>()
                .baseUrl(context.getString(R.string.an_player_api))
                .setService(AuthApi.class)
                .build();

        // Replay subject. We will store last added object to the subject to deliver it to every new subscriber
        profileSubject = ReplaySubject.createWithSize(1);
        // Subscription work goes to the io scheduler and delivery goes to the main thread, so
        // callbacks passed to subscribeToProfile run on the UI thread.
        profileObservable = profileSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());


        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // check for uid
        uid = sharedPreferences.getString(KEY_UID, null);

        // get carrier info if any
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any exception here leaves carrier null, and profiles are then sent without a phone
        // carrier.
        try {
            carrier = telephonyManager.getSimOperator();
        } catch (Exception ex) {
            Log.e(TAG, "error reading sim operator", ex);
        }

        // get GAID on the calling thread (blocking call)
        try {
            // Blocking Play services call that throws when run on the main thread. Any failure is
            // caught and leaves advertiserId null, so profiles go out without an advertising
            // identifier.
            AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            advertiserId = adInfo.getId();
            Log.d(TAG, "gaid=" + advertiserId);
        } catch (Exception ex) {
            Log.e(TAG, "error reading gaid", ex);
        }

        // get purchase info from SharedPreferences
        purchaseId = sharedPreferences.getString(KEY_PURCHASE_ID, null);
        // 0 means "no expiration date", matching what updateProfilePayment stores for a null date.
        // For example, a stored 0 leaves purchaseExpirationDate null.
        long purchaseExpirationDateLong = sharedPreferences.getLong(KEY_PURCHASE_EXPIRATION_DATE, 0);
        if (purchaseExpirationDateLong != 0) {
            purchaseExpirationDate = new Date(purchaseExpirationDateLong);
        }

        // Both branches end in updateProfile, so the subject gets its first value only once a uid
        // is known. Without a stored uid, subscribers wait for the registration response.
        if (uid != null) {
            // return user profile with uid and other data
            Log.d(TAG, "existing uid=" + uid);
            updateProfile();
        } else {
            // register the device and get a unique user id
            Log.d(TAG, "request anonymous uid");
            profileService.getService().registerAnonymous(null)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .subscribe(new Action1<UserProfile>() {
                        @Override
                        public void call(final UserProfile profile) {
                            // Runs on the computation scheduler. The uid is saved before
                            // updateProfile so that the emitted snapshot and later snapshots carry
                            // it.
                            uid = profile.getId();
                            Log.d(TAG, "new uid=" + uid);

                            // store uid
                            sharedPreferences.edit().putString(KEY_UID, uid).apply();

                            // return user profile with uid and other data
                            updateProfile();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Log.e(TAG, "uid request failed", throwable);
                            // Ends the subject with this error. Current and later subscribers to
                            // profileObservable receive the error instead of a profile.
                            profileSubject.onError(throwable);
                        }
                    });
        }
    }

    /**
     * Builds a new object from the current fields on each call, so later field changes don't alter
     * profiles already emitted. The referrer is set only when ReferrerManager has an instance.
     */
    private UserProfile createUserProfile() {
        UserProfile userProfile = new UserProfile();
        userProfile.setId(uid);
        userProfile.setAdvertisingIdentifier(advertiserId);
        userProfile.setPurchaseReceiptId(purchaseId);
        userProfile.setPurchaseExpirationDate(purchaseExpirationDate);
        if (ReferrerManager.getInstance() != null) {
            Log.d(TAG, "referrer=" + ReferrerManager.getInstance().getReferrerValue());
            userProfile.setReferrer(ReferrerManager.getInstance().getReferrerValue());
        }
        userProfile.setPhoneCarrier(carrier);
        return userProfile;
    }

    /**
     * Emits the snapshot to local subscribers before the server answers, then sends it with no
     * follow-up listener.
     */
    private void updateProfile() {
        UserProfile userProfile = createUserProfile();
        // Emit to observable
        profileSubject.onNext(userProfile);
        updateOnServer(userProfile, null);
    }

    /**
     * The fields are assigned before the duplicate check, so a repeated id still replaces the
     * in-memory expiration date used by later snapshots. Only a new id is persisted, emitted and
     * sent. For example, with "A" stored, calling with "A" returns early; calling with "B" stores
     * "B", emits, sends, and refreshes channels.
     */
    public void updateProfilePayment(String purchaseId, Date purchaseExpirationDate) {
        this.purchaseExpirationDate = purchaseExpirationDate;
        this.purchaseId = purchaseId;

        if (StringUtil.equalsString(sharedPreferences.getString(KEY_PURCHASE_ID, null), purchaseId)) {
            Log.i(TAG, "purchase ID has already been sent. Not updating data on server");
            return;
        }

        // After a new payment, the channels are updated once the server has the new profile

        sharedPreferences.edit().putString(KEY_PURCHASE_ID, this.purchaseId).putLong(KEY_PURCHASE_EXPIRATION_DATE, this.purchaseExpirationDate != null ? this.purchaseExpirationDate.getTime() : 0).apply();
        // Persisting happens first, so the purchase survives a restart even if the server call
        // fails.
        UserProfile userProfile = createUserProfile();
        // Emit to observable
        profileSubject.onNext(userProfile);
        // Runs on the computation scheduler only after a successful server update, so channels
        // reload against the new purchase state. On failure, channels are not refreshed.
        updateOnServer(userProfile, new ProfileUpdateListener() {
            @Override
            public void onProfileUpdated(UserProfile userProfile) {
                Log.d(TAG, "update channels");
                ChannelsManager.getInstance().updateChannels();
            }
        });
    }

    /**
     * limit(1) delivers a single profile (the replayed latest one, or the next one) and then
     * completes, so later updates do not reach this subscription.
     */
    public Subscription subscribeToProfile(Action1<UserProfile> onNext, Action1<Throwable> onError, Action0 onCompleted) {
        return profileObservable.limit(1).subscribe(onNext, onError, onCompleted);
    }

    public static void initialize(Context context) {
        instance = new ProfileManager(context);
    }

    public static ProfileManager getInstance() {
        return instance;
    }

    /**
     * Returns an empty string rather than null while no uid is known.
     */
    public String getUid() {
        if (uid == null) {
            return "";
        } else {
            return uid;
        }
    }

    /**
     * Clears the context, storage, uid, service and subject references. carrier, advertiserId and
     * the purchase fields keep their values.
     */
    public void cleanInternal() {
        context = null;
        sharedPreferences = null;
        uid = null;
        profileService = null;
        profileSubject = null;
        profileObservable = null;
    }

    /**
     * Handles a null instance. Afterwards getInstance returns null until initialize runs again.
     */
    public static void clean() {
        if (instance != null)
            instance.cleanInternal();
        instance = null;
    }

    /**
     * Sends the referrer to the server without emitting to subscribers, and only once a uid
     * exists.
     */
    public void updateReferrer() {
        if (uid != null) {
            updateOnServer(createUserProfile(), null);
        }
    }

    /**
     * The phone number is set only on this one-off snapshot, not kept in a field, so later
     * snapshots do not carry it.
     */
    public void updatePhoneNumber(String phoneNumber) {
        if (uid != null) {
            UserProfile profile = createUserProfile();
            profile.setPhoneNumber(phoneNumber);
            updateOnServer(profile, null);
        }
    }

    /**
     * Failures are only logged, and the listener is called only on success.
     */
    private void updateOnServer(UserProfile userProfile, final ProfileUpdateListener profileUpdateListener) {
        profileService.getService().updateProfile(userProfile)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe(new Action1<UserProfile>() {
                    @Override
                    public void call(final UserProfile updatedProfile) {
                        Log.d(TAG, "user profile updated on server");
                        Log.d(TAG, "update uid=" + updatedProfile.getId());
                        // A non-empty id returned by the server replaces the local uid and is
                        // persisted. An empty or null id keeps the current uid.
                        if (!StringUtil.isStringEmpty(updatedProfile.getId())) {
                            uid = updatedProfile.getId();
                            sharedPreferences.edit().putString(KEY_UID, uid).apply();
                        }

                        if (profileUpdateListener != null) {
                            profileUpdateListener.onProfileUpdated(updatedProfile);
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.d(TAG, "could not update profile");
                    }
                });
    }

    public String getCarrier() {
        return carrier;
    }

    /**
     * Fire-and-forget request: success and failure are only logged.
     */
    public void callPayphoneAuthenticate() {
        Log.d(TAG, "callPayphoneAuthenticate");
        profileService.getService().authenticateWithPayfone()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        Log.d(TAG, "payphoneAuthenticate finished");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Returned without schedulers, so the caller chooses the threads.
     */
    public Observable<StreamToken> getStreamTokenObservable(String streamId) {
        return profileService.getService().getStreamToken(streamId);
    }

    /**
     * Sends the stream, station and number to the server. The result is only logged.
     */
    public void notifyCTLCall(String stationId, String streamId, String number) {
        CtlCallContext ctlCallContext = new CtlCallContext();
        ctlCallContext.setNumber(number);
        ctlCallContext.setStationId(stationId);
        ctlCallContext.setStreamId(streamId);

        profileService.getService().notifyCTLCall(ctlCallContext)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        Log.d(TAG, "ctl call notificaiton sent");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Package-private callback through which updateOnServer runs follow-up work after a successful
     * update.
     */
    interface ProfileUpdateListener {
        void onProfileUpdated(UserProfile userProfile);
    }
}
