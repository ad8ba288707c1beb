package com.obdario.common.asynctask;

/**
 * 项目的异步任务基类
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
