/*
 * Generic server reply envelope: status Code, payload Data of type T, and Msg.
 */
package com.lorreria.nifubufu.update;

import java.io.Serializable;

public class ResBase<T> implements Serializable {

    public int Code;
    public T Data;
    public String Msg;
}
