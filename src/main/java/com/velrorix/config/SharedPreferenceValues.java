package com.velrorix.config;

/**
 * Keys of the values kept through SharedPreferenceUtils.
 */
public class SharedPreferenceValues {
    /** True until the first login of this install has been reported. */
    public static final String FIRST_LOGIN = "FIRST_LOGIN";
}
