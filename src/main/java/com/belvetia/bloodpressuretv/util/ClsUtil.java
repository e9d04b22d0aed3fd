/*
 * Starts Bluetooth pairing with a known PIN, so the device does not ask the user for one.
 */
package com.belvetia.bloodpressuretv.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class ClsUtil {

    /**
     * Starts bonding with the Bluetooth device at mac, answering its PIN request with pin. Returns
     * whether bonding started; the result arrives later as ACTION_BOND_STATE_CHANGED.
     */
    public static boolean pair(String mac, String pin) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        // The PIN bytes use the platform default charset, which matters only for non-ASCII PINs.
        device.setPin(pin.getBytes());
        return device.createBond();
    }
}
