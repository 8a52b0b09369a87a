package com.fenvitor.player.library.managers.station;

import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.ProgramSchedule;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

/**
 * The programme on air now at the app's current station (ApplicationManager.getLastStationId), taken
 * from the station's schedule table. It is checked every minute and on each subscription; a change
 * is sent as a LiveScheduleEvent, and a subscriber first gets the current one. Everything runs on the
 * main thread. Needs StationManager.
 */
public class StationScheduleManager {
    private static final long CHECK_SECONDS = 60;
    private static StationScheduleManager instance;
    private final BehaviorSubject<LiveScheduleEvent> liveScheduleSubject = BehaviorSubject.create(new LiveScheduleEvent(null));
    private String stationId;
    private List<ProgramSchedule> scheduleTable;
    private Subscription scheduleTableSubscription;

    private StationScheduleManager() {
        Observable.interval(CHECK_SECONDS, CHECK_SECONDS, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(tick -> update(), Throwable::printStackTrace);
    }

    public static void initialize() {
        instance = new StationScheduleManager();
    }

    public static StationScheduleManager getInstance() {
        return instance;
    }

    public Subscription subscribeToLiveSchedule(Action1<LiveScheduleEvent> action) {
        update();
        return liveScheduleSubject.subscribe(action, Throwable::printStackTrace);
    }

    public ProgramSchedule getCurrentProgramSchedule() {
        return liveScheduleSubject.getValue().getProgramSchedule();
    }

    private void update() {
        String currentStationId = ApplicationManager.getLastStationId();
        if (currentStationId != null && !currentStationId.equals(stationId)) {
            // another station: its table replaces the old one once it arrives
            stationId = currentStationId;
            scheduleTable = null;
            if (scheduleTableSubscription != null) {
                scheduleTableSubscription.unsubscribe();
            }
            scheduleTableSubscription = StationManager.getInstance().subscribeToScheduleTable(stationId, table -> {
                scheduleTable = table;
                update();
            });
        }
        ProgramSchedule onAir = findOnAir(scheduleTable);
        if (onAir != getCurrentProgramSchedule()) {
            liveScheduleSubject.onNext(new LiveScheduleEvent(onAir));
        }
    }

    private static ProgramSchedule findOnAir(List<ProgramSchedule> table) {
        if (table != null) {
            Date now = new Date();
            for (ProgramSchedule programSchedule : table) {
                if (programSchedule.getStartTime() != null && programSchedule.getEndTime() != null
                        && !now.before(programSchedule.getStartTime()) && now.before(programSchedule.getEndTime())) {
                    return programSchedule;
                }
            }
        }
        return null;
    }
}
