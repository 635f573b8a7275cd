package com.edtech.app.ui.modules.common.download

/** What a file download reports: the local path on success, a message on failure. */
interface DownloadCallback {
    fun onDownloadSuccess(downloadFilePath: String)
    fun onError(errorMessage: String)
    fun showDownloadFailure(errorMessage: String)
}
