/*
 * Stand-in for the 360 sign-in SDK's com.garvotor.insdk.activity.ContainerActivity (no registry
 * serves it): the SDK's screen a login intent is addressed to. Matrix answers without showing it.
 */
package com.garvotor.insdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
