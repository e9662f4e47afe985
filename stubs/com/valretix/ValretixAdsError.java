/*
 * Stand-in for the ad SDK, which can't be had here: the error type of a failed ad. The stand-ins
 * never fail, so nothing makes one.
 */
package com.valretix;

public class ValretixAdsError {
}
