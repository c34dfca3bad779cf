package com.fendetro.sportalyze.domain;

import com.fendetro.sportalyze.plan.Trainingsplan;

import java.util.GregorianCalendar;

/**
 * Holds a Trainingsplan together with start and end calendars; the fields have no accessors.
 */
public class Plan {
private GregorianCalendar start,end;
private Trainingsplan plan;
}
