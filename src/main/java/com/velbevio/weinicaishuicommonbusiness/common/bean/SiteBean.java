/*
 * Gson fills these fields from each entry of a check-user or login reply's sites list, matching
 * them by name.
 */
package com.velbevio.weinicaishuicommonbusiness.common.bean;

/**
 * A site (company account) that a user can log in to.
 */
public class SiteBean {
    public String id;
    public String name;
    public String unionId;
    public String domainName;
    public String loginBgFileId;
    public String appType;
    public String loginBgFileUrl;
    public String loginLogoFileUrl;
    public String appLoginImgUrl;
}
