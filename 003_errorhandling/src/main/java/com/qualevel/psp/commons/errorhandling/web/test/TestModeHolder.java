package com.qualevel.psp.commons.errorhandling.web.test;

public final class TestModeHolder {

    public final static String LIVE_MODE_HEADER = "Live-Mode";

    public final static String SIMULATOR_HEADER = "Simulator";

    public final static String EMULATE_ERROR_CODE_HEADER = "Emulate-Error-Code";

    public final static String APPLICATION_INSTANCE_URI_HEADER = "Application-Instance-Uri";

    private final static ThreadLocal<Boolean> liveMode = new ThreadLocal<>();

    private final static ThreadLocal<String> simulatorMode = new ThreadLocal<>();

    private final static ThreadLocal<String> emulateErrorCode = new ThreadLocal<>();

    private final static ThreadLocal<String> applicationInstanceUri = new ThreadLocal<>();

    private final static String EXTERNAL_SIMULATOR = "EXTERNAL";

    private TestModeHolder() {
    }

    /**
     * Sets the mode based on the "Live-Mode" header attribute. If it is set to false, the test mode is turned on.
     *
     * @param isLive the attribute read from the "Live-Mode" header.
     */
    public static void setLiveMode(String isLive) {
        liveMode.set(Boolean.TRUE);

        if ("false".equals(isLive)) {
            liveMode.set(Boolean.FALSE);
        }
    }

    public static boolean getLiveMode() {
        if (liveMode.get() == null) {
            return true;
        }
        return liveMode.get();
    }

    public static boolean isTestMode() {
        return !getLiveMode();
    }

    public static boolean isInternalSimulator() {
        return isTestMode() && !isExternalSimulator();
    }

    /**
     * This method should not be used directly! This is set in the TestHeaderFilter class from the "Simulator" http
     * header.
     *
     * @param isExternal the attribute read from the "Simulator" header.
     */
    public static void setSimulatorMode(String isExternal) {
        simulatorMode.set(isExternal);
    }

    public static void setExternalSimulatorMode() {
        simulatorMode.set(EXTERNAL_SIMULATOR);
    }

    public static String getSimulatorMode() {
        return simulatorMode.get();
    }

    /**
     * Checks whether an external simulator should be used.
     *
     * @return true if the test mode is on and the simulator mode is "EXTERNAL", false otherwise.
     */
    public static boolean isExternalSimulator() {
        return isTestMode() && EXTERNAL_SIMULATOR.equals(getSimulatorMode());
    }

    public static void removeLiveMode() {
        liveMode.remove();
    }

    public static void setEmulateErrorCode(String code) {
        emulateErrorCode.set(code);
    }

    public static String getEmulateErrorCode() {
        return emulateErrorCode.get();
    }

    public static void setApplicationInstanceUri(String instanceUri) {
        applicationInstanceUri.set(instanceUri);
    }

    public static String getApplicationInstanceUri() {
        return applicationInstanceUri.get();
    }

    /**
     * Reset the emulated error code when cleaning up the thread locals.
     */
    public static void removeEmulateErrorCode() {
        emulateErrorCode.remove();
    }

    /**
     * Reset the simulator mode when cleaning up the thread locals.
     */
    public static void removeSimulatorMode() {
        simulatorMode.remove();
    }

    /**
     * Reset the application instance uri when cleaning up the thread locals.
     */
    public static void removeApplicationInstanceUri() {
        applicationInstanceUri.remove();
    }
}
