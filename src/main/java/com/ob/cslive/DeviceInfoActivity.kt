/*
 * Shows a read-only summary of the device and app, then sends it into the current support
 * conversation when the user confirms. onCreate gathers the user ID, manufacturer and model,
 * Android release, app version name and current time once and fills the text views with them. The
 * submit listener reuses those same captured values, so what is sent matches what was shown.
 * Sending depends on network access and on the service token, conversation ID and connection
 * shared through MActivity.
 */
package com.ob.cslive

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.ob.cslive.base.CSLiveSdk
import com.ob.cslive.base.MActivity
import com.ob.cslive.conn.MethodList
import com.ob.cslive.model.AddCustomerConversationMessage
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

class DeviceInfoActivity : MActivity() {
    lateinit var rlDeviceID: RelativeLayout
    lateinit var tvDeviceID: TextView
    lateinit var tvDevicePhone: TextView
    lateinit var tvDeviceVersion: TextView
    lateinit var tvDeviceApp: TextView
    lateinit var tvDeviceTime: TextView

    lateinit var btSubmit: Button

    @SuppressLint("SimpleDateFormat")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        isShowTopbar = true
        setContentView(R.layout.cs_activity_deviceinfo)

        topbarTitle.text = getString(R.string.cs_device_info)

        isSignalrNotify = false

        rlDeviceID = findViewById<View>(R.id.rlDeviceID) as RelativeLayout
        tvDeviceID = findViewById<View>(R.id.tvDeviceID) as TextView
        tvDevicePhone = findViewById<View>(R.id.tvDevicePhone) as TextView
        tvDeviceVersion = findViewById<View>(R.id.tvDeviceVersion) as TextView
        tvDeviceApp = findViewById<View>(R.id.tvDeviceApp) as TextView
        tvDeviceTime = findViewById<View>(R.id.tvDeviceTime) as TextView

        btSubmit = findViewById<View>(R.id.btSubmit) as Button

        // A missing login or user ID becomes "-", which later hides the ID row, but the "-" is
        // still sent as the first field.
        val deviceID = MActivity.csLiveLoginData?.userID ?: "-"
        val devicePhone = Build.MANUFACTURER + " " + Build.MODEL
        val deviceVersion = "Android " + Build.VERSION.RELEASE
        var deviceApp = "-"
        var deviceTime = "-"
        // Both lookups share one try block, so if reading the version name throws, the time is
        // never formatted and both values stay "-".
        try {
            deviceApp = getPackageManager().getPackageInfo(getPackageName(), 0).versionName
            // The codes cn and tw, in any case, get year-first order and every other code gets
            // day-first order; the time is taken when the screen opens, not when the user submits.
            deviceTime = when (CSLiveSdk.languageCode.lowercase()) {
                "cn", "tw" -> SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
                else -> SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(Date())
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (deviceID == "-")
            rlDeviceID.visibility = View.GONE
        else
            tvDeviceID.text = deviceID
        tvDevicePhone.text = devicePhone
        tvDeviceVersion.text = deviceVersion
        tvDeviceApp.text = deviceApp
        tvDeviceTime.text = deviceTime

        btSubmit.setOnClickListener {
            val context: Context = this
            // Without network the user sees a long toast and the screen stays open, so they can
            // try again.
            if (!isInternetAvailable(context)) {
                Toast.makeText(
                    context,
                    context.getString(R.string.cs_network_problem),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                // The body is the five displayed values joined by commas in on-screen order: ID,
                // device, OS version, app version, time.
                val msg = AddCustomerConversationMessage(
                    MActivity.ServiceToken,
                    "$deviceID,$devicePhone,$deviceVersion,$deviceApp,$deviceTime",
                    17,
                    MActivity.conversationID,
                    null, null, null, null, false
                )

                // Each tap makes a new random request ID for this send.
                val requestID = UUID.randomUUID().toString()

                // If there is no connection, the safe call skips sending, but finish still runs
                // and the screen closes.
                MActivity.SConnection?.invokeMultiTunnel(
                    MethodList.AddCustomerConversationMessage,
                    msg,
                    requestID
                )

                finish()
            }
        }
    }
}
