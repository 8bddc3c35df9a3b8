// Stand-in for OkGo 3 (com.lzy.net:okgo): the global cache modes.
package com.lzy.okgo.cache;

public enum CacheMode {
    DEFAULT, NO_CACHE
}
