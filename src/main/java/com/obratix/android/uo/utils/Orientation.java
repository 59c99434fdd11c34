/*
 * Orientation values for the game, read from manifest meta-data.
 */
package com.obratix.android.uo.utils;

/**
 * 游戏方向（meta-data ONE_ORIENTATION）
 */
public enum Orientation {
    LANDSCAPE, PORTRAIT, UNSPECIFIED
}
