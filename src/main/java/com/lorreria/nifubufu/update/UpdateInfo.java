/*
 * Update details carried in ResBase.Data. State 2 marks a forced update, and Size is divided by
 * 1024 before use.
 */
package com.lorreria.nifubufu.update;

import java.io.Serializable;

public class UpdateInfo implements Serializable {

    public String Content;
    public String DownloadUrl;
    public String Md5;
    public String VName;
    public int VCode;
    public long Size;
    public int State;
}
