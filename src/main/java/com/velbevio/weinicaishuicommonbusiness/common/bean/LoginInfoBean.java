/*
 * Gson fills this from a successful login reply's info, holding its token, sites and urls.
 */
package com.velbevio.weinicaishuicommonbusiness.common.bean;

import java.util.List;

public class LoginInfoBean {
    public String appToken;
    public List<SiteBean> sites;
    public Object user;
    public String misBusiCenterUrl;
    public String misDomainApp;
}
