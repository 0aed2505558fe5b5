/*
 * Bundle key shared by newInstance and onCreate for the page URL.
 */
package net.cybelio.android.panel

internal const val WEBVIEW_URL = "webview_url"
