package com.fenvitor.playerlibrary.model;

/**
 * The station's full schedule.
 */
public class Schedule {
}
