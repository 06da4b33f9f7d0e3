package com.minevel.Utilities;

/** Stands for the user's session; the app declares a field of this type and calls nothing on it. */
public class MinevelSession {
}
