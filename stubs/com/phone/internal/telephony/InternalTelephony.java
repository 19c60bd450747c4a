/*
 * Stand-in for the hidden telephony interface that TelephonyManager.getITelephony returns on a
 * device. Ending a call is the device's part; off a device the reflection that reaches this
 * interface fails and the caller's own catch carries on.
 */
package com.phone.internal.telephony;

public interface InternalTelephony {

    boolean endCall();
}
