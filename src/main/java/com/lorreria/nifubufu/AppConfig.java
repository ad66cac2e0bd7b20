/*
 * Static fields shared across the process; FbfApp sets privacyAgreed when stored consent is found.
 */
package com.lorreria.nifubufu;

import com.lorreria.nifubufu.ads.TextBundle;

public class AppConfig {
    public static boolean privacyAgreed;
    public static String label;
    public static TextBundle config;
    public static String message="";
}
