/*
 * Holds one deferred action, picked by an integer tag, and performs it when the Runnable is run.
 * Each case casts target and argument to the types that its tag expects. It then does one of
 * several jobs: delivers a result or error to a credential callback, passes cancellation between
 * futures, schedules a profile write, notifies listeners, or builds a barcode scan result intent.
 * The only state is the three fields set at construction, so a task can be run more than once. A
 * tag paired with objects of the wrong types fails with a ClassCastException at its first cast,
 * before any callback is reached.
 */
package app.callbacks

import android.app.Activity
import android.app.job.JobParameters
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.YuvImage
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.credentials.exceptions.ClearCredentialUnknownException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialUnknownException
import androidx.datastore.preferences.protobuf.l_2
import androidx.profileinstaller.ProfileInstallerInitializer
import androidx.work.impl.workers.ConstraintTrackingWorker
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.cache.RemovalListener
import com.google.common.cache.RemovalListeners
import com.google.common.cache.RemovalNotification
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.appcheck.AppCheckToken
import com.google.firebase.appcheck.internal.DefaultFirebaseAppCheck
import com.google.firebase.crashlytics.internal.metadata.UserMetadata
import com.google.zxing.ResultMetadataType
import com.journeyapps.barcodescanner.a_2
import constraints.ConstraintTrackingTags
import credential.handler.CredentialProcessor
import app.collections.ViewFinder
import app.concurrent.BaseFuture
import app.concurrent.SettableResult
import app.credentials.Callback
import app.credentials.CredentialResponse
import app.execution.ExecutionState
import app.execution.TaskQueue
import app.font.TypefaceCallback
import app.foreground.ForegroundRunner
import app.futures.FutureHolder
import app.listeners2.ComponentListener
import app.player.PlayerBridge
import app.player.VideoQuality
import app.profile.ProfileWriteTask
import app.results.ResultHolder
import app.scanner.ScanResult
import app.scheduling.StopScheduler
import app.tasks.TaskHolder
import app.tracking.StateTracker
import app.work.WorkRunner
import app.work.WorkToken
import kotlin.jvm.internal.Ref
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Random

/**
 * Runs one deferred callback; [tag] selects which one and how [target] and [argument] are used.
 */
