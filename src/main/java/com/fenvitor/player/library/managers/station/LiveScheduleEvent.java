package com.fenvitor.player.library.managers.station;

import com.fenvitor.playerlibrary.model.ProgramSchedule;

/**
 * The programme on air now; null when the schedule has nothing on air.
 */
public class LiveScheduleEvent {
    private final ProgramSchedule programSchedule;

    public LiveScheduleEvent(ProgramSchedule programSchedule) {
        this.programSchedule = programSchedule;
    }

    public ProgramSchedule getProgramSchedule() {
        return programSchedule;
    }
}
