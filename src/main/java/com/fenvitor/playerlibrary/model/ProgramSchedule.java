/*
 * A read-only slot of the schedule that Jackson fills through its fields. Nothing here checks that
 * endTime comes after startTime, and any field missing from the JSON stays null.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import java.util.Date;

/**
 * One show of the station's schedule table, with its time slot.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ProgramSchedule {
    private String showTitle;
    private String imageURL;
    private Date startTime;
    private Date endTime;

    public String getShowTitle() {
        return showTitle;
    }

    public String getImageURL() {
        return imageURL;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }
}
