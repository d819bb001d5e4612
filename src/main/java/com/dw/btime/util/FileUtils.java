package com.dw.btime.util;

/** The app's file helpers; BTFileUtils adds the app's own paths on top. */
public class FileUtils extends com.dw.btime.module.qbb_fun.utils.FileUtils {
}
