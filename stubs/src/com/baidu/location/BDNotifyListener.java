package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's position-reminder listener, which the app subclasses.
 * Nothing registers a reminder, so the stand-in never calls it.
 */
public abstract class BDNotifyListener {
}
