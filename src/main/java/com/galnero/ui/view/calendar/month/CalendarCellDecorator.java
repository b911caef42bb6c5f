package com.galnero.ui.view.calendar.month;

/**
 * Marker type for per-cell decorations. CalendarPickerView keeps a list of them and hands it to the
 * month adapters; the month views in this app ignore it.
 */
public interface CalendarCellDecorator {
}
