/*
 * Plain mutable holder of three strings, referenced by AppConfig.config.
 */
package com.lorreria.nifubufu.ads;

public class TextBundle {
    public String first;
    public String second;
    public String third;
}
