package com.fendetro.sportalyze.domain;

import java.io.Serializable;

/**
 * Names the three periods a statistic can cover: all, month and week.
 */
public enum StatisticPeriod implements Serializable {
	ALL, MONTH, WEEK
}
