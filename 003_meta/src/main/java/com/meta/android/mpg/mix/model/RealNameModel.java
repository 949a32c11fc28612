package com.meta.android.mpg.mix.model;

/**
 * Real-name model of the real-name dialog's presenter. It holds no state: the requests go through
 * RealNameManager.
 */
public class RealNameModel {
}
