/*
 * Log tag for constraint tracking, prefixed by WorkManager's Logger.
 */
package constraints

import androidx.work.Logger

val ConstraintTrackingWorkerTag: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")
