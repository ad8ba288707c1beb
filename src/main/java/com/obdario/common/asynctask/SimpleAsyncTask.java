/*
 * Lets outside code watch a task's life. A callback set before execute gets onStart on the UI
 * thread before the background work, and onFinished with the result after it.
 */
package com.obdario.common.asynctask;

/**
 * 带回调的异步任务: 开始时 onStart, 结束时 onFinished
 */
public abstract class SimpleAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	private SimpleAsyncTaskCallBack<Progress, Result> mCallBack;

	public void setCallBack(SimpleAsyncTaskCallBack<Progress, Result> callBack) {
		mCallBack = callBack;
	}

	@Override
	protected void onPreExecute() {
		if (mCallBack != null) {
			mCallBack.onStart();
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		if (mCallBack != null) {
			mCallBack.onFinished(result);
		}
	}

	/**
	 * Both hooks are empty, so a caller overrides only what it needs. onFinished is not reached
	 * for a cancelled task, because AsyncTask skips onPostExecute then.
	 */
	public static abstract class SimpleAsyncTaskCallBack<Progress, Result> {
		protected void onStart() {
		}

		protected void onFinished(Result result) {
		}
	}
}
