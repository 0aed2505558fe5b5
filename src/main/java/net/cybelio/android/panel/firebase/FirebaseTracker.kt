/*
 * Sends Firebase Analytics events, and every call sets the analytics user ID before it logs. One
 * eventLoger overload logs the member ID under a key given by the caller. The other eventLoger
 * overload copies a string map into the event bundle and takes the user ID from its member_uniqid
 * entry. eventLogin logs the standard login event.
 */
package net.cybelio.android.panel.firebase

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import kotlin.jvm.JvmStatic

class FirebaseTracker {
    companion object Factory {
        @JvmStatic
        fun eventLoger(context: Context, eventName: String, key: String, memberUniqid: String?) {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            firebaseAnalytics.setUserId(memberUniqid)
            val bundle = Bundle().apply {
                putString(key, memberUniqid)
            }
            firebaseAnalytics.logEvent(eventName, bundle)
        }

        @JvmStatic
        fun eventLoger(context: Context, eventName: String, map: Map<String, String?>) {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            // A map without member_uniqid passes null to setUserId.
            firebaseAnalytics.setUserId(map["member_uniqid"])
            val bundle = Bundle().apply {
                map.forEach {
                    // Every entry is copied, including those with null values.
                    putString(it.key, it.value)
                }
            }
            firebaseAnalytics.logEvent(eventName, bundle)
        }

        @JvmStatic
        fun eventLogin(context: Context, memberUniqid: String?) {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            firebaseAnalytics.setUserId(memberUniqid)
            val bundle = Bundle().apply {
                // The standard method parameter is sent with a null value.
                putString(FirebaseAnalytics.Param.METHOD, null)
            }
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle)
        }
    }
}
