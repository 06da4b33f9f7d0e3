package com.minevel.GenericViews;

/** Stands for the tab bar screen (null while the app has none); the app declares a field of this type and calls nothing on it. */
public class TabBarViewController {
}
