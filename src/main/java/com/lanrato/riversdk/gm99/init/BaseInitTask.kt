/*
 * Common base of the init tasks: keeps the Context and GM99SDKApi, and defaults to priority 2 on a
 * non-UI thread.
 */
package com.lanrato.riversdk.gm99.init

import android.content.Context
import com.lanrato.riversdk.gm99.GM99SDKApi
import com.lanrato.riversdk.task.Task

abstract class BaseInitTask(
    taskName: String, var context: Context,
    var gm99SdkApi: GM99SDKApi,
    taskPriority: Int = 2, runOnUiThread: Boolean = false
) : Task(taskName, taskPriority, runOnUiThread) {
}