class TaggedCallbackTask(@JvmField val tag: Int, @JvmField val target: Any?, @JvmField val argument: Any?) :
    Runnable {

    private fun copyTables() {
        this.target as ViewFinder
        val ctx = this.argument as Array<String>
        ExecutionState.current
        val classes = arrayOf<String?>(*ctx)
        // The copied tables are never used; this path always fails.
        throw NullPointerException()
    }

    /**
     * Dispatches on tag. Tags 13 and 14, and any value above 28 or below 0, have no case of their
     * own and fall through to the else branch.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (this.tag) {
            0 -> {
                val ex = this.target as TypefaceCallback
                TypefaceCallback.deliverTypeface(ex, this.argument as Typeface?)
            }

            // Only the message of the caught exception is carried into the new
            // ClearCredentialUnknownException, not the exception object, so a null message gives
            // an exception with no message.
            1 -> {
                val typ = this.target as Callback<Any?, Any?>
                val it = this.argument as Exception
                typ.onError(ClearCredentialUnknownException(it.message))
            }

            2 -> {
                val other = this.target as CredentialProcessor
                val result = this.argument as CredentialResponse
                other.callback().onResult(result)
            }

            // The error comes from the element of a Ref.ObjectRef, which can hold any type. The
            // callback is therefore cast to accept Any? before onError is called.
            3 -> {
                val tab = this.target as CredentialProcessor
                val it = this.argument as Ref.ObjectRef<*>
                (tab.callback() as Callback<Any?, Any?>).onError(it.element)
            }

            4 -> {
                val serializer = this.target as CredentialProcessor
                val e = this.argument as GetCredentialUnknownException
                serializer.callback().onError(e)
            }

            5 -> {
                val holder = this.target as TaskHolder
                val ex = this.argument as CreateCredentialException
                holder.callback.onError(ex)
            }

            6 -> {
                val holder = this.target as TaskHolder
                val result = this.argument as l_2
                holder.callback.onResult(result)
            }

            7 -> {
                val holder = this.target as FutureHolder
                val result = this.argument as l_2
                holder.callback.onResult(result)
            }

            // Forwards the argument unchanged as the error, and the argument may be null.
            8 -> {
                val m = this.target as Callback<Any?, Any?>
                val e = this.argument
                m.onError(e)
            }

            9 -> {
                val method = this.target as ResultHolder
                val result = this.argument as CredentialResponse
                method.callback().onResult(result)
            }

            // Same pattern as tag 3: the error is the ObjectRef element, which can have any type,
            // but it is delivered through a ResultHolder's callback.
            10 -> {
                var error = this.target as ResultHolder
                val otherError = this.argument as Ref.ObjectRef<*>
                (error.callback() as Callback<Any?, Any?>).onError(otherError.element)
            }

            11 -> {
                var error = this.target as ResultHolder
                val otherError = this.argument as GetCredentialUnknownException
                error.callback().onError(otherError)
            }

            // Unlike tag 11, the argument here may be null, and a null argument is passed on to
            // onError as it is.
            12 -> {
                var error = this.target as ResultHolder
                val otherError = this.argument as Exception?
                (error.callback() as Callback<Any?, Any?>).onError(otherError)
            }

            // Posts a ProfileWriteTask for the given context on the main looper. It does not write
            // anything on the calling thread.
            15 -> {
                val installer = this.target as ProfileInstallerInitializer
                val writer = this.argument as Context
                // From API 28 the handler comes from the installer's helper; on older releases a
                // plain Handler on the main looper is used instead.
                val handler = if (Build.VERSION.SDK_INT >= 28) {
                    ProfileInstallerInitializer.b_2.a(Looper.getMainLooper())
                } else {
                    Handler(Looper.getMainLooper())
                }
                // The delay is 5000 ms plus a random value from 0 to 999. For example, nextInt
                // returning 437 gives 5437 ms, so every write lands between 5000 and 5999 ms.
                // coerceAtLeast(1) leaves the bound at 1000.
                handler.postDelayed(
                    ProfileWriteTask(writer, 0),
                    5000 + Random().nextInt(1000.coerceAtLeast(1)).toLong()
                )
            }

            16 -> {
                this.copyTables()
            }

            // Runs the wrapped Runnable, then asks the queue for its next task.
            17 -> {
                val executor = this.target as Runnable
                val controller = this.argument as TaskQueue
                try {
                    executor.run()
                } finally {
                    controller.scheduleNext()
                }
            }

            // Passes cancellation downward: if the runner's result future has been cancelled, the
            // inner future is cancelled too, with interruption allowed. Otherwise nothing happens.
            18 -> {
                val handler = this.target as WorkRunner
                val future = this.argument as ListenableFuture<*>
                if (handler.resultFuture.value is BaseFuture.Cancelled) {
                    future.cancel(true)
                }
            }

            19 -> {
                val scope = this.target as StopScheduler
                val continuation = this.argument as WorkToken
                // Asks the launcher to stop the work for this token, passing the fixed code 3 as
                // the second argument.
                scope.launcher.stopWork(continuation, 3)
            }

            20 -> {
                val listeners = this.target as List<ComponentListener>
                val impl = this.argument as StateTracker<*>
                // Each listener receives the tracker's currentState, which is read again on every
                // pass. An empty list does nothing.
                for (listener in listeners) {
                    listener.onStateChanged(impl.currentState)
                }
            }

            // If the runner's own future is still live, the given settable result is chained to
            // the future that worker.b() returns. If it was cancelled, the settable result is
            // cancelled instead, so no new work is bound to a cancelled runner.
            21 -> {
                val scope = this.target as ForegroundRunner
                val future = this.argument as SettableResult<Any?>
                if (scope.future.value !is BaseFuture.Cancelled) {
                    future.setFuture(scope.worker.b())
                } else {
                    future.cancel(true)
                }
            }

            22 -> {
                val worker = this.target as ConstraintTrackingWorker
                val future = this.argument as ListenableFuture<androidx.work.d_2.a_2>
                // The check of worker.g and the completion of worker.h happen together under the
                // lock on worker.f. Code that changes the flag under the same lock therefore
                // cannot slip in between.
                synchronized(worker.f) {
                    // When the flag is set, the completer gets a freshly built a_2.b_2() value,
                    // and the supplied future is ignored. Otherwise the completer adopts the
                    // supplied future.
                    if (worker.g) {
                        val completer = worker.h
                        val TAG = ConstraintTrackingTags.TAG
                        completer.set(androidx.work.d_2.a_2.b_2())
                    } else {
                        worker.h.setFuture(future)
                    }
                }
            }

            // Tags 23 to 27 only unpack target and argument and hand them to a static helper on
            // the target's class. All further behavior lives in those helpers.
            23 -> {
                val service = this.target as JobInfoSchedulerService
                val params = this.argument as JobParameters
                JobInfoSchedulerService.a(service, params)
            }

            24 -> {
                val listener = this.target as RemovalListener<Any?, Any?>
                val notification = this.argument as RemovalNotification<Any?, Any?>
                RemovalListeners.a(listener, notification)
            }

            25 -> {
                val service = this.target as DefaultFirebaseAppCheck
                val result = this.argument as AppCheckToken
                DefaultFirebaseAppCheck.f(service, result)
            }

            26 -> {
                val service = this.target as DefaultFirebaseAppCheck
                val tokenSource = this.argument as TaskCompletionSource<AppCheckToken>
                DefaultFirebaseAppCheck.g(service, tokenSource)
            }

            27 -> {
                val metadata = this.target as UserMetadata
                val list = this.argument as List<*>
                UserMetadata.b(metadata, list)
            }

            // Builds the scan result intent and returns it to the activity. When flag d is set, it
            // also saves an image of the scanned frame.
            28 -> {
                val scanner = this.target as a_2.a
                val rawResult = this.argument as ScanResult
                val b = scanner.`this$0`.d
                val activity = scanner.`this$0`.a
                var barcodeFilePath: String? = null
                if (b) {
                    val rawResultCopy = rawResult.frame
                    val rawResultCopy2 = rawResultCopy.image
                    // The crop rect covers the whole frame, so the JPEG holds the full image.
                    val rect = Rect(
                        0,
                        0,
                        rawResultCopy2.width,
                        rawResultCopy2.height
                    )
                    val yuvImage =
                        YuvImage(rawResultCopy2.data, rawResultCopy.imageFormat, rawResultCopy2.width, rawResultCopy2.height, null)
                    val outStream = ByteArrayOutputStream()
                    // The frame data is compressed at quality 90, then decoded with inSampleSize
                    // 2. This halves each side, so a 1280x720 frame becomes a 640x360 bitmap.
                    yuvImage.compressToJpeg(rect, 90, outStream)
                    val imageBytes = outStream.toByteArray()
                    val options = BitmapFactory.Options()
                    options.inSampleSize = 2
                    val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size, options)
                    // Rotation is applied only when it is non-zero, and createBitmap is given the
                    // full bitmap size. A rotation of 0 reuses the decoded bitmap as it is.
                    val barcode = if (rawResultCopy.rotation != 0) {
                        val rotation = rawResultCopy.rotation
                        val matrix =
                            Matrix()
                        matrix.postRotate(rotation.toFloat())
                        Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
                    } else {
                        bitmap
                    }
                    // The bitmap is written to a new temp file in the activity's cache directory
                    // at JPEG quality 100. If an IOException occurs, it is logged and
                    // barcodeFilePath stays null, so the image path extra is left out below.
                    try {
                        val barcodeFile =
                            File.createTempFile("barcodeimage", ".jpg", activity.cacheDir)
                        val fos = FileOutputStream(barcodeFile)
                        barcode.compress(Bitmap.CompressFormat.JPEG, 100 as Int, fos)
                        fos.close()
                        barcodeFilePath = barcodeFile.absolutePath
                    } catch (e: IOException) {
                        Log.w("a", "Unable to create temporary file and store bitmap! $e")
                    }
                }
                val intent = Intent("com.google.zxing.client.android.SCAN")
                intent.addFlags(524288)
                // The decoded text and the format name are always added. All later extras are
                // optional.
                intent.putExtra("SCAN_RESULT", rawResult.result.text)
                val barcodeFormat = rawResult.result
                intent.putExtra("SCAN_RESULT_FORMAT", barcodeFormat.barcodeFormat.toString())
                val rawBytes = barcodeFormat.rawBytes
                // Raw bytes are added only when present and non-empty, so a zero-length array
                // produces no SCAN_RESULT_BYTES extra.
                if (rawBytes != null && rawBytes.isNotEmpty()) {
                    intent.putExtra("SCAN_RESULT_BYTES", rawBytes as ByteArray?)
                }
                val metadata = barcodeFormat.resultMetadata
                if (metadata != null) {
                    if (metadata.containsKey(ResultMetadataType.UPC_EAN_EXTENSION)) {
                        intent.putExtra(
                            "SCAN_RESULT_UPC_EAN_EXTENSION",
                            metadata.get(ResultMetadataType.UPC_EAN_EXTENSION)!!.toString()
                        )
                    }
                    val orientation = metadata.get(ResultMetadataType.ORIENTATION)
                    if (orientation != null) {
                        // The orientation metadata is read as a Number and put into the intent as
                        // an int.
                        intent.putExtra("SCAN_RESULT_ORIENTATION", (orientation as Number).toInt())
                    }
                    val ecLevel = metadata.get(ResultMetadataType.ERROR_CORRECTION_LEVEL) as String?
                    if (ecLevel != null) {
                        intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", ecLevel)
                    }
                    val segments = metadata.get(ResultMetadataType.BYTE_SEGMENTS) as Iterable<ByteArray>?
                    if (segments != null) {
                        // Segments are numbered from zero in iteration order. For example, two
                        // segments produce SCAN_RESULT_BYTE_SEGMENTS_0 and
                        // SCAN_RESULT_BYTE_SEGMENTS_1.
                        var i = 0
                        for (d in segments) {
                            intent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_" + i, d)
                            i++
                        }
                    }
                }
                if (barcodeFilePath != null) {
                    intent.putExtra("SCAN_RESULT_IMAGE_PATH", barcodeFilePath)
                }
                // The result is set with RESULT_OK before scanner.this$0.a() runs, so it is in
                // place by the time that call happens.
                activity.setResult(Activity.RESULT_OK, intent)
                scanner.`this$0`.a()
            }

            else -> {
                // Every listener registered on the bridge's host is told about the new
                // VideoQuality, together with the host's instance. An empty listener collection
                // does nothing.
                val updateWorker = this.target as PlayerBridge
                val request = this.argument as VideoQuality
                val host = updateWorker.host
                for (listener in host.listeners) {
                    listener.onQualityChanged(host.instance, request)
                }
            }
        }
    }

}
