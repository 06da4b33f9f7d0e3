package com.minevel.GenericViews;

/** Stands for the data source of list screens; the app declares a field of this type and calls nothing on it. */
public class DataSource {
}
