/*
 * Tells the user a USB cable was plugged in while connected over Wi-Fi and lets them choose
 * between switching to USB and staying on Wi-Fi. The ordinal of the mode passed in picks the
 * device image and the device name used in the message text and in the analytics event raised
 * during onCreate. onCreate verifies five required children, builds the binding, fills in the
 * description and wires both buttons. onClick then logs the choice and forwards it to a
 * UsbChoiceListener. The shown click handling does not dismiss the dialog, and the back key is
 * ignored.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.usbInsertWhileWifiConnectedDialog

import app.analytics.AnalyticsLogger
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cyteria.ixlanor.ai.plumbing.R
import com.cyteria.ixlanor.ai.plumbing.cyteria.supportedmodes.SupportedModesManager
import app.collections.ViewFinder.findChildViewById
import app.heap.PrefsUtil.logEvent
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent
import dialogbindings.UsbInsertBinding

/**
 * mode is read only through its ordinal, so the position of each DiyType constant decides which
 * device is shown.
 */
class UsbInsertWhileWifiConnectedDialog(
    context: Context,
    val analytics: AnalyticsLogger?,
    val mode: SupportedModesManager.DiyType
) :
    Dialog(context), View.OnClickListener {
    /**
     * Set by the caller after construction; if it is null, clicks are only logged.
     */
    var listener: UsbChoiceListener? = null

    /**
     * Left empty so the back key neither dismisses nor cancels; a touch outside still cancels,
     * because onCreate enables that.
     */
    override fun onBackPressed() {
    }

    init {
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    lateinit var binding: UsbInsertBinding

    /**
     * Returns the formatted message and, as a side effect, sets the device image. It reads
     * binding, so calling it before onCreate has assigned binding throws. For example, ordinal 2
     * shows cyteria_diy_plus_x and fills the description template with the diy_plus_x string.
     */
    fun describeDevice(): String {
        // 1: DIY+, 2: DIY+X, anything else falls back to the plain DIY device
        return when (mode.ordinal) {
            1 -> {
                binding.cyteriaDeviceModelImg.setImageResource(R.drawable.cyteria_diy_plus_front)
                String.format(
                    context.resources.getString(R.string.usb_device_inserted_description),
                    context.resources.getString(R.string.diy_plus)
                )
            }

            2 -> {
                binding.cyteriaDeviceModelImg.setImageResource(R.drawable.cyteria_diy_plus_x)
                String.format(
                    context.resources.getString(R.string.usb_device_inserted_description),
                    context.resources.getString(R.string.diy_plus_x)
                )
            }

            else -> {
                binding.cyteriaDeviceModelImg.setImageResource(R.drawable.cyteria_diy_side_front)
                String.format(
                    context.resources.getString(R.string.usb_device_inserted_description),
                    context.resources.getString(R.string.diy)
                )
            }
        }
    }

    /**
     * Neither branch dismisses the dialog, so closing it after a choice is left to the listener or
     * other callers; any other id falls through with no effect.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.switchToUsb -> {
                analytics?.let { logEvent("onSwitchToUsbClicked", it) }
                listener?.onSwitchToUsb()
            }

            R.id.disconnectCableAndDismiss -> {
                analytics?.let { logEvent("onStayWithWifiClicked", it) }
                listener?.onStayWithWifi()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dialogView =
            layoutInflater.inflate(R.layout.dialog_usb_device_inserted, null, false)
        // Id of the first required child that could not be found
        var missingId = R.id.cableConnectionMessage
        val cableConnectionMessage = findChildViewById(R.id.cableConnectionMessage, dialogView) as TextView?
        if (cableConnectionMessage != null) {
            missingId = R.id.disconnectCableAndDismiss
            val disconnectCableAndDismiss = findChildViewById(R.id.disconnectCableAndDismiss, dialogView) as TextView?
            if (disconnectCableAndDismiss != null) {
                missingId = R.id.simLayout
                // simLayout is only checked for presence and is not kept in the binding.
                if (findChildViewById(R.id.simLayout, dialogView) as LinearLayout? != null) {
                    missingId = R.id.switchToUsb
                    val switchToUsb = findChildViewById(R.id.switchToUsb, dialogView) as Button?
                    if (switchToUsb != null) {
                        missingId = R.id.cyteriaDeviceModelImg
                        // If cyteriaDeviceModelImg is the only missing child, missingId already
                        // points to it and the exception below reports its resource name.
                        val cyteriaDeviceModelImg = findChildViewById(R.id.cyteriaDeviceModelImg, dialogView) as ImageView?
                        if (cyteriaDeviceModelImg != null) {
                            // The inflated root must be a LinearLayout for this cast to succeed.
                            val root = dialogView as LinearLayout
                            binding = UsbInsertBinding(
                                root,
                                cableConnectionMessage,
                                disconnectCableAndDismiss,
                                switchToUsb,
                                cyteriaDeviceModelImg
                            )
                            setContentView(root)
                            // This must come after binding is assigned, because describeDevice
                            // writes to binding.cyteriaDeviceModelImg.
                            val description = describeDevice()
                            binding.cableConnectionMessage.text = description
                            setCancelable(true)
                            setCanceledOnTouchOutside(true)
                            binding.switchToUsb.setOnClickListener(this)
                            binding.disconnectCableAndDismiss.setOnClickListener(this)
                            // The extra reads, for example, "cyteria <device name> USB
                            // connection detected".
                            val deviceName = context.resources.getString(
                                when (mode.ordinal) {
                                    1 -> R.string.diy_plus
                                    2 -> R.string.diy_plus_x
                                    else -> R.string.diy
                                }
                            )
                            // Sends a built CyteriaEvent through handleEvent rather than logEvent.
                            // deviceName follows the same ordinal mapping as describeDevice, so
                            // the image, the message and the event agree; ordinal 1, for example,
                            // gives the diy_plus string in all three.
                            analytics?.handleEvent(
                                CyteriaEvent.Builder().setName("onPopUpUsbCableRecognized")
                                    .addExtra("DeviceType", "cyteria $deviceName USB connection detected")
                                    .build()
                            )
                            return
                        }
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + dialogView.resources.getResourceName(missingId))
    }

    override fun show() {
        super.show()
        window?.let {
            val attributes = it.attributes
            // Uses the same 91% width as the other dialogs; a 1440-pixel display gives (1440 *
            // 0.91).toInt() = 1310 pixels.
            attributes.width = (context.resources.displayMetrics.widthPixels * 0.91).toInt()
            it.attributes = attributes
        }
    }

    /**
     * The switchToUsb button fires onSwitchToUsb and the disconnectCableAndDismiss button fires
     * onStayWithWifi, each after its analytics event.
     */
    interface UsbChoiceListener {
        fun onSwitchToUsb()
        fun onStayWithWifi()
    }
}
