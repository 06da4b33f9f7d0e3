package com.minevel.Utilities;

/** Stands for the background music service; the app declares a field of this type and calls nothing on it. */
public class MusicService {
}
