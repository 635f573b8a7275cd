/*
 * Stores OfflineContentItem objects in a single SQLite table so they survive app restarts. insert
 * flattens every field of an item into its own column and writes the row in replace-on-conflict
 * mode. status reads back one column for an id, and delete removes the row for an id. The schema
 * is created by onCreate the first time the database file is opened, and each method reaches the
 * database through the inherited writableDatabase or readableDatabase.
 */
package app.data.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.data.database.model.OfflineContentItem

/** The offline content table: one row per content item kept on the device, keyed by its id. */
class OfflineContentDbHelper(context: Context) : SQLiteOpenHelper(context, "offline_content.db", null, 1) {

    /**
     * Runs only when the database file does not exist yet. The id primary key is what lets
     * insert's replace mode find and overwrite an earlier row for the same item, and every other
     * column accepts NULL.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $TABLE (id TEXT PRIMARY KEY, name TEXT, description TEXT, status INTEGER, type TEXT, " +
                "url TEXT, course_id INTEGER, vid_key TEXT, duration INTEGER, course_name TEXT, expiry_date TEXT, " +
                "progress INTEGER, downloaded_bytes INTEGER, host TEXT, last_seek INTEGER, " +
                "video_count_available INTEGER, video_duration_available INTEGER, video_max_duration INTEGER, " +
                "video_max_count INTEGER, video_count_flag INTEGER, video_duration_flag INTEGER, " +
                "secured_downloads INTEGER, download_index INTEGER, downloaded_at INTEGER, folder_id TEXT, " +
                "batch_id TEXT, section_id TEXT, attachment_id TEXT, file_path TEXT, download_id TEXT, " +
                "download_path TEXT, local_path TEXT, local_url TEXT, parent_id TEXT, " +
                "allow_outside_app_pdf_download INTEGER)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** Adds the row, or replaces the one with the same id. */
    fun insert(item: OfflineContentItem) {
        // Each key must match a column name from onCreate exactly. Boxed getters such as
        // getLastSeek or getVideoMaxCount may return null, and ContentValues then stores SQL NULL
        // in that column instead of a number.
        val values = ContentValues().apply {
            put("id", item.id); put("name", item.name); put("description", item.description)
            put("status", item.status); put("type", item.type); put("url", item.url)
            put("course_id", item.courseId); put("vid_key", item.vidKey); put("duration", item.duration)
            put("course_name", item.courseName); put("expiry_date", item.expiryDate)
            put("progress", item.progress); put("downloaded_bytes", item.downloadedBytes)
            put("host", item.host); put("last_seek", item.lastSeek)
            put("video_count_available", item.videoCountAvailable)
            put("video_duration_available", item.videoDurationAvailable)
            put("video_max_duration", item.videoMaxDuration); put("video_max_count", item.videoMaxCount)
            put("video_count_flag", item.videoCountFlag); put("video_duration_flag", item.videoDurationFlag)
            put("secured_downloads", item.securedDownloads); put("download_index", item.downloadIndex)
            put("downloaded_at", item.downloadedAt); put("folder_id", item.folderId)
            put("batch_id", item.batchId); put("section_id", item.sectionId)
            put("attachment_id", item.attachmentId); put("file_path", item.filePath)
            put("download_id", item.downloadId); put("download_path", item.downloadPath)
            put("local_path", item.localPath); put("local_url", item.localUrl); put("parent_id", item.parentId)
            put("allow_outside_app_pdf_download", item.allowOutsideAppPdfDownload)
        }
        // CONFLICT_REPLACE deletes the stored row with the same id before inserting, so the whole
        // row is rewritten. For example, re-saving an item whose localPath was never set turns a
        // stored local_path into NULL instead of keeping it.
        writableDatabase.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** The stored status of the item, or -1 when it is not kept. */
    fun status(contentId: String): Int =
        readableDatabase.query(TABLE, arrayOf("status"), "id = ?", arrayOf(contentId), null, null, null).use {
            // The filter is on the primary key, so the cursor holds zero or one row. moveToFirst
            // is false on zero rows, which gives -1, and use closes the cursor on both paths.
            if (it.moveToFirst()) it.getInt(0) else -1
        }

    /**
     * An id with no row deletes nothing and raises no error, and the affected-row count returned
     * by delete is dropped.
     */
    fun delete(contentId: String) {
        writableDatabase.delete(TABLE, "id = ?", arrayOf(contentId))
    }

    companion object {
        /**
         * Shared by onCreate, insert, status and delete, so all four address the same table.
         */
        const val TABLE = "offline_content"
    }
}
