package unnamed;

// The handset's identity, sent with an account registration.
public final class DeviceInfo {

    // system properties under which handsets report their IMEI, then the platform name
    private static final String[] keys = {"com.nokia.IMEI", "com.nokia.mid.imei", "phone.imei", "com.sonyericsson.imei",
            "com.samsung.imei", "com.motorola.IMEI", "com.siemens.IMEI", "IMEI", "microedition.platform"};

    public static String getDeviceId() {
        for (int i = 0; i < keys.length; i++) {
            String value = System.getProperty(keys[i]);
            if (value != null && value.length() > 0) {
                return value;
            }
        }
        return "";
    }
}
