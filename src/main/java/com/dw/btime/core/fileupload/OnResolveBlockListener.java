/*
 * Callback type resolveTask uses when it hands out blocks one at a time.
 */
package com.dw.btime.core.fileupload;

import com.dw.btime.core.fileupload.engine.UploadTaskBlock;

//异步解析上传块时,每解析出一块回调一次
public interface OnResolveBlockListener {
    void onBlockResolved(BaseUploadTask task, UploadTaskBlock block);
}
