/*
 * Gson fills these fields from the check-user reply's info by matching field names.
 */
package com.velbevio.weinicaishuicommonbusiness.common.bean;

import java.util.List;

/**
 * The check-user reply: code 108 asks for a bound phone.
 */
public class CheckUserInfoBean {
    public int code;
    public List<SiteBean> sites;
    public String bigCorpUrl;
}
