package com.minevel.Utilities;

/** Stands for the app's local database; the app declares a field of this type and calls nothing on it. */
public class DataBaseHelper {
}
