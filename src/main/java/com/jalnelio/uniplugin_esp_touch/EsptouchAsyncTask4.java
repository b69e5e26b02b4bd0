/*
 * Runs one ESP-Touch provisioning on an AsyncTask background thread and reports its progress to
 * the script as JSON objects with a type field. doInBackground builds the EsptouchTask from the
 * five strings, in the order smartConfig passes them. It then sends "begin" and blocks until the
 * library returns. Each result handed to the listener becomes "stepOk" or "stepFailed", and those
 * messages keep the callback alive. A run closes with a plain invoke, either "end" from
 * onPostExecute or "cancelled" from cancel.
 */
package com.jalnelio.uniplugin_esp_touch;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.taobao.weex.bridge.JSCallback;

import java.util.List;

/**
 * AsyncTask for Esptouch
 */
class EsptouchAsyncTask4 extends AsyncTask<String, IEsptouchResult, List<IEsptouchResult>> implements IEsptouchListener {
    private Context context;
    private JSCallback jsCallback;

    EsptouchAsyncTask4(Context context, JSCallback jsCallback) {
        this.context = context;
        this.jsCallback = jsCallback;
    }

    private IEsptouchTask mEsptouchTask;

    /**
     * @param strings {apSsid, apBssid, apPassword, taskResultCount, broadcast}
     * @return the Esptouch results
     */
    @Override
    protected List<IEsptouchResult> doInBackground(String... strings) {
        String apSsid = strings[0];
        String apBssid = strings[1];
        String apPassword = strings[2];
        // parseBoolean gives false for anything but "true" in any letter case; a device count that
        // is no whole number counts as 1.
        boolean broadcast = Boolean.parseBoolean(strings[4]);
        int taskResultCount = 1;
        try {
            taskResultCount = Integer.parseInt(strings[3]);
        } catch (NumberFormatException e) {
        }
        // Kept in a field so that cancel can interrupt the blocking executeForResults call from
        // another thread.
        mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, context);
        mEsptouchTask.setPackageBroadcast(broadcast);
        mEsptouchTask.setEsptouchListener(this);
        JSONObject beginResult = new JSONObject();
        beginResult.put("type", "begin");
        jsCallback.invokeAndKeepAlive(beginResult);
        return mEsptouchTask.executeForResults(taskResultCount);
    }

    // 这是每一步的结果
    @Override
    public void onEsptouchResultAdded(IEsptouchResult result) {
        Log.i("SZW", "EspTouchResult: " + result);
        // Address fields are read only for results that are both successful and not cancelled; any
        // other result sends just the two flags to the script.
        if (result.isCancelled() || !result.isSuc()) {
            JSONObject errorResult = new JSONObject();
            errorResult.put("type", "stepFailed");
            errorResult.put("cancelled", result.isCancelled());
            errorResult.put("success", result.isSuc());
            jsCallback.invokeAndKeepAlive(errorResult);
        } else {
            JSONObject stepResult = new JSONObject();
            stepResult.put("type", "stepOk");
            stepResult.put("bssid", result.getBssid());
            stepResult.put("ip", result.getInetAddress().getHostAddress());
            jsCallback.invokeAndKeepAlive(stepResult);
        }
    }

    // 结束
    @Override
    protected void onPostExecute(List<IEsptouchResult> result) {
        // AsyncTask skips this method after a successful cancel(true), so a cancelled run never
        // sends "end".
        context = null;
        mEsptouchTask = null;

        JSONObject endResult = new JSONObject();
        endResult.put("type", "end");
        jsCallback.invoke(endResult);
    }

    protected void cancel() {
        context = null;

        // Interrupts the library task even when the AsyncTask has already finished or been
        // cancelled; the early return below only guards the callback.
        if (mEsptouchTask != null) {
            mEsptouchTask.interrupt();
            mEsptouchTask = null;
        }

        if (isCancelled() || getStatus() == Status.FINISHED) {
            // avoiding cancel twice, or after "end"
            return;
        }
        // Passing true also interrupts the thread that is blocked in doInBackground.
        super.cancel(true);

        JSONObject result = new JSONObject();
        result.put("type", "cancelled");
        jsCallback.invoke(result);
    }
}
