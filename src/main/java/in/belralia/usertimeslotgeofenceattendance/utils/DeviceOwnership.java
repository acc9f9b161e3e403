package in.belralia.usertimeslotgeofenceattendance.utils;

/**
 * Which device a person may mark attendance from; stored by name in attendanceDeviceOwnerShip.
 */
public enum DeviceOwnership {
    /**
     * Values are stored by name, so renaming a constant stops saved values from being read.
     */
    ANY,
    THIS,
    PERSONAL
}
