/*
 * Holds the request path strings for the hardware bind endpoints, all under /hd/bind, along with
 * the status codes for a bind.
 */
package com.dw.btime.dto.hardware.bind;

public interface IHDBind {
    /**
     * 查询绑定
     */
    String APIPATH_HD_BINDINFO_GET = "/hd/bind/bindinfo/get";

    /**
     * 更新宝宝
     */
    String APIPATH_HD_BIND_BABY_UPDATE = "/hd/bind/baby/update";

    /**
     * 解绑
     */
    String APIPATH_HD_BIND_UNBIND = "/hd/bind/remove";

    /**
     * 获取硬件列表
     */
    String APIPATH_HD_BIND_DEVICE_LIST_GET = "/hd/bind/devices/get";

    /**
     * hd轮询绑定信息
     */
    String APIPATH_HD_BIND = "/hd/bind";
    /**
     * BINDED is 0 and REMOVED is 1. These fields are static but not final, so they are not
     * compile-time constants and cannot be used as switch case labels.
     */
    class BindStatus {
        public static int BINDED = 0;
        public static int REMOVED = 1;
    }

}
