package com.welderix.balancecar.util;

/**
 * MainActivity 使用的名字, 同 NetWorkUtils.isNetworkConnected
 */
public class NetWorksUtils extends NetWorkUtils {
}
