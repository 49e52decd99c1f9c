package com.velriza;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin that lets the app lock the phone, set its password and erase it. Its policies
 * are listed in res/xml/lock_screen.
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
