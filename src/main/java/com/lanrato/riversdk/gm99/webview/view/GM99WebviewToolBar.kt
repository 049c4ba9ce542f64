/*
 * Builds a full-width toolbar pinned to the top of an SDK web view, with back, forward, reload and
 * close buttons whose clicks all go through onClick to the matching web view action. Five forward
 * taps in a row start an upload of local logs through LogUploader. uploadFlag stops a second
 * upload from starting while one runs, and the upload listener clears it when the task stops,
 * finishes or fails. show and hide only switch visibility.
 */
package com.lanrato.riversdk.gm99.webview.view

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.chunks.ChunkTask
import com.lanrato.riversdk.core.net.chunks.ChunkTaskListener
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.view.IExtendView
import com.lanrato.riversdk.log.LogUploader

class GM99WebviewToolBar : IExtendView {
    private lateinit var mIvGoback: ImageView
    private lateinit var mIvGofoward: ImageView
    private lateinit var mIvReload: ImageView
    private lateinit var mIvClose: ImageView
    /**
     * Counts forward taps in a row toward the log upload; reset to 0 once it reaches 5 or another
     * button is tapped.
     */
    private var forwardTapCount = 0
    /**
     * True from the moment salvageLog starts an upload until the listener reports onStop,
     * onFinished or onError; onReady, onStart and onProgress leave it set.
     */
    private var uploadFlag = false

    constructor(activity: Activity, webView: SDKWebView?) : super(activity, webView) {
        // The layout and the four button ids are looked up by name at runtime, so the !! after
        // each findViewById throws if the layout lacks any of those ids.
        val view = FrameLayout.inflate(activity, ResourceUtils.getLayoutId(activity, "a1_sdk_webview_tool_bar"),
                                       null)
        mIvGoback = view.findViewById<ImageView>(ResourceUtils.getResourceId(activity, "iv_goback"))!!
        mIvGofoward = view.findViewById<ImageView>(ResourceUtils.getResourceId(activity, "iv_gofoward"))!!
        mIvReload = view.findViewById<ImageView>(ResourceUtils.getResourceId(activity, "iv_reload"))!!
        mIvClose = view.findViewById<ImageView>(ResourceUtils.getResourceId(activity, "iv_close"))!!
        mIvGoback.setOnClickListener(this)
        mIvGofoward.setOnClickListener(this)
        mIvReload.setOnClickListener(this)
        mIvClose.setOnClickListener(this)
        addView(view)
        // Full width, height of its content, and gravity TOP keeps the bar at the top of its
        // parent.
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                              FrameLayout.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.TOP
        layoutParams = params
    }

    private fun salvageLog() {
        // An upload is still running, so a new run of five forward taps only logs a message
        // instead of starting a second upload.
        if (uploadFlag) {
            Log.e(TAG, "please wait a moment!!")
            return
        }

        uploadFlag = true
        LogUploader.upload(object : ChunkTaskListener {
            override fun onProgress(completedSize: Long, totalSize: Long) {
                Log.e(TAG, "salvageLog onProgress completedSize=$completedSize totalSize=$totalSize")
            }

            override fun onStart(task: ChunkTask?) {
                Log.e(TAG, "salvageLog onStart task=" + task!!.getTaskInfo())
            }

            override fun onStop(task: ChunkTask?) {
                uploadFlag = false
                Log.e(TAG, "salvageLog onStop task=" + task!!.getTaskInfo())
            }

            override fun onFinished(task: ChunkTask?) {
                Log.e(TAG, "salvageLog onFinished task=" + task!!.getTaskInfo())
                uploadFlag = false
                // After a successful upload the uploaded target is cleaned up and the task's
                // session finished.
                LogUploader.cleanUp(task.getTarget())
                task.getSession().finish()
            }

            override fun onReady(task: ChunkTask?) {
                Log.e(TAG, "salvageLog onReady task=" + task!!.getTaskInfo())
            }

            override fun onError(code: Int, task: ChunkTask?, e: Exception?) {
                uploadFlag = false
                Log.e(TAG, "salvageLog onError code=$code")
                Log.e(TAG, "salvageLog onError task=" + task!!.getTaskInfo())
                Log.e(TAG, "salvageLog onError Exception=$e")
            }
        })
    }

    override fun show() {
        // isNeverShow wins over show, so the bar is set to GONE instead of becoming visible.
        if (isNeverShow) {
            hide()
            return
        }
        visibility = VISIBLE
    }

    override fun hide() {
        visibility = GONE
    }

    override fun onClick(v: View) {
        // The click is tracked before the web view check, so it is recorded even when the tap is
        // then ignored.
        RiverDataMonitor.getInstance().trackViewClick(this, v)

        if (mSDKWebview == null) {
            LogHelper.w(TAG, "onClick webview is null!")
            return
        }

        val id = v.id
        // Another button breaks a run of forward taps.
        if (id != mIvGofoward.id) forwardTapCount = 0
        if (id == mIvGoback.id) {
            LogHelper.i(TAG, "onClick goBackPage")
            mSDKWebview.goBackPage()
        } else if (id == mIvGofoward.id) {
            LogHelper.i(TAG, "onClick goForwardPage")
            mSDKWebview.goForwardPage()
            // 连续点击前进按钮5次时上传日志
            forwardTapCount++
            if (forwardTapCount == 5) {
                salvageLog()
                forwardTapCount = 0
            }
        } else if (id == mIvReload.id) {
            LogHelper.i(TAG, "onClick reloadPage")
            mSDKWebview.reloadPage()
        } else if (id == mIvClose.id) {
            LogHelper.i(TAG, "onClick closePage")
            mSDKWebview.closePage()
        }
    }

    /**
     * The lifecycle callbacks below are all empty, so the toolbar does nothing on activity start,
     * stop, create, destroy, pause, resume, restart or result.
     */
    override fun onStart(activity: Activity?) {
    }

    override fun onStop(activity: Activity?) {
    }

    override fun onCreate(activity: Activity?) {
    }

    override fun onDestroy(activity: Activity?) {
    }

    override fun onPause(activity: Activity?) {
    }

    override fun onResume(activity: Activity?) {
    }

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onRestart(activity: Activity?) {
    }

    companion object {
        private const val TAG = "GM99WebviewToolBar"
    }
}
