package com.minevel.Utilities;

/** Stands for a scheduled alert; the app declares a field of this type and calls nothing on it. */
public class AlarmManagerAlert {
}
