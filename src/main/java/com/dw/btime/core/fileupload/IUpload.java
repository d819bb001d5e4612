/*
 * Lists the steps of one upload task in the order they run. They go from onCreate and preparing
 * content, through splitting into blocks and sending each block, to a final success, failure or
 * cancel callback. As a Runnable, the task is itself what a worker thread runs.
 */
package com.dw.btime.core.fileupload;

import com.dw.btime.core.fileupload.engine.UploadTaskBlock;

import java.util.List;

//上传任务的各个步骤,由具体任务实现
public interface IUpload extends Runnable {

    //任务创建,返回false则不执行
    boolean onCreate();

    //准备上传内容
    Object onPreUpload() throws UploadException;

    //将上传内容分割为上传块;listener不为空时逐块回调,否则返回全部块
    List<UploadTaskBlock> resolveTask(Object uploadContent, OnResolveBlockListener listener) throws UploadException;

    //上传一个分块
    BlockUploadResult uploading(UploadTaskBlock block) throws UploadException;

    void onBlockUploaded(UploadTaskBlock block, BlockUploadResult result);

    //全部块上传完成后的处理,返回false视为失败
    boolean afterBlocksUploaded(List<BlockUploadResult> results);

    void onUploadSuccess(long taskId, int index);

    void onUploadFailed(long taskId, int index, UploadException e);

    void onUploadCanceled();
}
