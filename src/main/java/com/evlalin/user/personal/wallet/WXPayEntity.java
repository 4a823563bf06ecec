package com.evlalin.user.personal.wallet;

/**
 * Reply of the pay test endpoint (otherPayTest); nothing reads it.
 */
public class WXPayEntity {
}
