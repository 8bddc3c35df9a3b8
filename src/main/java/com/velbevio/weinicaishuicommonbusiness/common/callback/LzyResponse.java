/*
 * VelbevioAPI.post parses every reply into this, then checks success before returning info.
 */
package com.velbevio.weinicaishuicommonbusiness.common.callback;

/**
 * The server's reply: success, its message and the info it carries.
 */
public class LzyResponse<T> {
    public boolean success;
    public int code;
    public String msg;
    public T info;
}
