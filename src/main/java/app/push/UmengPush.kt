/*
 * Configures the Umeng push SDK and registers the device for push messages. preInit hands the app
 * key and message secret to PushAgent.setup and UMConfigure.preInit. init then runs
 * UMConfigure.init, sets the resource package name and notification handling, registers with a
 * callback that only logs the device token or the failure, sets UMessageService as the push intent
 * service, and registers the vendor channels. Notification clicks run the SDK's default action
 * first and then log the raw message.
 */
package app.push

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import com.blankj.utilcode.util.LogUtils
import com.bribeza.service.UMessageService
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.PushAgent
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.api.UPushRegisterCallback
import com.umeng.message.entity.UMessage
import org.android.agoo.huawei.HuaWeiRegister
import org.android.agoo.mezu.MeizuRegister

object UmengPush {

    // 初始化友盟组件并注册推送
    fun init(context: Context) {
        UMConfigure.init(
            context,
            "YOUR_UMENG_APPKEY",  // 友盟应用的 Appkey。
            "Umeng",  // 应用打包的渠道名称。
            UMConfigure.DEVICE_TYPE_PHONE,  // 手机为 1。
            "YOUR_UMENG_MESSAGE_SECRET"
        )
        val mPushAgent = PushAgent.getInstance(context)
        mPushAgent.resourcePackageName = "com.bribeza"	// 设置资源包名
        setupNotifications(context)

        // 注册推送服务
        mPushAgent.register(PushRegisterCallback())

        // 设置自定义消息处理服务
        mPushAgent.setPushIntentServiceClass(UMessageService::class.java)

        // 厂商通道注册
        registerVendorChannels(context)
    }

    // 预初始化友盟组件
    fun preInit(context: Context?) {
        // The nullable context is passed through to both SDK calls unchanged.
        PushAgent.setup(context, "YOUR_UMENG_APPKEY", "YOUR_UMENG_MESSAGE_SECRET")
        UMConfigure.preInit(context, "YOUR_UMENG_APPKEY", "Umeng")
    }

    private fun setupNotifications(context: Context) {
        val mPushAgent = PushAgent.getInstance(context)
        mPushAgent.displayNotificationNumber = 0
        // Replaces the SDK's default click handler with NotificationClickHandler, whose overrides
        // keep the default behaviour by calling super before logging.
        mPushAgent.setNotificationClickHandler(NotificationClickHandler())
    }

    private fun registerVendorChannels(context: Context) {
        // 渠道为 apk 时注册华为通道
        if ("apk" == "apk") {
            // The cast requires the application context to be an Application instance; any other
            // type would throw ClassCastException here.
            HuaWeiRegister.register(context.applicationContext as Application)
        }
        // 魅族通道注册
        MeizuRegister.register(context, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY")

    }

    /**
     * 推送注册结果回调
     */
    private class PushRegisterCallback : UPushRegisterCallback {
        /**
         * Only suppresses the CheckResult lint warning; it has no effect at runtime.
         */
        @SuppressLint("CheckResult")
        override fun onSuccess(deviceToken: String) {
            LogUtils.d("deviceToken --> $deviceToken")
        }

        override fun onFailure(errCode: String, errDesc: String) {
            LogUtils.d("register failure：--> code:$errCode,desc:$errDesc")
        }
    }

    /**
     * 通知点击处理，记录点击的消息
     */
    private class NotificationClickHandler : UmengNotificationClickHandler() {
        override fun dismissNotification(context: Context, msg: UMessage) {
            // super runs first, so the SDK's own dismiss, launch or open action still happens and
            // the log line follows it.
            super.dismissNotification(context, msg)
            LogUtils.d("click dismissNotification: ${msg.raw}")
        }

        override fun launchApp(context: Context, msg: UMessage) {
            super.launchApp(context, msg)
            LogUtils.d("click launchApp: ${msg.raw}")
        }

        override fun openActivity(context: Context, msg: UMessage) {
            super.openActivity(context, msg)
            LogUtils.d("click openActivity: ${msg.raw}")
        }

    }

}
