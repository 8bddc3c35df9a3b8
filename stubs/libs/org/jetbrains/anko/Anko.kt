// Stand-in for Anko Commons (org.jetbrains.anko:anko-commons): startActivityForResult<T>(requestCode, extras).
package org.jetbrains.anko

import android.app.Activity
import android.content.Intent
import java.io.Serializable

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) {
    val intent = Intent(this, T::class.java)
    // Parcelable-only values throw here; Anko accepts them.
    for ((key, value) in params) intent.putExtra(key, value as Serializable?)
    startActivityForResult(intent, requestCode)
}
