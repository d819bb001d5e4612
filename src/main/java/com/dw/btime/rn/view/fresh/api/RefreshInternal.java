package com.dw.btime.rn.view.fresh.api;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.view.View;

import com.dw.btime.rn.view.fresh.constant.SpinnerStyle;
import com.dw.btime.rn.view.fresh.listener.OnStateChangedListener;

/**
 * 刷新触发器：内部使用
 * RefreshTrigger : internal use
 */

@RestrictTo({RestrictTo.Scope.LIBRARY, RestrictTo.Scope.LIBRARY_GROUP, RestrictTo.Scope.SUBCLASSES})
public interface RefreshInternal extends OnStateChangedListener {

    /**
     * 获取真实视图(必须实现)
     * Get the real view (must be implemented)
     */
    @NonNull View getView();

    /**
     * 获取变换方式(必须是指定的变换方式)
     * Get the transformation mode (must be the specified transformation way)
     */
    @NonNull
    SpinnerStyle getSpinnerStyle();

    /**
     * 支持水平拖动需要重写
     * Support for horizontal dragging needs to be rewritten
     */
    boolean isSupportHorizontalDrag();

    /**
     * 设置主题颜色
     * 不仅需要背景颜色代表主题色同时需要Header会强调颜色的Accent Color一起合作才能设置正确的颜色
     * 所以需要2个颜色参数，即使是和背景颜色一样的透明色也必须设置
     *
     * Set the theme color
     * Not only the color of the accent color, but also the accent color that the Header will emphasize,
     * So you need 2 color parameters, even if you use the same transparent color as the background
     * @param colors 对于Header：第一个颜色代表背景颜色, 第二个颜色需要和背景颜色对比度大的强调色
     */
    void setPrimaryColors(@ColorInt int... colors);

    /**
     * 完成刷新 (完成刷新动作播放之前将会延迟一段时间)
     * 返回完成刷新动画的时长延迟毫秒
     *
     * Finish refreshing (finish waiting for a period of time before the refresh action is delayed)
     * Returns the duration delay of the completed refresh animation in milliseconds
     */
    int onFinish(@NonNull RefreshLayout refreshLayout, boolean success);

    /**
     * 手指拖动下拉(会连续触发)
     * Finger drag down (will trigger continuously)
     *
     * @param percent 下拉的百分比(值 = offset/footerHeight : 为了方便计算，向上弹是负数)
     * @param offset  下拉的像素偏移量  0 - footerHeight(上拉时为负数 -footerHeight - 0)
     * @param height  Footer的高度
     * @param extendHeight Footer超出最大高度(可能会在拖动时候出现Footer露出一部分的效果)
     */
    void onPulling(float percent, int offset, int height, int extendHeight);

    /**
     * 释放手指(已经开始释放动画)
     * Release your fingers (already starting to release the animation)
     */
    void onReleasing(float percent, int offset, int height, int extendHeight);

    /**
     * 释放刷新 （开始执行动画）
     * Release refresh (start animation)
     */
    void onReleased(RefreshLayout refreshLayout, int height, int extendHeight);

    /**
     * 开始动画
     * 释放后回弹到目标位置后，开始动画的时候回调
     * Start animation
     * After release, the back bounces to the target position, and when the animation starts,
     * @param height        Footer标准高度(用户定义的Footer高度)
     * @param extendHeight  Footer增加过的高度(由于HeaderFooter高度增加接口导致)
     */
    void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int extendHeight);

    /**
     * 初始化正常回弹到刚好可以刷新的位置 初始化完成
     * Initialization back to the right position can be refreshed
     * @param height        Footer标准高度(用户定义的Footer高度)
     * @param extendHeight  Footer增加过的高度(由于HeaderFooter高度增加接口导致)
     */
    void onInitialized(@NonNull RefreshKernel kernel, int height, int extendHeight);

    /**
     * 正在水平拖动
     * 水平拖动百分比 percent 正数为右、负数为左
     * Drag horizontally
     */
    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

}
