package com.dw.btime.rn.view.fresh.api;

import android.support.annotation.RestrictTo;

/**
 * 刷新头部接口
 * RefreshHeader
 */
@RestrictTo({RestrictTo.Scope.LIBRARY, RestrictTo.Scope.LIBRARY_GROUP, RestrictTo.Scope.SUBCLASSES})
public interface RefreshHeader extends RefreshInternal {
}
