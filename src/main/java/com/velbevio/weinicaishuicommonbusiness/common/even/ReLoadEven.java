package com.velbevio.weinicaishuicommonbusiness.common.even;

/**
 * Open pages reload.
 */
public class ReLoadEven {
}
