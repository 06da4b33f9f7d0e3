package com.minevel.Utilities;

/** Stands for the app's sound player; the app declares a field of this type and calls nothing on it. */
public class AudioManager {
}
