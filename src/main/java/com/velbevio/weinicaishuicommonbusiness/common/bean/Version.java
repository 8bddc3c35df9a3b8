/*
 * Gson-filled version reply: the latest and minimum version numbers plus the update details.
 */
package com.velbevio.weinicaishuicommonbusiness.common.bean;

public class Version {
    public int lastVersion;
    public int minVersion;
    public String updateUrl;
    public String updateContext;
}
