/*
 * Holds the permission name used for Baidu location as a string constant.
 */
package com.drareno;

public final class Manifest {

    public static final class permission {
        /**
         * 允许获取百度地图授权需要的信息，请勿删除
         */
        public static final java.lang.String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    }

}
